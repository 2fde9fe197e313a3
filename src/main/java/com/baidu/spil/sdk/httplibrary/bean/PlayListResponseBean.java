/*
 * Binds the playlist answer in nested classes that mirror the JSON. Data wraps a PlayListBean with
 * the album name, its covers and the track list, and each TrackBean carries its own covers.
 * Callers walk getData().getList().getTrack(), and any level or field the answer lacks stays null,
 * or 0 for code.
 */
package com.baidu.spil.sdk.httplibrary.bean;

import java.util.List;

/**
 * Answer of netdisk/playList: {"code": 0, "msg", "data": {"list": {"album", "coverUrl": {"big",
 * "middle", "small"}, "track": [{"id", "title", "resToken", "cover_url": {"big", "middle",
 * "small"}}]}}}.
 */
public class PlayListResponseBean {

    /**
     * code is a primitive, so an answer without it reads as 0, the same as an explicit 0.
     */
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private PlayListBean list;

        public PlayListBean getList() {
            return list;
        }
    }

    public static class PlayListBean {
        private String album;
        /**
         * The album covers use the camel-case key coverUrl, while each track uses the snake-case
         * key cover_url, so the two fields are named differently.
         */
        private CoverUrlBean coverUrl;
        private List<TrackBean> track;

        public String getAlbum() {
            return album;
        }

        public CoverUrlBean getCoverUrl() {
            return coverUrl;
        }

        public List<TrackBean> getTrack() {
            return track;
        }

        /**
         * The only setter in this tree; it lets a caller swap in another track list after the
         * answer is bound.
         */
        public void setTrack(List<TrackBean> track) {
            this.track = track;
        }

        public static class CoverUrlBean {
            private String big;
            private String middle;
            private String small;

            public String getBig() {
                return big;
            }

            public String getMiddle() {
                return middle;
            }

            public String getSmall() {
                return small;
            }
        }

        public static class TrackBean {
            private String id;
            private String title;
            private String resToken;
            /**
             * The underscore in the name matches the JSON key cover_url by name, since no
             * annotation maps it; renaming the field would stop it from binding.
             */
            private CoverUrlBeanX cover_url;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getResToken() {
                return resToken;
            }

            public CoverUrlBeanX getCover_url() {
                return cover_url;
            }

            /**
             * Has the same three fields as CoverUrlBean but is a separate class, so album and
             * track covers are not assignable to each other.
             */
            public static class CoverUrlBeanX {
                private String big;
                private String middle;
                private String small;

                public String getBig() {
                    return big;
                }

                public String getMiddle() {
                    return middle;
                }

                public String getSmall() {
                    return small;
                }
            }
        }
    }
}
