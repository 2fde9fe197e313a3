/*
 * Online synthesizer whose constructor only stores the context, params and listener. Credentials
 * go to the TokenManager. Engine setup and custom resources do no work and report success with 0,
 * and releaseSynthesizer does nothing. Playback is built in two steps: initDataOrganizer creates a
 * ServerSpeechDataOrganizer once and resets its auto-play flag and listener on each call.
 * initPlayer then stops any old player and starts an AudioFilePlayer that reads from that
 * organizer.
 */
package com.baidu.speech.spil.sdk.tts;

import android.content.Context;

import com.baidu.speech.spil.sdk.tts.data.ServerSpeechDataOrganizer;
import com.baidu.speech.spil.sdk.tts.data.SynthesizerListener;
import com.baidu.speech.spil.sdk.tts.player.AudioFilePlayer;
import com.baidu.speech.spil.sdk.tts.player.SpeechPlayerListener;
import com.baidu.speech.spil.sdk.tts.utility.server.TokenManager;

public class ServerSpeechSynthesizer extends SpeechSynthesizer {

    protected ServerSpeechSynthesizer(Context context, String params,
                                      SpeechSynthesizerListener ssListener) {
        mContext = context;
        mInitParams = params;
        mSSListener = ssListener;
    }

    @Override
    public int getSynthesizerType() {
        return 0; // 在线 type
    }

    @Override
    public void setAppId(String appId) {
        // 在线模式下，不需要 APP_ID
    }

    @Override
    public void setApiKey(String apiKey, String secretKey) {
        // The key pair is stored in the TokenManager for this context, while setAppId is ignored
        // in this mode.
        TokenManager.getInstance(mContext).setApiKey(apiKey, secretKey);
    }

    @Override
    public int initEngine() {
        // Nothing is loaded locally, so callers that check initEngine as in offline mode always
        // see success.
        return 0;
    }

    @Override
    public int initEngine(boolean forceReInit) {
        return 0;
    }

    @Override
    protected void initDataOrganizer(boolean autoPlay,
                                     SynthesizerListener synthesizerListener) {
        if (mDataOrganizer == null) {
            mDataOrganizer = new ServerSpeechDataOrganizer(mContext, mSynthesizeConfig);
        }
        mDataOrganizer.setAutoPlay(autoPlay);
        mDataOrganizer.setSynthesizerListener(synthesizerListener);
    }

    @Override
    protected void initPlayer(SpeechPlayerListener speechPlayerListener) {
        // The previous player is stopped first so it no longer reads the shared organizer.
        if (mPlayer != null) {
            mPlayer.stop();
        }
        // mDataOrganizer must already be set by initDataOrganizer, or the player is built around
        // null.
        mPlayer = new AudioFilePlayer(mContext, mDataOrganizer, mSynthesizeConfig, speechPlayerListener);
        mPlayer.setAudioStreamType(mStreamType);
        mPlayer.play();
        mIsSpeechPlayerInited = true;
    }

    @Override
    public void releaseSynthesizer() {

    }

    @Override
    public int loadCustomResource(String headerFilePath) {
        return 0;
    }

    @Override
    public int freeCustomResource() {
        return 0;
    }
}
