/*
 * Holds and serialises the fixed 24-byte frame header. toBytes writes the fields in little-endian
 * order and parse reads them back in the same order, so the two must change together. parse
 * rejects input that is not exactly 24 bytes or that lacks the 0x9988 magic. New headers start
 * with that magic, version 2 and a length equal to the header size, which TcpMessage.encode
 * replaces when a body is present.
 */
package com.lorvara.faw.bean;

import com.baidu.duer.libcore.util.ConsoleLogger;

import java.nio.ByteBuffer;

public class TcpMessageHeader {
    private short magic = (short) 0x9988;
    private short version = 2;
    /**
     * A header on its own is a complete frame, so the length defaults to the header size.
     */
    private int length = TcpMessageHeader.getHeaderSize();
    private int msgType;

    private short bodyType;

    private short encryptionMode;

    private short zip;

    private int crc;

    private short autoIncrement;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setBodyType(short bodyType) {
        this.bodyType = bodyType;
    }

    public short getEncryptionMode() {
        return encryptionMode;
    }

    public void setEncryptionMode(short encryptionMode) {
        this.encryptionMode = encryptionMode;
    }

    public static boolean isValidMagic(short s) {
        return s == (short) 0x9988;
    }

    /**
     * Sum of the field widths written by toBytes: 2+2+4+4+2+2+2+4+2 = 24.
     */
    public static byte getHeaderSize() {
        return 24;
    }

    /**
     * Layout by byte offset: magic 0, version 2, length 4, msgType 8, bodyType 12, encryptionMode
     * 14, zip 16, crc 18, autoIncrement 22.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[getHeaderSize()];
        ByteBuffer bp = ByteBuffer.wrap(bytes);
        bp.order(TcpMessage.byteOrder);
        bp.putShort(magic);
        bp.putShort(version);
        bp.putInt(length);
        bp.putInt(msgType);
        bp.putShort(bodyType);
        bp.putShort(encryptionMode);
        bp.putShort(zip);
        bp.putInt(crc);
        bp.putShort(autoIncrement);
        return bytes;
    }

    /**
     * Returns null on a wrong size or magic; every other field, including length, is taken as read
     * without checks.
     */
    public static TcpMessageHeader parse(byte[] bytes) {
        if (bytes.length != getHeaderSize()) {
            ConsoleLogger.logDebug(TcpMessageHeader.class, "消息头长度非法");
            return null;
        }
        ByteBuffer bp = ByteBuffer.wrap(bytes);
        bp.order(TcpMessage.byteOrder);

        TcpMessageHeader header = new TcpMessageHeader();
        header.magic = bp.getShort();
        if (header.magic != (short) 0x9988) {
            ConsoleLogger.logDebug(TcpMessageHeader.class, "magic非法");
            return null;
        }
        header.version = bp.getShort();
        header.length = bp.getInt();
        header.msgType = bp.getInt();
        header.bodyType = bp.getShort();
        header.encryptionMode = bp.getShort();
        header.zip = bp.getShort();
        header.crc = bp.getInt();
        header.autoIncrement = bp.getShort();

        return header;
    }

    /**
     * Used in the client's debug logs of sent and received headers.
     */
    @Override
    public String toString() {
        return "TcpMessageHeader{" +
                "magic=" + magic +
                ", version=" + version +
                ", length=" + length +
                ", msgType=" + msgType +
                ", bodyType=" + bodyType +
                ", encryptionMode=" + encryptionMode +
                ", zip=" + zip +
                ", crc=" + crc +
                ", autoIncrement=" + autoIncrement +
                '}';
    }
}
