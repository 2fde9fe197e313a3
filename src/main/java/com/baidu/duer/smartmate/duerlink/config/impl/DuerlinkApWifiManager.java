/*
 * Runs one Wi-Fi configuration on a background thread: config joins the device's AP, opens a TCP
 * socket, and steps through four request and reply pairs via exchange, checking each reply's type
 * and content before sending the next. The agreed version and session key are kept in
 * DuerlinkMsg's static state, so the steps must run in this order. stopConfig interrupts the
 * thread and closes the shared socket, which unblocks any pending read. The listener is called on
 * the configuration thread, and not at all if the thread was interrupted by the time config
 * returns.
 */
package com.baidu.duer.smartmate.duerlink.config.impl;

import android.content.Context;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsg;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsgElement;
import com.baidu.duer.smartmate.duerlink.utils.DuWifiManager;
import com.baidu.duer.smartmate.duerlink.utils.DuerlinkMsgUtils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Wi-Fi configuration through the device's own access point: joins the open AP, connects to the
 * device at the AP's gateway on TCP port 40000, and runs the DuerLink exchange there (version,
 * random numbers, device id, then SSID and password), the same messages as over BLE.
 */
class DuerlinkApWifiManager {
    private static final int AP_CONNECT_TIMEOUT_MS = 30000;
    private static final int SOCKET_PORT = 40000;
    private static final int IO_TIMEOUT_MS = 10000;

    private final Context context;
    /**
     * Thread of the latest configuration; null after stopConfig.
     */
    private Thread configThread;
    /**
     * Shared by the configuration thread and stopConfig, which may close it from another thread to
     * end a blocked read.
     */
    private Socket socket;

    DuerlinkApWifiManager(Context context) {
        this.context = context;
    }

