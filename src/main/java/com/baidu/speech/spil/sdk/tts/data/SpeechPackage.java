/*
 * Carries one audio chunk with its index, serial number, progress value, error fields and header
 * byte.
 */
package com.baidu.speech.spil.sdk.tts.data;

/**
 * 综合离线和在线的语音包，在这个语音包上添加索引和序列号等信息
 */
public class SpeechPackage {
	public byte[] audioData;
	public int index;
	public String serialNumber;
	public int progress;
	
	public int errorNumber;
	public String errorMessage;

	public int totalLength;
	public int header;
	
}
