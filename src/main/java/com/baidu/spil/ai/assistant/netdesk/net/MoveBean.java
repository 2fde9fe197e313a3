package com.baidu.spil.ai.assistant.netdesk.net;

import java.util.ArrayList;

/**
 * param of a "move" manage request: the ids of the items and the id of the destination folder
 * ("-1" is the root).
 */
public class MoveBean {
    private ArrayList<String> ids;
    private String dest;

    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }
}
