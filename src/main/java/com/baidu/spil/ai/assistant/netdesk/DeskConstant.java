package com.baidu.spil.ai.assistant.netdesk;

/**
 * Paging values of the net-disk lists. ContactOperation sends millisPerSecond as the page size of
 * the folder and search lists; minCount is the first page number.
 */
public class DeskConstant {
    public static final long millisPerSecond = 1000L;
    public static final long minCount = 1L;
}
