// Part of the stand-in for the verification server (see StubServer), for local runs and tests.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a multipart/form-data body into its parts by name. The body is read as ISO-8859-1, which
 * maps every byte to one char, so binary parts come back unchanged.
 */
final class Multipart {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private Multipart() {
    }

    /**
     * @return the parts by name; empty when the content type is not multipart with a boundary
     */
    static Map<String, byte[]> parse(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (boundary == null || !contentType.startsWith("multipart/") || !boundary.find()) {
            return parts;
        }
        String delimiter = "--" + boundary.group(1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = headersEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headersEnd);
            if (next < 0) {
                break;
            }
            Matcher name = NAME.matcher(text.substring(start, headersEnd));
            if (name.find()) {
                parts.put(name.group(1), text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            pos = next + 2;
        }
        return parts;
    }
}
