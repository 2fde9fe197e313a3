/*
 * Answer of the album data call. The wrapper carries a status code, a message and one AlbumBean,
 * and the AlbumBean holds the album's metadata and its track list. Callers should check code
 * before reading datas, since datas may be absent.
 */
package com.baidu.spil.sdk.httplibrary.bean;

import java.util.List;

/**
 * Answer of album/getDatas: {"code": 0, "msg", "datas": {"title", "img", "playtimes", "episodes",
 * "content1": [...], "track": [{"trackId", "track", "duration", "sourcePlayCount", "resToken",
 * "sourceId"}]}}.
 */
public class AlbumResponseBean {

    /**
     * Primitive int, so a missing code reads as 0.
     */
    private int code;
    private String msg;
    private AlbumBean datas;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public AlbumBean getDatas() {
        return datas;
    }

    /**
     * Album metadata and its tracks; the field names match the JSON keys.
     */
    public static class AlbumBean {
        private String title;
        private String img;
        /**
         * Primitive counts, so missing keys read as 0.
         */
        private int playtimes;
        private int episodes;
        /**
         * Named as in the JSON; a list of strings.
         */
        private List<String> content1;
        private List<TrackBean> track;

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public int getPlaytimes() {
            return playtimes;
        }

        public int getEpisodes() {
            return episodes;
        }

        public List<String> getContent1() {
            return content1;
        }

        public List<TrackBean> getTrack() {
            return track;
        }

        /**
         * The only setter in the file, so the track list can be replaced, for example after
         * filtering.
         */
        public void setTrack(List<TrackBean> track) {
            this.track = track;
        }

        /**
         * One playable track; it has getters only.
         */
        public static class TrackBean {
            private String trackId;
            private String track;
            /**
             * Primitive int, read as 0 when the key is missing; no unit is stated here.
             */
            private int duration;
            private int sourcePlayCount;
            private String resToken;
            private String sourceId;

            public String getTrackId() {
                return trackId;
            }

            public String getTrack() {
                return track;
            }

            public int getDuration() {
                return duration;
            }

            public int getSourcePlayCount() {
                return sourcePlayCount;
            }

            public String getResToken() {
                return resToken;
            }

            public String getSourceId() {
                return sourceId;
            }
        }
    }
}
