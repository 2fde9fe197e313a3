/*
 * Callbacks an organizer uses to deliver audio, report progress and signal completion or error
 * codes.
 */
package com.baidu.speech.spil.sdk.tts.data;

public interface SynthesizerListener {
	public void onNewData(SpeechDataOrganizer dataOrganizer, byte[] pcmData, int index);

	public void onFinish(SpeechDataOrganizer dataOrganizer, int code);
	
    public void onProgress(SpeechDataOrganizer dataOrganizer, int progress);
}
