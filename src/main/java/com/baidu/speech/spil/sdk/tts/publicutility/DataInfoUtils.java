/*
 * Wraps the native synthesis engine's query calls so callers can read engine and data-file
 * parameters and check whether a data file is usable. Path strings are turned into zero-terminated
 * byte arrays by bytesAddNull before they reach the byte-based native calls. verifyDataFile and
 * getDataFileParam catch UnsatisfiedLinkError and return false or null instead of throwing. The
 * two String-based getters pass straight through without that guard.
 */
package com.baidu.speech.spil.sdk.tts.publicutility;

import com.baidu.speech.spil.sdk.tts.data.EmbeddedSynthesizerEngine;

public class DataInfoUtils {

    /**
     * Selector values passed as the param argument of getDataFileParam to choose which data-file
     * attribute the native call writes back.
     */
    public static final int TTS_DATA_PARAM_DATE = 0;
    public static final int TTS_DATA_PARAM_SPEAKER = 1;
    public static final int TTS_DATA_PARAM_GENDER = 2;
    public static final int TTS_DATA_PARAM_CATEGORY= 3;
    public static final int TTS_DATA_PARAM_LANGUAGE = 4;

    /**
     * 获取当前加载的engine的参数
     */
    public static String getEngineParams() {
        return EmbeddedSynthesizerEngine.bdTTSGetEngineParam();
    }

    /**
     * 获取某个dat文件的参数
     */
    public static String getDatParams(String path) {
        return EmbeddedSynthesizerEngine.bdTTSGetDatParam(path);
    }

    /**
     * 检查某个dat文件是否有效
     */
    public static boolean verifyDataFile(String path) {
        byte[] bytesPath = bytesAddNull(path);
        boolean isValid = false;
        try {
            int verifyRet = EmbeddedSynthesizerEngine.bdTTSVerifyDataFile(bytesPath);
            SpeechLogger.logD("verifyRet = " + verifyRet);
            // Any non-negative native result counts as valid. A negative result, or a missing
            // native method, leaves the answer false.
            if (verifyRet >= 0) {
                isValid = true;
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * 查看某个dat文件有关的参数
     */
    public static String getDataFileParam(String path, int param) {
        String paramStr = null;
        byte[] bytesPath = bytesAddNull(path);
        // The native call writes its answer into this fixed 64-byte buffer, so at most 64 bytes
        // can ever be returned.
        byte[] valueBytes = new byte[64];
        try {
            int valueRet = EmbeddedSynthesizerEngine.bdTTSGetDataFileParam(bytesPath, param, valueBytes);
            if (valueRet < 0) {
                SpeechLogger.logD("getParam failed, ret = " + valueRet);
                return paramStr;
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return paramStr;
        }
        // 结果以0结尾
        int byteLen = 0;
        // Stops at the first zero byte. For bytes 'a','b',0 the length is 2. If no zero appears,
        // all 64 bytes are used.
        for (int i = 0; i < valueBytes.length; i++) {
            if (valueBytes[i] == 0) {
                break;
            }
            byteLen++;
        }
        // Bytes are decoded with the platform default charset, matching how bytesAddNull encoded
        // the path.
        paramStr = new String(valueBytes, 0, byteLen);
        SpeechLogger.logD("param(" + param + ") = " + paramStr);
        return paramStr;
    }

    // 在字符串字节末尾追加0，供native层使用
    private static byte[] bytesAddNull(String pathStr) {
        byte[] pathBytes = pathStr.getBytes();
        byte[] nullBytes = new byte[1];
        nullBytes[0] = 0;
        // One extra slot holds the terminating zero; "ab" becomes the three bytes 'a','b',0. A
        // null path fails earlier at getBytes with NullPointerException.
        byte[] byteResult = new byte[pathBytes.length + nullBytes.length];
        System.arraycopy(pathBytes, 0, byteResult, 0, pathBytes.length);
        System.arraycopy(nullBytes, 0, byteResult, pathBytes.length, nullBytes.length);
        return byteResult;
    }
}
