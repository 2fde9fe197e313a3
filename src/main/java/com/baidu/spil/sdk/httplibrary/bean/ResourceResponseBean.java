/*
 * Binds the column page answer in three levels: the top object holds banners and a list of
 * ResourceData columns, and each column holds its ItemData entries. ResourceData by itself matches
 * the single column that column/getDatas returns. Every field the answer lacks stays null, or 0
 * for numbers.
 */
package com.baidu.spil.sdk.httplibrary.bean;

import java.util.List;

/**
 * Answer of column/init: {"code": 0, "msg", "banners": [{"img", "link"}], "datas": [column]}.
 * A column is {"id", "title", "subTitle", "img", "style", "listStyle", "supplement": [...],
 * "datas": [item]}, an item {"id", "title", "subTitle", "img", "supplement": [...], "playtimes",
 * "episodes"}. column/getDatas answers {"code": 0, "datas": column}.
 */
public class ResourceResponseBean {

    private int code;
    private String msg;
    private List<BannersBean> banners;
    /**
     * At this level datas is a list of columns. The same name appears again inside ResourceData
     * for that column's items, so check the nesting level when reading it.
     */
    private List<ResourceData> datas;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<BannersBean> getBanners() {
        return banners;
    }

    public List<ResourceData> getDatas() {
        return datas;
    }

    public static class BannersBean {
        private String img;
        private String link;

        public String getImg() {
            return img;
        }

        public String getLink() {
            return link;
        }
    }

    public static class ResourceData {
        /**
         * Column ids are long, while ItemData ids below are int.
         */
        private long id;
        private String title;
        private String subTitle;
        private String img;
        /**
         * style and listStyle are plain ints with no constants defined here; when the answer lacks
         * them they read as 0.
         */
        private int style;
        private int listStyle;
        private List<String> supplement;
        private List<ItemData> datas;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getImg() {
            return img;
        }

        public int getStyle() {
            return style;
        }

        public int getListStyle() {
            return listStyle;
        }

        public List<String> getSupplement() {
            return supplement;
        }

        public List<ItemData> getDatas() {
            return datas;
        }

        /**
         * The only setter in this tree; it lets a caller replace a column's items after binding.
         */
        public void setDatas(List<ItemData> datas) {
            this.datas = datas;
        }

        public static class ItemData {
            /**
             * An int, unlike the long column id, so an item id above 2,147,483,647 does not fit
             * here.
             */
            private int id;
            private String title;
            private String subTitle;
            private String img;
            private List<String> supplement;
            /**
             * playtimes and episodes read as 0 when the item lacks them.
             */
            private int playtimes;
            private int episodes;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getSubTitle() {
                return subTitle;
            }

            public String getImg() {
                return img;
            }

            public List<String> getSupplement() {
                return supplement;
            }

            public int getPlaytimes() {
                return playtimes;
            }

            public int getEpisodes() {
                return episodes;
            }
        }
    }
}
