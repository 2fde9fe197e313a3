package com.baidu.spil.ai.assistant.infoflow;

/**
 * A spoken answer (type 1; 1000 for the welcome row). The stored row keeps the answer under the
 * name detail.
 */
public class DuerChatItem extends DuerBaseItem {

    private String answer;

    public DuerChatItem() {
        super();
        setType(1);
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setDetail(String detail) {
        setAnswer(detail);
    }

    public int getSubtitle() {
        return getFeedbackStatus();
    }
}
