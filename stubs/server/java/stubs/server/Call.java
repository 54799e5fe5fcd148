package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the stand-in: its host and path, and its parameters read alike from the query
 * string, an urlencoded form and a multipart body (server-api.md §1.2). Missing parameters read as "".
 */
public final class Call {

    /** A failure reply: {code, msg, result} with a result object, so the app's error handling runs. */
    public static final class Fail extends RuntimeException {
        public final int code;
        public final Map<String, Object> result;

        public Fail(int code, String msg) {
            this(code, msg, Json.obj());
        }

        public Fail(int code, String msg, Map<String, Object> result) {
            super(msg);
            this.code = code;
            this.result = result;
            result.putIfAbsent("url", "");
            result.putIfAbsent("desctxt", "");
        }

        /** A refused request whose code no screen acts on. */
        public Fail(String msg) {
            this(400, msg);
        }
    }

    /** A reply sent as it is, outside the {code, msg, result} envelope (third-party services). */
    public static final class Raw {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public Raw(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A file part of a multipart body. */
    public static final class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final String method;
    /** The Host header as sent (name, and port when not the scheme's own). */
    public final String host;
    /** The path with repeated slashes folded, e.g. "/wallet/app//info/x" becomes "/wallet/app/info/x". */
    public final String path;
    public final byte[] body;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, Upload> files = new LinkedHashMap<>();

    /** The signed-in account; set by Routes for the paths that need a session. */
    public State.Account account;
    /** The message sent with a success reply; the app shows a non-blank one. */
    public String msg = "";

    Call(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        host = hostHeader == null ? "" : hostHeader;
        path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        body = readAll(exchange.getRequestBody());
        // The app appends query parameters without encoding them, so a '+' there is a plus sign.
        readPairs(exchange.getRequestURI().getRawQuery(), false);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            readPairs(new String(body, StandardCharsets.UTF_8), true);
        } else if (type != null && type.startsWith("multipart/") && type.contains("boundary=")) {
            readMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
        }
    }

    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A parameter that must be sent and not be blank. */
    public String required(String name) {
        String value = param(name).trim();
        if (value.isEmpty()) {
            throw new Fail("missing " + name);
        }
        return value;
    }

    public Upload file(String name) {
        return files.get(name);
    }

    private void readPairs(String text, boolean plusIsSpace) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name, plusIsSpace), decode(value, plusIsSpace));
        }
    }

    private static String decode(String text, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? text : text.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    private void readMultipart(String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (name == null) {
                continue;
            }
            if (fileName != null) {
                files.put(name, new Upload(fileName, bytes));
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
