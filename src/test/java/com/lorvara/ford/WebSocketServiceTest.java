/*
 * Tests WebSocketService through its AIDL proxy against a MockWebServer that upgrades one request
 * to a WebSocket and plays the car's Pomelo server. It answers a handshake with code 200 and each
 * data request with a response whose data is [{"msgid":7}], and it records each request's route
 * and body. The host callback and the car listener append lines to two blocking queues, which the
 * test polls with 10 s limits. setUp queues the upgrade before starting the server and binds the
 * service; each test connects with route "msg" registered first.
 */
package com.lorvara.ford;

import static org.junit.Assert.assertEquals;

import com.baidu.duer.aidl.ServiceConnCallback;
import com.baidu.duer.aidl.WebSocketHandler;
import com.lorvara.HostBinding;
import com.zvidia.pomelo.protocol.PomeloMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class WebSocketServiceTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final MockWebServer car = new MockWebServer();
    /**
     * Volatile because onOpen sets it on the WebSocket's thread while the test thread uses it to
     * push frames.
     */
    private volatile WebSocket carSocket;
    private WebSocketHandler ws;

    /** The host's callback: each event as one line. */
    private final ServiceConnCallback.Stub callback = new ServiceConnCallback.Stub() {
        public void onMessage(String channel, String route, String message) {
            events.add("message " + channel + " " + route + " " + message);
        }

        public void onError(String channel, String message) {
            events.add("error " + channel + " " + message);
        }

        public void onConnected(String channel, String handshake) {
            events.add("connected " + channel);
        }

        public void onDisConnect(String channel, int code, String reason, boolean remote) {
            events.add("disconnected " + channel + " " + code + " " + reason + " " + remote);
        }

        public void onKick(String channel, String reason) {
            events.add("kicked " + channel + " " + reason);
        }
    };

    /**
     * Wraps one encoded package for sending as a binary WebSocket message.
     */
    private static ByteString pkg(int type, byte[] body) {
        return ByteString.of(PomeloMessage.encodePackage(type, body));
    }

    /** The car's Pomelo server: handshake, and an answer {"data":[...]} to each request. */
    private final WebSocketListener carSide = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            carSocket = socket;
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            byte[] p = bytes.toByteArray();
            // The first byte is the package type; the message body follows a 4-byte package
            // header.
            byte[] body = Arrays.copyOfRange(p, 4, p.length);
            try {
                if (p[0] == PomeloMessage.PKG_HANDSHAKE) {
                    socket.send(pkg(PomeloMessage.PKG_HANDSHAKE,
                            "{\"code\":200,\"sys\":{\"heartbeat\":0}}".getBytes(StandardCharsets.UTF_8)));
                } else if (p[0] == PomeloMessage.PKG_DATA) {
                    PomeloMessage.Message m = PomeloMessage.decodeMessage(body);
                    received.add(m.getRoute() + " " + m.getBodyJson());
                    // The response reuses the request's id so the client can match it. The client
                    // reports it under the request's route with only the data array, as the first
                    // test expects.
                    socket.send(pkg(PomeloMessage.PKG_DATA, PomeloMessage.encodeMessage(m.getId(),
                            PomeloMessage.TYPE_RESPONSE, null, "{\"code\":200,\"data\":[{\"msgid\":7}]}")));
                }
            } catch (Exception e) {
                // A decode failure is recorded in received, so the next assertion shows the
                // exception text.
                received.add(e.toString());
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Records the close code and answers the close so the closing handshake completes on
            // both sides.
            received.add("closed " + code);
            socket.close(code, null);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Queued before start so the first connection gets the WebSocket upgrade.
        car.enqueue(new MockResponse().withWebSocketUpgrade(carSide));
        car.start();
        ws = WebSocketHandler.Stub.asInterface(HostBinding.bind(WebSocketService.class));
        ws.setCallback(callback);
    }

    @After
    public void tearDown() throws Exception {
        // Shuts the car's server down after each test so its port is freed.
        car.shutdown();
    }

    private void connect() throws Exception {
        // Registered before connect so pushes on route "msg" reach the callback.
        ws.register("msg");
        ws.connect("ws://127.0.0.1:" + car.getPort() + "/");
        // This service reports its events under the channel name "websocket".
        assertEquals("connected websocket", events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void connectsSendsReceivesAndCloses() throws Exception {
        connect();
        ws.sendMessage("connector.connector_handler.request", "{\"name\":\"sync\",\"data\":{\"msgid\":0}}");
        assertEquals("connector.connector_handler.request {\"name\":\"sync\",\"data\":{\"msgid\":0}}",
                received.poll(10, TimeUnit.SECONDS));
        assertEquals("message websocket connector.connector_handler.request [{\"msgid\":7}]",
                events.poll(10, TimeUnit.SECONDS));
        // a push on the route registered before connecting
        carSocket.send(pkg(PomeloMessage.PKG_DATA, PomeloMessage.encodeMessage(0, PomeloMessage.TYPE_PUSH,
                "msg", "{\"data\":[{\"msgid\":8,\"name\":\"device_status\"}]}")));
        assertEquals("message websocket msg [{\"msgid\":8,\"name\":\"device_status\"}]",
                events.poll(10, TimeUnit.SECONDS));

        ws.close();
        // Closing from the host reaches the car as a normal close with code 1000.
        assertEquals("closed 1000", received.poll(10, TimeUnit.SECONDS));
        ws.sendMessage("msg", "{}");
        // After closing, a send is refused through onError, and the message includes the route and
        // body.
        assertEquals("error websocket current client is  not connected----msg-----{}",
                events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void reportsAKickAndTheCarClosing() throws Exception {
        connect();
        // The kick package's body is passed to onKick as the reason.
        carSocket.send(pkg(PomeloMessage.PKG_KICK, "another phone logged in".getBytes(StandardCharsets.UTF_8)));
        assertEquals("kicked websocket another phone logged in", events.poll(10, TimeUnit.SECONDS));

        carSocket.close(4000, "bye");
        // A close started by the car is reported with its code and reason, and the last flag is
        // true.
        assertEquals("disconnected websocket 4000 bye true", events.poll(10, TimeUnit.SECONDS));
    }
}
