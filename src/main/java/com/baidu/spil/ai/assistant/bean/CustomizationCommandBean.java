/*
 * Holds the fields shared by every part of a custom command and carries them through an Android
 * Parcel. writeToParcel writes the eight fields in a fixed order, and the protected Parcel
 * constructor reads them back in that same order. A subclass calls super in both places and then
 * handles its own fields, so the base fields always come first in the parcel. This class declares
 * no CREATOR; a concrete subclass such as TTSCommandBean supplies one that calls its own Parcel
 * constructor.
 */
package com.baidu.spil.ai.assistant.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One part of a custom voice command (the user's words under key, with one reply). Subclasses add
 * the reply itself (TTSCommandBean: the words the speaker says, LightCommandBean: a light
 * emotion) and write it after these fields.
 */
public abstract class CustomizationCommandBean implements Parcelable {

    private String key;
    private String token;
    private long timeStamp;
    private int recommend;
    private long recommendId;
    private String nickName;
    private int showTimes;
    private int isAdopt;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public long getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(long recommendId) {
        this.recommendId = recommendId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public int getIsAdopt() {
        return isAdopt;
    }

    public void setIsAdopt(int isAdopt) {
        this.isAdopt = isAdopt;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor or another special object that
        // Parcelable must be told about.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the Parcel constructor must match.
        dest.writeString(this.key);
        dest.writeString(this.token);
        // timeStamp and recommendId go in as longs and must come back with readLong; reading one
        // with readInt would shift every later field out of place.
        dest.writeLong(this.timeStamp);
        dest.writeInt(this.recommend);
        dest.writeLong(this.recommendId);
        dest.writeString(this.nickName);
        dest.writeInt(this.showTimes);
        dest.writeInt(this.isAdopt);
    }

    /**
     * The empty constructor lets subclasses be built blank and filled through the setters.
     */
    public CustomizationCommandBean() {
    }

    /**
     * Protected so that only a subclass's Parcel constructor reaches it. It must run before the
     * subclass reads anything, because afterwards the parcel position sits just past isAdopt,
     * where the subclass's own fields begin.
     */
    protected CustomizationCommandBean(Parcel in) {
        this.key = in.readString();
        this.token = in.readString();
        this.timeStamp = in.readLong();
        this.recommend = in.readInt();
        this.recommendId = in.readLong();
        this.nickName = in.readString();
        this.showTimes = in.readInt();
        this.isAdopt = in.readInt();
    }
}
