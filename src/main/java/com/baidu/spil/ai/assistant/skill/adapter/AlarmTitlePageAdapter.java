/*
 * Supplies the two pages of the alarm screen: position 0 is a tips fragment and position 1 a list
 * fragment. Each is created on first request and cached in the fields inherited from
 * TitlePageAdapter, so later calls return the same instance.
 */
package com.baidu.spil.ai.assistant.skill.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.baidu.spil.ai.assistant.skill.AlarmSkillListFragment;
import com.baidu.spil.ai.assistant.skill.AlarmSkillTipsFragment;

public class AlarmTitlePageAdapter extends TitlePageAdapter{
    public AlarmTitlePageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (tipsFragment == null) {
                    tipsFragment = new AlarmSkillTipsFragment();
                }
                return tipsFragment;
            case 1:
                if(listFragment == null) {
                    listFragment = new AlarmSkillListFragment();
                }
                return listFragment;

        }

        // Any position other than 0 or 1 yields null; the base getCount keeps the pager to those
        // two.
        return null;
    }
}
