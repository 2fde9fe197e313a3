package com.baidu.spil.ai.assistant.entity;

/**
 * One stored leave message (table LEAVE_MSG_ENTITY, see LeaveMsgEntityDao): of account uid and
 * speaker deviceId, keyed by rowKey, with the sender's name and icon, the length in seconds, its
 * source (0 sent from this app, else from the speaker), status (0 unheard, 1 heard), type, the
 * client and server times (ms) and the key of its audio in the disk cache.
 * <p>
 * The screens and the DAO's binding code use other names for the same columns: sessionId =
 * deviceId, remark = name, content = icon, reply = rowKey, count = source, priority = status,
 * level = type, createdAt / createTime = cTimestamp, modifiedTime / updateTime / timestamp =
 * sTimestamp, extra / audioKey = audioFileName.
 * <p>
 * Messages sort by server time, oldest first, as the list shows them.
 */
public class LeaveMsgEntity implements Comparable<LeaveMsgEntity> {

    private String uid;
    private String deviceId;
    private String name;
    private String icon;
    private String rowKey;
    private int seconds;
    private int source;
    private int status;
    private int type;
    private long cTimestamp;
    private long sTimestamp;
    private String audioFileName;

    public LeaveMsgEntity() {
    }

    public LeaveMsgEntity(String uid, String deviceId, String name, String icon, String rowKey,
            int seconds, int source, int status, int type, long cTimestamp, long sTimestamp,
            String audioFileName) {
        this.uid = uid;
        this.deviceId = deviceId;
        this.name = name;
        this.icon = icon;
        this.rowKey = rowKey;
        this.seconds = seconds;
        this.source = source;
        this.status = status;
        this.type = type;
        this.cTimestamp = cTimestamp;
        this.sTimestamp = sTimestamp;
        this.audioFileName = audioFileName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRowKey() {
        return rowKey;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCTimestamp() {
        return cTimestamp;
    }

    public void setCTimestamp(long cTimestamp) {
        this.cTimestamp = cTimestamp;
    }

    public long getSTimestamp() {
        return sTimestamp;
    }

    public void setSTimestamp(long sTimestamp) {
        this.sTimestamp = sTimestamp;
    }

    public String getAudioFileName() {
        return audioFileName;
    }

    public void setAudioFileName(String audioFileName) {
        this.audioFileName = audioFileName;
    }

    /* The other names of the same columns (see the class comment). */

    public String getSessionId() { return deviceId; }

    public void setSessionId(String sessionId) { deviceId = sessionId; }

    public String getRemark() { return name; }

    public void setRemark(String remark) { name = remark; }

    public String getContent() { return icon; }

    public void setContent(String content) { icon = content; }

    public String getReply() { return rowKey; }

    public void setReply(String reply) { rowKey = reply; }

    public int getCount() { return source; }

    public void setCount(int count) { source = count; }

    public int getPriority() { return status; }

    public void setPriority(int priority) { status = priority; }

    public int getLevel() { return type; }

    public void setLevel(int level) { type = level; }

    public long getCreatedAt() { return cTimestamp; }

    public void setCreatedAt(long createdAt) { cTimestamp = createdAt; }

    public long getCreateTime() { return cTimestamp; }

    public long getModifiedTime() { return sTimestamp; }

    public void setModifiedTime(long modifiedTime) { sTimestamp = modifiedTime; }

    public long getUpdateTime() { return sTimestamp; }

    public long getTimestamp() { return sTimestamp; }

    public String getExtra() { return audioFileName; }

    public void setExtra(String extra) { audioFileName = extra; }

    public String getAudioKey() { return audioFileName; }

    public void setAudioKey(String audioKey) { audioFileName = audioKey; }

    @Override
    public int compareTo(LeaveMsgEntity other) {
        return sTimestamp < other.sTimestamp ? -1 : (sTimestamp == other.sTimestamp ? 0 : 1);
    }
}
