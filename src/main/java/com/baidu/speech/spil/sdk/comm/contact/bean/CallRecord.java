package com.baidu.speech.spil.sdk.comm.contact.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 联系人/通话记录条目
 * Passed between screens both as a Parcelable extra ("contract_detail") and inside Serializable
 * lists ("add_list", "contract_list"). The public fields are filled straight from the call log
 * cursor. Two records are equal when name, phone and netId are equal, which is what the list
 * merges (removeAll, contains) rely on.
 */
public class CallRecord implements Parcelable, Serializable {

    public String phone;
    public String matchedNumber;
    public String name;
    public String type;
    public long date;
    public long duration;
    public String location;
    public long count;
    /**
     * Server id of the contact, empty for a record that was never uploaded.
     */
    private String netId;
    /**
     * 1 means the contact has opened the phone service.
     */
    private int status;

    public CallRecord() {
    }

    protected CallRecord(Parcel in) {
        phone = in.readString();
        matchedNumber = in.readString();
        name = in.readString();
        type = in.readString();
        date = in.readLong();
        duration = in.readLong();
        location = in.readString();
        count = in.readLong();
        netId = in.readString();
        status = in.readInt();
    }

    public static final Creator<CallRecord> CREATOR = new Creator<CallRecord>() {
        @Override
        public CallRecord createFromParcel(Parcel in) {
            return new CallRecord(in);
        }

        @Override
        public CallRecord[] newArray(int size) {
            return new CallRecord[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(matchedNumber);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeLong(date);
        dest.writeLong(duration);
        dest.writeString(location);
        dest.writeLong(count);
        dest.writeString(netId);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNetId() {
        return netId;
    }

    public void setNetId(String netId) {
        this.netId = netId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CallRecord)) {
            return false;
        }
        CallRecord other = (CallRecord) o;
        return TextUtils.equals(name, other.name) && TextUtils.equals(phone, other.phone)
                && TextUtils.equals(netId, other.netId);
    }

    @Override
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        result = 31 * result + (phone == null ? 0 : phone.hashCode());
        return 31 * result + (netId == null ? 0 : netId.hashCode());
    }

    @Override
    public String toString() {
        return "CallRecord{name='" + name + "', phone='" + phone + "', netId='" + netId
                + "', status=" + status + ", type='" + type + "', date=" + date + ", count=" + count + '}';
    }
}
