// Stands in for the app's REST server (Endpoints), which can't be had here: the same paths and JSON on 127.0.0.1, state kept in memory.
package chat.see.stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Serves the endpoints the app calls: OAuth tokens (client_credentials and password grants),
 * countries, user check, register / verify / resend, enterprise search, advertisement by business
 * email (its image served from the data files), leave-a-message and image upload. Every api/v1
 * path needs an access_token this server issued. Answers the app judges by their "code" (verify
 * 900, user not found, missing fields) go with HTTP 200, since MyHttp turns any HTTP status of 400
 * or more into a failure.
 */
public class ApiServer {
    /**
     * The client the app is built with (Auth.mClientId / mClientSecret).
     */
    static final String CLIENT_ID = "YOUR_CLIENT_ID";
    static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final int PAGE_SIZE = 30;
    private static final String UPLOADS = "/uploads/";
    private static final String ADS = "/ads/";
    private static final List<String> API_ROUTES = Arrays.asList(
            "GET /api/v1/countries",
            "GET /api/v1/users/check",
            "POST /api/v1/users",
            "PUT /api/v1/users/verify",
            "PUT /api/v1/users/resend_verification",
            "GET /api/v1/enterprises",
            "GET /api/v1/enterprises/getAdvertisement",
            "GET /api/v1/enterprisesbusiness/sendenterprises",
            "POST /api/v1/images");
    private static final String[] MESSAGE_FIELDS = {"business_name", "customer_name", "mobile_number", "subject", "message", "business_email"};
    private static final String[] REQUIRED_MESSAGE_FIELDS = {"business_email", "mobile_number", "subject", "message"};

    private static ApiServer sServer;

    private final HttpServer mHttpServer;
    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    private final JsonArray mCountries = readData("/countries.json");
    private final JsonArray mEnterprises = readData("/enterprises.json");

    /**
     * Issued token to its owner: the phone number for a password grant, "" for the client.
     */
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, User> mUsers = new HashMap<>();
    private final List<Map<String, String>> mMessages = new ArrayList<>();
    private final Map<String, File> mUploads = new LinkedHashMap<>();
    private final Map<String, String> mUploadTypes = new HashMap<>();
    private final Map<String, Integer> mFailures = new HashMap<>();
    private File mUploadDir;
    private int mNextUserId = 1;
    private int mNextImageId = 1;

    private static class User {
        int id;
        String password;
        String code;
        boolean codeUsed;
        boolean verified;
        String xmppPassword;
    }

    private ApiServer(int port) throws IOException {
        mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttpServer.createContext("/", this::handle);
        mHttpServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "api-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        mHttpServer.start();
        System.out.println("[api] listening on http://127.0.0.1:" + getPort() + "/");
    }

