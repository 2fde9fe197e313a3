/*
 * Serves one connection: the request line and headers are parsed from a buffered socket stream
 * into a session, the server's serve answers it, and the response is written, with an empty
 * fixed-length response when serve returns null. The session leaves the stream just after the
 * header block, so parseBody reads exactly the body that follows. In every case the socket is
 * closed and the server's async runner is told this handler is done.
 */
package com.baidu.spil.ai.network.nanohttpd.protocols.http;

import com.baidu.spil.ai.network.nanohttpd.protocols.http.request.Method;
import com.baidu.spil.ai.network.nanohttpd.protocols.http.response.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

/**
 * Reads one request from a connection, lets the server answer it, writes the response and closes
 * the connection.
 */
public class ClientHandler implements Runnable {

    private static final Charset UTF_8 = Charset.forName("utf-8");

    private final NanoHTTPD server;

    private final Socket socket;

    public ClientHandler(NanoHTTPD server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            // Parsing happens in the Session constructor, so a bad request line ends the run
            // through the IOException path before serve is called.
            Session session = new Session(new BufferedInputStream(socket.getInputStream()));
            Response response = server.serve(session);
            (response == null ? Response.newFixedLengthResponse("") : response).send(socket.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Sits in the finally after the close, so the runner hears about this handler even
            // when reading or sending failed.
            server.asyncRunner.closed(this);
        }
    }

    /**
     * One line of the request head without its CRLF, or null at the end of the stream.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reads byte by byte up to the LF, so nothing past this line is taken from the stream and
        // the body stays unread.
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        // A stream that ends mid-line still returns the partial text; only an end with nothing
        // read gives null.
        if (b == -1 && line.size() == 0) {
            return null;
        }
        String text = new String(line.toByteArray(), UTF_8);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private static class Session implements IHTTPSession {

        private final InputStream in;

        private Method method;

        private final String uri;

        /**
         * -1 when the header holds no valid number.
         */
        private int contentLength = 0;

        Session(InputStream in) throws IOException {
            this.in = in;
            String requestLine = readLine(in);
            // Example: "GET /get/bduss?x=1 HTTP/1.1" splits into three parts; fewer than two means
            // there is no path.
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2) {
                throw new IOException("Bad request line: " + requestLine);
            }
            try {
                // Upper-casing makes "get" and "GET" match the same constant; an unknown name
                // leaves method null instead of failing the request.
                method = Method.valueOf(parts[0].toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                method = null;
            }
            int query = parts[1].indexOf('?');
            uri = query < 0 ? parts[1] : parts[1].substring(0, query);
            String header;
            // Reads until the empty line that ends the head, or the end of the stream; only
            // Content-Length is kept, and a later one overwrites an earlier one.
            while ((header = readLine(in)) != null && !header.isEmpty()) {
                int colon = header.indexOf(':');
                if (colon > 0 && "content-length".equalsIgnoreCase(header.substring(0, colon).trim())) {
                    try {
                        contentLength = Integer.parseInt(header.substring(colon + 1).trim());
                    } catch (NumberFormatException e) {
                        contentLength = -1;
                    }
                }
            }
        }

        @Override
        public String getUri() {
            return uri;
        }

        @Override
        public Method getMethod() {
            return method;
        }

        @Override
        public void parseBody(Map<String, String> files) throws IOException, NanoHTTPD.ResponseException {
            if (contentLength < 0) {
                throw new NanoHTTPD.ResponseException("Bad Content-Length");
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read = 0;
            while (read < contentLength) {
                // Never asks for more than the bytes still due, so bytes after the body are not
                // consumed.
                int n = in.read(chunk, 0, Math.min(chunk.length, contentLength - read));
                if (n == -1) {
                    throw new IOException("Body ends after " + read + " of " + contentLength + " bytes");
                }
                body.write(chunk, 0, n);
                read += n;
            }
            files.put("postData", new String(body.toByteArray(), UTF_8));
        }
    }
}
