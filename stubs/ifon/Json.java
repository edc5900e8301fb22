// Part of the stand-in for the app's backend (the PHP endpoints under /ifon/, not to be had): writes
// answers in the style the app's text checks read, `{"key": "value", ...}` with every scalar a
// string. Brackets and braces inside values are written as unicode escapes and a value ending in "age"
// gets its last letter escaped, so that the app's text rewrites ("}{", "[", "age\",", "}]", ...)
// only ever meet the structure.
package ifon;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private Json() {
    }

    /** An object from key, value pairs, in that order; a value is a String, a Map or a List. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    /** Objects joined by "," with no space, as the tripmap and getmytrips lists must be. */
    static String joinTight(List<Map<String, Object>> items) {
        StringBuilder out = new StringBuilder();
        for (Map<String, Object> item : items) {
            if (out.length() > 0) {
                out.append(',');
            }
            write(item, out);
        }
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(Object value, StringBuilder out) {
        if (value instanceof Map) {
            out.append('{');
            String separator = "";
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                out.append(separator);
                out.append('"').append(entry.getKey()).append('"');
                out.append(": ");
                write(entry.getValue(), out);
                separator = ", ";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String separator = "";
            for (Object item : (List<Object>) value) {
                out.append(separator);
                write(item, out);
                separator = ", ";
            }
            out.append(']');
        } else {
            string(value == null ? "" : String.valueOf(value), out);
        }
    }

    private static void string(String s, StringBuilder out) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean lastOfAge = i == s.length() - 1 && s.endsWith("age");
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c == '\n') {
                out.append("\\n");
            } else if (c < 0x20 || c == '[' || c == ']' || c == '{' || c == '}' || lastOfAge) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }
}
