/*
 * Declares a native decode routine, implemented outside Java and bound at run time.
 */
package com.baidu.speech.spil.sdk.tts.utility;

public class SpeechDecoder { 
	   
	public native int decode(byte[] in,int infLen,short[] out,int[] outLen,int bRst,int rstLen);	    
}
