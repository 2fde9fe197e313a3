/*
 * Holds one speaker device's identity and version details. Gson fills it from JSON, where
 * @SerializedName maps the snake_case keys and unannotated fields use their own names, or the
 * public constructor builds it directly. It travels between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same thirteen values in one fixed order, so
 * any field added or moved must be changed in both places together.
 */
package com.baidu.spil.sdk.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * <p> SpeakerResult entity
 *
 */
public class SpeakerResult implements Parcelable {


    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("android_id")
    private String androidId;

    private String imei;

    private String model;

    @SerializedName("apk_version")
    private String apkVersion;

    @SerializedName("rom_version")
    private String romVersion;

    private String ssid;

    private String desc;

    @SerializedName("asr_pid")
    private String asrPid;

    @SerializedName("wifi_mac")
    private String wifiMac;

    @SerializedName("ble_mac")
    private String bleMac;

    @SerializedName("nick_name")
    private String nickName;

    /**
     * Read from the JSON key "version"; it stays 0 when the key is absent or when the object comes
     * from the public constructor.
     */
    @SerializedName("version")
    private int version;

    /**
     * Sets nine of the thirteen fields; wifiMac, bleMac and nickName stay null and version stays 0
     * until their setters run. The parameters end with ssid, asrPid, desc, matching the parcel
     * order rather than the field declaration order.
     */
    public SpeakerResult(String deviceId, String androidId, String imei, String model, String apkVersion,
                         String romVersion, String ssid, String asrPid, String desc) {
        this.deviceId = deviceId;
        this.androidId = androidId;
        this.imei = imei;
        this.model = model;
        this.apkVersion = apkVersion;
        this.romVersion = romVersion;
        this.ssid = ssid;
        this.asrPid = asrPid;
        this.desc = desc;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. A parcel carries no field
     * names, so a mismatch would silently land one value in another field; swapping the asrPid and
     * desc reads, for example, would exchange those two strings.
     */
    protected SpeakerResult(Parcel in) {
        deviceId = in.readString();
        androidId = in.readString();
        imei = in.readString();
        model = in.readString();
        apkVersion = in.readString();
        romVersion = in.readString();
        ssid = in.readString();
        asrPid = in.readString();
        desc = in.readString();
        wifiMac = in.readString();
        bleMac = in.readString();
        nickName = in.readString();
        version = in.readInt();
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAsrPid() {
        return asrPid;
    }

    public void setAsrPid(String asrPid) {
        this.asrPid = asrPid;
    }

    /**
     * Returns the same static CREATOR instance that the platform looks up by reflection when
     * unparcelling.
     */
    public static Creator<SpeakerResult> getCREATOR() {
        return CREATOR;
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray allocates an array of the
     * requested size whose slots are all null.
     */
    public static final Creator<SpeakerResult> CREATOR = new Creator<SpeakerResult>() {
        @Override
        public SpeakerResult createFromParcel(Parcel in) {
            return new SpeakerResult(in);
        }

        @Override
        public SpeakerResult[] newArray(int size) {
            return new SpeakerResult[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * flags is ignored. The twelve strings go first and the int version goes last, so readInt must
     * also stay last in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(androidId);
        dest.writeString(imei);
        dest.writeString(model);
        dest.writeString(apkVersion);
        dest.writeString(romVersion);
        dest.writeString(ssid);
        dest.writeString(asrPid);
        dest.writeString(desc);
        dest.writeString(wifiMac);
        dest.writeString(bleMac);
        dest.writeString(nickName);
        dest.writeInt(version);
    }
}
