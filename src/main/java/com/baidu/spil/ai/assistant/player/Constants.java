/*
 * Holds the string keys for player commands, play modes, per-source control and playlist types,
 * and resource-token suffixes.
 */
package com.baidu.spil.ai.assistant.player;

public class Constants {

    /**
     * These fields are public and not final, so code elsewhere can reassign them at runtime.
     */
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

    /*
     * The names PlayController uses for the same keys; seekTo, the pause button's request, stops
     * the speaker at the given offset.
     */
    public static final String ACTION_PLAY = playCommand;
    public static final String ACTION_NEXT = nextCommand;
    public static final String ACTION_PREVIOUS = previousCommand;
    public static final String ACTION_SEEK = stopCommand;

    /**
     * Each final alias copies its field's value when the class is initialized. Reassigning a field
     * such as netDiskAppControl later therefore leaves TYPE_NET_DISK unchanged.
     */
    public static final String TYPE_NET_DISK = netDiskAppControl;
    public static final String TYPE_STORY = childStoryAppControl;
    public static final String TYPE_DUMI = dumiSrcAppControl;

    /**
     * PLAY_LIST_TYPE_* and TOKEN_SUFFIX_* follow the same rule: they are fixed copies of the
     * non-final fields, taken at class initialization.
     */
    public static final String PLAY_LIST_TYPE_NET_DISK = netDiskPlayList;
    public static final String PLAY_LIST_TYPE_STORY = childStoryPlayList;
    public static final String PLAY_LIST_TYPE_DUMI = dumiPlayList;

    public static final String TOKEN_SUFFIX_NET_DISK = diskResourceSuffix;
    public static final String TOKEN_SUFFIX_STORY = childStorySuffix;
    public static final String TOKEN_SUFFIX_NIGHT_LIGHT = nightlightSuffix;
}
