/*
 * Shows a device-scan screen whose ViewPager holds a single page, a LanDiscoveryFragment created
 * on first request and cached in lanFragment. The activity registers itself as the pager's
 * page-change listener, but its listener methods do nothing. onClick reads the view id and does
 * nothing with it.
 */
package com.baidu.spil.ai.assistant.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.sdk.net.LanDiscoveryFragment;

public class DeviceScanActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager pager;
    private Fragment lanFragment;

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);
        setTitleText(R.string.sdk_device_scan);
        initPager();
    }

    private void initPager() {
        pager = (ViewPager) findViewById(R.id.fragment_scan);
        pager.addOnPageChangeListener(this);
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getCount returns 1, so only position 0 is requested; any other position would
                // fall through the switch and return null.
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        if (lanFragment == null) {
                            lanFragment = new LanDiscoveryFragment();
                        }
                        fragment = lanFragment;
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
    }
}
