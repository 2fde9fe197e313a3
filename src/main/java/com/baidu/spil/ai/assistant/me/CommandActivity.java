/*
 * Shows two command pages, the user's own commands and recommended commands, in a ViewPager kept
 * in step with two radio buttons. Checking the first button selects page 0 and unchecking it
 * selects page 1. A page change checks the matching button and bolds its label. The adapter is
 * attached only once a network is available; until then a hint view with a retry listener replaces
 * the radio group. The adapter creates each fragment lazily and keeps it in a field.
 */
package com.baidu.spil.ai.assistant.me;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.view.HintView;

public class CommandActivity extends BaseActivity {
    private ViewPager viewPager;
    private RadioButton myCommandButton;
    private RadioButton reCommandButton;
    private ReCommandFragment reCommandFragment;
    private MyCommandFragment myCommandFragment;
    private HintView hintView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_command);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        setTitleText(getString(R.string.function_command));
        hintView = (HintView) findViewById(R.id.hint_view);
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        myCommandButton = (RadioButton) findViewById(R.id.rb_my_command);
        reCommandButton = (RadioButton) findViewById(R.id.rb_recommend_command);
        // Only the first button has a listener; its unchecked state is taken to mean the second
        // page.
        myCommandButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // viewPager is assigned below, but this runs only on later check changes, when
                    // the field is already set.
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // setChecked here re-enters the button listener, which asks for the page that is
                // already current.
                if (position == 0) {
                    myCommandButton.setChecked(true);
                    myCommandButton.setTypeface(null, Typeface.BOLD);
                    reCommandButton.setTypeface(null, Typeface.NORMAL);
                } else {
                    reCommandButton.setChecked(true);
                    myCommandButton.setTypeface(null, Typeface.NORMAL);
                    reCommandButton.setTypeface(null, Typeface.BOLD);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Network is checked once at creation; without it the pager has no adapter and stays
        // empty.
        if (!NetworkUtils.isNetworkAvailable()) {
            hintView.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
            hintView.showNetworkError(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry while still offline does nothing and the hint stays shown.
                    if (NetworkUtils.isNetworkAvailable()) {
                        setupAdapter();
                        hintView.setVisibility(View.GONE);
                        radioGroup.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            setupAdapter();
        }
    }

    private void setupAdapter() {
        // FragmentPagerAdapter calls getItem only for positions whose fragment the FragmentManager
        // does not already hold.
        viewPager.setAdapter(new CommandFragmentAdapter(getSupportFragmentManager()));
    }

    class CommandFragmentAdapter extends FragmentPagerAdapter {
        public CommandFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 gives the user's commands and any other position the recommended ones;
         * getCount limits positions to 0 and 1.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                if (myCommandFragment == null) {
                    myCommandFragment = new MyCommandFragment();
                }
                fragment = myCommandFragment;
            } else {
                if (reCommandFragment == null) {
                    reCommandFragment = new ReCommandFragment();
                }
                fragment = reCommandFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
