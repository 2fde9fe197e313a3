/*
 * Callbacks a player uses to report start, progress, pause, resume, finish and errors to its
 * owner.
 */
package com.baidu.speech.spil.sdk.tts.player;

public interface SpeechPlayerListener {

	public void onError(SpeechPlayer player, int errorType);

	public void onStartPlaying(SpeechPlayer mSpeechPlayer);

	public void onFinish(SpeechPlayer mSpeechPlayer);

	public void onProgressChange(SpeechPlayer mSpeechPlayer, int progress);

	public void onPause(SpeechPlayer mSpeechPlayer);
	
	public void onResume(SpeechPlayer mSpeechPlayer);

}
