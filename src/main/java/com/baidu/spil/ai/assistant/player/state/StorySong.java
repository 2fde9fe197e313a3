package com.baidu.spil.ai.assistant.player.state;

/**
 * A children's story track, read by Gson from the Base64 JSON in front of the "_childStory" token
 * suffix: {"resToken": ..., "uuid": the track id}.
 */
public class StorySong extends BaseSong {
}
