// Part of the stand-in for the app's own server (see ApiServer): reads one part out of a
// multipart/form-data request body, as the app's image upload sends it.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");

    private Multipart() {
    }

    /**
     * The content of the part named field, or null when the body has no such part.
     */
    static byte[] part(String contentType, byte[] body, String field) {
        if (contentType == null) {
            return null;
        }
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) {
            return null;
        }
        byte[] first = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?i)[;\\s]name=\"" + Pattern.quote(field) + "\"");
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            return null;
        }
        int start = pos + first.length;
        while (start + 2 <= body.length && !(body[start] == '-' && body[start + 1] == '-')) {
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                return null;
            }
            int headers = indexOf(body, headerEnd, start);
            if (headers >= 0 && headers < next) {
                String head = new String(body, start, headers - start, StandardCharsets.ISO_8859_1);
                if (name.matcher(head).find()) {
                    return Arrays.copyOfRange(body, headers + headerEnd.length, next);
                }
            }
            start = next + delim.length;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
