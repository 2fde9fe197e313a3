package com.baidu.duer.smartmate.duerlink;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Device stand-in for the DuerLink tests, on loopback: answers LAN discovery (UDP, one of the
 * ports 40000-40002) with its id and its account port, takes a V2 account pairing there (AES,
 * "10000" for the expected account, "10001" for any other) and, in AP mode, takes the Wi-Fi
 * configuration on TCP 127.0.0.2:40000. Messages are built here byte by byte, apart from the
 * app's own codec. The start harness makes its bound speaker this device, announcing its DLP port.
 */
public class SpeakerDevice implements AutoCloseable {
    final String id;
    final String account;
    volatile String ssid;
    volatile String password;
    /** Runs once the device has taken a Wi-Fi configuration (it leaves its AP for that network). */
    volatile Runnable onConfigured;
    /** The port discovery announces, when not the account port (a speaker's DLP port). */
    public volatile int port;

    private final DatagramSocket udp;
    private final ServerSocket accountServer;
    private ServerSocket apServer;

    public SpeakerDevice(String id, String account) throws Exception {
        this(id, account, 0);
    }

    /** A device whose account port is the given one (0: any free port). */
    public SpeakerDevice(String id, String account, int accountPort) throws Exception {
        this.id = id;
        this.account = account;
        udp = bindFirst();
        accountServer = new ServerSocket(accountPort, 5, InetAddress.getLoopbackAddress());
        thread(this::answerDiscovery);
        thread(() -> serve(accountServer, this::pairAccount));
    }

    int accountPort() {
        return accountServer.getLocalPort();
    }

    /** Opens the device's own access point: the configuration server on the AP gateway port. */
    void openAccessPoint() throws Exception {
        // the gateway's own address: the fixed port is then not shared with this machine's
        // connections from 127.0.0.1
        apServer = new ServerSocket();
        apServer.setReuseAddress(true);
        apServer.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 40000));
        thread(() -> serve(apServer, this::configWifi));
    }

    private static DatagramSocket bindFirst() throws Exception {
        for (int port = 40000; ; port++) {
            try {
                return new DatagramSocket(port, InetAddress.getLoopbackAddress());
            } catch (java.net.BindException e) {
                if (port == 40002) {
                    throw e;
                }
            }
        }
    }

    private void answerDiscovery() {
        byte[] buf = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                if (p.getLength() < 8 || buf[1] != 9) {
                    continue;
                }
                int port = this.port > 0 ? this.port : accountServer.getLocalPort();
                byte[] rsp = message(10, null,
                        tlv(9, new byte[]{2}), tlv(3, bytes(id)), tlv(7, new byte[]{0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f}),
                        tlv(10, new byte[]{127, 0, 0, 1}), tlv(11, new byte[]{(byte) port, (byte) (port >> 8)}),
                        tlv(8, bytes("app-1")));
                udp.send(new DatagramPacket(rsp, rsp.length, p.getSocketAddress()));
            } catch (Exception e) {
                // closed
            }
        }
    }

    private void pairAccount(Socket s) throws Exception {
        byte[] key = bytes("2222222222222222");
        byte[] iv = bytes("1111111111111111");
        byte[] buf = new byte[1024];
        int n = s.getInputStream().read(buf);
        byte[] msg = aes(Cipher.DECRYPT_MODE, key, iv, Base64.getDecoder().decode(new String(buf, 0, n, StandardCharsets.UTF_8).trim()));
        String text = new String(msg, StandardCharsets.UTF_8);
        String expected = "baiduid:" + (char) account.split(":")[0].length() + account.split(":")[0]
                + (char) account.split(":")[1].length() + account.split(":")[1];
        byte[] answer = aes(Cipher.ENCRYPT_MODE, key, iv, bytes(text.equals(expected) ? "10000" : "10001"));
        s.getOutputStream().write(Base64.getEncoder().encode(answer));
        s.getOutputStream().flush();
    }

    /** The AP exchange: version, random numbers, device id, then the encrypted SSID and password. */
    private void configWifi(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        byte[] key = null;
        while (true) {
            byte[] header = new byte[8];
            new DataInputStream(in).readFully(header);
            byte[] body = new byte[((header[2] & 0xff) | (header[3] & 0xff) << 8) - 8];
            new DataInputStream(in).readFully(body);
            if ((header[4] & 1) != 0) {
                body = aes(Cipher.DECRYPT_MODE, key, key, body);
            }
            Map<Integer, byte[]> els = elements(body);
            switch (header[1]) {
                case 1:
                    out.write(message(2, null, tlv(1, new byte[]{2})));
                    break;
                case 3:
                    byte[] mine = {9, 8, 7, 6, 5, 4, 3, 2};
                    key = Arrays.copyOf(els.get(2), 16);
                    System.arraycopy(mine, 0, key, 8, 8);
                    out.write(message(4, null, tlv(2, mine)));
                    break;
                case 5:
                    out.write(message(6, null, tlv(3, bytes(id))));
                    break;
                case 7:
                    ssid = new String(els.get(4), StandardCharsets.UTF_8);
                    password = new String(els.get(5), StandardCharsets.UTF_8);
                    out.write(message(8, key, tlv(6, new byte[]{0})));
                    out.flush();
                    if (onConfigured != null) {
                        onConfigured.run();
                    }
                    return;
                default:
                    return;
            }
            out.flush();
        }
    }

    private static Map<Integer, byte[]> elements(byte[] body) {
        Map<Integer, byte[]> map = new TreeMap<>();
        for (int i = 0; i + 2 <= body.length; i += 2 + body[i + 1]) {
            map.put((int) body[i], Arrays.copyOfRange(body, i + 2, i + 2 + body[i + 1]));
        }
        return map;
    }

    private static byte[] tlv(int tag, byte[] value) {
        byte[] e = new byte[value.length + 2];
        e[0] = (byte) tag;
        e[1] = (byte) value.length;
        System.arraycopy(value, 0, e, 2, value.length);
        return e;
    }

    /** Header (version 2, type, little-endian length, flags, checksum) and body, encrypted with key if given. */
    private static byte[] message(int type, byte[] key, byte[]... tlvs) throws Exception {
        byte[] body = new byte[0];
        for (byte[] t : tlvs) {
            body = Arrays.copyOf(body, body.length + t.length);
            System.arraycopy(t, 0, body, body.length - t.length, t.length);
        }
        if (key != null) {
            body = aes(Cipher.ENCRYPT_MODE, key, key, body);
        }
        byte[] m = new byte[8 + body.length];
        m[0] = 2;
        m[1] = (byte) type;
        m[2] = (byte) m.length;
        m[3] = (byte) (m.length >> 8);
        m[4] = (byte) (key != null ? 1 : 0);
        System.arraycopy(body, 0, m, 8, body.length);
        int sum = 0;
        for (byte b : m) {
            sum += b;
        }
        m[5] = (byte) -sum;
        return m;
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private interface Session {
        void run(Socket s) throws Exception;
    }

    private static void serve(ServerSocket server, Session session) {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                session.run(s);
            } catch (Exception e) {
                // closed, or the peer went away
            }
        }
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "speaker-device");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() throws Exception {
        udp.close();
        accountServer.close();
        if (apServer != null) {
            apServer.close();
        }
    }
}
