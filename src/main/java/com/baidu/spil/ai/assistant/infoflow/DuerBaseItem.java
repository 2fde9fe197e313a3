package com.baidu.spil.ai.assistant.infoflow;

/**
 * An answer of the speaker. Feedback status 1 means the user's error report was received; the
 * stored row keeps it under the name subtitle.
 */
public class DuerBaseItem extends BaseChatItem {

    private int feedbackStatus;

    public int getFeedbackStatus() {
        return feedbackStatus;
    }

    public void setFeedbackStatus(int feedbackStatus) {
        this.feedbackStatus = feedbackStatus;
    }

    public void setSubtitle(int subtitle) {
        setFeedbackStatus(subtitle);
    }
}
