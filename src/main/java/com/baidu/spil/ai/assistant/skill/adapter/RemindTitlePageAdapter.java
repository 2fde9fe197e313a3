/*
 * Supplies the two pages of the reminder screen, reusing the alarm tips fragment at position 0 and
 * a reminder list fragment at position 1. Both are built lazily on first request and kept in the
 * inherited fields for later calls.
 */
package com.baidu.spil.ai.assistant.skill.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.baidu.spil.ai.assistant.skill.AlarmSkillTipsFragment;
import com.baidu.spil.ai.assistant.skill.RemindSkillListFragment;

public class RemindTitlePageAdapter extends TitlePageAdapter {
    public RemindTitlePageAdapter(FragmentManager fm) {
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
                        listFragment = new RemindSkillListFragment();
                    }
                    return listFragment;
        }

        // Positions beyond the two that the base getCount reports fall through to null.
        return null;
    }
}
