/*
 * Three origins a PlayState can report for the current playback.
 */
package com.baidu.spil.ai.assistant.player;

/**
 * 播放来源
 */
public enum Source {
    DISK, STORY, DUMI
}
