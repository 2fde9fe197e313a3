/*
 * Holds a role label's display name and two int image values, one for the normal state and one for
 * the selected state.
 */
package com.baidu.speech.spil.sdk.comm.contact.bean;

/**
 * 角色标签：名称与两张头像（普通 / 选中）
 */
public class LabelBean {

    private String name;
    /**
     * Plain ints read back as set; nothing here checks them.
     */
    private int head;
    private int headSelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHead() {
        return head;
    }

    public void setHead(int head) {
        this.head = head;
    }

    public int getHeadSelected() {
        return headSelected;
    }

    public void setHeadSelected(int headSelected) {
        this.headSelected = headSelected;
    }
}
