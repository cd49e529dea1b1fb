/*
 * Stand-in for the app's servers (stubs/backend): one request as the endpoints see it: host,
 * path, method and the parameters of the query string and of a form body together (the query
 * first; the first value of a name wins).
 * The app mostly sends values without URL encoding (WebUtil.setFactor); they are decoded
 * here as x-www-form-urlencoded UTF-8, and a value that does not decode is kept as sent.
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

final class Req {
    final String method;
    final String host;
    final String path;
    final byte[] body;
    private final Map<String, String> params = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        String h = ex.getRequestHeaders().getFirst("Host");
        h = h == null ? "" : h.toLowerCase(Locale.ROOT);
        int colon = h.lastIndexOf(':');
        host = colon > h.lastIndexOf(']') ? h.substring(0, colon) : h;
        path = ex.getRequestURI().getRawPath();
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        parse(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The parameter's value, or null. */
    String param(String name) {
        return params.get(name);
    }

    /** The parameter's value, stripped, or "" when it is absent. */
    String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v.strip();
    }

    Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    private void parse(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue; // the app's WebUtil bodies end with '&'
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.putIfAbsent(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return method + " " + host + path + " " + params;
    }
}
