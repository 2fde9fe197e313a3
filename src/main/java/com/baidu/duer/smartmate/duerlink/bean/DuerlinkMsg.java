/*
 * Builds and parses DuerLink messages: toBytes joins the element bytes, encrypts them when the
 * type and session key call for it, and prefixes the header with its checksum; fromBytes checks
 * length and checksum, decrypts when the flag says so, and splits the body back into elements. The
 * protocol version and session key are static, shared by every message in the process, and the key
 * must be set before a configuration request is built for it to be encrypted. The static factories
 * build each request with the current protocol version.
 */
package com.baidu.duer.smartmate.duerlink.bean;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.duerlink.utils.DuerlinkMsgUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A DuerLink message, as sent over BLE, TCP and UDP while pairing. Layout, multi-byte values
 * little-endian:
 * <pre>
 * [0] Wi-Fi configuration protocol version   [1] message type
 * [2..3] total length, header included        [4] flags: bit 0 = body encrypted
 * [5] checksum: all bytes of the message sum to 0 (mod 256)   [6..7] reserved, 0
 * [8..] body: TLV elements (DuerlinkMsgElement)
 * </pre>
 * Once setKey has given the 16-byte session key, the Wi-Fi configuration request and response
 * bodies are AES/CBC/PKCS5 encrypted with it (the key is also the IV).
 */
public class DuerlinkMsg {
    public static final ByteOrder DEFAULT_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    public static final int HEADER_LENGTH = 8;

    public static final byte TYPE_VERSION_REQ = 1;
    public static final byte TYPE_VERSION_RSP = 2;
    public static final byte TYPE_RANDOM_NUM_REQ = 3;
    public static final byte TYPE_RANDOM_NUM_RSP = 4;
    public static final byte TYPE_DEVICE_ID_REQ = 5;
    public static final byte TYPE_DEVICE_ID_RSP = 6;
    public static final byte TYPE_CONFIG_WIFI_REQ = 7;
    public static final byte TYPE_CONFIG_WIFI_RSP = 8;
    public static final byte TYPE_DISCOVERY_REQ = 9;
    public static final byte TYPE_DISCOVERY_RSP = 10;

    /**
     * Application protocol version this side speaks in discovery.
     */
    private static final byte APPLICATION_PROTOCOL_VERSION = 3;

    /**
     * Version stamped on every configuration request; starts at 2 until
     * setConfigWifiProtocolVersion replaces it.
     */
    private static byte configWifiProtocolVersion = 2;
    /**
     * Null until setKey; while null nothing is encrypted and any incoming message flagged as
     * encrypted is rejected.
     */
    private static byte[] key = null;

    private final byte version;
    private final byte msgType;
    private final List<DuerlinkMsgElement> elements = new ArrayList<DuerlinkMsgElement>();

    public DuerlinkMsg(byte version, byte msgType) {
        this.version = version;
        this.msgType = msgType;
    }

    public static void setConfigWifiProtocolVersion(byte version) {
        configWifiProtocolVersion = version;
    }

    /**
     * Session key of the Wi-Fi configuration: the app's 8 random bytes then the device's.
     */
    public static void setKey(byte[] sessionKey) {
        key = sessionKey;
    }

    public int getMsgType() {
        return msgType;
    }

    public DuerlinkMsg addElement(DuerlinkMsgElement element) {
        elements.add(element);
        return this;
    }

    /**
     * @return the first element with the tag, or null
     */
    public DuerlinkMsgElement getElementByTag(byte tag) {
        for (DuerlinkMsgElement element : elements) {
            if (element.getTag() == tag) {
                return element;
            }
        }
        return null;
    }

