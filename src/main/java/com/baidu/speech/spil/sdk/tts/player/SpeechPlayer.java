/*
 * Abstract base holding the collaborators and lifecycle flags that concrete players share. pause()
 * routes to pause(true) and stop() to finish(true, false), so a user stop never triggers onFinish.
 * Subclasses supply play, finish, pause and release; mute and unmute do nothing by default.
 */
package com.baidu.speech.spil.sdk.tts.player;

import android.content.Context;
import android.media.AudioManager;

import com.baidu.speech.spil.sdk.tts.config.SpeechSynthesizerConfig;
import com.baidu.speech.spil.sdk.tts.data.SpeechDataOrganizer;

public abstract class SpeechPlayer {

	public static final int PLAYER_EVENT_WAIT_PACKAGE = 0;// data dried
	public static final int PLAYER_EVENT_STREAMING = 2;//normal in case

	protected SpeechPlayerListener mListener;
	protected SpeechSynthesizerConfig mConfig;
	protected SpeechDataOrganizer mDataOrganizer;
	protected Context mContext;

	/**
	 * PcmDataPlayer reads this when it creates the track, so setAudioStreamType must come before
	 * the first play().
	 */
	protected int mStreamType = AudioManager.STREAM_MUSIC;

	protected boolean isStarted = false;
	protected boolean isStartedPlay = false;

	protected boolean mIsUserPaused = false;
	protected boolean isLackDataPaused = false;

	protected boolean isStopped = false;
	/**
	 * Volatile because the marker callback and the play thread both write it.
	 */
	protected volatile boolean isPlayerFinished = false;

	public abstract void play();

	public int getSynthesizerType() {
		return mDataOrganizer.getSynthesizerType();
	}

	abstract protected void finish(boolean isUserStop, boolean notifyFinish);

	public void pause() {
		pause(true);
	}
	
	abstract protected void pause(boolean isUserPause);

	public void stop() {
		finish(true, false);
	}

	public abstract void release();

	public void setAudioStreamType(int type) {
		mStreamType = type;
	}

	public void mute() {

	}

	public void unmute() {

	}
}
