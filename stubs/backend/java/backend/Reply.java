/*
 * Stand-in for the app's servers (stubs/backend): one reply (status, content type, body) and
 * the shared ways to make and send one. Every reply the app parses must have status 200
 * (on another, the getInputStream of WebUtil.getStream throws).
 */
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;

final class Reply {
    final int status;
    final String contentType;
    final byte[] body;

    Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** 200, XML in UTF-8 (the encoding every XML reply declares). */
    static Reply xml(String document) {
        return new Reply(200, "text/xml; charset=utf-8", document.getBytes(StandardCharsets.UTF_8));
    }

    /** 200, plain text in UTF-8. */
    static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply status(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", (message + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static Reply notFound(String path) {
        return status(404, "404 not found: " + path);
    }

    void send(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
