/*
 * Defines the abstract entry point that turns text or a SpeechPackage into audio, optionally
 * played back, and delivers engine and player events to a SpeechSynthesizerListener on the main
 * thread. A synthesize call checks mPlayerStatus and the input, marks the instance busy, then asks
 * the subclass to build a SpeechDataOrganizer and, for playback, a SpeechPlayer. By default these
 * are wired to the inner CommonSynthesizerListener and CommonSpeechPlayerListener. Those listeners
 * post CALLBACK_* messages to mCallbackHandler and move mPlayerStatus between states. A synthesis
 * error that arrives while a player is running is held in mPendingError until playback ends.
 * Instances should come from newInstance, which also creates the callback handler.
 */
package com.baidu.speech.spil.sdk.tts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.speech.spil.sdk.tts.config.SpeechSynthesizerConfig;
import com.baidu.speech.spil.sdk.tts.data.EmbeddedSpeechDataOrganizer;
import com.baidu.speech.spil.sdk.tts.data.SpeechDataOrganizer;
import com.baidu.speech.spil.sdk.tts.data.SpeechPackage;
import com.baidu.speech.spil.sdk.tts.data.SynthesizerListener;
import com.baidu.speech.spil.sdk.tts.player.SpeechPlayer;
import com.baidu.speech.spil.sdk.tts.player.SpeechPlayerListener;
import com.baidu.speech.spil.sdk.tts.publicutility.SpeechError;
import com.baidu.speech.spil.sdk.tts.publicutility.SpeechLogger;
import com.baidu.speech.spil.sdk.tts.utility.BluetoothScoController;
import com.baidu.speech.spil.sdk.tts.utility.SpeechConstants;
import com.baidu.speech.spil.sdk.tts.utility.embedded.SynthesizeResultDb;
import com.baidu.speech.spil.sdk.tts.utility.embedded.Utility;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * 语音合成接口。语音合成对外功能的总入口。
 */

public abstract class SpeechSynthesizer {
    /**
     * 当前合成引擎状态
     */
    protected volatile int mPlayerStatus = PLAYER_STATE_NOT_INIT;

    /**
     * Message codes posted to mCallbackHandler; each code maps in handleMessage to one
     * SpeechSynthesizerListener method, and a code with no case there is consumed by the default
     * branch without reaching the listener.
     */
    protected static final int CALLBACK_ON_START_WORKING = 0;

    protected static final int CALLBACK_ON_SPEECH_START = 1;

    protected static final int CALLBACK_ON_NEW_DATA = 2;

    protected static final int CALLBACK_ON_BUFFER_PROGRESS = 3;

    protected static final int CALLBACK_ON_SPEECH_PROGRESS = 4;

    protected static final int CALLBACK_ON_PAUSE = 5;

    protected static final int CALLBACK_ON_RESUME = 6;

    protected static final int CALLBACK_ON_CANCEL = 7;

    protected static final int CALLBACK_ON_SYNTHESIZE_FINISH = 8;

    protected static final int CALLBACK_ON_SPEECH_FINISH = 9;

    protected static final int CALLBACK_ON_ERROR = 10;

    /**************************
     * 用户自定义参数的设置
     **************************/

    /**
     * 发音人选择参数设置
     */
    public static final String PARAM_SPEAKER = "per";

    /**
     * 语速
     */
    public static final String PARAM_SPEED = "spd";

    /**
     * 音调
     */
    public static final String PARAM_PITCH = "pit";

    /**
     * 音量
     */
    public static final String PARAM_VOLUME = "vol";

    /**
     * 代表业务方调用过程中的功能标识，和AudioTrack构造函数中streamType类似
     */
    public static final String PARAM_BACKGROUND = "bcg";

    /**
     * 用户id
     */
    public static final String PARAM_CUID = "cuid";

    /**
     * 音频编码格式
     */
    public static final String PARAM_AUDIO_ENCODE = "aue";

    /**
     * 文本编码格式
     */
    public static final String PARAM_TEXT_ENCODE = "cod";

    /**
     * 产品id
     */
    public static final String PARAM_PRODUCT_ID = "pdt";

    /**
     * 音频比特率
     */
    public static final String PARAM_AUDIO_RATE = "rate";

    /**
     * 是否打开xml标记。1为打开， 0为关闭
     */
    public static final String PARAM_OPEN_XML = "open_xml";

    /**
     * 数字读法
     */
    public static final String PARAM_NUM_PRON = "num";

    /**
     * 英文读法
     */
    public static final String PARAM_ENG_PRON = "en";

    /**
     * 是否自动添加标点符号
     */
    public static final String PARAM_PUNC = "puc";

    /**
     * 设置资源状态
     */
    public static final String PARAM_STYLE = "sty";

    /**
     * 疆域
     */
    public static final String PARAM_TERRITORY = "ter";

    /**
     * 语言
     */
    public static final String PARAM_LANGUAGE = "lan";

    /**
     * 合成线程的优先级
     */
    public static final String PARAM_TTS_THREAD_PRIORITY = "tts_thread_priority";


    public static final String PARAM_SPEAKER_ENG = "eper";


    /**
     * 设置定制文本模型文件路径
     */
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";

    /**
     * 设置定制后的语音模型文件路径，同PARAM_TTS_TEXT_MODEL_FILE
     */
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";

    /**
     * 设置离线合成的授权文件路径
     */
    public static final String PARAM_TTS_LICENCE_FILE = "tts_license_file";

    /**
     * 是否开启字符串融合
     */
    public static final String PARAM_CUSTOM_SYNTH = "custom_synth";

    public static final String PARAM_SAMPLE_RATE = "sample_rate";

    /**
     * 离线合成声码器的优化级别
     */
    public static final String PARAM_VOCODER_OPTIM_LEVEL = "tts_vocoder_optimization";

    public static final String EXTRA_CONNECTION_TIMEOUT = "com.baidu.tts.connection.timeout";

    public static final String EXTRA_SO_TIMEOUT = "com.baidu.tts.so.timeout";

    /**
     * Bundle key read by both synthesize paths: with no Bundle the trial check stays true, but a
     * Bundle that lacks this key turns it off, because getBoolean falls back to false.
     */
    protected static final String FLAG_NEED_CHECK_TRIAL = "com.baidu.tts.check.trial";

    public static final int PARAM_KEY_INVALID = 2011;

