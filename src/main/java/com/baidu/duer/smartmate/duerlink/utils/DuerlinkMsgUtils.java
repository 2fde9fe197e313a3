/*
 * Builds byte-level pieces of messages: random arrays with no zero bytes, a one-byte checksum, and
 * a length-prefixed id-and-name message.
 */
package com.baidu.duer.smartmate.duerlink.utils;

import java.security.SecureRandom;

/**
 * DuerLink通信消息工具类
 */
public class DuerlinkMsgUtils {
    public static byte[] generateRandomBytes(int length) {
        byte[] bytes = new byte[length];
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)random.nextInt();
            // Zero bytes are turned into 1, so the result never contains a 0 byte.
            if (bytes[i] == 0) {
                bytes[i] = 1;
            }
        }

        return bytes;
    }

    /**
     * 简单的校验方法,计算校验和,以与设备做出简单的校验
     * @param data 校验包
     * @param offset 起始偏移
     * @param len 长度
     */
    public static byte checksum(byte[] data, int offset, int len) {
        byte checksum = 0;
        for (int i = offset; i < offset + len; i++) {
            checksum += data[i];
        }
        // Returns minus the wrapped byte sum, so data plus checksum sums to 0: for 0x10 and 0x20
        // the sum is 0x30 and the result 0xD0.
        return (byte)(-checksum);
    }

    public static byte[] buildBaiduIdMessage(String baiduId, String name) {
        if (baiduId == null) {
            baiduId = "";
        }
        if (name == null) {
            name = "";
        }
        byte[] idBytes = baiduId.getBytes();
        byte[] nameBytes = name.getBytes();
        byte[] baiduIdMsg = new byte["baiduid:".length() + 1 +
                idBytes.length + 1 + nameBytes.length];
        System.arraycopy("baiduid:".getBytes(), 0, baiduIdMsg, 0, "baiduid:".length());
        int pos = 0 + "baiduid:".length();
        // Each length takes one byte, so lengths above 255 wrap; 300 becomes 44. Both strings are
        // encoded with the platform default charset.
        baiduIdMsg[pos++] = (byte)idBytes.length;
        System.arraycopy(idBytes, 0, baiduIdMsg, pos, idBytes.length);
        pos += idBytes.length;
        baiduIdMsg[pos++] = (byte)nameBytes.length;
        System.arraycopy(nameBytes, 0, baiduIdMsg, pos, nameBytes.length);

        return baiduIdMsg;
    }
}
