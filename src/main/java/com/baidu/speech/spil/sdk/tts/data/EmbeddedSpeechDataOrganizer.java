/*
 * Drives the on-device speech engine: it authorizes a license, loads text and speech data files
 * into one native engine handle shared by all instances, and runs each synthesis on its own worker
 * thread. It turns the engine's audio and progress callbacks into numbered SpeechPackages for the
 * player. startSynthesize starts a thread that calls initEngine, sets callback and config
 * parameters, calls auth again and then bdTTSSynthesis, during which the native side calls
 * onNewData and onProgress; each of the thread's returns passes through reportErrorAndExit.
 * Engine, license and data-path state is static, while package index, progress and cancel flags
 * belong to the instance. lookupProgress maps a played byte count back to a text position by
 * interpolating between stored packages, and trial licenses may prepend a notice whose length is
 * subtracted from reported positions.
 */
package com.baidu.speech.spil.sdk.tts.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.baidu.speech.spil.sdk.tts.config.SpeechSynthesizerConfig;
import com.baidu.speech.spil.sdk.tts.publicutility.SpeechLogger;
import com.baidu.speech.spil.sdk.tts.utility.Device;
import com.baidu.speech.spil.sdk.tts.utility.SpeechConstants;
import com.baidu.speech.spil.sdk.tts.utility.embedded.StatHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

