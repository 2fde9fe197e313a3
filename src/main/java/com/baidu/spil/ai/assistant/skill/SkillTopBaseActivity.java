/*
 * Base screen for skills that show a detail header above a tabbed ViewPager. onCreate sets the
 * common layout and title, then initDetail fills the header from the subclass's icon, title and
 * tips resources, and initPager links the tab layout to the pager before asking the subclass to
 * install its adapter through setViewPager. onStart posts setIndicator so the tab strip is
 * reshaped once the tabs exist, giving each tab an equal share of the width with 50 dp margins on
 * both sides.
 */
package com.baidu.spil.ai.assistant.skill;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.view.SkillItemDetailView;
import com.baidu.spil.ai.assistant.view.SkillTipsView;

import java.lang.reflect.Field;
import java.util.List;

public abstract class SkillTopBaseActivity extends BaseActivity {

    protected SkillItemDetailView vDetail;

    protected SkillTipsView vSkillTips;

    /**
     * Assigned in initPager before setViewPager runs, so subclasses can use it there.
     */
    protected ViewPager vPager;

    /**
     * Found in initPager during onCreate; onStart relies on it already being set.
     */
    private TabLayout tabLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skill_common_top);

        // Every subclass starts with this title unless it overrides setTitleText.
        setTitleText(R.string.skill_alarm_top_title);

        initViews();
    }

    private void initViews() {
        // Header first, then the pager; vPager and tabLayout exist only after initPager, which
        // onStart's post depends on.
        initDetail();
        initPager();
    }

    private void initPager() {
        vPager = (ViewPager) findViewById(R.id.skill_detail_content);
        tabLayout = (TabLayout) findViewById(R.id.skill_detail_tab_layout);
        // Linking before setViewPager lets the tabs rebuild from the adapter the subclass sets
        // next.
        tabLayout.setupWithViewPager(vPager);
        setViewPager();
    }

    private void initDetail() {
        vDetail = (SkillItemDetailView) findViewById(R.id.skill_detail_top);

        // The subclass hooks run during onCreate, so they must return resource ids without relying
        // on state set later.
        vDetail.setIcon(getIcon());
        vDetail.setTitle(getTitles());
        vDetail.setTips(getTips());
    }

    abstract int getIcon();

    abstract int getTitles();

    abstract int getTips();

    abstract List<String> getHintData();

    /**
     * Called once from initPager, with vPager already found and linked to the tabs;
     * implementations install the pager adapter here.
     */
    abstract void setViewPager();

    /**
     * Reads TabLayout's private tab strip field (slidingTabIndicator in support library 28) by
     * reflection and gives every tab an equal-width slot with the given side margins in dp. This
     * depends on that field name in the support library in use.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dp to pixels with the system display metrics, e.g. 50 dp at density 2.0 gives
        // 100 px; the int cast drops any fraction.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            // Padding is cleared so a tab's size comes only from its weight and margins.
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 splits the space left after margins equally: two tabs on a
            // 1080 px strip with 100 px on each side leave 680 px, so each tab gets 340 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posting runs setIndicator on a later turn of the main loop after onStart returns, when
        // the tabs built from the adapter are in the strip.
        tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setIndicator(tabLayout, 50, 50);
                    }
                }
        );
    }
}
