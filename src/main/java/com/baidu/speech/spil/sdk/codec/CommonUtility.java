/*
 * Converts between 16-bit sample arrays and byte arrays in the device's native byte order, two
 * bytes per sample, for handing audio to and from the codec.
 */
package com.baidu.speech.spil.sdk.codec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * BinaryDataUtility
 */
public class CommonUtility {

    /**
     * short[] 转 byte[] type
     */
    public static byte[] shortArrayToByteArray(short[] pRawData) {
        int len = pRawData.length;
        ByteBuffer tByteBuffer = ByteBuffer.allocate(pRawData.length * 2);
        ((Buffer) tByteBuffer).clear();
        tByteBuffer.order(ByteOrder.nativeOrder());
        for (int j = 0; j < len; j++) {
            // Absolute puts at offset j*2 fill the backing array directly; on a little-endian
            // device the sample 0x0102 lands as bytes 02 then 01.
            tByteBuffer.putShort(j * 2, pRawData[j]);
        }
        return tByteBuffer.array();
    }

    public static short[] byteToShortArray(byte[] data) {
        // An odd-length input drops its last byte: 5 bytes give a 2-element result.
        short[] retVal = new short[data.length / 2];
        ByteBuffer buf = ByteBuffer.allocate(data.length);
        buf.order(ByteOrder.nativeOrder());
        buf.put(data);
        ((Buffer) buf).clear();
        // clear() resets the position to 0 so the short view starts at the first byte and keeps
        // the native order set above.
        buf.asShortBuffer().get(retVal);
        return retVal;
    }

}
