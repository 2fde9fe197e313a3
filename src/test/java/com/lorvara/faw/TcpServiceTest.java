/*
 * Tests TcpService through its AIDL interface, as a host app in another process would, against a
 * local socket that plays the car. Callback events and what the car receives go into blocking
 * queues. The test polls these with 10 s limits, so each step waits for its asynchronous result in
 * order. The frame helper and the car thread share one layout: a 24-byte little-endian header with
 * the total length at offset 4 and the type at offset 8, followed by the UTF-8 body.
 */
package com.lorvara.faw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.duer.aidl.ServiceConnCallback;
import com.baidu.duer.aidl.TcpSocketHandler;
import com.lorvara.HostBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TcpServiceTest {

    /**
     * One line per callback in arrival order; each assertion takes the next one.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /** The host's callback: each event as one line. */
    private final ServiceConnCallback.Stub callback = new ServiceConnCallback.Stub() {
        // The type is part of the line; replies from the car arrive with type "msg".
        public void onMessage(String channel, String type, String message) {
            events.add("message " + channel + " " + type + " " + message);
        }

        public void onError(String channel, String message) {
            events.add("error " + channel + " " + message);
        }

        public void onConnected(String channel, String message) {
            events.add("connected " + channel);
        }

        // Only channel and message are kept; code and finalClosed are not checked.
        public void onDisConnect(String channel, int code, String message, boolean finalClosed) {
            events.add("disconnected " + channel + " " + message);
        }

        public void onKick(String channel, String message) {
            events.add("kicked " + channel);
        }
    };

    /** One frame: 24-byte little-endian header (magic 0x9988, version, length, type, ...) + body. */
    private static byte[] frame(int type, String body) {
        // The body length is in bytes, not characters, so non-ASCII text is sized correctly.
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        // Header fields: short magic, short version 2, int total length, int type, then three
        // shorts, an int and a short to fill 24 bytes (2+2+4+4+2+2+2+4+2). An empty body gives
        // length 24, and "{}" gives 26.
        return ByteBuffer.allocate(24 + b.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x9988)
                .putShort((short) 2).putInt(24 + b.length).putInt(type).putShort((short) 1).putShort((short) 0)
                .putShort((short) 0).putInt(0).putShort((short) 0).put(b).array();
    }

    /** The car's side: answers heartbeats (1001 → 1002) and each text message (1) with a reply. */
    private static void serveCar(ServerSocket server, BlockingQueue<String> received) {
        // Accepts a single connection and serves it on its own thread until the stream fails.
        new Thread(() -> {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                byte[] head = new byte[24];
                while (true) {
                    in.readFully(head);
                    ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                    // Body size is the total length minus the header, so a heartbeat with length
                    // 24 has an empty body.
                    byte[] body = new byte[h.getInt(4) - 24];
                    in.readFully(body);
                    // Type 1001 is answered with 1002. Anything else is treated as text, recorded,
                    // and echoed back wrapped in {"reply":...} as type 1.
                    if (h.getInt(8) == 1001) {
                        out.write(frame(1002, ""));
                    } else {
                        String text = new String(body, StandardCharsets.UTF_8);
                        received.add(text);
                        out.write(frame(1, "{\"reply\":" + text + "}"));
                    }
                }
            } catch (Exception e) {
                // Any failure, including end of stream when the service closes the socket, records
                // "closed"; the close test waits for it.
                received.add("closed");
            }
        }).start();
    }

    @Test
    public void connectsSendsReceivesAndCloses() throws Exception {
        // Port 0 picks a free port, with backlog 1, bound to loopback only.
        ServerSocket car = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        serveCar(car, received);
        // The binder from bind forwards transactions, so asInterface returns a proxy and every
        // call is parceled.
        TcpSocketHandler tcp = TcpSocketHandler.Stub.asInterface(HostBinding.bind(TcpService.class));
        tcp.setCallback(callback);

        tcp.connect("faw", "127.0.0.1", car.getLocalPort());
        assertEquals("connected faw", events.poll(10, TimeUnit.SECONDS));
        assertTrue(tcp.isConnected("faw"));
        assertTrue(tcp.sendMessage("faw", "{\"cmd\":\"导航\"}"));
        assertEquals("{\"cmd\":\"导航\"}", received.poll(10, TimeUnit.SECONDS));
        assertEquals("message faw msg {\"reply\":{\"cmd\":\"导航\"}}", events.poll(10, TimeUnit.SECONDS));

        tcp.close("faw");
        // A close requested by the host is reported through onDisConnect with this message.
        assertEquals("disconnected faw request to disconnect", events.poll(10, TimeUnit.SECONDS));
        assertFalse(tcp.isConnected("faw"));
        assertEquals("closed", received.poll(10, TimeUnit.SECONDS));
        car.close();
    }

    @Test
    public void reportsABadAddressAndRefusesUnknownChannels() throws Exception {
        TcpSocketHandler tcp = TcpSocketHandler.Stub.asInterface(HostBinding.bind(TcpService.class));
        tcp.setCallback(callback);

        // An illegal port is reported through onError instead of a thrown exception.
        tcp.connect("faw", "127.0.0.1", -1);
        assertEquals("error faw ip or port is illegal", events.poll(10, TimeUnit.SECONDS));
        // An unknown channel makes sendMessage and isConnected return false.
        assertFalse(tcp.sendMessage("none", "{}"));
        assertFalse(tcp.isConnected("none"));
    }
}
