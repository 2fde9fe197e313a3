package com.baidu.spil.ai.assistant.netdesk.net;

import java.util.ArrayList;

/**
 * param of a "delete" manage request: the ids of the items to delete.
 */
public class DeleteBean {
    private ArrayList<String> ids;

    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }
}