    void startConfig(final DuerApDevice apDevice, final String ssid, final String password,
                     final IDuerlinkApWifiListener listener) {
        // Each call starts a new thread and replaces configThread, so stopConfig reaches only the
        // latest one.
        configThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DuerlinkError error = config(apDevice, ssid, password);
                // The socket is closed before the listener is told, on success and failure alike.
                closeSocket();
                // An interrupt means stopConfig already cancelled, so no callback is made.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                if (error == null) {
                    listener.onDeviceConfigured(apDevice);
                } else {
                    listener.onDeviceConfigFailed(apDevice, error);
                }
            }
        });
        configThread.start();
    }

    /**
     * An interrupt alone does not unblock a socket read; closing the socket makes it throw, and
     * run then discards the resulting error.
     */
    void stopConfig() {
        if (configThread != null) {
            configThread.interrupt();
            configThread = null;
        }
        closeSocket();
    }

    /**
     * @return null when the device took the configuration, else why not
     */
    private DuerlinkError config(DuerApDevice apDevice, String ssid, String password) {
        DuWifiManager wifiManager = new DuWifiManager(context);
        // Blocks for up to 30 s; no password is given, so the AP must be open.
        if (!wifiManager.connectOpenWifi(apDevice.getSsid(), AP_CONNECT_TIMEOUT_MS)) {
            return DuerlinkError.WIFI_CONNECT_AP_FAIL;
        }
        // A stop that arrives during the AP join is caught here, before any socket is opened.
        if (Thread.currentThread().isInterrupted()) {
            return DuerlinkError.WIFI_CONNECT_AP_FAIL;
        }
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(wifiManager.getServerIp(), SOCKET_PORT), IO_TIMEOUT_MS);
            // From here each read waits at most 10 s; a timeout throws, and the catch below
            // reports it as an unexpected response.
            socket.setSoTimeout(IO_TIMEOUT_MS);
        } catch (Exception e) {
            ConsoleLogger.logExceptionWithMessage(DuerlinkApWifiManager.class, "connect socket", e);
            return DuerlinkError.WIFI_CONFIG_AP_CONNECT_SOCKET_FAIL;
        }
        try {
            DuerlinkMsg versionRsp = exchange(DuerlinkMsg.getVersionReqMsg(), DuerlinkMsg.TYPE_VERSION_RSP);
            DuerlinkMsgElement version = versionRsp == null ? null
                    : versionRsp.getElementByTag(DuerlinkMsgElement.ELEMENT_TYPE_CONFIG_WIFI_PROTOCOL_VERSION);
            if (version == null) {
                return DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE;
            }
            // Only configuration protocol version 2 is accepted; any other version ends the run
            // before random numbers are exchanged.
            if (version.getValue()[0] != 2) {
                return DuerlinkError.WIFI_CONFIG_PROTOCOL_VERSION_NOT_SUPPORTED;
            }
            // Stamps the confirmed version on every request built from here on.
            DuerlinkMsg.setConfigWifiProtocolVersion(version.getValue()[0]);

            // Eight fresh random bytes from this side form the first half of the session key.
            byte[] localRand = DuerlinkMsgUtils.generateRandomBytes(8);
            DuerlinkMsg randRsp = exchange(DuerlinkMsg.getRandomNumReqMsg(localRand), DuerlinkMsg.TYPE_RANDOM_NUM_RSP);
            DuerlinkMsgElement rand = randRsp == null ? null
                    : randRsp.getElementByTag(DuerlinkMsgElement.ELEMENT_TYPE_RANDOM_NUM);
            if (rand == null || rand.getValue().length != 8) {
                return DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE;
            }
            // Any reply length other than 8 was rejected above, so the two copies fill exactly 16
            // bytes, an AES-128 key.
            byte[] key = new byte[16];
            System.arraycopy(localRand, 0, key, 0, 8);
            System.arraycopy(rand.getValue(), 0, key, 8, 8);
            // Must come after the random exchange and before the configuration request is built,
            // since toBytes encrypts only when a key is set.
            DuerlinkMsg.setKey(key);

            // The device id request and reply are not encrypted types, so they go in clear even
            // with the key set.
            DuerlinkMsg idRsp = exchange(DuerlinkMsg.getDeviceIdReqMsg(), DuerlinkMsg.TYPE_DEVICE_ID_RSP);
            DuerlinkMsgElement deviceId = idRsp == null ? null
                    : idRsp.getElementByTag(DuerlinkMsgElement.ELEMENT_TYPE_DEVICE_ID);
            if (deviceId == null) {
                return DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE;
            }

            DuerlinkMsg wifiRsp = exchange(DuerlinkMsg.getConfigWifiReqMsg(ssid, password),
                    DuerlinkMsg.TYPE_CONFIG_WIFI_RSP);
            DuerlinkMsgElement result = wifiRsp == null ? null
                    : wifiRsp.getElementByTag(DuerlinkMsgElement.ELEMENT_TYPE_RESULT);
            // A result byte of 0 means the device accepted the SSID and password; any other value,
            // or no result element, fails.
            if (result == null || result.getValue()[0] != 0) {
                return DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE;
            }
            // The device id is stored only on success, decoded with the platform's default
            // charset.
            apDevice.setDeviceId(new String(deviceId.getValue()));
            return null;
        } catch (Exception e) {
            ConsoleLogger.logExceptionWithMessage(DuerlinkApWifiManager.class, "config", e);
            return DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE;
        }
    }

    /**
     * Sends the request and reads one whole message back.
     *
     * @return the answer, or null when it is not of the expected type
     */
    private DuerlinkMsg exchange(DuerlinkMsg request, int expectedType) throws Exception {
        // Writes one whole request, then blocks until one whole reply is read; replies are matched
        // to requests only by type.
        OutputStream out = socket.getOutputStream();
        out.write(request.toBytes());
        out.flush();
        InputStream in = socket.getInputStream();
        DataInputStream data = new DataInputStream(in);
        byte[] header = new byte[DuerlinkMsg.HEADER_LENGTH];
        data.readFully(header);
        // Little-endian total length from header bytes 2 and 3: 0x1A, 0x00 gives 26, so 18 more
        // bytes are read.
        int length = (header[2] & 0xff) | ((header[3] & 0xff) << 8);
        // A length shorter than the header cannot be a message, and would give a negative count
        // for the read below.
        if (length < DuerlinkMsg.HEADER_LENGTH) {
            return null;
        }
        byte[] message = new byte[length];
        System.arraycopy(header, 0, message, 0, header.length);
        // readFully throws EOFException if the device closes early, or a timeout if it stalls.
        data.readFully(message, header.length, length - header.length);
        DuerlinkMsg response = DuerlinkMsg.fromBytes(message);
        // A valid message of another type is treated like a bad one; the caller turns null into an
        // unexpected-response error.
        return response != null && response.getMsgType() == expectedType ? response : null;
    }

    /**
     * Takes the field and clears it first, so a second call from stopConfig or run finds null and
     * does nothing.
     */
    private void closeSocket() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
    }
}
