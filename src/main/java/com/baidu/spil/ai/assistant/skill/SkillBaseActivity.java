/*
 * Template for skill detail screens. onCreate inflates a shared layout and sets a default title,
 * then initViews reads the icon, title, tips and hint list from four abstract hooks. The hooks run
 * inside the subclass's call to super.onCreate, so they must return data that is available at that
 * point. A subclass can override setTitleText to replace the default title.
 */
package com.baidu.spil.ai.assistant.skill;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.view.SkillItemDetailView;
import com.baidu.spil.ai.assistant.view.SkillTipsView;

import java.util.List;

public abstract class SkillBaseActivity extends BaseActivity {


    protected SkillItemDetailView vDetail;
    protected SkillTipsView vSkillTips;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_skill_base_common);
        // Default title; a subclass that overrides setTitleText swaps it for its own.
        setTitleText(R.string.set_box_name);

        initViews();

    }

    private void initViews() {

        // The hooks return resource ids, which are passed straight to the detail header.
        vDetail = (SkillItemDetailView) findViewById(R.id.skill_detail_top);
        vDetail.setIcon(getIcon());
        vDetail.setTitle(getTitles());
        vDetail.setTips(getTips());


        vSkillTips = (SkillTipsView) findViewById(R.id.skill_weather_tips_hint);

        // getHintData is called only here, so later changes to its data do not reach the view.
        vSkillTips.setListData(getHintData());

    }

    abstract int getIcon();

    abstract int getTitles();

    abstract int getTips();

    abstract List<String> getHintData();
}
