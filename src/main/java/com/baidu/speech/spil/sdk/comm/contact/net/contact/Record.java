/*
 * Server-format call record that Gson fills from responses and that callers build through setters
 * for AddCallRecordRequest. compareTo orders records by startDate, so sorting a list puts the
 * newest first.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.contact;

/**
 * 一条通话记录（服务端格式）
 * type: 0 呼入, 1 呼出. callStatus: 0 接通, 1 取消, 2 拒绝, 3 未接听. duration in ms, dates in
 * epoch ms. The natural order is newest first.
 */
public class Record implements Comparable<Record> {

    /**
     * id has no setter: only Gson fills it from server JSON, and these are the ids that
     * DeleteCallRecordRequest sends back.
     */
    private String id;
    private String name;
    private String phone;
    private int type;
    /**
     * deviceType is only set and serialized; nothing here reads it.
     */
    private int deviceType;
    private int callStatus;
    private long startDate;
    private long endDate;
    private long duration;

    public String getId() {
        return id;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int compareTo(Record other) {
        // The arguments are swapped so that a later start sorts earlier: for startDates 200 and
        // 100, the 200 record compares as Long.compare(100, 200) = -1 and goes first. Long.compare
        // also avoids the overflow that subtracting two longs can cause.
        return Long.compare(other.startDate, startDate);
    }

    @Override
    public String toString() {
        return "Record{id='" + id + "', name='" + name + "', phone='" + phone + "', type=" + type
                + ", callStatus=" + callStatus + ", startDate=" + startDate + ", duration=" + duration + '}';
    }
}