    /**
     * setParam starts from this code, so the four path keys return it when given an empty value.
     */
    public static final int PARAM_VALUE_INVALID = 2012;

    /**
     * 语言
     */
    public static final String LANGUAGE_ZH = "ZH";

    public static final String LANGUAGE_EN = "EN";

    /**
     * 发音人
     */
    public static final String SPEAKER_FEMALE = "0";

    public static final String SPEAKER_MALE = "1";

    /**
     * 合成语音后的音频格式
     */
    // bv
    public static final String AUDIO_ENCODE_BV = "0";

    // amr
    public static final String AUDIO_ENCODE_AMR = "1";

    // opus
    public static final String AUDIO_ENCODE_OPUS = "2";

    // mp3
    public static final String AUDIO_ENCODE_MP3 = "3";

    public static final String AUDIO_ENCODE_WAV = "6";

    public static final String AUDIO_BITRATE_OPUS_8K = "0";

    public static final String AUDIO_BITRATE_OPUS_16K = "1";

    public static final String AUDIO_BITRATE_OPUS_18K = "2";

    public static final String AUDIO_BITRATE_OPUS_20K = "3";

    public static final String AUDIO_BITRATE_OPUS_24K = "4";

    public static final String AUDIO_BITRATE_OPUS_32K = "5";

    /**
     * Bitrate codes reuse the same strings across encodings, so "0" means a different rate
     * depending on the PARAM_AUDIO_ENCODE value sent with it.
     */
    public static final String AUDIO_BITRATE_MP3_8K = "0";

    public static final String AUDIO_BITRATE_MP3_11K = "1";

    public static final String AUDIO_BITRATE_MP3_16K = "2";

    public static final String AUDIO_BITRATE_MP3_24K = "3";

    public static final String AUDIO_BITRATE_MP3_32K = "4";

    /**
     * 音频比特率，amr时使用该参数
     */
    public static final String AUDIO_BITRATE_AMR_6K6 = "0";

    public static final String AUDIO_BITRATE_AMR_8K85 = "1";

    public static final String AUDIO_BITRATE_AMR_12K65 = "2";

    public static final String AUDIO_BITRATE_AMR_14K25 = "3";

    public static final String AUDIO_BITRATE_AMR_15K85 = "4";

    public static final String AUDIO_BITRATE_AMR_18K25 = "5";

    public static final String AUDIO_BITRATE_AMR_19K85 = "6";

    public static final String AUDIO_BITRATE_AMR_23K05 = "7";

    public static final String AUDIO_BITRATE_AMR_23K85 = "8";

    public static final String AUDIO_BITRATE_BV_16K = "0";

    /**
     * 文本编码
     */
    public static final String TEXT_ENCODE_GBK = "0";

    public static final String TEXT_ENCODE_BIG5 = "1";

    public static final String TEXT_ENCODE_UTF8 = "2";

    /**
     * 在线合成
     */
    public static final int SYNTHESIZER_SERVER = 0;

    /**
     * 自动切换
     */
    public static final int SYNTHESIZER_AUTO = 2;

    /**
     * 保留，目前和自动等价
     */
    public static final int SYNTHESIZER_RESERVE = 1;

    /**
     * 请求成功
     */
    public static final int SYNTHESIZER_REQUEST_SUCCESS = 0;

    /**
     * Same value as SYNTHESIZER_REQUEST_SUCCESS and the 0 that synthesize returns on a normal
     * start.
     */
    public static final int SYNTHESIZER_SUCCESS = 0;

    /**
     * 鉴权失败
     */
    public static final int SYNTHESIZER_AUTH_FAILED = 1002;

    /**
     * 引擎内部错误
     */
    public static final int SYNTHESIZER_ENGINE_INTERNAL_ERROR = 1006;

    /**
     * 初始化引擎参数错误
     */
    public static final int SYNTHESIZER_ENGINE_PARAM_ERROR = 1005;

    /**
     * 引擎资源不匹配错误
     */
    public static final int SYNTHESIZER_ENGINE_RESOURCE_NOT_MATCH = 1004;

    /**
     * 合成引擎正在初始化（已在初始化中）
     */
    public static final int SYNTHESIZER_ENGINE_IS_INITIALIZING = 1007;

    /**
     * 合成引擎未初始化
     */
    public static final int SYNTHESIZER_ENGINE_NOT_INITIALIZED = 1008;

    /**
     * 合成引擎未初始化错误
     */
    public static final int SYNTHESIZER_ERROR_UNINITIALIZED_ERROR = 2002;

    /**
     * 引擎忙
     */
    public static final int SYNTHESIZER_ERROR_BUSY = 2003;

    /**
     * 初始化引擎参数错误
     */
    public static final int SYNTHESIZER_ERROR_INIT_PARAM_ERROR = 2001;

    /**
     * 合成请求词条空
     */
    public static final int SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR = 2004;

    /**
     * 合成请求词条超长
     */
    public static final int SYNTHESIZER_ERROR_TOO_LONG_TEXT_ERROR = 2005;

    /**
     * 请求播放时，播放器未启动
     */
    public static final int SYNTHESIZER_ERROR_PLAYER_NOT_STARTED = 2006;

    /**
     * 请求播放时，播放器未播放
     */
    public static final int SYNTHESIZER_ERROR_PLAYER_NOT_PLAYING = 2007;

    /**
     * 请求重播的时候，播放器不是暂停状态
     */
    public static final int SYNTHESIZER_ERROR_PLAYER_NOT_PAUSED = 2008;

    /**
     * 没有蓝牙权限
     */
    public static final int SYNTHESIZER_ERROR_NO_BLUETOOTH_PERMISSION = 2009;

    /**
     * 蓝牙功能不可用
     */
    public static final int SYNTHESIZER_ERROR_BLUETOOTH_SCO_UNAVAILABLE = 2010;

    /**
     * 合成词条转码错误
     */
    public static final int SYNTHESIZER_UNSUPPORTED_ENCODING = 2013;

    /**
     * 合成引擎的so库加载失败
     */
    public static final int SYNTHESIZER_SO_UNSATISFIED_LINK_ERROR = 2014;

    /**
     * 连接错误
     */
    public static final int SYNTHESIZER_ERROR_CONNECT_ERROR = 3001;

