/*
 * Declares the native Opus encode and decode entry points, which the static block binds by loading
 * the bdcodec library when the class is first initialized. Output sizes come back through
 * one-element int arrays passed by the caller.
 */
package com.baidu.speech.spil.sdk.codec;

/**
 * OPUSCodec
 */
public class OPUSCodec {
    /**
     * init
     */
    public native int init(int bitrate, int audioSampleRate);

    /**
     * encode
     */
    public native int encode(short[] audioData, int length, byte[] encodedData, int[] encodedLength);

    /**
     * decode
     */
    public native int decode(byte[] encodedData, int encodedLength, byte[] audioData,
                             int[] audioLen, int last);

    /**
     * free
     */
    public native int free();

    /**
     * load the library
     */
    static {
        try {
            // UnsatisfiedLinkError is an Error, not an Exception, so a failed load is not caught
            // here and propagates to the class initializer.
            System.loadLibrary("bdcodec");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
