/*
 * Declares only an empty nested MediaInfo type, with no fields or methods.
 */
package com.baidu.spil.ai.assistant.util;

/**
 * 多媒体信息工具类
 */
public class MediaInfoUtil {

    public static class MediaInfo {
    }

}