    /**
     * 连接超时
     */
    public static final int SYNTHESIZER_ERROR_CONNECTION_TIMEOUT = 3002;

    /**
     * 服务器未响应
     */
    public static final int SYNTHESIZER_ERROR_CANNOT_CONNECT_TO_SERVER = 3003;

    /**
     * 当前网络不可用
     */
    public static final int SYNTHESIZER_ERROR_NETWORK_DISCONNECTED = 3004;

    /**
     * 服务器返回结果解析错误
     */
    public static final int SYNTHESIZER_ERROR_RESPONSE_PARSE_ERROR = 3500;

    /**
     * 参数错误
     */
    public static final int SYNTHESIZER_PARAM_ERROR = 3501;

    /**
     * 验证错误
     */
    public static final int SYNTHESIZER_VERIFY_ERROR = 3502;

    /**
     * 后端错误
     */
    public static final int SYNTHESIZER_BACKEND_ERROR = 3503;

    /**
     * 授权文件下载失败
     */
    public static final int SYNTHESIZER_LICENCE_DOWNLOAD_FAILED = 1001;

    /**
     * 没有设置授权文件路径
     */
    public static final int SYNTHESIZER_ERROR_NO_LICENSE_PATH = 1003;

    /**
     * 播放器错误
     */
    public static final int SPEECH_PLAYER_ERROR_NO_DATA_PLAYED = 4001;

    public static final int SPEECH_PLAYER_ERROR_PLAYER_DIED = 4002;

    public static final int SPEECH_PLAYER_ERROR_INIT_FAILED = 4003;

    public static final int SPEECH_PLAYER_ERROR_UNKNOWN = 4004;

    public static final int SPEECH_PLAYER_ERROR_RELEASED = 4005;


    /**
     * Status values in order: NOT_INIT makes synthesize, pause and resume fail with 2002; IDLE is
     * the only state in which a new synthesize is accepted; PLAYING is also used while
     * synthesizing without playback; PAUSE is set by pause().
     */
    public static final int PLAYER_STATE_NOT_INIT = 0;

    public static final int PLAYER_STATE_IDLE = PLAYER_STATE_NOT_INIT + 1;

    public static final int PLAYER_STATE_PLAYING = PLAYER_STATE_IDLE + 1;

    public static final int PLAYER_STATE_PAUSE = PLAYER_STATE_PLAYING + 1;

    public static final int PLAYER_STATE_ERROR = PLAYER_STATE_PAUSE + 1;

    protected static final int CHECK_FREQ = 20;

    protected String mInitParams = "1";

    protected int mStreamType = 4;

    protected Handler mCallbackHandler;

    protected SpeechPlayer mPlayer;

    /**
     * True while a player belongs to the current request. The synthesis-only path sets it false
     * and stopPlayer clears it. It decides whether a synthesis error is reported at once or
     * deferred through mPendingError, and whether pause and resume are allowed.
     */
    protected boolean mIsSpeechPlayerInited = false;

    protected SpeechSynthesizerConfig mSynthesizeConfig = null;

    protected SpeechDataOrganizer mDataOrganizer = null;

    protected SpeechSynthesizerListener mSSListener;

    /**
     * When true, every playback request calls enableBluetoothAudio, and both stopPlayer and the
     * player's onFinish stop SCO again.
     */
    protected boolean mTryBluetoothOutput = false;

    protected BluetoothScoController mScoController;

    protected Context mContext;

    protected SynthesizeResultDb mStatDb;

    protected String mTrialPrefix = "";

    /**
     * Synthesis error deferred until the running player finishes.
     * CommonSpeechPlayerListener.onFinish reports it in place of speech-finish and resets it to 0.
     * cancelPotentialTasks discards it.
     */
    protected int mPendingError = 0;
    /**
     * 下面是自动切换补漏使用
     */
    protected int mSynthesizerInActive = 0;
    /**
     * Holds SYNTHESIZER_AUTO by default or SYNTHESIZER_SERVER after fixSynthesizer; no other value
     * can be stored.
     */
    protected int mSynthesizerFixed = SYNTHESIZER_AUTO;
    protected Handler mSynthesizerSwitchHandler;

    protected static int mSynthCount = 0;

    /**
     * 构造函数。所有SpeechSynthesizer建议使用
     * {@link #newInstance(int, android.content.Context, String, SpeechSynthesizerListener)}
     * 创建实例，因为该方法会根据传入的合成器类型调用该类的子类对应的构造方法。
     */
    protected SpeechSynthesizer() {
        // The config must exist before any setParam call, because setParam passes every key it
        // does not handle itself to this object.
        mSynthesizeConfig = new SpeechSynthesizerConfig();

        // Replaces the NOT_INIT field default with IDLE, so synthesize checks in this class accept
        // a request right after construction.
        setPlayerStatus(PLAYER_STATE_IDLE);
    }

    /**
     * Only SYNTHESIZER_AUTO and SYNTHESIZER_SERVER are accepted; SYNTHESIZER_RESERVE or any other
     * value leaves the current choice unchanged. Fixing to SERVER also resets mSynthesizerInActive
     * to 0.
     */
    public void fixSynthesizer(int synthesizer) {
        if (synthesizer == SYNTHESIZER_AUTO
            || synthesizer == SYNTHESIZER_SERVER) {
            mSynthesizerFixed = synthesizer;
            if (synthesizer == SYNTHESIZER_SERVER) {
                mSynthesizerInActive = 0;
            }
        }
    }

    public int getFixedSynthesizer() {
        return mSynthesizerFixed;
    }

    protected SynthesizerChangeListener mSynthesizerChangeListener;

    public void setSynthesizerChangeListener(SynthesizerChangeListener listener) {
        mSynthesizerChangeListener = listener;
    }

    /**
     * Callback for observers of a synthesizer type change; this class only stores the listener in
     * mSynthesizerChangeListener.
     */
    public interface SynthesizerChangeListener {
        /**
         * 合成器类型切换时回调
         *
         * @param type 切换后的合成器类型
         */
        public void onSynthesizerChange(int type);
    }

    /**
     * One-shot thread that appends a row to mStatDb holding the current time and an error code,
     * with 0 meaning success. This keeps database writes off the caller's thread.
     */
    protected class AddPVResultsToDB extends Thread {

        private int mErrorCode = 0;

