/*
 * Shows the fragment_skill_tips layout as a plain fragment with no logic of its own.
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

public class URLSkillFragment extends Fragment {

    protected SkillTipsView vSkillTips;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container.
        return inflater.inflate(R.layout.fragment_skill_tips, container, false);
    }
}
