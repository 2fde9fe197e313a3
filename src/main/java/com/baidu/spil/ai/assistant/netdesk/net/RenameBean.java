package com.baidu.spil.ai.assistant.netdesk.net;

/**
 * param of a "rename" manage request: the id of the item and its new name.
 */
public class RenameBean {
    private String id;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
