/*
 * Drives HttpServerImpl on port 8080 with real HTTP requests, as the speaker would. GET /get/bduss
 * returns the callback's string, and a POST to /upload/deviceInfo hands its body to the callback
 * and returns the callback's reply. GET /end calls onEnd and returns "{}", and any other path or
 * method gets an error JSON. The callback is set before start, and stop runs in finally so the
 * port is released even when an assertion fails.
 */
package com.baidu.spil.sdk.network.http.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.spil.sdk.network.http.server.callback.HttpServerImplCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpServerImplTest {

    /** What the speaker does: one request to the phone's server on port 8080. */
    private static String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Every route, the error one included, must answer with status 200; wrong paths are
        // reported only in the body.
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // Bytes are collected one at a time until -1 and decoded as UTF-8 only at the end, so
            // multibyte characters are never split.
            for (int b; (b = in.read()) != -1; ) {
                text.write(b);
            }
        }
        return text.toString("UTF-8");
    }

    @Test
    public void answersItsThreeRoutes() throws Exception {
        List<String> uploads = new ArrayList<>();
        // Array so the anonymous callback can set the flag.
        boolean[] ended = {false};
        HttpServerImpl server = new HttpServerImpl();
        server.setCallback(new HttpServerImplCallback() {
            public String getBduss() {
                return "{\"bduss\":\"bd-123\"}";
            }

            public void uploadDeviceInfo(String info) {
                uploads.add(info);
            }

            public String getDeviceInfoReply() {
                return "{\"code\":0}";
            }

            public void onEnd() {
                ended[0] = true;
            }
        });
        server.start();
        try {
            assertEquals("{\"bduss\":\"bd-123\"}", call("GET", "/get/bduss", null));
            assertEquals("{\"code\":0}", call("POST", "/upload/deviceInfo", "{\"device_id\":\"音箱1\"}"));
            // The uploaded body reaches the callback unchanged, non-ASCII text included.
            assertEquals(Collections.singletonList("{\"device_id\":\"音箱1\"}"), uploads);
            assertEquals("{}", call("GET", "/end", null));
            assertTrue(ended[0]);
            // another path, or a route asked with the wrong method
            assertEquals("{\"msg\":\"Path is error.\"}", call("GET", "/upload/deviceInfo", null));
        } finally {
            server.stop();
        }
    }
}
