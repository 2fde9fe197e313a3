package com.baidu.spil.ai.assistant.player.state;

import java.util.List;

/**
 * A net-disk track, read by Gson from the Base64 JSON in front of the "_diskResource" token suffix:
 * {"resToken": ..., "uuid": the file id, "ancestorIds": [ids of the folders holding it]}.
 */
public class NetDiskSong extends BaseSong {
    private List<String> ancestorIds;

    public List<String> getAncestorIds() {
        return ancestorIds;
    }
}
