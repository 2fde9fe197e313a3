package com.baidu.spil.ai.assistant.skilltab.moudle;

import java.util.List;

/**
 * One skill column: its id (the "id" parameter of the column-data request), title, header image
 * and the skills in it.
 */
public class SkillColumn extends SkillBase {
    private String id;
    private String title;
    private String img;
    private List<SkillItem> datas;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public List<SkillItem> getDatas() {
        return datas;
    }

    @Override
    public String toString() {
        return "SkillColumn{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", img='" + img + '\'' +
                ", datas=" + datas +
                '}';
    }
}
