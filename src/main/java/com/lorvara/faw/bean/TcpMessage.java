/*
 * Defines the frame format shared with the socket client: a 24-byte little-endian header followed
 * by an optional text body. encode builds the bytes for sending and sets the header's length field
 * first, while decode checks the magic and length of one complete frame before parsing the header
 * and restoring the body. The body is AES-encrypted only in mode 1 and only when a key is set;
 * otherwise it travels as plain text in the platform default charset.
 */
package com.lorvara.faw.bean;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.duerlink.utils.CryptoUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TcpMessage {
    public static final ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

    private TcpMessageHeader header;
    protected String body;
    private static byte defaultVersion = 2;

    /**
     * Read through getEncryptKey; while it is null, both encode and decode treat every body as
     * plain text.
     */
    private static byte[] encryptKey = null;

    public void setHeader(TcpMessageHeader header) {
        this.header = header;
    }

    public TcpMessageHeader getHeader() {
        return header;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    private static byte[] defaultKey() {
        return "1111111111111111".getBytes();
    }

    private static byte[] getEncryptKey() {
        return encryptKey;
    }

    /**
     * Example: the body "hi" gives 2 bytes, so the header length becomes 24 + 2 = 26 and a 26-byte
     * array is returned; with no body, only the 24-byte header with its default length comes back.
     * The header's length field is overwritten as a side effect, and null is returned if
     * encryption fails.
     */
    public byte[] encode() {
        int bodyLength = 0;
        byte[] bodyBytes = null;
        byte[] headerBytes = null;
        if (body == null) {
            headerBytes = header.toBytes();
        } else {
            bodyBytes = body.getBytes();
            // encryption mode 1: encrypted body
            if (header.getEncryptionMode() == 1 && getEncryptKey() != null) {
                try {
                    String encryptBody = CryptoUtils.encryptAes(bodyBytes, defaultKey(), getEncryptKey());
                    // The encrypted output is a string, so its bytes, not raw cipher bytes, form
                    // the body and set the length.
                    bodyBytes = encryptBody.getBytes();
                } catch (Exception e) {
                    return null;
                }
            }
            bodyLength = bodyBytes.length;
            header.setLength(TcpMessageHeader.getHeaderSize() + bodyLength);
            headerBytes = header.toBytes();

            byte[] bytes = new byte[header.getLength()];
            ByteBuffer bp = ByteBuffer.wrap(bytes);
            bp.put(headerBytes);
            bp.put(bodyBytes);
            return bytes;
        }
        return headerBytes;
    }

    /**
     * Expects exactly one frame whose length field equals the array length; it returns null for a
     * bad size, magic, header or encryption mode, or for a failed decryption.
     */
    public static TcpMessage decode(byte[] bytes) {
        if (!isValidPacket(bytes)) {
            return null;
        }

        TcpMessage packet = new TcpMessage();
        byte[] headerBytes = Arrays.copyOf(bytes, TcpMessageHeader.getHeaderSize());
        TcpMessageHeader header = TcpMessageHeader.parse(headerBytes);
        if (header == null) {
            return null;
        }
        packet.setHeader(header);

        byte[] originBody = null;
        String body = null;
        // encryption mode 0: plain body, 1: encrypted body
        if (header.getEncryptionMode() == 0 || getEncryptKey() == null) {
            originBody = bytes;
            // The body is everything after the 24-byte header, decoded with the platform default
            // charset.
            body = new String(originBody, TcpMessageHeader.getHeaderSize(), originBody.length - TcpMessageHeader.getHeaderSize());
        } else if (header.getEncryptionMode() == 1) {
            originBody = Arrays.copyOfRange(bytes, TcpMessageHeader.getHeaderSize(), bytes.length);
            String encryptBody = new String(originBody, 0, originBody.length);
            try {
                originBody = CryptoUtils.decryptAes(encryptBody, defaultKey(), getEncryptKey());
                body = new String(originBody, 0, originBody.length);
            } catch (Exception e) {
                ConsoleLogger.logDebug(TcpMessage.class, "解密错误，消息非法");
                return null;
            }
        } else {
            // When a key is set, encryption modes other than 0 and 1 are rejected.
            return null;
        }
        packet.setBody(body);
        return packet;
    }

    // 判断是否是合法的包
    private static boolean isValidPacket(byte[] bytes) {
        // 最小长度判断
        if (bytes.length < TcpMessageHeader.getHeaderSize()) {
            ConsoleLogger.logDebug(TcpMessageHeader.class, "消息长度小于最小长度，消息非法");
            return false;
        }
        ByteBuffer bp = ByteBuffer.wrap(bytes);
        bp.order(byteOrder);
        // 验证magic
        if (!TcpMessageHeader.isValidMagic(bp.getShort())) {
            ConsoleLogger.logDebug(TcpMessageHeader.class, "Magic Number不匹配，非DuerOS互联互通消息");
            return false;
        }
        // Skips the 2-byte version so that the next read is the 4-byte length at offset 4.
        bp.getShort();

        int headerLength = bp.getInt();
        if (bytes.length != headerLength) {
            ConsoleLogger.logDebug(TcpMessage.class, "消息头标称的长度和实际长度不匹配，消息非法");
            return false;
        }

        return true;
    }

    /**
     * Text frames are message type 1 with body type 1 and no encryption; encode fills in the
     * length.
     */
    public static TcpMessage createTextMessage(String textMessage) {
        TcpMessageHeader header = new TcpMessageHeader();
        header.setMsgType(1);
        header.setBodyType((short) 1);
        header.setEncryptionMode((short) 0);

        TcpMessage packet = new TcpMessage();
        packet.setHeader(header);
        packet.setBody(textMessage);
        return packet;
    }

    /**
     * Heartbeat requests carry no body, so encode returns just the 24-byte header; the client
     * treats type 1002 as the reply.
     */
    public static TcpMessage createHeartbeatMessage() {
        TcpMessageHeader header = new TcpMessageHeader();
        // 1001: heartbeat request
        header.setMsgType(1001);
        header.setBodyType((short) 1);
        header.setEncryptionMode((short) 0);

        TcpMessage packet = new TcpMessage();
        packet.setHeader(header);
        return packet;
    }
}
