package com.baidu.speech.spil.sdk.tts.data;

import android.content.Context;

import com.baidu.speech.spil.sdk.tts.publicutility.SpeechLogger;

/**
 * JNI binding of the embedded (offline) TTS engine in the native library bdtts. Paths and text
 * reach the engine as zero-terminated bytes (text in GBK). Every bdTTS* call that returns an int
 * returns 0 on success and a negative engine error otherwise, except where noted at the call
 * sites (license and data-file queries).
 * While bdTTSSynthesis runs, the engine hands each chunk of 16-bit mono PCM to
 * {@link #onNewAudioData(byte[])} and the number of characters spoken so far to
 * {@link #onProgressUpdate(int)}; a -1 from the audio callback asks the engine to stop.
 */
public class EmbeddedSynthesizerEngine {

    /** Engine error: invalid handle or parameter. */
    private static final int ENGINE_ERROR_PARAM = -1;

    /** Engine error: a data file is missing or does not fit the engine. */
    private static final int ENGINE_ERROR_RESOURCE = -2;

    private static OnNewDataListener sOnNewDataListener;

    private static OnProgressUpdateListener sOnProgressUpdateListener;

    static {
        // Without the library each native call throws UnsatisfiedLinkError, which the callers
        // turn into error 2014.
        try {
            System.loadLibrary("bdtts");
        } catch (UnsatisfiedLinkError e) {
            SpeechLogger.logE("load bdtts failed: " + e);
        }
    }

    public interface OnNewDataListener {
        int onNewData(byte[] data);
    }

    public interface OnProgressUpdateListener {
        int onProgress(int progress);
    }

    public static void setOnNewDataListener(OnNewDataListener listener) {
        sOnNewDataListener = listener;
    }

    public static void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        sOnProgressUpdateListener = listener;
    }

    /** Called by the native engine with each synthesized audio chunk. */
    static int onNewAudioData(byte[] data) {
        OnNewDataListener listener = sOnNewDataListener;
        return listener == null ? 0 : listener.onNewData(data);
    }

    /** Called by the native engine with the synthesis progress in characters. */
    static int onProgressUpdate(int progress) {
        OnProgressUpdateListener listener = sOnProgressUpdateListener;
        return listener == null ? 0 : listener.onProgress(progress);
    }

    /**
     * Maps an engine error to the SDK's codes: 1005 for a bad parameter, 1004 for a data file that
     * does not fit, 1006 for any other engine failure.
     */
    public static int convertEngineErrorToSDKError(int engineError) {
        switch (engineError) {
            case 0:
                return 0;
            case ENGINE_ERROR_PARAM:
                return 1005;
            case ENGINE_ERROR_RESOURCE:
                return 1004;
            default:
                return 1006;
        }
    }

    /** Loads the text and speech data files; writes the engine handle to handle[0]. */
    public static native int bdTTSEngineInit(byte[] textDataPath, byte[] speechDataPath, int[] handle);

    public static native int bdTTSReInitData(byte[] dataPath, int handle);

    public static native int bdTTSDomainDataInit(byte[] dataPath, int handle);

    public static native int bdTTSDomainDataUninit(int handle);

    public static native int bdTTSSetParam(int handle, int param, int value);

    public static native int bdTTSSetParamFloat(int handle, int param, float value);

    public static native int bdTTSSynthesis(int handle, byte[] text, int length);

    /** Fetches a license file into licensePath; a result above 0 means it was written. */
    public static native int bdTTSGetLicense(Context context, String appId, String cuid, String stat,
                                             String code, String licensePath);

    /** Checks the license file and fills appId; 0..999 full license, 1000+ trial, negative refused. */
    public static native int bdTTSVerifyLicense(Context context, String appId, String cuid,
                                                String licensePath, byte[] appIdOut);

    public static native int bdTTSEngineUninit(int handle);

    public static native String bdTTSGetEngineParam();

    public static native String bdTTSGetDatParam(String path);

    public static native int bdTTSVerifyDataFile(byte[] path);

    public static native int bdTTSGetDataFileParam(byte[] path, int param, byte[] value);
}
