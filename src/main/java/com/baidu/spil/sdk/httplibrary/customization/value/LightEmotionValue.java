/*
 * A Value subclass holding one string; the LIGHT_EMOTION constant "lightEmotion" spells the same
 * name as that field.
 */
package com.baidu.spil.sdk.httplibrary.customization.value;

/**
 * 灯光情感属性
 */
public class LightEmotionValue extends Value{
    public static final String LIGHT_EMOTION = "lightEmotion";

    private String lightEmotion;

    public String getLightEmotion() {
        return lightEmotion;
    }

    public void setLightEmotion(String lightEmotion) {
        this.lightEmotion = lightEmotion;
    }
}
