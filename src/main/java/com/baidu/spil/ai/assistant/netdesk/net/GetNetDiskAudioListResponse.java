/*
 * Bean for a cloud-disk directory listing response. The top-level list field wraps a Result, which
 * holds one page of NetDiskFileBean entries and a has_more indicator that Gson reads from its
 * snake_case JSON key.
 */
package com.baidu.spil.ai.assistant.netdesk.net;

import com.baidu.spil.ai.assistant.netdesk.bean.NetDiskFileBean;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

//云盘目录列表响应bean
public class GetNetDiskAudioListResponse {

    private Result list;

    public Result getList() {
        return list;
    }

    public void setList(Result list) {
        this.list = list;
    }

    public class Result {
        /**
         * Mapped from the JSON key has_more and kept as an int rather than a boolean.
         */
        @SerializedName("has_more")
        private int hasMore;
        public ArrayList<NetDiskFileBean> list;

        public int getHasMore() {
            return hasMore;
        }

        public void setHasMore(int hasMore) {
            this.hasMore = hasMore;
        }
    }

}
