/*
 * Crosstalk skill detail screen that gives SkillBaseActivity its crosstalk icon, title, tips and
 * four hint strings. It overrides setTitleText so that every title request, including the base
 * class's default, shows the crosstalk title.
 */
package com.baidu.spil.ai.assistant.skill;

import com.baidu.spil.ai.assistant.R;

import java.util.ArrayList;
import java.util.List;

public class SkillCrosstalkActivity extends SkillBaseActivity {
    @Override
    int getIcon() {
        return R.drawable.skill_crosstalk_detail;
    }

    @Override
    int getTitles() {
        return R.string.skill_crosstalk_title;
    }

    @Override
    int getTips() {
        return R.string.skill_crosstalk_tips;
    }

    @Override
    List<String> getHintData() {
        return initViews();
    }


    /**
     * Four crosstalk hints, numbered 1 to 4, in that order.
     */
    private List<String> initViews() {

        List<String> tips = new ArrayList<>();
        tips.add(getString(R.string.skill_crosstalk_tips_hint1));
        tips.add(getString(R.string.skill_crosstalk_tips_hint2));
        tips.add(getString(R.string.skill_crosstalk_tips_hint3));
        tips.add(getString(R.string.skill_crosstalk_tips_hint4));

        return tips;
    }
    /**
     * Ignores stringRes, so the title set in SkillBaseActivity.onCreate becomes the crosstalk
     * title.
     */
    @Override
    public void setTitleText(int stringRes) {
        super.setTitleText(R.string.skill_crosstalk_title);
    }
}
