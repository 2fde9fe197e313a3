/*
 * Byte helpers for the packet code: big-endian conversion between two bytes and a short, unsigned
 * byte to int, and an uppercase hex dump.
 */
package com.baidu.spil.sdk.network.ble;

public class DataTransfer {
    
    public static short byte2short(byte[] data) {
        // Big-endian; for example, {0x01, 0x2C} gives 300.
        return (short) (((data[0] & 0xFF) << 8) | data[1] & 0xFF);
    }

    public static byte[] short2byte(short s) {
        byte[] d = new byte[2];
        d[0] = (byte) (s >> 8 & 0xFF);
        d[1] = (byte) (s & 0xFF);
        return d;
    }

    public static int byte2int(byte b) {
        return b & 0xFF;
    }
    
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        StringBuffer buffer = new StringBuffer(bytes.length);

        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF prevents sign extension, and the zero pad keeps two digits per
            // byte, so 0x0A prints as 0A.
            hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() < 2) {
                buffer.append(0);
            }
            buffer.append(hex.toUpperCase());
        }
        return buffer.toString();
    }
}
