/*
 * Binds the recommend answer into a code and a list of ReCommandItem. Items have getters only, so
 * they are filled solely when the answer is bound, and any missing field stays null or 0.
 */
package com.baidu.spil.sdk.httplibrary.bean;

import java.util.List;

/**
 * Answer of aicommand/recommend: {"code": 0, "list": [{"id", "query", "speak", "light",
 * "nickName", "showTimes", "isUse"}]}.
 */
public class ReCommandResponseBean {

    private int code;
    private List<ReCommandItem> list;

    public int getCode() {
        return code;
    }

    public List<ReCommandItem> getList() {
        return list;
    }

    public static class ReCommandItem {
        /**
         * id is a long while showTimes and isUse are ints; isUse is a number, not a boolean, so
         * callers compare it against a value.
         */
        private long id;
        private String query;
        private String speak;
        private String light;
        private String nickName;
        private int showTimes;
        private int isUse;

        public long getId() {
            return id;
        }

        public String getQuery() {
            return query;
        }

        public String getSpeak() {
            return speak;
        }

        public String getLight() {
            return light;
        }

        public String getNickName() {
            return nickName;
        }

        public int getShowTimes() {
            return showTimes;
        }

        public int getIsUse() {
            return isUse;
        }
    }
}
