/*
 * Alarm skill detail screen built on SkillTopBaseActivity. It supplies the icon, title and tips
 * resources, a four-item hint list, and a pager whose adapter receives two tab titles.
 * setViewPager writes to the inherited vPager, so vPager must already refer to the pager view when
 * setViewPager is called.
 */
package com.baidu.spil.ai.assistant.skill;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.skill.adapter.AlarmTitlePageAdapter;
import com.baidu.spil.ai.assistant.skill.adapter.TitlePageAdapter;

import java.util.ArrayList;
import java.util.List;

public class SkillAlarmActivity extends SkillTopBaseActivity {

    @Override
    int getIcon() {
        return R.drawable.skill_alram_detail;
    }

    @Override
    int getTitles() {
        return R.string.skill_alarm_title;
    }

    @Override
    int getTips() {
        return R.string.skill_alarm_tips;
    }

    @Override
    List<String> getHintData() {
        return initViews();
    }


    /**
     * Builds the hint list from weather hint strings 1, 2, 3 and then 1 again, four items in all.
     */
    private List<String> initViews() {

        List<String> tips = new ArrayList<>();
        tips.add(getString(R.string.skill_weather_tips_hint1));
        tips.add(getString(R.string.skill_weather_tips_hint2));
        tips.add(getString(R.string.skill_weather_tips_hint3));
        tips.add(getString(R.string.skill_weather_tips_hint1));

        return tips;
    }

    @Override
    void setViewPager() {
        TitlePageAdapter pagerAdapter = new AlarmTitlePageAdapter(getSupportFragmentManager());
        pagerAdapter.setTitles(initPager());
        vPager.setAdapter(pagerAdapter);
    }

    /**
     * Tab titles in order: the skill tab first and the list tab second.
     */
    private String[] initPager() {
        return new String[]{
                getString(R.string.skill_alarm_tab_title_skill),
                getString(R.string.skill_alarm_tab_title_list)
        };
    }
}