    /**
     * Only the Wi-Fi configuration request and response are encrypted, and only once a key is set;
     * version, random number, device id and discovery messages always go in clear.
     */
    private static boolean encrypts(int type) {
        return key != null && (type == TYPE_CONFIG_WIFI_REQ || type == TYPE_CONFIG_WIFI_RSP);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (DuerlinkMsgElement element : elements) {
            byte[] bytes = element.toBytes();
            body.write(bytes, 0, bytes.length);
        }
        byte[] bodyBytes = body.toByteArray();
        boolean encrypted = encrypts(msgType);
        if (encrypted) {
            bodyBytes = crypt(Cipher.ENCRYPT_MODE, bodyBytes);
        }
        // Total length covers the header and the possibly encrypted body: a 24-byte body gives 32,
        // written as 0x20, 0x00. The short cast keeps only the low 16 bits, so a total above 65535
        // would not match the array length and fromBytes would reject it.
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH + bodyBytes.length).order(DEFAULT_BYTE_ORDER);
        buffer.put(version).put(msgType).putShort((short) (HEADER_LENGTH + bodyBytes.length))
                .put((byte) (encrypted ? 1 : 0)).put((byte) 0).putShort((short) 0).put(bodyBytes);
        byte[] bytes = buffer.array();
        // Byte 5 is still 0 while the checksum is computed over the whole buffer, so the value
        // written there is taken over every other byte.
        bytes[5] = DuerlinkMsgUtils.checksum(bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * @return the message, or null when the bytes are not one whole valid message
     */
    public static DuerlinkMsg fromBytes(byte[] bytes) {
        if (bytes == null || bytes.length < HEADER_LENGTH) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(DEFAULT_BYTE_ORDER);
        // The mask reads the length as unsigned, so totals from 32768 to 65535 do not come out
        // negative.
        int length = buffer.getShort(2) & 0xffff;
        // A missing or extra byte, such as a truncated read or two messages joined, fails the
        // length test; a corrupted byte makes the checksum non-zero.
        if (length != bytes.length || DuerlinkMsgUtils.checksum(bytes, 0, bytes.length) != 0) {
            ConsoleLogger.logDebug(DuerlinkMsg.class, "消息长度或校验和非法");
            return null;
        }
        DuerlinkMsg msg = new DuerlinkMsg(bytes[0], bytes[1]);
        byte[] body = Arrays.copyOfRange(bytes, HEADER_LENGTH, bytes.length);
        // The flag bit in the message, not its type, decides whether to decrypt.
        if ((bytes[4] & 1) != 0) {
            if (key == null) {
                return null;
            }
            // A wrong key or broken padding makes crypt return null, which rejects the whole
            // message.
            body = crypt(Cipher.DECRYPT_MODE, body);
            if (body == null) {
                return null;
            }
        }
        int offset = 0;
        while (offset < body.length) {
            // Each element needs at least its fixed header; a body that ends inside one rejects
            // the whole message rather than dropping the tail.
            if (offset + DuerlinkMsgElement.ELEMENT_MIN_LENGTH > body.length) {
                return null;
            }
            // End of this element: its fixed header plus the unsigned length byte at offset + 1.
            int end = offset + DuerlinkMsgElement.ELEMENT_MIN_LENGTH + (body[offset + 1] & 0xff);
            if (end > body.length) {
                return null;
            }
            // Elements keep their order from the wire, so getElementByTag finds the first of any
            // repeated tag.
            DuerlinkMsgElement element = DuerlinkMsgElement.fromBytes(Arrays.copyOfRange(body, offset, end));
            if (element == null) {
                return null;
            }
            msg.addElement(element);
            offset = end;
        }
        return msg;
    }

    /**
     * Creates a fresh Cipher on each call, reads the static key at that moment, and returns null
     * after logging any failure instead of throwing.
     */
    private static byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            ConsoleLogger.logExceptionWithMessage(DuerlinkMsg.class, "crypt", e);
            return null;
        }
    }

    /**
     * Reads the version at build time, so a request built before setConfigWifiProtocolVersion
     * keeps the older value.
     */
    private static DuerlinkMsg configMsg(byte type) {
        return new DuerlinkMsg(configWifiProtocolVersion, type);
    }

    public static DuerlinkMsg getVersionReqMsg() {
        return configMsg(TYPE_VERSION_REQ)
                .addElement(DuerlinkMsgElement.getConfigWifiProtocolVersionElement(configWifiProtocolVersion));
    }

    public static DuerlinkMsg getRandomNumReqMsg(byte[] randomNum) {
        return configMsg(TYPE_RANDOM_NUM_REQ).addElement(DuerlinkMsgElement.getRandomNumElement(randomNum));
    }

    public static DuerlinkMsg getDeviceIdReqMsg() {
        return configMsg(TYPE_DEVICE_ID_REQ);
    }

    /**
     * A null password is sent as an empty string; the SSID goes as given.
     */
    public static DuerlinkMsg getConfigWifiReqMsg(String ssid, String password) {
        return configMsg(TYPE_CONFIG_WIFI_REQ)
                .addElement(DuerlinkMsgElement.getSsidElement(ssid))
                .addElement(DuerlinkMsgElement.getWifiPasswordElement(password == null ? "" : password));
    }

    /**
     * The only element is the fixed application protocol version 3; the header still carries the
     * configuration protocol version.
     */
    public static DuerlinkMsg getDiscoveryReqMsg() {
        return configMsg(TYPE_DISCOVERY_REQ)
                .addElement(DuerlinkMsgElement.getApplicationProtocolVersionElement(APPLICATION_PROTOCOL_VERSION));
    }
}
