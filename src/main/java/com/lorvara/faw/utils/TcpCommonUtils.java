/*
 * Decodes four bytes from index i as a little-endian int; bytes 01 00 00 80 give 0x80000001, a
 * negative value.
 */
package com.lorvara.faw.utils;

public class TcpCommonUtils {

    public static int readLittleEndianInt(byte[] buffer, int i) {
        int value;
        value = ((buffer[i] & 0XFF));
        value += ((buffer[i + 1] & 0XFF) << 8);
        value += ((buffer[i + 2] & 0XFF) << 16);
        value += ((buffer[i + 3] & 0XFF) << 24);

        return value;
    }
}
