/*
 * Plain data holder for one stored info flow row. It is filled either by the no-arg constructor
 * plus setters or by the all-columns constructor, and read back through the getters. Nothing
 * checks or converts values on the way, so after the no-arg constructor the strings stay null and
 * the numbers stay zero until set. setContent is a second way to set sender, so getSender returns
 * whatever setContent stored last.
 */
package com.baidu.spil.ai.assistant.entity;

/**
 * One stored row of the info flow (table CHAT_ENTITY, see ChatEntityDao). The row is keyed by
 * sender, which holds the item's content; the other columns are shared by the item kinds as
 * ChatDao maps them.
 */
public class ChatEntity {

    /**
     * Also written by setContent. Whichever of the two setters runs last decides the row key.
     */
    private String sender;
    private String uid;
    private String deviceId;
    /**
     * Read back into BaseChatItem.time, by which the items sort, oldest first.
     */
    private long timestamp;
    /**
     * The item kind as the info flow items set it, for example 1 for a spoken answer and 3 for a
     * music card.
     */
    private int type;
    private int subType;
    /**
     * For a spoken answer this column carries the answer text, which DuerChatItem.setDetail turns
     * back into the answer.
     */
    private String detail;
    /**
     * An int rather than text, because it carries an answer's feedback status: 1 once the error
     * report was received, as DuerBaseItem.setSubtitle reads it.
     */
    private int subtitle;
    private String city;
    private String date;
    private String temperature;
    private String humidity;
    private String forecast;
    private String extra;
    private String title;
    private String source;
    /**
     * For a music card this column carries the card's subtitle, which DuerMusicChatItem returns
     * from getSubtitle.
     */
    private String description;
    private String album;
    private String artist;
    private String lyric;
    private String cover;
    private String playUrl;

    public ChatEntity() {
    }

    /**
     * Takes every column in declaration order. Many neighbouring parameters are Strings, so
     * swapping two of them still compiles but stores the values in the wrong columns.
     */
    public ChatEntity(String sender, String uid, String deviceId, long timestamp, int type,
            int subType, String detail, int subtitle, String city, String date, String temperature,
            String humidity, String forecast, String extra, String title, String source,
            String description, String album, String artist, String lyric, String cover,
            String playUrl) {
        this.sender = sender;
        this.uid = uid;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
        this.type = type;
        this.subType = subType;
        this.detail = detail;
        this.subtitle = subtitle;
        this.city = city;
        this.date = date;
        this.temperature = temperature;
        this.humidity = humidity;
        this.forecast = forecast;
        this.extra = extra;
        this.title = title;
        this.source = source;
        this.description = description;
        this.album = album;
        this.artist = artist;
        this.lyric = lyric;
        this.cover = cover;
        this.playUrl = playUrl;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(int subtitle) {
        this.subtitle = subtitle;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getForecast() {
        return forecast;
    }

    public void setForecast(String forecast) {
        this.forecast = forecast;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * The content of an item is what the row is keyed by: it is kept as sender.
     */
    public void setContent(String content) {
        // There is no separate content field. Calling setContent after setSender replaces the key
        // that setSender stored, and the reverse order does the same.
        this.sender = content;
    }
}
