package com.baidu.spil.ai.assistant.netdesk.net;

import com.baidu.spil.ai.assistant.netdesk.bean.FileDetailBean;

import java.util.ArrayList;

/**
 * data of the folder, audio and search lists.
 */
public class GetDeskListResponse {

    public static class Result {
        public ArrayList<FileDetailBean> files;
        /**
         * True while further pages follow.
         */
        public boolean more;
    }
}
