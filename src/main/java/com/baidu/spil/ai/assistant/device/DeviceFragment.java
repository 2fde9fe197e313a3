/*
 * Builds the device tab: onCreateView inflates the layout and then sets up the title bar, the
 * click targets, a looping banner and a tip line, in that order. The banner pager holds five
 * images, and the first and last repeat the images at the other end. onPageSelected and
 * onPageScrollStateChanged share currentPosition so the pager jumps silently between copies and
 * swiping wraps around. Clicks open other device screens, and only the add card starts its screen
 * for a result. When that screen returns RESULT_OK, the empty-state page is swapped for the device
 * list and a scan_over flag is saved to the default preferences.
 */
package com.baidu.spil.ai.assistant.device;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.ConstantConfig;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;

/**
 * 设备
 */
public class DeviceFragment extends Fragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Package-visible so that DeviceBindCallback can log under the same tag.
     */
    static final String TAG = DeviceFragment.class.getSimpleName();
    private View addButton;
    private ViewPager viewPager;
    private ImageView[] bannerImages;
    private ImageView[] focusIndicators;
    /**
     * Last page reported by onPageSelected; it is read when scrolling settles to decide whether to
     * jump off a duplicate end page.
     */
    private int currentPosition = 0;
    /**
     * Drawables for every pager page, including the two duplicate end pages; the indicator count
     * is derived from it as length minus 2.
     */
    private int[] bannerResIds;
    /**
     * Hidden at start and shown only by showDeviceList.
     */
    private View deviceList;
    /**
     * Visible at start; showDeviceList hides it after a successful bind.
     */
    private View initAddPage;
    private View initCardAdd;

    private View heaterView;
    private View lightView;
    private View airConditionerView;
    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        initTitle(view);
        initViews(view);
        initBanner(view);
        initTips(view);
        return view;
    }

    private void initTitle(View view) {
        View titleView = view.findViewById(R.id.common_title);
        View leftBack = titleView.findViewById(R.id.title_choose_back);
        // INVISIBLE keeps the back arrow's space in the layout while hiding it.
        leftBack.setVisibility(View.INVISIBLE);
        TextView midleText = (TextView) titleView.findViewById(R.id.title_text_center);
        midleText.setText(R.string.title_device);
        TextView rightTV = (TextView) titleView.findViewById(R.id.title_text_right);
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setBackgroundResource(R.drawable.device_title_add);
        rightTV.setText(R.string.str_null);
        // The right title slot acts as an add button drawn by its background; it opens
        // BindAccountActivity without waiting for a result, unlike the add card handled in
        // onClick.
        rightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(BindAccountActivity.class);
            }

        });

    }

    private void initViews(View view) {
        addButton = view.findViewById(R.id.device_add_btn);
        addButton.setOnClickListener(this);

        heaterView = view.findViewById(R.id.device_heater);
        heaterView.setOnClickListener(this);
        // The light and air-conditioner views send clicks to onClick, but no case there matches
        // their ids, so tapping them does nothing.
        lightView = view.findViewById(R.id.skill_light_1);
        lightView.setOnClickListener(this);
        airConditionerView = view.findViewById(R.id.skill_device_air_conditioner);
        airConditionerView.setOnClickListener(this);
        initCardAdd = view.findViewById(R.id.device_init_card_add);
        initCardAdd.setOnClickListener(this);
        initAddPage = view.findViewById(R.id.device_init_add_page);
        // Starts in the empty state, with the add page visible and the device list gone;
        // showDeviceList reverses both.
        initAddPage.setVisibility(View.VISIBLE);
        deviceList = view.findViewById(R.id.device_device_list);
        deviceList.setVisibility(View.GONE);
    }

    private void showDeviceList() {
        initAddPage.setVisibility(View.GONE);
        deviceList.setVisibility(View.VISIBLE);
    }

    private void initTips(View view) {
        TextView titleView = (TextView) view.findViewById(R.id.device_list_tips_title);
        // Fills the tip title's format placeholder with the fixed count 4.
        titleView.setText(String.format(getString(R.string.device_list_tips_title), 4));
    }

    private void initIndicators(View view) {
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.view_group);
        // Only real images get a dot: five banner entries give three indicators, so bannerResIds
        // must be assigned before this runs.
        focusIndicators = new ImageView[bannerResIds.length - 2];
        for (int i = 0; i < focusIndicators.length; i++) {
            ImageView imageView = new ImageView(getContext());
            // addView below replaces these 10x10 params with the LinearLayout params, so each dot
            // ends up wrap-content with 5-pixel side margins.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            focusIndicators[i] = imageView;
            // The first dot starts highlighted, and updateIndicator moves the highlight
            // afterwards.
            if (i == 0) {
                focusIndicators[i].setBackgroundResource(R.drawable.device_focuse_on);
            } else {
                focusIndicators[i].setBackgroundResource(R.drawable.device_focuse_off);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            viewGroup.addView(imageView, layoutParams);
        }
    }

    private void initBanner(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.device_view_pager);
        // Pages 1 to 3 are the real images, page 0 repeats the last one and page 4 repeats the
        // first, so a swipe past either end first lands on a look-alike copy.
        bannerResIds = new int[] { R.drawable.device_banner_03, R.drawable.device_banner_01,
                R.drawable.device_banner_02, R.drawable.device_banner_03,
                R.drawable.device_banner_01, };
        // Placed here because it needs bannerResIds but not bannerImages.
        initIndicators(view);
        bannerImages = new ImageView[bannerResIds.length];
        for (int i = 0; i < bannerImages.length; i++) {
            ImageView image = new ImageView(getContext());
            bannerImages[i] = image;
            image.setBackgroundResource(bannerResIds[i]);
        }
        viewPager.setAdapter(new BannerCardAdapter());
        viewPager.setOnPageChangeListener(this);
        // Starts on the first real page rather than on the leading copy.
        viewPager.setCurrentItem(1);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_add_btn:
                openActivity(ScanBindAccountDeviceActivity.class);
                break;
            case R.id.device_heater:
                openActivity(DeviceHeaterActivity.class);
                break;
            case R.id.device_init_card_add:
                // Uses the same request code that onActivityResult checks before switching to the
                // device list.
                openActivityForResult(BindAccountActivity.class, ConstantConfig.DEVICE.REQUEST_BIND_ACCOUNT);
                break;
        }
    }

    /* Called when the scroll state changes.
     * State
     *      SCROLL_STATE_IDLE settled state
     *      SCROLL_STATE_DRAGGING being dragged by user
     *      SCROLL_STATE_SETTLING automatically settling to view  */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Jumps only once scrolling has stopped and without animation, so the swap is not seen.
        // With five pages, settling on page 0 jumps to page 3, which shows the same image, and
        // settling on page 4 jumps to page 1.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (currentPosition == 0) {
                viewPager.setCurrentItem(bannerImages.length - 2, false);
            } else if (currentPosition == bannerImages.length - 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        LogUtil.d(TAG, "onPageSelected position " + position);
        currentPosition = position;
        // Maps pages to dots by taking the position modulo the real-image count. With three dots,
        // pages 1, 2 and 3 give 1, 2 and 0, and the copies on pages 0 and 4 give 0 and 1, matching
        // the images they repeat.
        updateIndicator(position % (bannerImages.length - 2));
    }

    private void updateIndicator(int position) {
        // Highlights the single dot at the given index and dims the rest; an index outside the
        // array leaves every dot dimmed.
        for (int i = 0; i < focusIndicators.length; i++) {
            if (i == position) {
                focusIndicators[i].setBackgroundResource(R.drawable.device_focuse_on);
            } else {
                focusIndicators[i].setBackgroundResource(R.drawable.device_focuse_off);
            }
        }
    }

    private void openActivity(Class cls) {
        startActivity(new Intent(getContext(), cls));
    }
    private void openActivityForResult(Class cls, int requestCode) {
        startActivityForResult(new Intent(getContext(), cls), requestCode);
    }

    /**
     * Serves the prebuilt bannerImages as pages and uses each ImageView itself as the key object
     * for its page.
     */
    public class BannerCardAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerImages.length;
        }

        /*Determines whether a page View is associated with a specific key object as returned by instantiateItem(ViewGroup, int).*/
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /*Called when a page is removed; detaches its banner image from the pager*/
        @Override
        public void destroyItem(View container, int position, Object object) {
            try {
                // Positions outside the array are skipped, and the catch only logs if removal
                // still throws.
                if (position < getCount() && position > -1) {
                    ((ViewPager) container).removeView(bannerImages[position]);
                }
            } catch (IndexOutOfBoundsException e) {
                LogUtil.d(TAG, e.getMessage());
            }
        }

        /*Called to create a page; adds the banner image for the position to the pager*/
        @Override
        public Object instantiateItem(View container, int position) {
            LogUtil.d(TAG, "position " + position);
            // The same ImageView is added for a position each time, and any exception from addView
            // is swallowed; the image is returned as the key that isViewFromObject matches.
            try {
                if (position < getCount() && position > -1) {
                    ((ViewPager) container).addView(bannerImages[position]);
                }
            } catch (Exception e) {

            }
            return bannerImages[position];
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the bind screen started by the add card switches to the
        // device list; other request codes and cancelled results change nothing.
        if (requestCode == ConstantConfig.DEVICE.REQUEST_BIND_ACCOUNT) {
            if (resultCode == Activity.RESULT_OK) {
                showDeviceList();
                boolean isScanOver = true;
                saveScanState(isScanOver);
            }
        }
    }

    private void saveScanState(boolean isScanOver) {
        // Writes the scan_over key to the application's default preferences; apply updates memory
        // at once and writes to disk in the background.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ASApplication.getInstance());

        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("scan_over", isScanOver);
        editor.apply();
    }
}
