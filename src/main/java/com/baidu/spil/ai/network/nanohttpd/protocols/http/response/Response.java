package com.baidu.spil.ai.network.nanohttpd.protocols.http.response;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * An HTTP response: 200 OK with a JSON text body.
 */
public class Response {

    private static final Charset UTF_8 = Charset.forName("utf-8");

    private final String body;

    private Response(String body) {
        this.body = body == null ? "" : body;
    }

    /**
     * A 200 OK response carrying text, sent as UTF-8 application/json.
     */
    public static Response newFixedLengthResponse(String text) {
        return new Response(text);
    }

    /**
     * Writes the status line, the headers and the body; the connection is closed afterwards.
     */
    public void send(OutputStream out) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        String head = "HTTP/1.1 200 OK\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(UTF_8));
        out.write(bytes);
        out.flush();
    }
}
