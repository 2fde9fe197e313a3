/*
 * Gathers a feedback request through setters alone; type starts as an empty list, so addType works
 * before any setType call.
 */
package com.baidu.spil.sdk.httplibrary.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback request body: {"content": ..., "contact": ..., "type": [...]}.
 */
public class FeedBackBean {

    private String content;
    private String contact;
    private List<String> type = new ArrayList<>();

    public void setContent(String content) {
        this.content = content;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    /**
     * Changes in place the list that setType last stored, so that list must be non-null and
     * modifiable.
     */
    public void addType(String item) {
        type.add(item);
    }
}
