/*
 * Tips tab of the alarm skill. It inflates the same tips layout as AbstractSkillTipsFragment and
 * fills it with six tip strings from resources. It overrides onCreateView and declares its own
 * vSkillTips field, which hides the inherited field of the same name, so only this class's field
 * is assigned.
 */
package com.baidu.spil.ai.assistant.skill;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.view.SkillTipsView;

import java.util.ArrayList;
import java.util.List;

public class AlarmSkillTipsFragment extends AbstractSkillTipsFragment {

    protected SkillTipsView vSkillTips;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_skill_tips, container, false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {

        vSkillTips = (SkillTipsView) rootView.findViewById(R.id.skill_weather_tips_hint);

        // getHintData resolves to loadTipTexts below, which needs the fragment to be attached
        // because it calls getString.
        vSkillTips.setListData(getHintData());

    }

    @Override
    List<String> getHintData() {
        return loadTipTexts();
    }

    /**
     * Six entries in a fixed order: hint1, hint2, hint3, hint1, hint1, hint2.
     */
    private List<String> loadTipTexts() {
        List<String> tips = new ArrayList<>();
        tips.add(getString(R.string.skill_weather_tips_hint1));
        tips.add(getString(R.string.skill_weather_tips_hint2));
        tips.add(getString(R.string.skill_weather_tips_hint3));
        tips.add(getString(R.string.skill_weather_tips_hint1));
        tips.add(getString(R.string.skill_weather_tips_hint1));
        tips.add(getString(R.string.skill_weather_tips_hint2));
        return tips;
    }

}
