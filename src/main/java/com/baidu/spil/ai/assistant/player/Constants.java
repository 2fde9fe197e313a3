package com.baidu.spil.ai.assistant.player;

/**
 * String keys for playback commands, loop modes, app control and playlist channels, and resource
 * suffixes.
 */
public class Constants {

    public static String playCommand = "play";
    public static String stopCommand = "stop";
    public static String nextCommand = "next";
    public static String previousCommand = "previous";

    public static String singleLoopMode = "single_loop";
    public static String listLoopMode = "list_loop";
    public static String randomMode = "random";

    public static String netDiskAppControl = "netDiskAppPlayControl";
    public static String childStoryAppControl = "childStoryAppPlayControl";
    public static String dumiSrcAppControl = "dumiSrcAppPlayControl";

    public static String netDiskPlayList = "netDiskPlayList";
    public static String childStoryPlayList = "childStoryPlayList";
    public static String dumiPlayList = "dumiPlayList";

    public static String diskResourceSuffix = "_diskResource";
    public static String childStorySuffix = "_childStory";
    public static String nightlightSuffix = "_nightlight";
}
