/*
 * Binds the flat player card of pushed messages. All eight fields are strings at one level, unlike
 * the nested directive card, and each is read through its own getter.
 */
package com.baidu.spil.sdk.httplibrary.message.card;

/**
 * Flat player card payload of a pushed message: {"title", "artist", "pic", "album", "albumId",
 * "track", "path", "type"}.
 */
public class RenderPlayerInfoPayload {

    private String title;
    private String artist;
    private String pic;
    private String album;
    /**
     * albumId and track are kept as strings, so any numeric value stays unparsed here.
     */
    private String albumId;
    private String track;
    private String path;
    private String type;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getPic() {
        return pic;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getTrack() {
        return track;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }
}