    /**
     * Starts the server on 127.0.0.1, or returns the one already running.
     */
    public static synchronized ApiServer start(int port) {
        if (sServer == null) {
            try {
                sServer = new ApiServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return sServer;
    }

    public static synchronized ApiServer get() {
        return sServer;
    }

    public void stop() {
        mHttpServer.stop(0);
        synchronized (ApiServer.class) {
            if (sServer == this) {
                sServer = null;
            }
        }
    }

    public int getPort() {
        return mHttpServer.getAddress().getPort();
    }

    /**
     * The countries it serves, from countries.json.
     */
    public JsonArray countries() {
        return mCountries;
    }

    /**
     * The last code made for this phone number by register or resend, or null.
     */
    public synchronized String lastVerificationCode(String phoneNumber) {
        User user = mUsers.get(phoneNumber);
        return user == null ? null : user.code;
    }

    /**
     * Leave-a-message requests taken, oldest first, each by its MessageDetails field names.
     */
    public synchronized List<Map<String, String>> leftMessages() {
        return new ArrayList<>(mMessages);
    }

    /**
     * Files saved from image uploads, oldest first.
     */
    public synchronized List<File> uploadedFiles() {
        return new ArrayList<>(mUploads.values());
    }

    /**
     * The next {@code times} requests on this path (e.g. "/api/v1/enterprises") answer HTTP 500.
     */
    public synchronized void failNext(String path, int times) {
        mFailures.put(path, times);
    }

    /**
     * Forgets users, tokens, messages, uploads and pending failures.
     */
    public synchronized void reset() {
        mTokens.clear();
        mUsers.clear();
        mMessages.clear();
        for (File file : mUploads.values()) {
            file.delete();
        }
        mUploads.clear();
        mUploadTypes.clear();
        mFailures.clear();
        mNextUserId = 1;
        mNextImageId = 1;
    }

    /**
     * The body is read before the state is locked, so a slow client holds up no other request.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            respond(exchange, exchange.getRequestBody().readAllBytes());
        } finally {
            exchange.close();
        }
    }

    private synchronized void respond(HttpExchange exchange, byte[] body) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Integer failures = mFailures.get(path);
            if (failures != null && failures > 0) {
                mFailures.put(path, failures - 1);
                send(exchange, 500, answer(500, "Internal server error"));
                return;
            }
            String route = exchange.getRequestMethod() + " " + path;
            if (route.equals("POST /oauth/token")) {
                token(exchange, json(body));
                return;
            }
            if (route.startsWith("GET " + ADS)) {
                serveAdvertisementImage(exchange, path.substring(ADS.length()));
                return;
            }
            if (route.startsWith("GET " + UPLOADS)) {
                serveUpload(exchange, path.substring(UPLOADS.length()));
                return;
            }
            if (!API_ROUTES.contains(route)) {
                send(exchange, 404, answer(404, "Not found"));
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String tokenOwner = mTokens.get(query.get("access_token"));
            if (tokenOwner == null) {
                send(exchange, 401, answer(401, "Invalid access token"));
                return;
            }
            switch (route) {
                case "GET /api/v1/countries":
                    JsonObject countries = answer(200, "OK");
                    countries.add("body", mCountries);
                    send(exchange, 200, countries);
                    break;
                case "GET /api/v1/users/check":
                    User checked = mUsers.get(query.get("phone_number"));
                    send(exchange, 200, checked != null && checked.verified ? answer(200, "User exists") : answer(404, "User not found"));
                    break;
                case "POST /api/v1/users":
                    register(exchange, json(body));
                    break;
                case "PUT /api/v1/users/verify":
                    verify(exchange, json(body));
                    break;
                case "PUT /api/v1/users/resend_verification":
                    resend(exchange, json(body));
                    break;
                case "GET /api/v1/enterprises":
                    searchEnterprises(exchange, query);
                    break;
                case "GET /api/v1/enterprises/getAdvertisement":
                    advertisement(exchange, query.get("email"));
                    break;
                case "GET /api/v1/enterprisesbusiness/sendenterprises":
                    leaveMessage(exchange, json(body));
                    break;
                default:
                    uploadImage(exchange, body);
                    break;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, answer(500, String.valueOf(e)));
        }
    }

    private void token(HttpExchange exchange, JsonObject request) throws IOException {
        String grantType = string(request, "grant_type");
        String owner;
        if ("client_credentials".equals(grantType)) {
            if (!CLIENT_ID.equals(string(request, "client_id")) || !CLIENT_SECRET.equals(string(request, "client_secret"))) {
                send(exchange, 401, oauthError("invalid_client"));
                return;
            }
            owner = "";
        } else if ("password".equals(grantType)) {
            User user = mUsers.get(string(request, "username"));
            if (user == null || !user.verified || !user.xmppPassword.equals(string(request, "password"))) {
                send(exchange, 401, oauthError("invalid_grant"));
                return;
            }
            owner = string(request, "username");
        } else {
            send(exchange, 400, oauthError("unsupported_grant_type"));
            return;
        }
        String token = randomHex(32);
        mTokens.put(token, owner);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("token_type", "bearer");
        send(exchange, 200, reply);
    }

    private void register(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject details = request.has("user") ? request.getAsJsonObject("user") : new JsonObject();
        String phoneNumber = string(details, "phone_number");
        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            send(exchange, 200, answer(422, "phone_number is missing"));
            return;
        }
        User user = mUsers.get(phoneNumber);
        if (user == null) {
            user = new User();
            user.id = mNextUserId++;
            mUsers.put(phoneNumber, user);
        }
        if (string(details, "password") != null) {
            user.password = string(details, "password");
        }
        newCode(phoneNumber, user);
        JsonObject reply = answer(200, "Verification code sent");
        reply.add("body", userBody(phoneNumber, user));
        send(exchange, 200, reply);
    }

    private void verify(HttpExchange exchange, JsonObject request) throws IOException {
        String phoneNumber = string(request, "phone_number");
        User user = mUsers.get(phoneNumber);
        if (user == null) {
            send(exchange, 200, answer(404, "User not found"));
            return;
        }
        if (user.codeUsed || !user.code.equals(string(request, "verification_code"))) {
            send(exchange, 200, answer(900, "Invalid verification code"));
            return;
        }
        user.codeUsed = true;
        user.verified = true;
        if (user.xmppPassword == null) {
            user.xmppPassword = randomHex(16);
        }
        JsonObject body = userBody(phoneNumber, user);
        body.addProperty("xmpp_pw", user.xmppPassword);
        JsonObject reply = answer(200, "Verified");
        reply.add("body", body);
        send(exchange, 200, reply);
    }

    private void resend(HttpExchange exchange, JsonObject request) throws IOException {
        String phoneNumber = string(request, "phone_number");
        User user = mUsers.get(phoneNumber);
        if (user == null) {
            send(exchange, 200, answer(404, "User not found"));
            return;
        }
        newCode(phoneNumber, user);
        send(exchange, 200, answer(200, "Verification code sent"));
    }

    private void searchEnterprises(HttpExchange exchange, Map<String, String> query) throws IOException {
        String term = query.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : mEnterprises) {
            JsonObject enterprise = element.getAsJsonObject();
            if (string(enterprise, "name").toLowerCase(Locale.ROOT).contains(term)
                    || string(enterprise, "location").toLowerCase(Locale.ROOT).contains(term)) {
                found.add(enterprise);
            }
        }
        // The app sends "true" for both coordinates when it has no location.
        Double latitude = number(query.get("latitude"));
        Double longitude = number(query.get("longitude"));
        if (latitude != null && longitude != null) {
            found.sort(Comparator.comparingDouble(e -> distance(latitude, longitude,
                    number(string(e, "lat")), number(string(e, "lng")))));
        }
        Double page = number(query.get("page"));
        int from = page == null || page < 1 ? 0 : (page.intValue() - 1) * PAGE_SIZE;
        JsonArray results = new JsonArray();
        for (int i = from; i < found.size() && i < from + PAGE_SIZE; i++) {
            JsonObject enterprise = found.get(i).deepCopy();
            enterprise.remove("advertisement");
            results.add(enterprise);
        }
        JsonObject reply = answer(200, "OK");
        reply.add("body", results);
        send(exchange, 200, reply);
    }

    private void advertisement(HttpExchange exchange, String email) throws IOException {
        for (JsonElement element : mEnterprises) {
            JsonObject enterprise = element.getAsJsonObject();
            if (string(enterprise, "email").equalsIgnoreCase(String.valueOf(email)) && enterprise.has("advertisement")) {
                JsonObject advertisement = enterprise.getAsJsonObject("advertisement").deepCopy();
                String image = string(advertisement, "image_url");
                if (image != null && !image.isEmpty()) {
                    advertisement.addProperty("image_url", baseUrl(exchange) + ADS + image);
                }
                JsonObject reply = answer(200, "OK");
                reply.add("body", advertisement);
                send(exchange, 200, reply);
                return;
            }
        }
        send(exchange, 200, answer(404, "No advertisement"));
    }

    private void leaveMessage(HttpExchange exchange, JsonObject request) throws IOException {
        for (String field : REQUIRED_MESSAGE_FIELDS) {
            String value = string(request, field);
            if (value == null || value.trim().isEmpty()) {
                send(exchange, 200, answer(422, field + " is missing"));
                return;
            }
        }
        Map<String, String> message = new LinkedHashMap<>();
        for (String field : MESSAGE_FIELDS) {
            message.put(field, string(request, field));
        }
        mMessages.add(message);
        System.out.println("[api] message for " + message.get("business_email") + ": " + message);
        send(exchange, 200, answer(200, "Message sent"));
    }

    private void uploadImage(HttpExchange exchange, byte[] body) throws IOException {
        Multipart file = null;
        for (Multipart part : Multipart.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body)) {
            if ("image[file]".equals(part.name) && part.fileName != null) {
                file = part;
            }
        }
        if (file == null) {
            send(exchange, 422, answer(422, "image[file] is missing"));
            return;
        }
        if (mUploadDir == null) {
            mUploadDir = Files.createTempDirectory("see-api-uploads").toFile();
        }
        String uuid = UUID.randomUUID().toString();
        int dot = file.fileName.lastIndexOf('.');
        String name = uuid + (dot < 0 ? "" : file.fileName.substring(dot).toLowerCase(Locale.ROOT));
        File saved = new File(mUploadDir, name);
        Files.write(saved.toPath(), file.data);
        mUploads.put(name, saved);
        mUploadTypes.put(name, file.contentType == null ? "application/octet-stream" : file.contentType);

        String url = baseUrl(exchange) + UPLOADS + name;
        JsonObject medium = new JsonObject();
        medium.addProperty("url", url);
        JsonObject thumb = new JsonObject();
        thumb.addProperty("url", url);
        JsonObject fileJson = new JsonObject();
        fileJson.addProperty("url", url);
        fileJson.add("medium", medium);
        fileJson.add("thumb", thumb);
        String now = Instant.now().toString();
        JsonObject image = new JsonObject();
        image.addProperty("id", mNextImageId++);
        image.addProperty("uuid", uuid);
        image.addProperty("created_at", now);
        image.addProperty("updated_at", now);
        image.add("file", fileJson);
        JsonObject reply = answer(200, "OK");
        reply.add("body", image);
        send(exchange, 200, reply);
    }

    /** This server's address as the app reached it. */
    private String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1:" + getPort() : host);
    }

    /** An advertisement's image_url names a file among the data files. */
    private void serveAdvertisementImage(HttpExchange exchange, String name) throws IOException {
        InputStream image = name.contains("/") ? null : ApiServer.class.getResourceAsStream("/" + name);
        if (image == null) {
            send(exchange, 404, answer(404, "Not found"));
            return;
        }
        byte[] bytes;
        try (InputStream in = image) {
            bytes = in.readAllBytes();
        }
        sendFile(exchange, "image/png", bytes);
    }

    private void serveUpload(HttpExchange exchange, String name) throws IOException {
        File file = mUploads.get(name);
        if (file == null) {
            send(exchange, 404, answer(404, "Not found"));
            return;
        }
        sendFile(exchange, mUploadTypes.get(name), Files.readAllBytes(file.toPath()));
    }

    private static void sendFile(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private void newCode(String phoneNumber, User user) {
        user.code = String.format("%06d", mRandom.nextInt(1000000));
        user.codeUsed = false;
        System.out.println("[api] verification code for " + phoneNumber + ": " + user.code);
    }

    private JsonObject userBody(String phoneNumber, User user) {
        JsonObject body = new JsonObject();
        body.addProperty("id", user.id);
        body.addProperty("verified", user.verified);
        body.addProperty("phone_number", phoneNumber);
        return body;
    }

    private static JsonObject answer(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        JsonArray messages = new JsonArray();
        messages.add(message);
        reply.add("messages", messages);
        return reply;
    }

    private static JsonObject oauthError(String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        return reply;
    }

    private void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] bytes = mGson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static JsonObject json(byte[] body) {
        JsonElement element = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                values.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Great-circle distance in km; entries without coordinates sort last.
     */
    private static double distance(double lat1, double lng1, Double lat2, Double lng2) {
        if (lat2 == null || lng2 == null) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private String randomHex(int length) {
        StringBuilder hex = new StringBuilder();
        while (hex.length() < length) {
            hex.append(Integer.toHexString(mRandom.nextInt(16)));
        }
        return hex.toString();
    }

    private static JsonArray readData(String resource) {
        try (InputStreamReader reader = new InputStreamReader(ApiServer.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
