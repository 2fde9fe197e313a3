/*
 * Adds the spoken text to the shared command fields and gives the Parcelable CREATOR that rebuilds
 * the object from a parcel. content travels last, after the eight base fields.
 */
package com.baidu.spil.ai.assistant.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A command part whose reply is spoken by the speaker: content is the ttsContent text.
 */
public class TTSCommandBean extends CustomizationCommandBean {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public static final Parcelable.Creator<TTSCommandBean> CREATOR = new Parcelable.Creator<TTSCommandBean>() {

        @Override
        public TTSCommandBean createFromParcel(Parcel source) {
            return new TTSCommandBean(source);
        }

        @Override
        public TTSCommandBean[] newArray(int size) {
            return new TTSCommandBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields so that the Parcel constructor reads it only once
        // super(in) has returned.
        dest.writeString(this.content);
    }

    public TTSCommandBean() {
    }

    protected TTSCommandBean(Parcel in) {
        super(in);
        this.content = in.readString();
    }
}
