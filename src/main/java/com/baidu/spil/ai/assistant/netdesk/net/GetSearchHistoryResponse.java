package com.baidu.spil.ai.assistant.netdesk.net;

import java.util.ArrayList;

/**
 * data of netdisk/getSearchHistory: the keywords searched before, newest first.
 */
public class GetSearchHistoryResponse {

    public static class Result {
        public ArrayList<String> history;
    }
}
