/*
 * Row model that pairs a type code, which FunctionFragment switches on, with the title shown in
 * the list.
 */
package com.baidu.spil.ai.assistant.sdk.directive;

public class ItemInfo {

    int type;

    String title;


    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public ItemInfo(int type, String title) {
        this.type = type;
        this.title = title;
    }


}
