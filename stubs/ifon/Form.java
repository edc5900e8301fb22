// Part of the stand-in for the app's backend (the PHP endpoints under /ifon/, not to be had): the
// fields of a request, from its query string and its body, whether the body is
// application/x-www-form-urlencoded or multipart/form-data (whose file parts are kept as bytes).
package ifon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

final class Form {

    private final Map<String, String> mFields = new HashMap<String, String>();
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();

    /** The field's value, or "" when the request has no such field. */
    String get(String name) {
        String value = mFields.get(name);
        return value == null ? "" : value;
    }

    boolean has(String name) {
        return mFields.containsKey(name);
    }

    /** The first file part of the request, or null. */
    byte[] file() {
        return mFiles.isEmpty() ? null : mFiles.values().iterator().next();
    }

    static Form read(String query, String contentType, InputStream body) throws IOException {
        Form form = new Form();
        form.urlEncoded(query);
        byte[] bytes = readAll(body);
        String type = contentType == null ? "" : contentType;
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            form.multipart(bytes, boundary(type));
        } else {
            form.urlEncoded(new String(bytes, "UTF-8"));
        }
        return form;
    }

    private void urlEncoded(String text) throws UnsupportedEncodingException {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // Names are stored exactly as decoded, unlike PHP, which turns dots and spaces in a
            // field name into underscores and builds arrays from names ending in "[]"; a repeated
            // name keeps only its last value here.
            mFields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private void multipart(byte[] body, String boundary) throws UnsupportedEncodingException {
        byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                return;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), partStart);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, partStart, headersEnd - partStart, "UTF-8");
                int contentEnd = Math.max(headersEnd + 4, next - 2);
                byte[] content = new byte[contentEnd - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                String name = attribute(headers, "name");
                if (attribute(headers, "filename") != null) {
                    mFiles.put(name, content);
                } else if (name != null) {
                    mFields.put(name, new String(content, "UTF-8"));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf("; " + name + "=\"");
        if (at < 0) {
            return null;
        }
        int valueStart = at + name.length() + 4;
        return headers.substring(valueStart, headers.indexOf('"', valueStart));
    }

    private static String boundary(String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        int end = boundary.indexOf(';');
        boundary = end < 0 ? boundary : boundary.substring(0, end);
        return boundary.trim().replace("\"", "");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
