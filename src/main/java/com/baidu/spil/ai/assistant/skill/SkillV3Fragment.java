/*
 * Shows the skills screen as a set of life tiles, each opening its own skill detail activity.
 * onCreateView inflates skill_v_fragment, hides the back button in the shared title bar and sets
 * its centered title, then makes this fragment the click listener on nine tiles. onClick maps the
 * clicked view's id to an activity class and launches it through the class-based startActivity
 * helper; ids with no case do nothing.
 */
package com.baidu.spil.ai.assistant.skill;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

public class SkillV3Fragment extends Fragment implements View.OnClickListener {
    /**
     * These fields hold the bound tiles; clicks are routed by view id in onClick, not by comparing
     * these references.
     */
    private View weatherView;
    private View alarmView;
    private View newsView;
    private View crosstalkView;
    private View radioView;
    private View audioBookView;
    private View qaView;
    private View translationView;
    private View poemView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to container.
        View view = inflater.inflate(R.layout.skill_v_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View parent) {
        // Both steps look up children of the inflated view, so they finish before it is returned.
        setupTitleBar(parent);
        bindLifeViews(parent);
    }

    private void bindLifeViews(View parent) {
        // Each tile id used below must be present in skill_v_fragment, since the found view is
        // used directly.
        weatherView = parent.findViewById(R.id.skill_life_weather);
        weatherView.setOnClickListener(this);


        alarmView = parent.findViewById(R.id.skill_life_alarm);
        alarmView.setOnClickListener(this);

        newsView = parent.findViewById(R.id.skill_life_news);
        newsView.setOnClickListener(this);

        crosstalkView = parent.findViewById(R.id.skill_life_crosstalk);
        crosstalkView.setOnClickListener(this);

        radioView = parent.findViewById(R.id.skill_life_radio);
        radioView.setOnClickListener(this);

        audioBookView = parent.findViewById(R.id.skill_life_audio_book);
        audioBookView.setOnClickListener(this);

        qaView = parent.findViewById(R.id.skill_life_qa);
        qaView.setOnClickListener(this);

        translationView = parent.findViewById(R.id.skill_life_translation);
        translationView.setOnClickListener(this);

        poemView = parent.findViewById(R.id.skill_life_poem);
        poemView.setOnClickListener(this);
    }

    private void setupTitleBar(View parent) {
        // The back and title views are looked up inside the common_title view rather than the
        // whole layout, so the same ids elsewhere in the layout are not picked up.
        View titleBar = parent.findViewById(R.id.common_title);
        View backView = titleBar.findViewById(R.id.title_choose_back);
        // INVISIBLE hides the back button but keeps its space in the title bar.
        backView.setVisibility(View.INVISIBLE);

        // title
        TextView titleText = (TextView) titleBar.findViewById(R.id.title_text_center);
        titleText.setText(R.string.title_skill);
    }

    @Override
    public void onClick(View v) {
        // The skill_todo and skill_remind cases both open SkillRemindActivity; the weather tile
        // opens SkillWeatherActivity and each other tile opens the activity named for it.
        switch (v.getId()) {
            case R.id.skill_life_weather:
                startActivity(SkillWeatherActivity.class);
                break;

            case R.id.skill_todo:
                startActivity(SkillRemindActivity.class);
                break;

            case R.id.skill_remind:
                startActivity(SkillRemindActivity.class);
                break;

            case R.id.skill_life_news:
                startActivity(SkillNewsActivity.class);
                break;

            case R.id.skill_life_alarm:
                startActivity(SkillAlarmActivity.class);
                break;

            case R.id.skill_life_crosstalk:
                startActivity(SkillCrosstalkActivity.class);
                break;

            case R.id.skill_life_radio:
                startActivity(SkillRadioActivity.class);
                break;

            case R.id.skill_life_audio_book:
                startActivity(SkillAudioBookActivity.class);
                break;

            case R.id.skill_life_qa:
                startActivity(SkillQAActivity.class);
                break;

            case R.id.skill_life_translation:
                startActivity(SkillTranslationActivity.class);
                break;

            case R.id.skill_life_poem:
                startActivity(SkillPoemActivity.class);
                break;

        }
    }

    /**
     * Wraps the class in an Intent with getActivity() as context, so it must be called while the
     * fragment is attached.
     */
    public void startActivity(Class<?> mlass) {
        startActivity(new Intent(getActivity(), mlass));
    }
}
