/*
 * Binds the topic list answer into a code, a message and a list of DatasBean, each a topic with a
 * long id, a title and an img string; any missing field stays null or 0.
 */
package com.baidu.spil.sdk.httplibrary.bean;

import java.util.List;

/**
 * Answer of column/getTopics: {"code": 0, "msg", "datas": [{"id", "title", "img"}]}.
 */
public class TopicsResponseBean {

    private int code;
    private String msg;
    private List<DatasBean> datas;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DatasBean> getDatas() {
        return datas;
    }

    public static class DatasBean {
        private long id;
        private String title;
        private String img;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }
    }
}
