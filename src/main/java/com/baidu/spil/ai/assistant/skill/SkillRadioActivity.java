/*
 * Fills SkillBaseActivity's hooks for the radio skill with its icon, title and tips resources and
 * four hint strings, and fixes the title bar to the radio title.
 */
package com.baidu.spil.ai.assistant.skill;

import com.baidu.spil.ai.assistant.R;

import java.util.ArrayList;
import java.util.List;

public class SkillRadioActivity extends SkillBaseActivity {

    @Override
    int getIcon() {
        return R.drawable.skill_audio_detail;
    }

    @Override
    int getTitles() {
        return R.string.skill_radio_title;
    }

    @Override
    int getTips() {
        return R.string.skill_radio_tips;
    }

    @Override
    List<String> getHintData() {
        return buildHintData();
    }

    /**
     * Each call builds a new list holding hints one to four in order.
     */
    private List<String> buildHintData() {
        List<String> tipsList = new ArrayList<>();
        tipsList.add(getString(R.string.skill_radio_tips_hint1));
        tipsList.add(getString(R.string.skill_radio_tips_hint2));
        tipsList.add(getString(R.string.skill_radio_tips_hint3));
        tipsList.add(getString(R.string.skill_radio_tips_hint4));
        return tipsList;
    }

    @Override
    public void setTitleText(int resourceId) {
        // resourceId is discarded so the bar always reads the radio title.
        super.setTitleText(R.string.skill_radio_title);
    }
}
