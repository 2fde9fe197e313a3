/*
 * Sleep-mode light settings screen: it edits the shared sleepConfig from LightConfigManager
 * through three color buttons, a brightness seek bar and a row of countdown buttons plus a
 * countdown seek bar. Each user action writes into that config, sends it with
 * LightHelper.updateLight using Mode.Sleep and an action, then calls refreshViews, which redraws
 * every marker and the brightness position from the config rather than from widget state. LedState
 * device notifications, registered in onCreate and removed in onDestroy, also trigger refreshViews
 * on the UI thread. Color taps and seek bar touches are blocked with a toast while the network is
 * unavailable.
 */
package com.baidu.spil.ai.assistant.light;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.sync.DeviceSynchronizer;
import com.baidu.spil.ai.assistant.sync.IDeviceSynchronizer;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class LightSettingMoreActivity extends Activity implements View.OnClickListener,
        IDeviceSynchronizer.DeviceStateListener {
    /**
     * The same sleepConfig object that applyLightSetting fetches again from LightConfigManager, so
     * changes made through either reference are shared.
     */
    private final LightCommonConfig config = LightConfigManager.getInstance().sleepConfig;
    private SeekBar brightnessSeekBar;
    private SeekBar countDownSeekBar;
    /**
     * Order matters: index 0 and 1 match colorValues and the color markers in refreshViews, and
     * index 2 is the button refreshViews marks when the light switch is off.
     */
    private ArrayList<ViewGroup> colorButtons = new ArrayList<>();
    /**
     * Filled in onCreate with the tagged children of countDownGroup in layout order; a button's
     * position here is its countdown time index.
     */
    private ArrayList<ViewGroup> countDownButtons = new ArrayList<>();
    private String[] colorValues;
    /**
     * Wall-clock time of the latest click or countdown seek bar change.
     */
    private long lastInteractionTime;
    /**
     * True between onResume and onPause.
     */
    private boolean resumed = false;

    public LightSettingMoreActivity() {
        // Index-aligned with colorButtons, so button 1 sends colorValues[0] and button 2 sends
        // colorValues[1].
        colorValues = new String[]{"red_orange", "warm_yellow", "white"};
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_setting_more);

        findViewById(R.id.title_choose_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.title_text_center)).setText("更多设置");


        // Each container's first child must be an ImageView, because onClick and refreshViews cast
        // getChildAt(0) to swap its selection image.
        colorButtons.add((ViewGroup) findViewById(R.id.light_setting_more_color_1));
        colorButtons.add((ViewGroup) findViewById(R.id.light_setting_more_color_2));
        colorButtons.add((ViewGroup) findViewById(R.id.light_setting_more_color_3));

        for (ViewGroup viewGroup : colorButtons) {
            viewGroup.setOnClickListener(this);
        }

        ViewGroup countDownGroup = (ViewGroup) findViewById(R.id.countDownGroup);
        // Only direct children tagged "countDown" are collected; other children of the group are
        // skipped and get no time index.
        for (int i = 0; i < countDownGroup.getChildCount(); i++) {
            if ("countDown".equals(countDownGroup.getChildAt(i).getTag())) {
                countDownButtons.add((ViewGroup) countDownGroup.getChildAt(i));
            }
        }

        for (int i = 0; i < countDownButtons.size(); i++) {
            // The stored position becomes the time index, e.g. the third tagged child sends
            // timeIndex 2.
            countDownButtons.get(i).setTag(R.id.tag_index_key, i);
            countDownButtons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer timeIndex = (Integer) v.getTag(R.id.tag_index_key);
                    // Starting sleep mode from a countdown button also turns music and light on;
                    // if it is already started, the existing switch values are kept.
                    if (!config.isStart()) {
                        config.setMusicSwitch(true);
                        config.setLightSwitch(true);
                    }
                    config.setStart(true);
                    config.setTimeIndex(timeIndex);
                    LightHelper.updateLight(LightHelper.Mode.Sleep, LightHelper.Action.CountDown, config);
                    refreshViews();
                }
            });
        }

        brightnessSeekBar = (SeekBar) findViewById(R.id.seekBar2);
        countDownSeekBar = (SeekBar) findViewById(R.id.seekBar3);
        // Returning true while offline consumes the touch so the seek bar cannot move; the toast
        // shows only on ACTION_DOWN, so once per gesture rather than on every move event.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ToastUtil.showNoNetwork();
                    }
                    return true;
                }
                return false;
            }
        };
        brightnessSeekBar.setOnTouchListener(onTouchListener);
        countDownSeekBar.setOnTouchListener(onTouchListener);
        setSeekBarColor(brightnessSeekBar, getResources().getColor(R.color.light_color_main));
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (!config.isStart()) {
                    config.setMusicSwitch(true);
                }
                config.setStart(true);
                config.setLightSwitch(true);
                config.setLightIntensity(progress + 1);
                LightHelper.updateLight(LightHelper.Mode.Sleep, LightHelper.Action.Brightness, config);
                refreshViews();
            }
        });
        countDownSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Unlike brightness, the countdown is sent on every progress step during a drag, with
            // the progress value used directly as the time index.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lastInteractionTime = System.currentTimeMillis();
                Integer timeIndex = seekBar.getProgress();

                if (!config.isStart()) {
                    config.setMusicSwitch(true);
                    config.setLightSwitch(true);
                }
                config.setStart(true);
                config.setTimeIndex(timeIndex);
                LightHelper.updateLight(LightHelper.Mode.Sleep, LightHelper.Action.CountDown, config);
                refreshViews();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Views are drawn from config first; when offline, both seek bars are additionally
        // disabled on top of the touch listener.
        refreshViews();
        if (!NetworkUtils.isNetworkAvailable()) {
            brightnessSeekBar.setEnabled(false);
            countDownSeekBar.setEnabled(false);
        }

        // Paired with the unregister call in onDestroy using the same namespace string.
        DeviceSynchronizer.getInstance().registerListener("ai.e2edueros.device_interface.light.LedState", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }


    /**
     * Tints layer 2 of a LayerDrawable progress drawable with SRC and the thumb with SRC_ATOP on
     * Jelly Bean and later; other progress drawables are left untouched.
     */
    public void setSeekBarColor(SeekBar seekBar, int color) {
        if (seekBar.getProgressDrawable() instanceof LayerDrawable) {
            ((LayerDrawable) seekBar.getProgressDrawable()).getDrawable(2).setColorFilter(color, PorterDuff.Mode.SRC);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        seekBar.invalidate();
    }

    @Override
    public void onClick(View view) {
        // Recorded for every click, including the back button.
        lastInteractionTime = System.currentTimeMillis();
        switch (view.getId()) {
            case R.id.title_choose_back:
                finish();
                break;
            case R.id.light_setting_more_color_1:
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showNoNetwork();
                    return;
                }
                // The chosen marker is drawn at once; the refreshViews call after the switch
                // redraws all markers from config anyway.
                for (int i = 0; i < colorButtons.size(); i++) {
                    ImageView view1 = (ImageView) colorButtons.get(i).getChildAt(0);
                    boolean checked = (i == 0);
                    view1.setImageResource(checked
                            ? R.drawable.light_color_img_border
                            : R.drawable.light_color_img_center);
                }
                applyLightSetting(true, colorValues[0], LightHelper.Action.Color);
                break;
            case R.id.light_setting_more_color_2:
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showNoNetwork();
                    return;
                }
                for (int i = 0; i < colorButtons.size(); i++) {
                    ImageView view1 = (ImageView) colorButtons.get(i).getChildAt(0);
                    boolean checked = (i == 1);
                    view1.setImageResource(checked
                            ? R.drawable.light_color_img_border
                            : R.drawable.light_color_img_center);
                }
                applyLightSetting(true, colorValues[1], LightHelper.Action.Color);
                break;
            case R.id.light_setting_more_color_3:
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showNoNetwork();
                    return;
                }
                for (int i = 0; i < colorButtons.size(); i++) {
                    ImageView view1 = (ImageView) colorButtons.get(i).getChildAt(0);
                    boolean checked = (i == 2);
                    view1.setImageResource(checked
                            ? R.drawable.light_color_img_border
                            : R.drawable.light_color_img_center);
                }
                // The third button sets no color: it turns the light off with the Lamp action, and
                // only when the light is currently on; if it is already off nothing is sent and
                // refreshViews still marks this button.
                if (LightConfigManager.getInstance().sleepConfig.isLightSwitch()) {
                    applyLightSetting(false, null, LightHelper.Action.Lamp);
                }
                break;
            default:
                break;
        }
        // Reached for every view id except the offline early returns, which skip both the marker
        // change and the refresh.
        refreshViews();
    }

    /**
     * With on true it starts sleep mode, switches the light on, turns music on only when not yet
     * started, and sets the color when one is given; with on false it keeps the mode started but
     * switches the light off. Either way the config is sent with the given action.
     */
    private void applyLightSetting(boolean on, String color, LightHelper.Action action) {
        final LightCommonConfig config = LightConfigManager.getInstance().sleepConfig;
        if (on) {
            if (!config.isStart()) {
                config.setMusicSwitch(true);
            }
            config.setStart(true);
            config.setLightSwitch(true);
            if (color != null) {
                config.setColor(color);
            }
        } else {
            config.setStart(true);
            config.setLightSwitch(false);
        }
        LightHelper.updateLight(LightHelper.Mode.Sleep, action, config);
    }

    /**
     * Clears all color markers, then marks button 3 when the light is off, otherwise the button
     * whose color string matches; any other color, such as "white", leaves no color marker.
     */
    private void refreshViews() {

        for (int i = 0; i < colorButtons.size(); i++) {
            ImageView view1 = (ImageView) colorButtons.get(i).getChildAt(0);
            view1.setImageResource(R.drawable.light_color_img_center);
        }
        if (!config.isLightSwitch()) {
            ImageView view = (ImageView) colorButtons.get(2).getChildAt(0);
            view.setImageResource(R.drawable.light_color_img_border);
        } else {
            if ("red_orange".equals(config.getColor())) {
                ImageView view = (ImageView) colorButtons.get(0).getChildAt(0);
                view.setImageResource(R.drawable.light_color_img_border);
            }
            if ("warm_yellow".equals(config.getColor())) {
                ImageView view = (ImageView) colorButtons.get(1).getChildAt(0);
                view.setImageResource(R.drawable.light_color_img_border);
            }

        }


        // Inverse of the brightness listener's mapping: intensity 3 becomes progress 2.
        brightnessSeekBar.setProgress(config.getLightIntensity() - 1);

        int timeIndex = config.getTimeIndex();
        // The button at timeIndex gets the main color and its second and third children shown; all
        // others turn grey with those children hidden, and an out-of-range index selects none.
        for (int i = 0; i < countDownButtons.size(); i++) {
            boolean selected = i == timeIndex;
            ViewGroup viewGroup = countDownButtons.get(i);
            ((TextView) viewGroup.getChildAt(0)).setTextColor(
                    selected ? getResources().getColor(R.color.light_color_main) : getResources().getColor(R.color.light_color_grey_ccc));
            ((TextView) viewGroup.getChildAt(1)).setTextColor(
                    selected ? getResources().getColor(R.color.light_color_main) : getResources().getColor(R.color.light_color_grey_ccc));
            ((TextView) viewGroup.getChildAt(1)).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            ((ImageView) viewGroup.getChildAt(2)).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceSynchronizer.getInstance().unregisterListener("ai.e2edueros.device_interface.light.LedState", this);
    }

    @Override
    public void onState(String namespace, String name, JSONObject state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshViews();
            }
        });
    }

    @Override
    public void onBoxConnectedState(boolean connectState) {
        LogUtil.d("LightSettingMoreActivity", "onBoxConnectedState " + connectState);
    }
}
