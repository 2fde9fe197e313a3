/*
 * Offline synthesizer kept as one process-wide instance. getInstance swaps in a new context,
 * statistics database and listener, and drops the old data organizer when the context changes.
 * initEngine builds an EmbeddedSpeechDataOrganizer if none exists and starts its engine.
 * reInitData, loadCustomResource and freeCustomResource then forward to that organizer, each
 * returning 2002 when it was never built and 2003 when mPlayerStatus is not 1. initPlayer wraps
 * the organizer in a PcmDataPlayer, so the organizer must exist first. releaseSynthesizer cancels
 * work, releases the organizer and closes the statistics database.
 */
package com.baidu.speech.spil.sdk.tts;

import android.content.Context;

import com.baidu.speech.spil.sdk.tts.config.SpeechSynthesizerConfig;
import com.baidu.speech.spil.sdk.tts.data.EmbeddedSpeechDataOrganizer;
import com.baidu.speech.spil.sdk.tts.data.SynthesizerListener;
import com.baidu.speech.spil.sdk.tts.player.PcmDataPlayer;
import com.baidu.speech.spil.sdk.tts.player.SpeechPlayerListener;
import com.baidu.speech.spil.sdk.tts.publicutility.SpeechLogger;
import com.baidu.speech.spil.sdk.tts.utility.embedded.SynthesizeResultDb;

public class EmbeddedSpeechSynthesizer extends SpeechSynthesizer {
    protected EmbeddedSpeechSynthesizer() {
    }

    /**
     * Always returns the holder's single instance. A field is replaced only when the new argument
     * differs: the context and listener are compared by reference, the params by equals.
     */
    public static EmbeddedSpeechSynthesizer getInstance(Context context, String initParams,
                                                        SpeechSynthesizerListener ssListener) {
        EmbeddedSpeechSynthesizer ins = EmbeddedSpeechSynthesizerHolder.INSTANCE;
        // A new context makes the organizer built for the old one unusable. Running work is
        // cancelled, the organizer's synthesizer is released, and the field is cleared so that the
        // next initDataOrganizer rebuilds it.
        if (ins.mContext != context) {
            // 应用上下文的变更
            ins.mContext = context;
            ins.mStatDb = SynthesizeResultDb.getInstance(ins.mContext);
            ins.mStatDb.open();
            if (ins.mDataOrganizer != null) {
                ins.cancel();
                ((EmbeddedSpeechDataOrganizer) ins.mDataOrganizer).releaseSynthesizer();
            }
            ins.mDataOrganizer = null;
        }
        if (!ins.mInitParams.equals(initParams)) {
            ins.mInitParams = initParams;
        }
        if (ins.mSSListener != ssListener) {
            ins.mSSListener = ssListener;
        }
        return ins;
    }

    @Override
    public int getSynthesizerType() {
        // ServerSpeechSynthesizer returns 0 for the online counterpart.
        return 1; // 本地 type
    }

    @Override
    public void setAppId(String appId) {
        SpeechSynthesizerConfig.setAppId(appId);
    }

    @Override
    public void setApiKey(String apiKey, String secretKey) {
        // 纯离线模式，不需要AK、SK
    }

    @Override
    public int initEngine() {
        return initEngine(false);
    }

    @Override
    public int initEngine(boolean forceReInit) {
        // 1: 播放器处于空闲状态
        if (mPlayerStatus != 1) {
            // Engine setup is refused while the player is not idle, and the organizer is then
            // neither created nor touched.
            return 2003;
        }
        SpeechLogger.logD("initEngine forceReInit: " + (forceReInit ? "true" : "false"));
        // Creates the organizer if getInstance cleared it, and turns auto-play off with no
        // synthesizer listener before the engine starts.
        initDataOrganizer(false, null);
        int errCode = ((EmbeddedSpeechDataOrganizer) mDataOrganizer).initEngine(forceReInit);
        if (errCode != 0) {
            SpeechLogger.logE("init error: " + errCode);
        }
        return errCode;
    }

    /**
     * Needs the organizer that initEngine builds; before that it returns 2002.
     */
    protected int reInitData(String dataPath) {
        if (mDataOrganizer == null) {
            return 2002;
        }
        if (mPlayerStatus != 1) {
            return 2003;
        }
        int errCode = ((EmbeddedSpeechDataOrganizer) mDataOrganizer).reInitData(dataPath);
        if (errCode != 0) {
            SpeechLogger.logE("reInitData error: " + errCode);
        }
        return errCode;
    }

    @Override
    public int loadCustomResource(String headerFilePath) {
        if (mDataOrganizer == null) {
            return 2002;
        }
        if (mPlayerStatus != 1) {
            return 2003;
        }
        int errCode = ((EmbeddedSpeechDataOrganizer) mDataOrganizer).loadCustomResource(headerFilePath);
        if (errCode != 0) {
            SpeechLogger.logE("loadCustomResource error: " + errCode);
        }
        return errCode;
    }

    @Override
    public int freeCustomResource() {
        if (mDataOrganizer == null) {
            return 2002;
        }
        if (mPlayerStatus != 1) {
            return 2003;
        }
        int errCode = ((EmbeddedSpeechDataOrganizer) mDataOrganizer).freeCustomResource();
        if (errCode != 0) {
            SpeechLogger.logE("freeCustomResource error: " + errCode);
        }
        return errCode;
    }

    @Override
    protected void initDataOrganizer(boolean autoPlay, SynthesizerListener synthListener) {
        // The organizer is reused across calls; only a context change in getInstance nulls it,
        // which forces a new one bound to the current context and config.
        if (mDataOrganizer == null) {
            mDataOrganizer = new EmbeddedSpeechDataOrganizer(mContext, mSynthesizeConfig);
        }
        mDataOrganizer.setSynthesizerListener(synthListener);
        mDataOrganizer.setAutoPlay(autoPlay);
    }

    @Override
    protected void initPlayer(SpeechPlayerListener speechPlayerListener) {
        // The old player is stopped before it is replaced, so it stops consuming the organizer
        // before the new one starts.
        if (mPlayer != null) {
            mPlayer.stop();
        }
        // The player reads PCM from mDataOrganizer, so initDataOrganizer must have run before
        // this.
        mPlayer = new PcmDataPlayer(mDataOrganizer, mSynthesizeConfig, speechPlayerListener, mContext);
        mPlayer.setAudioStreamType(mStreamType);
        mPlayer.play();
        mIsSpeechPlayerInited = true;
    }

    @Override
    public void releaseSynthesizer() {
        // 保证正在运行的 SpeechSynthesizer 终止，不再发送回调信息
        cancel();
        // Null when the engine was never initialised or a context change cleared it.
        if (mDataOrganizer != null) {
            ((EmbeddedSpeechDataOrganizer) mDataOrganizer).releaseSynthesizer();
        }
        // 关闭数据库
        synchronized (mStatDb) {
            if (!mStatDb.isDatabaseClosed()) {
                mStatDb.close();
                SynthesizeResultDb.releaseInstance();
            }
        }
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE when this class is first used,
     * during the first getInstance call, under its thread-safe class initialisation.
     */
    private static final class EmbeddedSpeechSynthesizerHolder {
        static final EmbeddedSpeechSynthesizer INSTANCE = new EmbeddedSpeechSynthesizer();
    }
}