        public AddPVResultsToDB(int errCode) {
            mErrorCode = errCode;
        }

        @Override
        public void run() {
            // Locking on mStatDb serialises rows written by several of these threads and lets the
            // closed check and the write happen under one lock. mStatDb must be non-null by the
            // time the thread runs.
            synchronized (mStatDb) {
                if (!mStatDb.isDatabaseClosed()) {
                    mStatDb.addSynthesizeResult(System.currentTimeMillis(), mErrorCode, 0, 0, "");
                }
            }
        }
    }

    /**
     * Default player listener: turns player events into CALLBACK_* messages and keeps
     * mPlayerStatus in step with what the player reports.
     */
    protected class CommonSpeechPlayerListener implements SpeechPlayerListener {

        @Override
        public void onStartPlaying(SpeechPlayer speechPlayer) {
            SpeechLogger.logD("start playing");
            // player started, notify the caller
            mCallbackHandler.sendEmptyMessage(CALLBACK_ON_SPEECH_START);
            setPlayerStatus(PLAYER_STATE_PLAYING);
        }

        @Override
        public void onProgressChange(SpeechPlayer speechPlayer, int progress) {
            // Progress travels in arg1; arg2 is unused and set to 0.
            mCallbackHandler.obtainMessage(CALLBACK_ON_SPEECH_PROGRESS, progress, 0).sendToTarget();
        }

        @Override
        public void onPause(SpeechPlayer speechPlayer) {
            SpeechLogger.logD("player paused");
            // player paused, notify the caller
            mCallbackHandler.sendEmptyMessage(CALLBACK_ON_PAUSE);
            setPlayerStatus(PLAYER_STATE_PAUSE);
        }

        @Override
        public void onResume(SpeechPlayer speechPlayer) {
            SpeechLogger.logD("player resumed");
            // player resumed, notify the caller
            mCallbackHandler.sendEmptyMessage(CALLBACK_ON_RESUME);
            setPlayerStatus(PLAYER_STATE_PLAYING);
        }

        /**
         * End of playback: records success for synthesizer type 1, returns to IDLE, then posts
         * either onSpeechFinish or the deferred synthesis error, never both.
         */
        @Override
        public void onFinish(SpeechPlayer speechPlayer) {

            // 合成结果统计只在类型1的合成器上记录
            if (getSynthesizerType() == 1) {
                new AddPVResultsToDB(0).start();
            }
            SpeechLogger.logD("player finished");
            // IDLE is set before the finish message is posted, so a listener that starts the next
            // speak from its callback is not rejected as busy.
            setPlayerStatus(PLAYER_STATE_IDLE);

            if (mPendingError == 0) {
                mCallbackHandler.sendEmptyMessage(CALLBACK_ON_SPEECH_FINISH);
            } else {
                // Example: synthesis fails with 3002 after playback began, so 3002 was parked in
                // mPendingError. Here onError(3002) is sent instead of onSpeechFinish, and the
                // code is cleared so the next request starts clean.
                mCallbackHandler.obtainMessage(CALLBACK_ON_ERROR, new SpeechError(mPendingError)).sendToTarget();
                mPendingError = 0;
            }

            // in any cases, speech synthesis and playback is complete
            if (mTryBluetoothOutput && mScoController != null) {
                // SCO is stopped here as well as in stopPlayer because a normal finish does not
                // pass through stopPlayer.
                mScoController.stopSco();
            }
        }

        @Override
        public void onError(SpeechPlayer speechPlayer, int error) {

            // On a player failure the error is posted first, then synthesis and playback are
            // cancelled and status returns to IDLE. Unlike cancel(), no CALLBACK_ON_CANCEL is
            // sent.
            SpeechLogger.logE("player error, code: " + error);
            // player error, treat it like onCancel
            mCallbackHandler.obtainMessage(CALLBACK_ON_ERROR, new SpeechError(error)).sendToTarget();
            cancelPotentialTasks();
        }

    }

    /**
     * Default listener for the data organizer: forwards audio chunks and buffer progress. On
     * finish it chooses how the result is reported, depending on whether a player is running.
     */
    protected class CommonSynthesizerListener implements SynthesizerListener {

        @Override
        public void onFinish(SpeechDataOrganizer dataOrganizer, int errorCode) {
            // With no player, nothing else returns the status to IDLE, so the end of synthesis
            // does it. With a player, the player's onFinish does it later.
            if (!mIsSpeechPlayerInited) {
                setPlayerStatus(PLAYER_STATE_IDLE);
            }

            // For type 1 a successful run also ends with an empty array and length 0 delivered
            // through onNewDataArrive, queued ahead of onSynthesizeFinish.
            if (getSynthesizerType() == 1 && errorCode == 0) {
                mCallbackHandler.obtainMessage(CALLBACK_ON_NEW_DATA, 0, 0, new byte[0]).sendToTarget();
            }

            if (errorCode != 0) {
                SpeechLogger.logE("synthesize error, code: " + errorCode);
                if (getSynthesizerType() == 1) {
                    new AddPVResultsToDB(errorCode).start();
                }
                // Without a player the error goes straight to the listener. With one, it is stored
                // in mPendingError, where it replaces onSpeechFinish once playback ends.
                if (!mIsSpeechPlayerInited) {
                    mCallbackHandler.obtainMessage(CALLBACK_ON_ERROR, new SpeechError(errorCode)).sendToTarget();
                } else {
                    mPendingError = errorCode;
                }
                // If status has dropped to NOT_INIT, onFatalError cancels all work. Otherwise the
                // organizer is only marked as having received its last package rather than being
                // cancelled.
                if (mPlayerStatus == PLAYER_STATE_NOT_INIT) {
                    onFatalError();
                } else {
                    mDataOrganizer.setLastPackageReceived(true);
                }
            } else {
                // No error occurred, waiting for playback complete
                mCallbackHandler.sendEmptyMessage(CALLBACK_ON_SYNTHESIZE_FINISH);

                /**
                 * Player未开启时，合成完成即记录结果
                 */
                if (getSynthesizerType() == 1 && !mIsSpeechPlayerInited) {
                    // For type 1 with a player, success is recorded in the player's onFinish
                    // instead, so each request adds one success row.
                    new AddPVResultsToDB(0).start();
                }
            }
        }

