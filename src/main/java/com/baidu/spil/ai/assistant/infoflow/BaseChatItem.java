package com.baidu.spil.ai.assistant.infoflow;

/**
 * One row of the info flow. The content is the message's sn (UserChatItem stores it with a "_user"
 * marker so a question and its answer make two keys); sn holds it without the marker. Items sort by
 * time, oldest first.
 */
public class BaseChatItem implements Comparable<BaseChatItem> {

    protected String content;

    public String sn;

    public long time;

    private int type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        this.sn = getContent();
    }

    /**
     * The stored row keeps the content under the name sender.
     */
    public void setSender(String sender) {
        setContent(sender);
    }

    public String getSn() {
        return sn;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTimestamp() {
        return time;
    }

    public void setTimestamp(long timestamp) {
        this.time = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int compareTo(BaseChatItem another) {
        return time < another.time ? -1 : (time == another.time ? 0 : 1);
    }
}
