/*
 * Voice output namespace and interface name, with the same values as the directive package's copy.
 */
package com.baidu.spil.sdk.httplibrary.message.voiceoutput;

public class Constants {

    public static final String NAMESPACE = "ai.dueros.device_interface.voice_output";

    public static final String NAME = "VoiceOutputInterface";

}
