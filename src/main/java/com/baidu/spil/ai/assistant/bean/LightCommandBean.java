/*
 * A Parcelable command bean that adds one string to CustomizationCommandBean's parcel data; the
 * string is exposed as content and stored in lightEmotion. writeToParcel writes the parent's
 * fields first and then the string. The Parcel constructor reads them back in the same order, and
 * CREATOR relies on that order to rebuild instances.
 */
package com.baidu.spil.ai.assistant.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LightCommandBean extends CustomizationCommandBean {

    private String lightEmotion;

    public String getContent() {
        return lightEmotion;
    }

    public void setContent(String content) {
        this.lightEmotion = content;
    }

    public static final Parcelable.Creator<LightCommandBean> CREATOR = new Parcelable.Creator<LightCommandBean>() {

        @Override
        public LightCommandBean createFromParcel(Parcel source) {
            return new LightCommandBean(source);
        }

        @Override
        public LightCommandBean[] newArray(int size) {
            return new LightCommandBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.lightEmotion);
    }

    public LightCommandBean() {
    }

    protected LightCommandBean(Parcel in) {
        super(in);
        this.lightEmotion = in.readString();
    }
}
