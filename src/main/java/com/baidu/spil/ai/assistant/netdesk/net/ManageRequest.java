package com.baidu.spil.ai.assistant.netdesk.net;

/**
 * Body of netdisk/manage: type is "delete", "move" or "rename", param the matching DeleteBean,
 * MoveBean or RenameBean.
 */
public class ManageRequest {
    private String type;
    private Object param;

    public void setType(String type) {
        this.type = type;
    }

    public void setParam(Object param) {
        this.param = param;
    }
}
