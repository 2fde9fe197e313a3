/*
 * Supplies the news skill's icon, title, tips and hint list to SkillBaseActivity and pins the
 * title bar to the news title.
 */
package com.baidu.spil.ai.assistant.skill;

import com.baidu.spil.ai.assistant.R;

import java.util.ArrayList;
import java.util.List;

public class SkillNewsActivity extends SkillBaseActivity {

    @Override
    int getIcon() {
        return R.drawable.skill_news_detail;
    }

    @Override
    int getTitles() {
        return R.string.skill_news_title;
    }

    @Override
    int getTips() {
        return R.string.skill_news_tips;
    }

    @Override
    List<String> getHintData() {
        return buildHintData();
    }

    /**
     * Returns five hints in the order 1, 2, 3, 1, 2, so the first two hint strings each appear
     * twice.
     */
    private List<String> buildHintData() {
        List<String> tipsList = new ArrayList<>();
        tipsList.add(getString(R.string.skill_news_tips_hint1));
        tipsList.add(getString(R.string.skill_news_tips_hint2));
        tipsList.add(getString(R.string.skill_news_tips_hint3));
        tipsList.add(getString(R.string.skill_news_tips_hint1));
        tipsList.add(getString(R.string.skill_news_tips_hint2));
        return tipsList;
    }

    @Override
    public void setTitleText(int resourceId) {
        // The passed resourceId is ignored; any title set through this method shows the news
        // title.
        super.setTitleText(R.string.skill_news_title);
    }
}
