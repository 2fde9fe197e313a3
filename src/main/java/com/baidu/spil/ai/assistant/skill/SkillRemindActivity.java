/*
 * Configures SkillTopBaseActivity for reminders: the header gets the remind icon, title and tips,
 * and the pager gets a RemindTitlePageAdapter with two tab titles. Unlike the single-page skill
 * screens, setTitleText is not overridden here, so the title set in the base onCreate stays.
 */
package com.baidu.spil.ai.assistant.skill;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.skill.adapter.RemindTitlePageAdapter;
import com.baidu.spil.ai.assistant.skill.adapter.TitlePageAdapter;

import java.util.ArrayList;
import java.util.List;

public class SkillRemindActivity extends SkillTopBaseActivity {

    @Override
    int getIcon() {
        return R.drawable.icon_remind_details;
    }

    @Override
    int getTitles() {
        return R.string.skill_remind_title;
    }

    @Override
    int getTips() {
        return R.string.skill_remind_tips;
    }

    @Override
    List<String> getHintData() {
        return buildHintData();
    }

    /**
     * Four hints in the order 1, 2, 3, then hint 1 again.
     */
    private List<String> buildHintData() {
        List<String> tipsList = new ArrayList<>();
        tipsList.add(getString(R.string.skill_remind_tips_hint1));
        tipsList.add(getString(R.string.skill_remind_tips_hint2));
        tipsList.add(getString(R.string.skill_remind_tips_hint3));
        tipsList.add(getString(R.string.skill_remind_tips_hint1));
        return tipsList;
    }

    @Override
    void setViewPager() {
        // Runs from the base class after setupWithViewPager, and TabLayout listens for adapter
        // changes, so the tabs are built from this adapter's titles once setAdapter is called.
        TitlePageAdapter adapter = new RemindTitlePageAdapter(getSupportFragmentManager());
        adapter.setTitles(buildTabTitles());
        vPager.setAdapter(adapter);
    }

    private String[] buildTabTitles() {
        // Index 0 holds the skill tab title and index 1 the list tab title.
        String[] titles = new String[2];
        titles[0] = getString(R.string.skill_remind_tab_title_skill);
        titles[1] = getString(R.string.skill_remind_tab_title_list);
        return titles;
    }

}
