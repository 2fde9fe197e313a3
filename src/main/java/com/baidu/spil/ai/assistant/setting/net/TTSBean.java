/*
 * Gson target for the TTS setting reply. The JSON key "Tts" maps to tts, whose switch3dTts field
 * holds the switch string that TTSSwitchActivity compares with "on".
 */
package com.baidu.spil.ai.assistant.setting.net;

import com.google.gson.annotations.SerializedName;

public class TTSBean {

    @SerializedName("Tts")
    private Tts tts;

    public class Tts {
        private String switch3dTts;

        public String getSwitch3dTts() {
            return switch3dTts;
        }

        public void setSwitch3dTts(String switch3dTts) {
            this.switch3dTts = switch3dTts;
        }

    }

    public Tts getTts() {
        return tts;
    }

    public void setTts(Tts tts) {
        this.tts = tts;
    }

}
