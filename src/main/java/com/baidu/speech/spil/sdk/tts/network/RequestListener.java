/*
 * Callbacks through which a SpeechPackageRequest reports a status code, a received package, or a
 * failure for an index.
 */
package com.baidu.speech.spil.sdk.tts.network;

import com.baidu.speech.spil.sdk.tts.data.SpeechPackage;

public interface RequestListener {
	public void onStatusCode(int statusCode);
	
	public void onSuccess(SpeechPackage speechPackage);
	
	public void onFailure(int errorCode, int idx);
}