public class EmbeddedSpeechDataOrganizer extends SpeechDataOrganizer
        implements EmbeddedSynthesizerEngine.OnNewDataListener,
        EmbeddedSynthesizerEngine.OnProgressUpdateListener {

    /**
     * Passed to reportErrorAndExit on cancel or release; it is the one code for which the
     * listener's onFinish is not called.
     */
    public static final int SYNTHESIZE_CANCELED = 5;
    /**
     * Results of auth; convertAuthErrorToSDKError maps the non-zero ones to SDK codes (1 to 1002,
     * 2 to 1001, 3 to 1003, 4 to 1008).
     */
    public static final int AUTH_RESULT_OK = 0;
    public static final int AUTH_RESULT_ERROR = 1;
    public static final int AUTH_RESULT_ERROR_DOWNLOAD = 2;
    public static final int AUTH_RESULT_ERROR_NO_LICENSE_PATH = 3;
    public static final int AUTH_RESULT_ERROR_ENGINE_NOT_INITIALIZED = 4;
    /**
     * Static and volatile: releaseSynthesizer sets it to null and initEngine recreates it, and the
     * worker thread and auth check it for null to detect a released engine.
     */
    private static volatile EmbeddedSynthesizerEngine mSOSynthesizer = new EmbeddedSynthesizerEngine();
    /**
     * Set once a background download started for verify code -6 returns a positive result; until
     * then each -6 verification starts another download thread.
     */
    private static boolean mIsLicenseDownloaded = false;
    /**
     * Checked and set under the class lock in initEngine(boolean); a second caller while it is
     * true gets 1007 instead of initializing concurrently.
     */
    private static volatile boolean mIsInitializing = false;
    /**
     * True after a successful full init and cleared by releaseSynthesizer; reInitData,
     * loadCustomResource and freeCustomResource return 2002 while it is false.
     */
    private static boolean mIsInited = false;
    private static boolean mWriteTTSDataToFile = false;
    private static FileOutputStream mTTSDebugFileOutputStream;
    /**
     * Paths the native handle was last loaded with, compared with the requested paths below to
     * decide whether initEngine(false) must reload a data file.
     */
    private static String mInitedTextDataFilePath = null;
    private static String mInitedSpeechDataFilePath = null;
    /**
     * Requested paths, set through the static setters and read on the next init.
     */
    private static String mTTSTextDataFilePath;
    private static String mTTSSpeechDataFilePath;
    private static String mTTSLicenseFilePath = null;
    /**
     * Computed once by auth from the app's data directory, falling back to external storage.
     */
    private static String DEFAULT_LICENCE_FILE_PATH = null;
    /**
     * auth sets it from the verify result: codes below 1000 mean a full license, 1000 and above a
     * trial.
     */
    private static boolean mIsTrialLicense = true;//是否是试用授权
    /**
     * Text prepended to spoken text and subtracted from progress; auth fills it with a day count,
     * the expired notice, or an empty string.
     */
    private static String mTrialPrefix = "";
    private static final String DEFAULT_LICENCE_FILE_NAME = "baidu_tts_licence.dat";
    private static final String TRIAL_PREFIX = "示例语音试用服务%d天后到期，";
    private static final String EXPIRED_PREFIX = "示例语音试用服务已经到期，请及时更新授权，";
    /**
     * With mSynthCount, the notice is due on every 20th successful synthesis, starting with the
     * first: counts 0, 20, 40 and so on.
     */
    private static final int CHECK_FREQ = 20;
    private static int mSynthCount = 0;
    private Thread mSynthesizeThread;
    private boolean mIsStarted = false;//是否开始发起合成
    private volatile boolean mIsCanceled = false;//是否调用了cancel（）还是正常结束了
    private volatile boolean mIsWorking = false;//是否正在合成
    private String mTextToSynthesize;//用户调用speak时的合成内容
    private int mIndex;//分包次序
    private int mLastProgress;//上一次的合成进度，在分包的时候用掉
    private boolean mIsCheckTrial = true;
    /**
     * Whether this run speaks the trial notice and offsets progress by it; fixed in
     * startSynthesize for the whole run.
     */
    private boolean mSpeakTrialPrefix = false;

    /**
     * One-element array so bdTTSEngineInit can write the native handle back; each later engine
     * call passes pTTSHandle[0].
     */
    static private int[] pTTSHandle = new int[1];

    /**
     * Registers this instance through the engine's static listener setters so native audio and
     * progress callbacks reach onNewData and onProgress.
     */
    public EmbeddedSpeechDataOrganizer(Context context, SpeechSynthesizerConfig conf) {
        super(context, conf);
        EmbeddedSynthesizerEngine.setOnNewDataListener(this);
        EmbeddedSynthesizerEngine.setOnProgressUpdateListener(this);
    }

    @Override
    public int getSynthesizerType() {
        return 1;
    }

    /**
     * Serializes init through mIsInitializing. Without reinit, a first call does a full init and
     * later calls only reload the text or speech data whose requested path changed since the last
     * load; with reinit the engine is released and fully loaded again. A failed reInitData leaves
     * the loaded path unchanged, so the next call tries the switch again, and the method still
     * returns 0. The flag is cleared on each return made after it was set.
     */
    public int initEngine(boolean reinit) {
        // Check and set happen under one lock so two threads cannot both pass; the rest runs
        // outside the lock with the flag as the guard.
        synchronized (EmbeddedSpeechDataOrganizer.class) {
        if (mIsInitializing) {
            // some one other is initializing, just exit
            SpeechLogger.logE("some one other is initializing engine!");
            return 1007;
        }
        mIsInitializing = true;
        }
        if (!mIsInited) {
            int ret = initEngine();
            if (ret != 0) {
                mIsInitializing = false;
                return ret;
            }
            mIsInited = true;
        } else {
            // reInit
            if (reinit) {
                releaseSynthesizer();
                int ret = initEngine();
                if (ret != 0) {
                    mIsInitializing = false;
                    return ret;
                }
                mIsInited = true;
            } else if (!mInitedTextDataFilePath.equals(mTTSTextDataFilePath)
                    || !mInitedSpeechDataFilePath.equals(mTTSSpeechDataFilePath)) {
                if (!mInitedTextDataFilePath.equals(mTTSTextDataFilePath)) {
                    SpeechLogger.logD("ReInit Embedded TTS Engine from "
                            + mInitedTextDataFilePath
                            + " to " + mTTSTextDataFilePath);
                    int ret = reInitData(mTTSTextDataFilePath);
                    if (ret == 0) mInitedTextDataFilePath = mTTSTextDataFilePath;
                }
                if (!mInitedSpeechDataFilePath.equals(mTTSSpeechDataFilePath)) {
                    SpeechLogger.logD("ReInit Embedded TTS Engine from "
                            + mInitedSpeechDataFilePath
                            + " to " + mTTSSpeechDataFilePath);
                    int ret = reInitData(mTTSSpeechDataFilePath);
                    if (ret == 0) mInitedSpeechDataFilePath = mTTSSpeechDataFilePath;
                }
            }
        }
        mIsInitializing = false;
        return 0;
    }

    /**
     * Full init: authorizes, then hands both data paths as null-terminated byte strings to
     * bdTTSEngineInit, which fills pTTSHandle. Returns 0, an SDK error mapped from the auth or
     * engine code, or 2014 when the native library cannot be linked.
     */
    private int initEngine() {

        int ttsRet;
        // Recreates the engine object after releaseSynthesizer set it to null; auth returns
        // AUTH_RESULT_ERROR_ENGINE_NOT_INITIALIZED while it is null.
        if (mSOSynthesizer == null) {
            mSOSynthesizer = new EmbeddedSynthesizerEngine();
        }
        try {
            // 1、authorize
            ttsRet = auth(mContext);
            if (ttsRet != 0) {
                SpeechLogger.logE("bdTTSGetAuthorize failed!");
                return convertAuthErrorToSDKError(ttsRet);
            }

            // 2、init
            SpeechLogger.logD("mTTSTextDataFilePath: " + mTTSTextDataFilePath);
            byte[] pTextDataPath = stringToByteArrayAddNull(mTTSTextDataFilePath);
            SpeechLogger.logD("mTTSSpeechDataFilePath: " + mTTSSpeechDataFilePath);
            byte[] pSpeechDataPath = stringToByteArrayAddNull(mTTSSpeechDataFilePath);
            long t1 = System.currentTimeMillis();
            ttsRet = EmbeddedSynthesizerEngine.bdTTSEngineInit(pTextDataPath, pSpeechDataPath, pTTSHandle);
            long t2 = System.currentTimeMillis();
            SpeechLogger.logD("Init time is: " + (t2 - t1) + "ms");
            // Recorded before the result check; on failure mIsInited stays false, so the next full
            // init overwrites these values before they are ever compared.
            mInitedTextDataFilePath = mTTSTextDataFilePath;
            mInitedSpeechDataFilePath = mTTSSpeechDataFilePath;
            if (ttsRet != 0) {
                SpeechLogger.logE("bdTTSEngineInit failed!");
                return EmbeddedSynthesizerEngine.convertEngineErrorToSDKError(ttsRet);
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return 2014;
        }

        return 0;
    }

    /**
     * Swaps one data file into the live handle without a full init; it authorizes first and needs
     * a prior successful init, returning 2002 otherwise.
     */
    public int reInitData(String dataFilePath) {
        int ttsRet;
        if (!mIsInited) {
            return 2002;
        }

        // 1、authorize
        ttsRet = auth(mContext);
        if (ttsRet != 0) {
            SpeechLogger.logE("bdTTSGetAuthorize failed!");
            return convertAuthErrorToSDKError(ttsRet);
        }


        // reInit
        SpeechLogger.logD("dataFilePath: " + dataFilePath);
        byte[] pDataPath = stringToByteArrayAddNull(dataFilePath);
        try {
            ttsRet = EmbeddedSynthesizerEngine.bdTTSReInitData(pDataPath, pTTSHandle[0]);
            if (ttsRet != 0) {
                SpeechLogger.logE("bdTTSReInitData failed!");
                return EmbeddedSynthesizerEngine.convertEngineErrorToSDKError(ttsRet);
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return 2014;
        }
        SpeechLogger.logD("bdTTSReInitData success");

        return 0;
    }

    /**
     * Builds a C-style string for native calls: the platform-default encoding of str followed by
     * one zero byte, so "ab" gives 3 bytes ending in 0, and null gives just the terminator.
     */
    private byte[] stringToByteArrayAddNull(String str) {
        if (str == null) {
            str = "";
        }
        byte[] b1 = str.getBytes();
        byte[] b2 = new byte[1];
        b2[0] = (byte) (0);
        byte[] data = new byte[b1.length + 1];
        System.arraycopy(b1, 0, data, 0, b1.length);
        System.arraycopy(b2, 0, data, b1.length, b2.length);
        return data;
    }

    /**
     * AUTH_RESULT_OK and unknown values map to -1; the callers shown only pass non-zero results.
     */
    private int convertAuthErrorToSDKError(int ttsRet) {
        switch (ttsRet) {
            case AUTH_RESULT_ERROR:
                return 1002;
            case AUTH_RESULT_ERROR_DOWNLOAD:
                return 1001;
            case AUTH_RESULT_ERROR_NO_LICENSE_PATH:
                return 1003;
            case AUTH_RESULT_ERROR_ENGINE_NOT_INITIALIZED:
                return 1008;
            default:
                return -1;
        }
    }

    /**
     * Loads a domain data file into the live handle via bdTTSDomainDataInit; unlike reInitData it
     * does not authorize first.
     */
    public int loadCustomResource(String dataFilePath) {
        int ttsRet;
        if (!mIsInited) {
            return 2002;
        }

        byte[] pDataPath = stringToByteArrayAddNull(dataFilePath);
        try {
            ttsRet = EmbeddedSynthesizerEngine.bdTTSDomainDataInit(pDataPath, pTTSHandle[0]);
            if (ttsRet != 0) {
                SpeechLogger.logE("bdTTSDomainDataInit failed!");
                return EmbeddedSynthesizerEngine.convertEngineErrorToSDKError(ttsRet);
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return 2014;
        }
        SpeechLogger.logD("bdTTSDomainDataInit success");

        return 0;
    }

    /**
     * Unloads domain data loaded by loadCustomResource, with the same 2002 and 2014 results.
     */
    public int freeCustomResource() {
        int ttsRet;
        if (!mIsInited) {
            return 2002;
        }

        try {
            ttsRet = EmbeddedSynthesizerEngine.bdTTSDomainDataUninit(pTTSHandle[0]);
            if (ttsRet != 0) {
                SpeechLogger.logE("bdTTSDomainDataUninit failed!");
                return EmbeddedSynthesizerEngine.convertEngineErrorToSDKError(ttsRet);
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return 2014;
        }
        SpeechLogger.logD("bdTTSDomainDataUninit success");

        return 0;
    }

    /**
     * Called before each synthesis so package keys restart at 1, which onNewData,
     * lookupRealProgress and getAvailablePackage rely on.
     */
    @Override
    protected void reset() {
        mIsStarted = false;
        mIsCanceled = false;
        mIndex = 1;
        mLastProgress = 0;
        super.reset();
    }

    /**
     * Sets the flag that onNewData turns into -1 and the worker checks after auth and after
     * synthesis, then polls every 100 ms until reportErrorAndExit clears mIsWorking. An interrupt
     * ends the wait early; with no run active it returns after one sleep.
     */
    @Override
    public void cancel() {
        SpeechLogger.logD("cancel engine...");
        mIsCanceled = true;
        while (true) {
            try {
                Thread.sleep(100);
                SpeechLogger.logD("wait engine...");
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
            SpeechLogger.logD("isWorking: " + (mIsWorking ? "true" : "false"));

            if (!mIsWorking) {
                SpeechLogger.logD("engine canceled!");
                break;
            }
        }
    }

    /**
     * Takes effect on the next initEngine call: a changed path is reloaded by reInitData, or used
     * by the next full init.
     */
    public static void setTTSTextDataFilePath(String path) {
        mTTSTextDataFilePath = path;
    }

    public static void setTTSSpeechDataFilePath(String path) {
        mTTSSpeechDataFilePath = path;
    }

    /**
     * auth uses this path only while the default license file does not exist; otherwise it
     * replaces it with the default path.
     */
    public static void setTTSLicenseFilePath(String path) {
        mTTSLicenseFilePath = path;
    }

    /**
     * No-op: this organizer only synthesizes from text.
     */
    @Override
    public void startSynthesize(SpeechPackage playIgnoredPkg, boolean isCheckTrial) {
        //ignored
    }

    /**
     * Decides whether the trial notice is spoken, resets per-run state and starts the worker
     * thread. The notice is due when checking is enabled and mSynthCount is a multiple of 20;
     * because the count rises only on success, failed runs do not advance it.
     */
    @Override
    public void startSynthesize(final String text, boolean isCheckTrial) {
        mTextToSynthesize = text;
        mIsCheckTrial = isCheckTrial;
        if (mIsCheckTrial) {
            if (mSynthCount % CHECK_FREQ == 0) {
                mSpeakTrialPrefix = true;
            } else {
                mSpeakTrialPrefix = false;
            }
        } else {
            mSpeakTrialPrefix = false;
        }
        // Debug output: the previous tts.pcm is deleted and a new stream opened; onNewData writes
        // each auto-play chunk and the worker closes the stream after a successful synthesis.
        if (mWriteTTSDataToFile) {
            try {
                String filePath = Environment.getExternalStorageDirectory()
                        + "/tts/tts.pcm";
                File file = new File(filePath);
                file.delete();
                mTTSDebugFileOutputStream = new FileOutputStream(filePath, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Must come before the thread starts so the callbacks see index 1 and cleared flags.
        reset();
        mSynthesizeThread = new Thread(new Runnable() {

            @Override
            public void run() {
                SpeechLogger.logD("synthesizeThread priority is: " + Thread.currentThread().getPriority());
                // Set first so cancel waits for this run; reportErrorAndExit clears it on each of
                // the thread's returns.
                mIsWorking = true;
                // Returns 1007 if another thread is initializing, which ends this run with that
                // error.
                int ret = initEngine(false);
                if (ret != 0) {
                    reportErrorAndExit(ret);
                    return;
                }

                int ttsRet;
                // Holds the instance lock while configuring, so releaseSynthesizer on this object
                // cannot uninit the handle mid-configuration; the null check catches a release
                // that came between init and here.
                synchronized (EmbeddedSpeechDataOrganizer.this) {
                    if (mSOSynthesizer == null) {
                        SpeechLogger.logE("mSOSynthesizer released!");
                        reportErrorAndExit(SYNTHESIZE_CANCELED);
                        return;
                    }

                    try {
                        //2、set callback functions
                        ttsRet = EmbeddedSynthesizerEngine.bdTTSSetParam(pTTSHandle[0], 0, 0);
                        if (ttsRet != 0) {
                            SpeechLogger.logE("bdTTSSetParam(callback_output) failed!");
                            reportErrorAndExit(EmbeddedSynthesizerEngine.convertEngineErrorToSDKError(ttsRet));
                            return;
                        }
                        ttsRet = EmbeddedSynthesizerEngine.bdTTSSetParam(pTTSHandle[0], 18, 0);//callback_tts_position_output
                        if (ttsRet != 0) {
                            SpeechLogger.logE("bdTTSSetParam(callback_tts_position_output) failed!");
                            reportErrorAndExit(EmbeddedSynthesizerEngine.convertEngineErrorToSDKError(ttsRet));
                            return;
                        }

                        //3、 setparam
                        if (null != mConfig) {
                            Map<String, String> params = mConfig.getEmbeddedConfig();
                            // Each value is parsed as int first, then as float; a value that is
                            // neither is skipped. Only vol, spd and pit have a float form; other
                            // keys send intParam, which stays 0 for a float value, so sample_rate
                            // "1.5" sends 0. Unknown keys are skipped.
                            for (Map.Entry<String, String> entry : params.entrySet()) {
                                boolean isInt = true;
                                int intParam = 0;
                                float floatParam = 0.0f;
                                String value = entry.getValue();
                                try {
                                    intParam = Integer.parseInt(value);
                                } catch (Exception e) {
                                    try {
                                        floatParam = Float.parseFloat(value);
                                        isInt = false;
                                    } catch (Exception e1) {
                                        SpeechLogger.logE("param " + entry.getKey() + " invalid!");
                                        continue;
                                    }
                                }

                                if (entry.getKey().equals("vol")) {
                                    if (isInt) {
                                        ttsRet = EmbeddedSynthesizerEngine.bdTTSSetParam(pTTSHandle[0],
                                                5, intParam);
                                    } else {
                                        ttsRet = EmbeddedSynthesizerEngine.bdTTSSetParamFloat(pTTSHandle[0],
                                                5, floatParam);
                                    }
                                } else if (entry.getKey().equals("spd")) {
                                    if (isInt) {
                                        ttsRet = EmbeddedSynthesizerEngine.bdTTSSetParam(pTTSHandle[0],
                                                6, intParam);
                                    } else {
                                        ttsRet = EmbeddedSynthesizerEngine.bdTTSSetParamFloat(pTTSHandle[0],
                                                6, floatParam);
                                    }
                                } else if (entry.getKey().equals("pit")) {
                                    if (isInt) {
                                        ttsRet = EmbeddedSynthesizerEngine.bdTTSSetParam(pTTSHandle[0],
                                                7, intParam);
                                    } else {
                                        ttsRet = EmbeddedSynthesizerEngine.bdTTSSetParamFloat(pTTSHandle[0],
                                                7, floatParam);
                                    }
                                }  else if (entry.getKey().equals("tts_vocoder_optimization")) {
                                    ttsRet = EmbeddedSynthesizerEngine.bdTTSSetParam(pTTSHandle[0],
                                            17, intParam);
                                } else if (entry.getKey().equals("sample_rate")) {
                                    ttsRet = EmbeddedSynthesizerEngine.bdTTSSetParam(pTTSHandle[0],
                                            19, intParam);
                                } else if (entry.getKey().equals("custom_synth")) {
                                    ttsRet = EmbeddedSynthesizerEngine.bdTTSSetParam(pTTSHandle[0],
                                            20, intParam);
                                } else if (entry.getKey().equals("open_xml")) {
                                    ttsRet = EmbeddedSynthesizerEngine.bdTTSSetParam(pTTSHandle[0],
                                            9, intParam);
                                } else {
                                    continue;
                                }
                                if (ttsRet != 0) {
                                    SpeechLogger.logE("bdTTSSetParam: " + entry.getKey()
                                            + " failed! ret = " + ttsRet);
                                } else {
                                    // Logs intParam even when the float setter was used.
                                    SpeechLogger.logD("bdTTSSetParam: " + entry.getKey()
                                            + " = " + intParam);
                                }
                            }
                        }
                    } catch (UnsatisfiedLinkError e) {
                        // Execution falls through to authorization and synthesis, whose own catch
                        // reports 2014 if the library still cannot be linked.
                        SpeechLogger.logE("UnsatisfiedLinkError occured! cannot recover.");
                        // goto synthesize and exit
                    }
                }
                try {
                    // 1、authorize
                    ret = auth(mContext);
                    if (ret != 0) {
                        // authorize failed, exit
                        SpeechLogger.logE("bdTTSGetAuthorize failed!");
                        int errCode = convertAuthErrorToSDKError(ret);
                        reportErrorAndExit(errCode);
                        return;
                    }
                    if (mIsCanceled) {
                        // check cancel
                        reportErrorAndExit(SYNTHESIZE_CANCELED);
                        return;
                    }


                    String textToSynthesize = text;
                    // With a trial license and the notice due, mTrialPrefix is prepended; when
                    // auth left it empty the text is unchanged.
                    if (mSpeakTrialPrefix && mIsTrialLicense && mTrialPrefix.length() >= 0) {
                        textToSynthesize = mTrialPrefix + textToSynthesize;
                    }
                    SpeechLogger.logD("engine start synthesis text: " + textToSynthesize);

                    //4、 synthesis
                    //onNewData is called back from native while bdTTSSynthesis runs
                    synchronized (EmbeddedSpeechDataOrganizer.this) {
                        if (mSOSynthesizer == null) {
                            SpeechLogger.logE("mSOSynthesizer released!");
                            reportErrorAndExit(SYNTHESIZE_CANCELED);
                            return;
                        }
                        ttsRet = EmbeddedSynthesizerEngine.bdTTSSynthesis(pTTSHandle[0], textToSynthesize.getBytes("gbk"), textToSynthesize.getBytes("gbk").length);
                    }
                    if (ttsRet != 0) {
                        SpeechLogger.logE("bdTTSSessionSynthesis failed!");
                        reportErrorAndExit(EmbeddedSynthesizerEngine.convertEngineErrorToSDKError(ttsRet));
                        return;
                    } else {
                        if (mWriteTTSDataToFile) {
                            try {
                                mTTSDebugFileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // A cancel during synthesis ends the run without onFinish, because
                        // reportErrorAndExit skips it for SYNTHESIZE_CANCELED.
                        if (mIsCanceled) {
                            reportErrorAndExit(SYNTHESIZE_CANCELED);
                            return;
                        }
                        // Guarantees a final progress equal to the caller's text length: text of
                        // 12 characters whose last callback left 10 gets onProgress 12.
                        // mLastProgress holds the raw engine value, notice included.
                        if (mLastProgress != mTextToSynthesize.length()) {
                            mListener.onProgress(EmbeddedSpeechDataOrganizer.this,
                                    mTextToSynthesize.length());
                        }
                        // Counted only on success, which drives the every-20th notice.
                        mSynthCount++;
                        reportErrorAndExit(0);
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    // 2013 when the GBK charset is unavailable, 2014 when the native library
                    // cannot be linked.
                    e.printStackTrace();
                    reportErrorAndExit(2013);
                    return;
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    reportErrorAndExit(2014);
                    return;
                }
            }
        });

        // Priority comes from tts_thread_priority. A missing or non-numeric value keeps
        // NORM_PRIORITY, since parseInt throws NumberFormatException for null too; a value outside
        // 1 to 10 is rejected by setPriority, leaving the priority the thread inherited.
        int priority = Thread.NORM_PRIORITY;
        if (null != mConfig) {
            try {
                priority = Integer.parseInt(mConfig.getEmbeddedConfig()
                        .get("tts_thread_priority"));
            } catch (NumberFormatException e) {
                SpeechLogger.logE("param tts_thread_priority invalid!");
            }
        }
        try {
            mSynthesizeThread.setPriority(priority);
        } catch (IllegalArgumentException e) {
            SpeechLogger.logE("setPriority should in [1, 10]");
        }
        mSynthesizeThread.start();
    }

    /**
     * Ends a run: clears mIsWorking so cancel returns, marks the last package so
     * isAllDataFetchedByPlayer can become true, and reports retVal through onFinish, with 0
     * meaning success.
     */
    private void reportErrorAndExit(int retVal) {
        mIsWorking = false;
        SpeechLogger.logD("isWorking: " + (mIsWorking ? "true" : "false"));
        setLastPackageReceived(true);
        SpeechLogger.logD("engine exit with error: " + retVal);
        if (retVal != SYNTHESIZE_CANCELED) {
            //reportErrorAndExit 也可能用于cancel的时候使用，这时候不需要再通知onFinish
            mListener.onFinish(EmbeddedSpeechDataOrganizer.this, retVal);
        }
    }

    public static boolean isTrialLicense() {
        return mIsTrialLicense;
    }

    public static String getTrialPrefix() {
        return mTrialPrefix;
    }

    /*
     * Returns one of the AUTH_RESULT_* codes.
     */
    public static synchronized int auth(final Context context) {
        // Resolves the license path, downloads a license when the file is absent, then verifies
        // it. Non-negative verify codes succeed, with 1000 and above meaning trial. -6 also
        // succeeds but starts a background download; -5 and -10 trigger a blocking download and
        // re-verify; any other code fails with the expired notice as prefix. Static synchronized,
        // so concurrent callers authorize one at a time.
        int ttsRet;
        // Filled by bdTTSVerifyLicense; only logged below, after cutting it at the first "end"
        // marker.
        byte[] appID = new byte[32];
        int authRet;
        if (mSOSynthesizer == null) {
            return AUTH_RESULT_ERROR_ENGINE_NOT_INITIALIZED;
        }
        // Computed on the first call only; the app data directory is used unless the package
        // lookup fails.
        if (null == DEFAULT_LICENCE_FILE_PATH) {
            // get default one
            PackageManager pManager = context.getPackageManager();
            String packageName = context.getPackageName();
            try {
                PackageInfo pInfo = pManager.getPackageInfo(packageName, 0);
                DEFAULT_LICENCE_FILE_PATH =
                        pInfo.applicationInfo.dataDir
                                + "/" + DEFAULT_LICENCE_FILE_NAME;
            } catch (PackageManager.NameNotFoundException e) {
                DEFAULT_LICENCE_FILE_PATH =
                        Environment.getExternalStorageDirectory()
                                + "/baidu/tts/" + DEFAULT_LICENCE_FILE_NAME;
                SpeechLogger.logW("Error package name not found " + e);
            }
        }
        // The default file wins whenever it exists, even over a path set with
        // setTTSLicenseFilePath.
        if (null == mTTSLicenseFilePath
                || new File(DEFAULT_LICENCE_FILE_PATH).exists()) {
            // use default licence path
            mTTSLicenseFilePath = DEFAULT_LICENCE_FILE_PATH;
            SpeechLogger.logD("using default license path: " + DEFAULT_LICENCE_FILE_PATH);
        }
        SpeechLogger.logD("mTTSLicenseFilePath: " + mTTSLicenseFilePath);
        //get cuid
        final String cuid = Device.getDeviceID(context);
        // No license file yet, so one is fetched synchronously; a negative result fails as a
        // download error.
        if (!new File(mTTSLicenseFilePath).exists()) {
            //get
            final String stat = StatHelper.getStatHeader(context, null);
            ttsRet = EmbeddedSynthesizerEngine.bdTTSGetLicense(context, SpeechSynthesizerConfig.getAppId(), cuid,
                    stat, SpeechConstants.CODE_FOR_WHC,
                    mTTSLicenseFilePath);
            SpeechLogger.logD("bdTTSGetLicense ret " + ttsRet);
            SpeechLogger.logV("cuid: " + cuid + ", stat: " + stat);
            if (ttsRet < 0) {
                mTrialPrefix = "";
                return AUTH_RESULT_ERROR_DOWNLOAD;
            }

        }
        // authorize
        SpeechLogger.logD("bdTTSVerifyLicense: " + context + ", cuid: "
                + cuid + ", license: " + mTTSLicenseFilePath
                + ", appID len: " + appID.length);
        authRet = EmbeddedSynthesizerEngine.bdTTSVerifyLicense(context, SpeechSynthesizerConfig.getAppId(), cuid,
                mTTSLicenseFilePath, appID);

        String appIDString = new String(appID);
        if (null != appIDString) {
            int end = appIDString.indexOf("end");
            if (end != -1) {
                appIDString = appIDString.substring(0, end);
            }
        }
        SpeechLogger.logD("bdTTSVerifyLicense authRet " + authRet);
        SpeechLogger.logV("appIdStr: " + appIDString);
        // On this first verify the prefix is cleared even for trial codes; only the renewal branch
        // below fills in a day count.
        if (authRet >= 0) {
            if (authRet < 1000) {
                mIsTrialLicense = false;
                mTrialPrefix = "";
            } else {
                mIsTrialLicense = true;
                mTrialPrefix = "";
            }
            return AUTH_RESULT_OK;
        } else if (authRet == -6) {
            // fetch a new license in the background, once
            if (!mIsLicenseDownloaded) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String stat = StatHelper.getStatHeader(context, null).toString();
                        if (!new File(mTTSLicenseFilePath).canWrite()) {
                            // use default licence path
                            mTTSLicenseFilePath = DEFAULT_LICENCE_FILE_PATH;
                            SpeechLogger.logD("using default license path: " + DEFAULT_LICENCE_FILE_PATH);
                        }
                        int getRet = EmbeddedSynthesizerEngine.bdTTSGetLicense(context,
                                SpeechSynthesizerConfig.getAppId(), cuid, stat, SpeechConstants.CODE_FOR_WHC,
                                mTTSLicenseFilePath);
                        SpeechLogger.logD("bdTTSGetLicense ret = " + getRet);
                        SpeechLogger.logV("cuid: " + cuid + ", stat: " + stat);
                        if (getRet > 0) {
                            mIsLicenseDownloaded = true;
                        }
                    }
                }).start();
            }
            return AUTH_RESULT_OK;
        } else if (authRet == -5 || authRet == -10) {
            // 已经到期
            SpeechLogger.logD("license expired, try get new one...");
            // try to download another
            final String stat = StatHelper.getStatHeader(context, null).toString();
            // An unwritable license file is replaced by the default path before downloading into
            // it.
            if (!new File(mTTSLicenseFilePath).canWrite()) {
                // use default licence path
                mTTSLicenseFilePath = DEFAULT_LICENCE_FILE_PATH;
                SpeechLogger.logD("using default license path: " + DEFAULT_LICENCE_FILE_PATH);
            }
            // Blocking renewal: a positive download result leads to a second verify. A trial code
            // yields a notice with authRet minus 1000 days, so 1007 gives 7; a negative verify or
            // a failed download sets the expired notice and fails.
            ttsRet = EmbeddedSynthesizerEngine.bdTTSGetLicense(context, SpeechSynthesizerConfig.getAppId(), cuid,
                    stat, SpeechConstants.CODE_FOR_WHC, mTTSLicenseFilePath);
            SpeechLogger.logD("bdTTSGetLicense ret = " + ttsRet);
            SpeechLogger.logV("cuid: " + cuid + ", stat: " + stat);
            if (ttsRet > 0) {
                authRet = EmbeddedSynthesizerEngine.bdTTSVerifyLicense(context, SpeechSynthesizerConfig.getAppId(), cuid,
                        mTTSLicenseFilePath, appID);
                SpeechLogger.logD("bdTTSVerifyLicense ret = " + authRet);
                if (authRet >= 0) {
                    if (authRet < 1000) {
                        mIsTrialLicense = false;
                        mTrialPrefix = "";
                    } else {
                        mIsTrialLicense = true;
                        mTrialPrefix = String.format(Locale.US, TRIAL_PREFIX,
                                authRet - 1000);
                    }
                    return AUTH_RESULT_OK;
                } else {
                    mTrialPrefix = EXPIRED_PREFIX;
                    return AUTH_RESULT_ERROR;
                }
            } else {
                mTrialPrefix = EXPIRED_PREFIX;
                return AUTH_RESULT_ERROR_DOWNLOAD;
            }
        } else {
            // Any other verify code fails, with the expired notice as prefix.
            mTrialPrefix = EXPIRED_PREFIX;
            return AUTH_RESULT_ERROR;
        }
    }

    /**
     * Called from native during bdTTSSynthesis. Every chunk goes to the listener under the current
     * index. In auto-play mode the chunk is also stored as a package: its totalLength is the
     * running byte count, so chunks of 3200 and 4800 bytes give 3200 and 8000. Its progress is the
     * last value seen before it. The index advances only in auto-play mode, so otherwise every
     * chunk carries index 1. After cancel, -1 is returned to the engine.
     */
    @Override
    public int onNewData(byte[] data) {
        SpeechLogger.logV("new_audio_data_callback: " + data.length);
        if (!mIsStarted) {
            mIsStarted = true;
        }
        mListener.onNewData(EmbeddedSpeechDataOrganizer.this, data, mIndex);
        if (mIsAutoPlay) {
            if (mWriteTTSDataToFile) {
                try {
                    mTTSDebugFileOutputStream.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            SpeechPackage package1 = new SpeechPackage();
            package1.audioData = data;
            package1.index = mIndex;
            package1.progress = mLastProgress;
            if (mIndex == 1) {
                package1.totalLength = data.length;
            } else {
                package1.totalLength = mReceivedData.get(mIndex - 1).totalLength
                        + data.length;
            }
            addSpeechPackage(package1);
            mIndex++;
        }
        return mIsCanceled ? -1 : 0;
    }

    /**
     * Stores the raw value and updates the newest stored package, skipped when that key holds
     * nothing. It then reports a position in the caller's text by removing the notice length: with
     * a 20-character notice, raw 25 becomes 5 and raw 15 becomes 0.
     */
    @Override
    public int onProgress(int progress) {
        SpeechLogger.logV("new_progress_callback: " + progress);
        mLastProgress = progress;
        if (mIsAutoPlay && mReceivedData.get(mIndex - 1) != null) {
            mReceivedData.get(mIndex - 1).progress = progress;
        }
        if (mSpeakTrialPrefix && mIsTrialLicense && mTrialPrefix.length() > 0) {
            if (progress <= mTrialPrefix.length()) {
                progress = 0;
            } else {
                progress -= mTrialPrefix.length();
            }
        }
        mListener.onProgress(EmbeddedSpeechDataOrganizer.this, progress);
        return 0;
    }

    /**
     * Keys by the absolute index under the collection's lock, which getAvailablePackage also
     * takes.
     */
    public void addSpeechPackage(final SpeechPackage pkg) {
        synchronized (mReceivedData) {
            mReceivedData.put(Math.abs(pkg.index), pkg);
            SpeechLogger.logV("received data length: " + pkg.audioData.length);
        }
    }

    /**
     * Maps a played byte count to a raw text position. At or past the newest package's total it
     * returns mLastProgress. Otherwise it walks down from index to the first package whose total
     * is at most dataLength and interpolates linearly to the next package, or from 0 bytes at
     * progress 0 to package 1. Example: package 1 has total 3200 and progress 2, package 2 has
     * 8000 and 6; dataLength 5600 from index 2 gives 2400*4/4800+2 = 4. Expects at least one
     * stored package.
     */
    public int lookupRealProgress(final int index, final int dataLength) {
        if (dataLength <= 0) {
            return 0;
        }

        if (dataLength >= mReceivedData.get(mIndex - 1).totalLength) {
            return mLastProgress;
        }

        int p = index;
        // find lower neighbor, p is its index then
        while (true) {
            if (p < 1) {
                p = 0;
                break;
            }
            // An exact total match returns that package's progress without interpolation.
            if (mReceivedData.get(p).totalLength == dataLength) {
                return mReceivedData.get(p).progress;
            } else if (mReceivedData.get(p).totalLength < dataLength) {
                break;
            }
            p--;
        }

        // linear interpolation
        if (0 == p) {
            SpeechPackage up = mReceivedData.get(1);
            int dataLength0 = 0;
            int progress0 = 0;
            // Integer math, so results round toward zero.
            return (dataLength - dataLength0) * (up.progress - progress0)
                    / (up.totalLength - dataLength0) + progress0;
        } else {
            SpeechPackage lower = mReceivedData.get(p);
            SpeechPackage upper = mReceivedData.get(p + 1);
            int dataLength0 = lower.totalLength;
            int progress0 = lower.progress;
            return (dataLength - dataLength0) * (upper.progress - progress0)
                    / (upper.totalLength - dataLength0) + progress0;
        }
    }

    /**
     * Applies the same notice offset as onProgress so played positions and reported positions
     * agree.
     */
    @Override
    public int lookupProgress(final int index, final int dataLength) {
        int p = lookupRealProgress(index, dataLength);
        if (mSpeakTrialPrefix && mIsTrialLicense && mTrialPrefix.length() > 0) {
            if (p <= mTrialPrefix.length()) {
                p = 0;
            } else {
                p -= mTrialPrefix.length();
            }
        }
        return p;
    }

    /**
     * In auto-play mode keys run from 1 without gaps, so size equals the highest index; the player
     * is done once it has taken that many packages after the last one arrived.
     */
    @Override
    public boolean isAllDataFetchedByPlayer() {
        return mIsLastPackageReceived && mPlayedIndex >= mReceivedData.size();
    }

    /**
     * Pre-increments mPlayedIndex, so packages are handed out in index order, one per call;
     * returns null when hasNewPackage reports nothing new.
     */
    @Override
    public SpeechPackage getAvailablePackage() {
        synchronized (mReceivedData) {
            return !hasNewPackage() ? null : mReceivedData.get(++mPlayedIndex);
        }
    }

    /**
     * Waits for the current run through cancel, then under the instance lock uninits the native
     * handle. It clears mIsInited so the next initEngine does a full init, and nulls the engine
     * object so a worker past init reports SYNTHESIZE_CANCELED and auth returns
     * AUTH_RESULT_ERROR_ENGINE_NOT_INITIALIZED. Uninit failures are only logged.
     */
    public void releaseSynthesizer() {
        cancel();
        if (mIsInited) {
            synchronized (this) {
                long t1 = System.currentTimeMillis();
                try {
                    int ret = EmbeddedSynthesizerEngine.bdTTSEngineUninit(pTTSHandle[0]);
                    if (ret != 0) {
                        SpeechLogger.logW("bdTTSEngineUninit ret = " + ret);
                    }
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                }
                long t2 = System.currentTimeMillis();
                SpeechLogger.logD("UnInit time is: " + (t2 - t1) + "ms");
                mIsInited = false;
                mSOSynthesizer = null;
            }
        }
    }
}
