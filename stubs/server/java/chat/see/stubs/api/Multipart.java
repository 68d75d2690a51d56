// Stands in for the app's REST server (Endpoints), which can't be had here: reads the multipart/form-data uploads.
package chat.see.stubs.api;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One part of a multipart/form-data body: its form name, file name (null for plain fields),
 * content type and bytes.
 */
final class Multipart {
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    String name;
    String fileName;
    String contentType;
    byte[] data;

    /**
     * Splits the body on the boundary named in the Content-Type header. Returns no parts when the
     * header names none.
     */
    static List<Multipart> parse(String contentTypeHeader, byte[] body) {
        List<Multipart> parts = new ArrayList<>();
        int at = contentTypeHeader == null ? -1 : contentTypeHeader.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = contentTypeHeader.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            // "--" after a delimiter closes the body.
            if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) {
                break;
            }
            pos += 2;
            int headersEnd = indexOf(body, headerEnd, pos);
            int end = headersEnd < 0 ? -1 : indexOf(body, nextDelimiter, headersEnd + 4);
            if (end < 0) {
                break;
            }
            Multipart part = new Multipart();
            for (String header : new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher name = NAME.matcher(header.substring(20));
                    part.name = name.find() ? name.group(1) : null;
                    Matcher fileName = FILE_NAME.matcher(header);
                    part.fileName = fileName.find() ? fileName.group(1) : null;
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = header.substring(13).trim();
                }
            }
            part.data = Arrays.copyOfRange(body, headersEnd + 4, end);
            parts.add(part);
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
