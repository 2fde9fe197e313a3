/*
 * Callbacks through which a SpeechSynthesizer reports to the caller: synthesis and playback start,
 * pause, resume, cancel and finish, playback and buffer progress, errors as SpeechError, and raw
 * audio chunks. Every callback passes the synthesizer that raised it.
 */
package com.baidu.speech.spil.sdk.tts;

import com.baidu.speech.spil.sdk.tts.publicutility.SpeechError;

public interface SpeechSynthesizerListener {
    void onSynthesizeFinish(SpeechSynthesizer synthesizer);
    void onStartWorking(SpeechSynthesizer synthesizer);
    void onSpeechStart(SpeechSynthesizer synthesizer);
    void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int currentTime);
    void onSpeechPause(SpeechSynthesizer synthesizer);
    void onSpeechResume(SpeechSynthesizer synthesizer);
    void onCancel(SpeechSynthesizer synthesizer);
    void onSpeechFinish(SpeechSynthesizer synthesizer);
    void onError(SpeechSynthesizer synthesizer, SpeechError error);
    void onBufferProgressChanged(SpeechSynthesizer synthesizer, int bufPos);
    void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] dataBuffer, int length);
}
