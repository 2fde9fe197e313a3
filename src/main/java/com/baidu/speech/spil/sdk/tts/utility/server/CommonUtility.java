package com.baidu.speech.spil.sdk.tts.utility.server;

import android.content.Context;

import com.baidu.android.common.net.ConnectManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

/**
 * Network and byte helpers of the online synthesizer. shortArrayToByteArray comes from the codec's
 * CommonUtility.
 */
public class CommonUtility extends com.baidu.speech.spil.sdk.codec.CommonUtility {

    public static boolean isNetworkConnected(Context context) {
        return ConnectManager.isNetworkConnected(context);
    }

    /**
     * A new serial number ("sn") that ties together all package requests of one text.
     */
    public static String generateSerialNumber() {
        return UUID.randomUUID().toString();
    }

    /**
     * Position of the first occurrence of pattern in data at or after fromIndex, or -1.
     */
    public static int indexOf(byte[] data, byte[] pattern, int fromIndex) {
        for (int i = Math.max(fromIndex, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Bytes from start (inclusive) to end (exclusive).
     */
    public static byte[] copyBytesOfRange(byte[] data, int start, int end) {
        return Arrays.copyOfRange(data, start, end);
    }

    /**
     * Puts a 44-byte WAV (RIFF) header for 16-bit mono PCM at the given sample rate in front of
     * the data, so that MediaPlayer can play it as a .wav file.
     */
    public static byte[] addCAFHeaderForPCMData(int sampleRate, byte[] pcmData) {
        ByteBuffer wav = ByteBuffer.allocate(44 + pcmData.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + pcmData.length).put("WAVE".getBytes());
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        wav.putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(pcmData.length).put(pcmData);
        return wav.array();
    }
}
