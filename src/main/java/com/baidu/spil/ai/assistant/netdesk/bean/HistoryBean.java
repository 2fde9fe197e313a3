package com.baidu.spil.ai.assistant.netdesk.bean;

/**
 * One search history entry: the keyword searched before.
 */
public class HistoryBean {
    private String content;

    public HistoryBean(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
