package com.baidu.spil.ai.assistant.skilltab.moudle;

/**
 * Answer of the skill-detail request: code 0 and the skill.
 */
public class SkillDetail {
    private int code;
    private SkillItem detail;

    public int getCode() {
        return code;
    }

    public SkillItem getDetail() {
        return detail;
    }
}
