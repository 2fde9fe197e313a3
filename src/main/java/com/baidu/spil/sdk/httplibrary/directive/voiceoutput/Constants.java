/*
 * Namespace and interface name strings for the voice output interface.
 */
package com.baidu.spil.sdk.httplibrary.directive.voiceoutput;

public class Constants {

    public static final String NAMESPACE = "ai.dueros.device_interface.voice_output";

    public static final String NAME = "VoiceOutputInterface";

}