        @Override
        public void onNewData(SpeechDataOrganizer dataOrganizer, byte[] data, int length) {
            // The byte count travels in arg1 alongside the array, and handleMessage hands both to
            // onNewDataArrive.
            mCallbackHandler.obtainMessage(CALLBACK_ON_NEW_DATA, length, 0, data).sendToTarget();
        }

        @Override
        public void onProgress(SpeechDataOrganizer dataOrganizer, int progress) {
            mCallbackHandler.obtainMessage(CALLBACK_ON_BUFFER_PROGRESS, progress, 0).sendToTarget();
        }
    }

    /**
     * Binds the handler to the main looper of mContext, so every listener callback runs on the
     * main thread whichever engine or player thread posted it. mContext must be non-null when this
     * runs.
     */
    protected void initCallbackHandler() {
        mCallbackHandler = new Handler(mContext.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // 如果定义了合成监听器才发送回调信息
                if (mSSListener != null) {
                    // Messages that arrive while mSSListener is null are consumed and lost, not
                    // kept for a listener set later.
                    switch (msg.what) {
                        case CALLBACK_ON_START_WORKING:
                            mSSListener.onStartWorking(SpeechSynthesizer.this);
                            break;
                        case CALLBACK_ON_SPEECH_START:
                            mSSListener.onSpeechStart(SpeechSynthesizer.this);
                            break;
                        case CALLBACK_ON_NEW_DATA:
                            // The cast matches what this class posts for this code: a byte[] in
                            // obj and its length in arg1.
                            mSSListener.onNewDataArrive(SpeechSynthesizer.this, (byte[]) msg.obj, msg.arg1);
                            break;
                        case CALLBACK_ON_BUFFER_PROGRESS:
                            mSSListener.onBufferProgressChanged(SpeechSynthesizer.this, msg.arg1);
                            break;
                        case CALLBACK_ON_SPEECH_PROGRESS:
                            mSSListener.onSpeechProgressChanged(SpeechSynthesizer.this, msg.arg1);
                            break;
                        case CALLBACK_ON_PAUSE:
                            mSSListener.onSpeechPause(SpeechSynthesizer.this);
                            break;
                        case CALLBACK_ON_RESUME:
                            mSSListener.onSpeechResume(SpeechSynthesizer.this);
                            break;
                        case CALLBACK_ON_CANCEL:
                            mSSListener.onCancel(SpeechSynthesizer.this);
                            break;
                        case CALLBACK_ON_SYNTHESIZE_FINISH:
                            mSSListener.onSynthesizeFinish(SpeechSynthesizer.this);
                            break;
                        case CALLBACK_ON_SPEECH_FINISH:
                            mSSListener.onSpeechFinish(SpeechSynthesizer.this);
                            break;
                        case CALLBACK_ON_ERROR:
                            // Every CALLBACK_ON_ERROR posted in this class carries a SpeechError
                            // in obj.
                            SpeechError error = (SpeechError) msg.obj;
                            mSSListener.onError(SpeechSynthesizer.this, error);
                            SpeechLogger.logE(String.format(Locale.US, "error.code = %d, error.description = %s",
                                    error.code, error.description));
                            break;

                        default:
                            break;
                    }
                    SpeechLogger.logV(String.format(Locale.US, "msg.what = %d, msg.arg1 = %d", msg.what, msg.arg1));
                }
            }
        };
    }

    /**
     * 创建不同合成类型实例。
     *
     * @param type          合成器类型，SYNTHESIZER_SERVER、SYNTHESIZER_AUTO、SYNTHESIZER_RESERVE之一
     * @param context       Android应用程序环境
     * @param dataTextDir   传给合成器构造方法的字符串参数
     * @param mSSListener 合成事件回调
     * @return 合成器实例，类型无效时返回null
     */
    public static SpeechSynthesizer newInstance(int type, Context context, String dataTextDir,
        SpeechSynthesizerListener mSSListener) {
        // SYNTHESIZER_RESERVE and SYNTHESIZER_AUTO both go through
        // AutoSwitchSpeechSynthesizer.getInstance. SERVER builds a new ServerSpeechSynthesizer on
        // each call. Any other type yields null.
        SpeechSynthesizer synthesizer = null;
        switch (type) {
            case SYNTHESIZER_SERVER:
                synthesizer = new ServerSpeechSynthesizer(context, dataTextDir, mSSListener);
                break;
            case SYNTHESIZER_RESERVE:
                synthesizer = AutoSwitchSpeechSynthesizer.getInstance(context, dataTextDir, mSSListener);
                break;
            case SYNTHESIZER_AUTO:
                synthesizer = AutoSwitchSpeechSynthesizer.getInstance(context, dataTextDir, mSSListener);
                break;
            default:
                break;
        }

        if (synthesizer != null) {
            // The callback handler is only created here, after construction. An instance obtained
            // another way has no handler: synthesize and cancel skip their posts, but the listener
            // classes post to it without a null check.
            synthesizer.initCallbackHandler();
        }

        return synthesizer;
    }

    /**
     * 获取SDK版本号
     *
     * @return SDK版本号
     */
    public String libVersion(){
        SpeechLogger.logD("SDK Version: " + SpeechConstants.VERSION_NAME);
        return SpeechConstants.VERSION_NAME;
    }

    /**
     * 设置语音合成引擎参数。
     *  @param key   所需设置的参数种类。
     *               包含 "server"（服务器地址）
     *                   {@link #PARAM_CUID}
     *                   {@link #PARAM_AUDIO_ENCODE}
     *                   {@link #PARAM_AUDIO_RATE}
     *                   {@link #PARAM_BACKGROUND}
     *                   {@link #PARAM_ENG_PRON}
     *                   {@link #PARAM_LANGUAGE}
     *                   {@link #PARAM_NUM_PRON}
     *                   {@link #PARAM_OPEN_XML}
     *                   {@link #PARAM_TERRITORY}
     *                   {@link #PARAM_TEXT_ENCODE}
     *                   {@link #PARAM_TTS_THREAD_PRIORITY}
     *                   {@link #PARAM_SPEAKER}
     *                   {@link #PARAM_SPEAKER_ENG}
     *                   {@link #PARAM_SPEED}
     *                   {@link #PARAM_STYLE}
     *                   {@link #PARAM_PITCH}
     *                   {@link #PARAM_PUNC}
     *                   {@link #PARAM_TTS_SPEECH_MODEL_FILE}
     *                   {@link #PARAM_TTS_LICENCE_FILE}
     *                   {@link #PARAM_VOLUME}
     *                   {@link #PARAM_TTS_TEXT_MODEL_FILE}
     * @param value 所需设置的参数内容
     * @return 参数设置结果，正常时返回0
     */

    public int setParam(String key, String value) {
        // Starts as PARAM_VALUE_INVALID, so the four path keys keep this result when the value is
        // empty. A null key, or a null value for those keys, throws NullPointerException.
        int result = PARAM_VALUE_INVALID;
        // "server" is matched ignoring case and written to the static SpeechConstants.SERVER_URL,
        // so it affects every synthesizer in the process. All other keys are compared
        // case-sensitively.
        if (key.equalsIgnoreCase("server")) {
            if (value.length() != 0) {
                SpeechConstants.SERVER_URL = value;
                result = 0;
            }
        } else if (key.equals(PARAM_TTS_TEXT_MODEL_FILE)) {
            if (value.length() != 0) {
                // The text model, speech model and license paths go to static setters on
                // EmbeddedSpeechDataOrganizer, not into this instance's config.
                EmbeddedSpeechDataOrganizer.setTTSTextDataFilePath(value);
                result = 0;
            }
        } else if (key.equals(PARAM_TTS_SPEECH_MODEL_FILE)) {
            if (value.length() != 0) {
                EmbeddedSpeechDataOrganizer.setTTSSpeechDataFilePath(value);
                result = 0;
            }
        } else if (key.equals(PARAM_TTS_LICENCE_FILE)) {
            if (value.length() != 0) {
                EmbeddedSpeechDataOrganizer.setTTSLicenseFilePath(value);
                result = 0;
            }
        } else {
            // Any other key, including an unknown one, is checked by the config against this
            // instance's synthesizer type, and its return code is passed back unchanged.
            result = mSynthesizeConfig.setParam(getSynthesizerType(), key, value);
        }

        return result;
    }

    /**
     * 该函数用于更改PlayerStream
     *
     * @param streamType 该参数的是给AudioTrack使用的，这里传入的值直接使用即可
     */
    public void setAudioStreamType(int streamType) {
        mStreamType = streamType;
    }

    /**
     * 尝试使用蓝牙VoiceCall音频通道进行播放。
     * @param useBluetooth 选择是否尝试使用蓝牙进行外放，默认为false
     */
    public void tryBluetoothSpeaker(boolean useBluetooth) {
        mTryBluetoothOutput = useBluetooth;
    }

    /**
     * 启用蓝牙外放。启动过程中会有一些阻塞。
     *
     * @param listener 监听器，通过该接口获取蓝牙启动的开始和结束事件通知
     * @return 蓝牙启动结果，或者没有权限的错误码
     *
     */
    public int enableBluetoothAudio(BluetoothAudioListener listener) {
        // Returns SYNTHESIZER_ERROR_NO_BLUETOOTH_PERMISSION without touching SCO when the
        // permission check fails. Otherwise it builds a new controller, replacing any earlier one,
        // and returns whatever the blocking startSco call reports.
        int result = 0;
        // 若没有蓝牙权限，则直接return
        if (!Utility.checkPermission(mContext, "android.permission.BLUETOOTH")) {
            result = SYNTHESIZER_ERROR_NO_BLUETOOTH_PERMISSION;
            SpeechLogger.logE("BlueTooth is not available or permission denied");
        } else {// 注册蓝牙事件监听
            mScoController = new BluetoothScoController(mContext, listener);
            long timeBegin = System.currentTimeMillis();
            int ScoResult = mScoController.startSco();
            long timeEnd = System.currentTimeMillis();
            SpeechLogger.logE("startSco cost time: " + (timeEnd - timeBegin) + "ms");

            result = ScoResult;
        }

        return result;
    }

    /**
     * 停止蓝牙外放（如果之前使用过蓝牙的话）
     */
    public void disableBluetoothAudio() {
        // No-op when enableBluetoothAudio never got past the permission check.
        if (mScoController != null) {
            mScoController.stopSco();
        }
    }

    public int getPlayerStatus() {
        SpeechLogger.logD("player(type:" + getSynthesizerType() + ") status lookup: " + mPlayerStatus);
        return mPlayerStatus;
    }

    /**
     * Writes take the instance lock, while reads go straight to the volatile field. The status
     * check in synthesize and the set that follows are separate steps.
     */
    protected synchronized void setPlayerStatus(int status) {
        SpeechLogger.logD("player(type:" + getSynthesizerType() + ") status changed: " + status);
        mPlayerStatus = status;
    }

    /**
     * 释放合成器。如果再次需要语音合成，需要重新实例化和初始化引擎。
     */

    public abstract void releaseSynthesizer();

    public abstract int getSynthesizerType();

    /**
     * 初始化语音合成引擎。对于离线语音合成语种、离线语音合成参数的更新，需要重新初始化引擎
     *
     * @return 0:正常,非0:异常
     */

    public abstract int initEngine();

    /**
     * 初始化语音合成引擎。对于离线语音合成语种、离线语音合成参数的更新，需要重新初始化引擎
     *
     * @param ed 初始化选项
     * @return 0:正常,非0:异常
     */
    public abstract int initEngine(boolean ed);

    /**
     * 将传入的词条进行合成，并自动进行语音播放。
     * 同 {@link #speak(String, Bundle)}, 参数为null
     *
     * @return 错误值，详细列表参见上方ErrorCode
     */
    public int speak(String text) {
        // Passing a null Bundle also replaces any Bundle left on the config by an earlier call.
        return speak(text, null);
    }

    /**
     * @param text 待合成的词条
     * @param bundle 合成参数
     * @return  错误值，详细列表参见上方ErrorCode
     */
    public int speak(String text, Bundle bundle) {
        SpeechLogger.logD("speak text: " + text);
        // The Bundle is stored on the shared config before any status check, so it replaces the
        // previous request's Bundle even when this call is rejected as busy or uninitialised.
        mSynthesizeConfig.params = bundle;

        return synthesize(text, true, null, null);
    }

    /**
     * 将传入的词条进行实时合成，只进行合成，不进行播放。
     * 同 {@link #synthesize(String, Bundle)}, 参数为null
     *
     * @return 错误值，详细列表参见上方ErrorCode
     */
    public int synthesize(String text) {
        return synthesize(text, null);
    }

    /**
     * @param text 待合成的词条
     * @param bundle 合成参数
     * @return  错误值，详细列表参见上方ErrorCode
     */
    public int synthesize(String text, Bundle bundle) {
        SpeechLogger.logD("synthesize text: " + text);
        mSynthesizeConfig.params = bundle;

        return synthesize(text, false, null, null);
    }

    /**
     * Core text path. Checks run in order: NOT_INIT gives 2002, any other non-IDLE status gives
     * 2003, null or empty text gives 2004, and more than 6144 GBK bytes gives 2005. Status becomes
     * PLAYING before the organizer and player are set up, so an overlapping call is refused as
     * busy.
     */
    protected int synthesize(String text, boolean playback, SynthesizerListener outSynthesizerListener,
                             SpeechPlayerListener listener) {

        int result = SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR;
        if (mPlayerStatus == PLAYER_STATE_NOT_INIT) {
            return SYNTHESIZER_ERROR_UNINITIALIZED_ERROR;
        } else if (mPlayerStatus != PLAYER_STATE_IDLE) {
            return SYNTHESIZER_ERROR_BUSY;
        } else if (text == null || text.length() == 0) {
            return SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR;
        }

        // 词条长度按GBK编码的字节数计算
        int length;
        try {
            // Example: 3000 Chinese characters are 6000 GBK bytes and pass, while 3073 are 6146
            // bytes and are refused; 6144 ASCII letters still pass. If GBK is unsupported, the
            // character count is used instead.
            length = text.getBytes("gbk").length;
        } catch (UnsupportedEncodingException e) {
            length = text.length();
        }
        if (length > 6144) {
            return SYNTHESIZER_ERROR_TOO_LONG_TEXT_ERROR;
        }

        setPlayerStatus(PLAYER_STATE_PLAYING);

        if (outSynthesizerListener == null) {
            initDataOrganizer(playback);
        } else {
            initDataOrganizer(playback, outSynthesizerListener);
        }

        result = 0;

        boolean checkTrail = true;
        if (mSynthesizeConfig.params != null) {
            // With no Bundle the trial check is on. A Bundle without FLAG_NEED_CHECK_TRIAL turns
            // it off.
            checkTrail = mSynthesizeConfig.params.getBoolean(FLAG_NEED_CHECK_TRIAL, false);
        }

        // Synthesis is started before the player is set up and before the start-working message is
        // posted.
        mDataOrganizer.startSynthesize(text, checkTrail);

        if (playback) {
            if (mTryBluetoothOutput) {
                // The Bluetooth result becomes this method's return value. A non-zero return from
                // this step does not stop the request: synthesis is already running and the player
                // is still set up.
                result = enableBluetoothAudio(null);
            }

            if (listener == null) {
                initPlayer();
            } else {
                initPlayer(listener);
            }
        } else {
            // for we don't init player when only synthesizing, this status
            // should be set manually to false
            mIsSpeechPlayerInited = false;
        }

        SpeechLogger.logD("synthesizer start working");
        // Without a handler the start-working notice is skipped, but the request itself still
        // runs.
        if (mCallbackHandler != null) {
            mCallbackHandler.sendEmptyMessage(CALLBACK_ON_START_WORKING);
        }

        return result;
    }

    /**
     * 将传入的合成包进行合成，并自动进行语音播放。
     * 同 {@link #speak(SpeechPackage, Bundle)}, 参数为null
     */

    public void speak(SpeechPackage sp) {
        // The status code from the two-argument form is discarded, so callers of this overload
        // cannot see a busy or empty rejection.
        speak(sp, null);
    }

    /**
     * @param sp 同synthesize()中的参数一致。
     * @param bundle 同synthesize()中的参数一致。
     * @return  错误值，详细列表参见上方ErrorCode
     */
    public int speak(SpeechPackage sp, Bundle bundle) {
        mSynthesizeConfig.params = bundle;

        return synthesize(sp, true, null, null /* default SpeechPlayerListener */);
    }

    /**
     * 将传入的合成包进行实时合成。该方法的效果就是只进行合成，不进行播放。
     * 同 {@link #synthesize(SpeechPackage, Bundle)}, 参数为null
     *
     * @return 0:正常,非0:异常
     */

    public int synthesize(SpeechPackage sp) {
        return synthesize(sp, null);
    }

    /**
     * @param sp 同synthesize()中的参数一致。
     * @param bundle 同synthesize()中的参数一致。
     * @return  错误值，详细列表参见上方ErrorCode
     */
    public int synthesize(SpeechPackage sp, Bundle bundle) {
        // 更新外部Bundle到SynthesizeConfig中
        mSynthesizeConfig.params = bundle;
        return synthesize(sp, false, null, null /* default SpeechPlayerListener */);
    }

    /**
     * Package path that mirrors the text path. The only content check is a non-empty serialNumber,
     * and there is no length limit. A missing package or serial number is reported as
     * SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR.
     */
    protected int synthesize(SpeechPackage sp, boolean playback, SynthesizerListener outSynthesizerListener,
                             SpeechPlayerListener listener) {

        int result = SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR;
        if (mPlayerStatus == PLAYER_STATE_NOT_INIT) {
            return SYNTHESIZER_ERROR_UNINITIALIZED_ERROR;
        } else if (mPlayerStatus != PLAYER_STATE_IDLE) {
            return SYNTHESIZER_ERROR_BUSY;
        } else if (sp == null
                || TextUtils.isEmpty(sp.serialNumber)) {
            return SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR;
        }

        setPlayerStatus(PLAYER_STATE_PLAYING);

        if (outSynthesizerListener == null) {
            initDataOrganizer(playback);
        } else {
            initDataOrganizer(playback, outSynthesizerListener);
        }

        result = 0;

        boolean checkTrail = true;
        if (mSynthesizeConfig.params != null) {
            checkTrail = mSynthesizeConfig.params.getBoolean(FLAG_NEED_CHECK_TRIAL, false);
        }

        mDataOrganizer.startSynthesize(sp, checkTrail);

        if (playback) {
            if (mTryBluetoothOutput) {
                result = enableBluetoothAudio(null);
            }

            if (listener == null) {
                initPlayer();
            } else {
                initPlayer(listener);
            }
        } else {
            // for we don't init player when only synthesizing, this status
            // should be set manually to false
            mIsSpeechPlayerInited = false;
        }

        SpeechLogger.logD("synthesizer start working");
        if (mCallbackHandler != null) {
            mCallbackHandler.sendEmptyMessage(CALLBACK_ON_START_WORKING);
        }

        // 0为正常启动，其他为蓝牙启动的错误码
        return result;
    }

    protected void initDataOrganizer(boolean playback) {
        // Default wiring when no outside synthesizer listener is given: events go through
        // CommonSynthesizerListener to mCallbackHandler.
        initDataOrganizer(playback, new CommonSynthesizerListener());
    }

    protected abstract void initDataOrganizer(boolean playback, SynthesizerListener outSynthesizerListener);

    protected void initPlayer() {
        // Default wiring when no outside player listener is given: events go through
        // CommonSpeechPlayerListener to mCallbackHandler.
        initPlayer(new CommonSpeechPlayerListener());
    }

    protected abstract void initPlayer(SpeechPlayerListener outPlayerListerner);

    /**
     * 暂停语音播放。暂停音频的播放，但是保持引擎服务中的数据，以便进行播放时候能够立即播放出来
     *
     * @return 错误值，详细列表参见上方ErrorCode
     */

    public int pause() {

        // Checks run in order: NOT_INIT gives 2002. No active player, including synthesis-only
        // requests, gives 2006. PLAYING pauses the player and sets PAUSE. IDLE or an existing
        // PAUSE gives 2007.
        int result = 0;
        SpeechLogger.logD("pause()");
        if (mPlayerStatus == PLAYER_STATE_NOT_INIT) {
            result = SYNTHESIZER_ERROR_UNINITIALIZED_ERROR;
        } else if (!mIsSpeechPlayerInited) {
            result = SYNTHESIZER_ERROR_PLAYER_NOT_STARTED;
        } else if (mPlayerStatus == PLAYER_STATE_PLAYING) {

            SpeechLogger.logD("pause() succeed");
            mPlayer.pause();
            // Status is set directly here rather than left to the listener's onPause callback.
            setPlayerStatus(PLAYER_STATE_PAUSE);
        } else {
            SpeechLogger.logD("pause() ignored");
            result = SYNTHESIZER_ERROR_PLAYER_NOT_PLAYING;
        }

        return result;
    }

    /**
     * 恢复语音播放。之前暂停语音播放后，使用该方法恢复播放
     *
     * @return 错误值，详细列表参见上方ErrorCode
     */

    public int resume() {
        SpeechLogger.logD("resume()");

        // Same order of checks as pause: 2002 before init, 2006 without an active player, play and
        // PLAYING from PAUSE, and 2008 from any other state.
        int result = 0;
        if (mPlayerStatus == PLAYER_STATE_NOT_INIT) {
            result = SYNTHESIZER_ERROR_UNINITIALIZED_ERROR;
        } else if (!mIsSpeechPlayerInited) {
            result = SYNTHESIZER_ERROR_PLAYER_NOT_STARTED;
        } else if (mPlayerStatus == PLAYER_STATE_PAUSE) {
            SpeechLogger.logD("resume() succeed");
            mPlayer.play();
            setPlayerStatus(PLAYER_STATE_PLAYING);
        } else {
            SpeechLogger.logD("resume() ignored");
            result = SYNTHESIZER_ERROR_PLAYER_NOT_PAUSED;
        }

        return result;
    }

    /**
     * 停止合成引擎。这个方法与{@link SpeechSynthesizer#pause()} 有点不同，这个方法清空已缓存的待播放数据。
     * 同 Stop ，播放器会停止
     */

    public void cancel() {
        SpeechLogger.logD("cancel()");

        // Before init this does nothing and posts no callback. Otherwise it stops synthesis and
        // playback, returns to IDLE and posts CALLBACK_ON_CANCEL when a handler exists, even if
        // nothing was running.
        if (mPlayerStatus == PLAYER_STATE_NOT_INIT) {
            SpeechLogger.logD("cancel() ignored");
        } else {
            cancelPotentialTasks();

            // synthesize canceled, notify the caller
            SpeechLogger.logD("synthesize canceled!");
            if (mCallbackHandler != null) {
                mCallbackHandler.sendEmptyMessage(CALLBACK_ON_CANCEL);
            }
        }
    }

    public void releasePlayer() {
        // Releases the player but leaves mPlayer and mIsSpeechPlayerInited as they were.
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    protected void cancelPotentialTasks() {
        // Shared by cancel, player errors and onFatalError. It stops the organizer, then the
        // player, and drops any pending error so a later finish cannot report a stale code. It
        // ends in IDLE.
        SpeechLogger.logD("cancelPotentialTasks!");
        cancelSynthesize();
        stopPlayer();
        mPendingError = 0;

        setPlayerStatus(PLAYER_STATE_IDLE);
    }

    protected void onFatalError() {
        // NOT_INIT is set after cancelPotentialTasks, overriding its IDLE, so synthesize, pause
        // and resume return 2002 until the status is raised again.
        cancelPotentialTasks();
        setPlayerStatus(PLAYER_STATE_NOT_INIT);
    }

    protected void cancelSynthesize() {
        if (mDataOrganizer != null) {
            mDataOrganizer.cancel();
        }
    }

    protected void stopPlayer() {
        // Stops only a player that the current request set up, and clears the flag so pause and
        // resume afterwards return 2006.
        if (mIsSpeechPlayerInited) {
            SpeechLogger.logD("stopPlayer!");
            mPlayer.stop();
            mIsSpeechPlayerInited = false;
        }

        // SCO is stopped whether or not a player was running, as long as Bluetooth output was
        // requested and a controller exists.
        if (mTryBluetoothOutput && mScoController != null) {
            mScoController.stopSco();
        }
    }

    public abstract int loadCustomResource(String customResourcePath);

    public abstract int freeCustomResource();

    public abstract void setApiKey(String apiKey, String secretKey);

    public abstract void setAppId(String appId);

    public void mute() {
        // No-op until a player has been created.
        if (mPlayer != null) {
            mPlayer.mute();
        }
    }

    public void unmute() {
        // No-op until a player has been created, like mute.
        if (mPlayer!= null) {
            mPlayer.unmute();
        }
    }
}
