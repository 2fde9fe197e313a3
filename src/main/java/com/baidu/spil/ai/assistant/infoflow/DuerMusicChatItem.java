package com.baidu.spil.ai.assistant.infoflow;

/**
 * A music card (type 3). source is "netDisk" for net-disk audio and "childStory" for children's
 * stories, whose album shows in the artist line. The stored row keeps the subtitle under the name
 * description and the feedback status under the name subtitle.
 */
public class DuerMusicChatItem extends DuerBaseItem {

    private String title;
    private String source;
    private String description;
    private String link;
    private String album;
    private String artist;
    private String lyric;
    private String cover;
    private String playUrl;

    public DuerMusicChatItem() {
        super();
        setType(3);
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

    public String getSubtitle() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getName() {
        return getFeedbackStatus();
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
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

    public String getStorySubTitle() {
        return album;
    }
}
