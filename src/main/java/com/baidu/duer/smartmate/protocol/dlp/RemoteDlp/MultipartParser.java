package com.baidu.duer.smartmate.protocol.dlp.RemoteDlp;

import com.baidu.duer.libcore.util.ConsoleLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Response;

/**
 * Reads the long-lived multipart response of dlp/proxy/recv_to_client: every part's body is one
 * JSON message for the client. Parts are separated by "--boundary" lines, each with its own
 * headers and a blank line before the body; "--boundary--" or the end of the stream closes it.
 */
class MultipartParser {

    interface IMultipartParserListener {
        void onMessage(String jsonBody);

        void onClose();
    }

    private final IMultipartParserListener listener;

    MultipartParser(IMultipartParserListener listener) {
        this.listener = listener;
    }

    /**
     * @return the boundary parameter of the response's Content-Type, or null
     */
    static String getBoundary(Response response) {
        String contentType = response.header("Content-Type");
        if (contentType == null) {
            return null;
        }
        for (String part : contentType.split(";")) {
            String param = part.trim();
            if (param.startsWith("boundary=")) {
                return param.substring("boundary=".length()).replace("\"", "");
            }
        }
        return null;
    }

    /**
     * Blocks until the stream ends, or until maxParts parts were read when maxParts is above 0.
     */
    void parse(InputStream in, String boundary, int maxParts) {
        String delimiter = "--" + boundary;
        int parts = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            boolean inHeaders = false;
            StringBuilder body = null;
            while ((line = reader.readLine()) != null) {
                if (boundary != null && line.startsWith(delimiter)) {
                    if (body != null && body.length() > 0) {
                        listener.onMessage(body.toString());
                        parts++;
                        if (maxParts > 0 && parts >= maxParts) {
                            break;
                        }
                    }
                    if (line.startsWith(delimiter + "--")) {
                        break;
                    }
                    inHeaders = true;
                    body = new StringBuilder();
                } else if (inHeaders) {
                    if (line.isEmpty()) {
                        inHeaders = false;
                    }
                } else if (body != null) {
                    if (body.length() > 0) {
                        body.append('\n');
                    }
                    body.append(line);
                }
            }
        } catch (IOException e) {
            ConsoleLogger.logExceptionWithMessage(MultipartParser.class, "parse", e);
        } finally {
            listener.onClose();
        }
    }
}
