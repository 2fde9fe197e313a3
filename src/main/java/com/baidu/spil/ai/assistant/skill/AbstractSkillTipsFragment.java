/*
 * Base fragment that inflates the skill tips layout and fills its SkillTipsView with the strings a
 * subclass returns from getHintData. getHintData is called from onCreateView, so a subclass must
 * be able to build its list at that point; resource lookups such as getString work then because
 * the fragment is attached.
 */
package com.baidu.spil.ai.assistant.skill;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.view.SkillTipsView;

import java.util.List;

public abstract class AbstractSkillTipsFragment extends Fragment {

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

        vSkillTips.setListData(getHintData());

    }

    /**
     * Supplies the tip strings; called once each time the view is created.
     */
    abstract List<String> getHintData();
}
