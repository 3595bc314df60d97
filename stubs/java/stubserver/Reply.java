/*
 * Part of the stand-in for the app's backend (see StubServer): one answer to a request.
 * JSON goes through Gson as the app reads it: "code" a JSON number,
 * "message" a string on errors; handlers give ids and integer fields as strings themselves and
 * json-str fields through Reply.jsonText.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    int status = 200;
    final String contentType;
    final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** Any object as JSON: maps, lists (an empty list gives []), strings, numbers. */
    public static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", jsonText(value).getBytes(StandardCharsets.UTF_8));
    }

    /** {"code":0} plus the given name/value pairs, e.g. ok("url", url). */
    public static Reply ok(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", 0);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            map.put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
        }
        return json(map);
    }

    /** {"code":code,"message":message}; code must not be 0. */
    public static Reply error(int code, String message) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("message", message);
        return json(map);
    }

    /** Plain text (e.g. a bare integer the app parses); use html(...) for pages. */
    public static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(byte[] data, String contentType) {
        return new Reply(200, contentType, data);
    }

    public static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /** JSON text of a value, for json-str fields (a JSON string whose content is JSON). */
    public static String jsonText(Object value) {
        return GSON.toJson(value);
    }
}
