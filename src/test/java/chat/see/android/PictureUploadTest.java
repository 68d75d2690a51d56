/*
 * Uploads JPEGs written by photo through both FileUploadService and FileUploader and checks each
 * caller's Recorder for the before, success or failure, finish order. Byte comparisons against
 * api.uploadedFiles confirm that what was sent arrived intact, and the URL handed back names the
 * saved file. Other checks cover two service uploads at once, an unreachable server, and
 * decodeFile's downscaling.
 */
package chat.see.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import chat.see.android.application.SeeChat;
import chat.see.xmppengine.http.Endpoints;
import chat.see.xmppengine.http.MyHttpCallback;
import chat.see.xmppengine.pojo.Conversation.MediaApiResponse;
import chat.see.xmppengine.services.FileUploadService;
import chat.see.xmppengine.services.FileUploader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PictureUploadTest extends SeeChatTestBase {

    /** Records each call as a word, the result as the last success value. */
    static class Recorder implements MyHttpCallback<MediaApiResponse> {
        /**
         * Each callback appends its word, so a normal run reads [before, success, finish].
         */
        final List<String> calls = new ArrayList<>();
        MediaApiResponse result;

        @Override public void onBefore() { calls.add("before"); }
        @Override public void success(MediaApiResponse r) { result = r; calls.add("success"); }
        @Override public void failure(String msg) { calls.add("failure"); }
        @Override public void onFinish() { calls.add("finish"); }
    }

    static File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Every call writes the same photo.jpg in the cache, so a later call overwrites an earlier
        // photo.
        File file = new File(SeeChat.applicationContext.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A red picture uploaded as a signed-up user; its URL on the stand-in, as the app gets one. */
    static String uploadedPicture(int width, int height) throws Exception {
        // Signs up at the server first, since the upload is made as a signed-up user.
        signUpAtServer("+15550009");
        Recorder recorder = new Recorder();
        new FileUploader(recorder).execute(photo(width, height).getPath());
        // The upload finishes asynchronously, so this waits for onFinish before reading the
        // result, which is null if the upload failed.
        waitUntil(() -> recorder.calls.contains("finish"));
        return recorder.result.body.mediaFile.mediaFileUrl;
    }

    /** Starts FileUploadService with the intent uploadPicture handed to the system, as the system would. */
    private void upload(File photo, Recorder recorder) {
        FileUploadService.createInstance().uploadPicture(photo, recorder);
        // uploadPicture only hands the intent to the system, so the shadow's queue supplies it,
        // and start id 1 runs it.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FileUploadService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void serviceAndUploaderSendThePictureAndHandBackItsUrls() throws Exception {
        signUpAtServer("+15550001");
        File photo = photo(200, 100);
        Recorder byService = new Recorder();
        Recorder byUploader = new Recorder();

        upload(photo, byService);
        waitUntil(() -> byService.calls.contains("finish"));
        new FileUploader(byUploader).execute(photo.getPath());
        waitUntil(() -> byUploader.calls.contains("finish"));

        // Uploads are recorded in order, so index 0 is the service's file and index 1 is the
        // uploader's.
        assertEquals(2, api.uploadedFiles().size());
        for (Recorder recorder : Arrays.asList(byService, byUploader)) {
            File saved = api.uploadedFiles().get(recorder == byService ? 0 : 1);
            assertEquals("[before, success, finish]", recorder.calls.toString());
            assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(saved.toPath()));
            // The URL ends in "/uploads/" followed by the saved file's name, which ties each
            // caller to its own file.
            assertTrue(recorder.result.body.mediaFile.mediaFileUrl.endsWith("/uploads/" + saved.getName()));
        }
    }

    @Test
    public void twoPicturesHandedToTheServiceAtOnceEachReachTheirOwnCaller() throws Exception {
        signUpAtServer("+15550003");
        File first = new File(app.getCacheDir(), "first.jpg");
        // photo always writes photo.jpg, so the first picture is copied to first.jpg before the
        // second photo call overwrites that file.
        Files.copy(photo(200, 100).toPath(), first.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File second = photo(100, 200);
        Recorder firstCaller = new Recorder();
        Recorder secondCaller = new Recorder();
        FileUploadService.createInstance().uploadPicture(first, firstCaller);
        FileUploadService.createInstance().uploadPicture(second, secondCaller);
        // Each start gets its own id, 1 and then 2, in the order the intents were queued.
        for (int startId = 1; startId <= 2; startId++) {
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildService(FileUploadService.class, started).create().startCommand(0, startId);
        }
        waitUntil(() -> firstCaller.calls.contains("finish") && secondCaller.calls.contains("finish"));

        for (Recorder caller : Arrays.asList(firstCaller, secondCaller)) {
            assertEquals("[before, success, finish]", caller.calls.toString());
            String url = caller.result.body.mediaFile.mediaFileUrl;
            // The saved name is the URL's last segment, so a URL ending "/uploads/abc.jpg" points
            // to abc.jpg in the folder holding the uploads.
            File saved = new File(api.uploadedFiles().get(0).getParentFile(), url.substring(url.lastIndexOf('/') + 1));
            File sent = caller == firstCaller ? first : second;
            assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(saved.toPath()));
        }
    }

    @Test
    public void anUploadThatCannotReachTheServerReachesFailure() throws Exception {
        signUpAtServer("+15550002");
        File photo = photo(200, 100);
        Recorder byService = new Recorder();
        Recorder byUploader = new Recorder();
        int closedPort;
        // Binding port 0 takes a free port and closing the socket releases it, so nothing listens
        // there and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String apiUrl = Endpoints.apiUrl;
        // The API base is pointed at the closed port and restored in finally, so a failed wait
        // cannot leak it into later tests.
        Endpoints.apiUrl = "http://127.0.0.1:" + closedPort + "/api/v1";
        try {
            upload(photo, byService);
            new FileUploader(byUploader).execute(photo.getPath());
            waitUntil(() -> byService.calls.contains("finish") && byUploader.calls.contains("finish"));
        } finally {
            Endpoints.apiUrl = apiUrl;
        }
        assertEquals("[before, failure, finish]", byService.calls.toString());
        assertEquals("[before, failure, finish]", byUploader.calls.toString());
        // A refused connection leaves nothing recorded on the server.
        assertTrue(api.uploadedFiles().isEmpty());
    }

    @Test
    public void decodeFileHalvesWhileBothSidesStayAtLeast70() throws Exception {
        // Traced halvings: 1000x600 goes to 500x300, 250x150 and then 125x75, stopping because
        // 62x37 would fall under 70; 140x1000 goes to 70x500; 139x1000 would drop to 69, so it is
        // kept at full size.
        int[][] sizes = {{1000, 600, 125, 75}, {140, 1000, 70, 500}, {139, 1000, 139, 1000}};
        for (int[] size : sizes) {
            Bitmap decoded = FileUploadService.decodeFile(photo(size[0], size[1]));
            assertEquals(size[2] + "x" + size[3], decoded.getWidth() + "x" + decoded.getHeight());
        }
        // A file that does not exist decodes to null rather than throwing.
        assertNull(FileUploadService.decodeFile(new File(app.getCacheDir(), "missing.jpg")));
    }
}
