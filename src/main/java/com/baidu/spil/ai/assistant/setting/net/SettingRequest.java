/*
 * Request body for a settings update, made of a random sn for each instance and a Param holding a
 * key and a value. With no arguments, Param holds the key "Tts" and its Value holds switch3dTts
 * "off", so a default instance describes turning the TTS switch off. Param and Value are inner
 * classes, so each instance belongs to an enclosing SettingRequest.
 */
package com.baidu.spil.ai.assistant.setting.net;

import com.baidu.spil.ai.assistant.setting.activity.TTSSwitchActivity;

import java.util.UUID;

public class SettingRequest {
    private String sn;
    private Param param;

    public SettingRequest() {
        // Each request gets its own random UUID as sn unless setSn replaces it.
        sn = UUID.randomUUID().toString();
        param = new Param();
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public class Param {
        private String key;
        private Value value;

        public Param(String key, Value value) {
            this.key = key;
            this.value = value;
        }

        public Param() {
            this.key = TTSSwitchActivity.TTS_KEY;
            value = new Value();
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Value getValue() {
            return value;
        }

        public void setValue(Value value) {
            this.value = value;
        }
    }

    public class Value {
        private String switch3dTts;

        public Value(String switch3dTts) {
            this.switch3dTts = switch3dTts;
        }

        public Value() {
            switch3dTts = TTSSwitchActivity.TTS_OFF; //default value
        }

        public String getSwitch3dTts() {
            return switch3dTts;
        }

        public void setSwitch3dTts(String switch3dTts) {
            this.switch3dTts = switch3dTts;
        }

    }

}
