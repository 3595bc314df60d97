/*
 * Part of the stand-in for the app's backend (see StubServer): one request, with its parameters
 * read alike from the query string, a form body, a multipart body (text fields and file parts)
 * or a JSON object body.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    /** A file part of a multipart body. */
    public static class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    public final String method;
    /** The decoded request path, e.g. /files/3/a.png. */
    public final String path;
    public final Store store;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, Part> files = new HashMap<>();

    Request(HttpExchange exchange, Store store) throws IOException {
        this.store = store;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        readForm(exchange.getRequestURI().getRawQuery());

        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || contentType == null) {
            return;
        }
        String type = contentType.split(";")[0].trim().toLowerCase();
        if (type.equals("application/x-www-form-urlencoded")) {
            readForm(new String(body, StandardCharsets.UTF_8));
        } else if (type.equals("multipart/form-data")) {
            Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (boundary.find()) {
                readMultipart(body, boundary.group(1));
            }
        } else if (type.equals("application/json")) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
                    JsonElement value = entry.getValue();
                    if (!value.isJsonNull()) {
                        params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                    }
                }
            }
        }
    }

    /** The parameter's value, or null when it wasn't sent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter's value; refuses the request (code 2) when it is missing or empty. */
    public String required(String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new StubServer.Refused(2, "Missing parameter: " + name);
        }
        return value;
    }

    /** The multipart file part of that name, or null. */
    public Part file(String name) {
        return files.get(name);
    }

    /** The user whose email and password were sent, or null. */
    public Store.User user() {
        return store.login(param("email"), param("password"));
    }

    /** The user whose email and password were sent; refuses the request (code 1) otherwise. */
    public Store.User auth() {
        Store.User user = user();
        if (user == null) {
            throw new StubServer.Refused(1, "Wrong email or password");
        }
        return user;
    }

    private void readForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void readMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no line break before it.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        if (pos < 0) {
            return;
        }
        pos += delimiter.length - 2;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = pos + 2;
            int end = indexOf(body, delimiter, start);
            if (end < 0) {
                return;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd >= 0 && headersEnd < end) {
                String name = null;
                String fileName = null;
                String partType = "application/octet-stream";
                for (String header : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = header.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        String value = header.substring(header.indexOf(':') + 1);
                        Matcher m = NAME.matcher(value);
                        name = m.find() ? m.group(1) : null;
                        m = FILE_NAME.matcher(value);
                        fileName = m.find() ? m.group(1) : null;
                    } else if (lower.startsWith("content-type:")) {
                        partType = header.substring(header.indexOf(':') + 1).trim();
                    }
                }
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
                if (name != null && fileName != null) {
                    files.put(name, new Part(name, fileName, partType, content));
                } else if (name != null) {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = end + delimiter.length;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
