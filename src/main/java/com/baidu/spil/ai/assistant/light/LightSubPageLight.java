/*
 * Lighting-mode fragment: it binds nine color swatches, a brightness seek bar and an on/off button
 * to LightConfigManager's lightingConfig. User actions write that config, send it through
 * LightHelper.updateLight with Mode.Lighting, and redraw with refreshViews. The view is also
 * redrawn on resume, when the config's onChangedObservable notifies, and when a LedState device
 * update arrives; both subscriptions are added in onCreateView and removed in onDestroyView.
 * Choosing a color or pressing the button also clears the start flag of sleepConfig.
 */
package com.baidu.spil.ai.assistant.light;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.FragmentStateListener;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.sync.DeviceSynchronizer;
import com.baidu.spil.ai.assistant.sync.IDeviceSynchronizer;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class LightSubPageLight extends Fragment implements View.OnClickListener, FragmentStateListener,
        IDeviceSynchronizer.DeviceStateListener, Observer {
    private static String TAG = LightSubPageLight.class.getSimpleName();
    private final LightCommonConfig config = LightConfigManager.getInstance().lightingConfig;
    /**
     * LinkedHashMap keeps insertion order, so colorKeys and the swatches follow this order; keys
     * are hex strings used for swatch backgrounds, values are the color names stored in config and
     * compared in refreshViews.
     */
    private final Map<String, String> colorMap = new LinkedHashMap<>();
    private final List<ImageView> colorViews = new ArrayList<>();
    private TextView sleepButton;
    private SeekBar brightnessSeekBar;
    /**
     * Set by onFragmentShow and onFragmentHide.
     */
    private volatile boolean visible = true;
    private String[] colorKeys;

    public LightSubPageLight() {
        colorMap.put("#FFB435", "red_orange");
        colorMap.put("#FFF3D8", "warm_yellow");
        colorMap.put("#F8FAFA", "warm_cream");
        colorMap.put("#FF6A5F", "red");
        colorMap.put("#FFE970", "yellow");
        colorMap.put("#E798FF", "purple");
        colorMap.put("#96FFAC", "green");
        colorMap.put("#9BF9FF", "blue");
        colorMap.put("#FFA3C1", "pink");

        // Snapshot of the keys in insertion order; swatch i is paired with colorKeys[i].
        colorKeys = colorMap.keySet().toArray(new String[0]);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_lighting, container, false);
        initUI((ViewGroup) view);
        // Must come after initUI, which is where brightnessSeekBar is assigned.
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
                config.setStart(true);
                config.setLightSwitch(true);
                config.setLightIntensity(progress + 1);
                LightHelper.updateLight(LightHelper.Mode.Lighting,
                        LightHelper.Action.Brightness, config);
                refreshViews();
            }
        });
        // Consumes touches while offline so the bar cannot move; the toast appears once per
        // gesture, on ACTION_DOWN.
        brightnessSeekBar.setOnTouchListener(new View.OnTouchListener() {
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
        });
        // Lets config changes made elsewhere redraw this page through update.
        config.onChangedObservable.addObserver(this);
        DeviceSynchronizer.getInstance().registerListener("ai.e2edueros.device_interface.light.LedState", this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DeviceSynchronizer.getInstance().unregisterListener("ai.e2edueros.device_interface.light.LedState", this);
        config.onChangedObservable.deleteObserver(this);
    }

    void initUI(ViewGroup rootView) {
        sleepButton = (TextView) rootView.findViewById(R.id.btn_sleep);
        sleepButton.setOnClickListener(this);

        ViewGroup colorGroup = (ViewGroup) rootView.findViewById(R.id.light_lighting_color_group);
        findColorButtons(colorGroup, colorViews);
        // Pairs swatches and colors up to the shorter count; an extra swatch keeps a null tag,
        // colorMap.get(null) is null, and refreshViews then always shows it unselected.
        for (int i = 0; i < Math.min(colorKeys.length, colorViews.size()); i++) {
            String colorKey = colorKeys[i];
            // The key doubles as the swatch background, parsed from its "#RRGGBB" form.
            int color = Color.parseColor(colorKey);
            ImageView colorButton = colorViews.get(i);
            colorButton.setBackgroundColor(color);
            colorButton.setTag(R.id.tag_color_key, colorKey);
            colorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtil.showNoNetwork();
                        return;
                    }
                    // reset others
                    for (ImageView child : colorViews) {
                        child.setImageResource(R.drawable.light_color_img_center);
                    }

                    ImageView button = (ImageView) v;
                    button.setImageResource(R.drawable.light_color_img_border);
                    String colorKey = (String) button.getTag(R.id.tag_color_key);
                    // The tag is looked up in colorMap so config holds the color name, e.g.
                    // "#FFB435" stores "red_orange".
                    config.color = colorMap.get(colorKey);
                    config.setLightSwitch(true);
                    // Picking a lighting color ends the started state of sleep mode.
                    LightConfigManager.getInstance().sleepConfig.setStart(false);
                    LightHelper.updateLight(LightHelper.Mode.Lighting,
                            LightHelper.Action.Color, config);
                    refreshViews();
                }
            });
        }
        // Assigned after the swatch loop; onCreateView relies on it once initUI returns.
        brightnessSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar2);
        setSeekBarColor(brightnessSeekBar, getResources().getColor(R.color.light_color_main));
    }

    public void setSeekBarColor(SeekBar seekBar, int color) {
        if (seekBar.getProgressDrawable() instanceof LayerDrawable) {
            ((LayerDrawable) seekBar.getProgressDrawable()).getDrawable(2).setColorFilter(color, PorterDuff.Mode.SRC);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        seekBar.invalidate();
    }

    /**
     * Depth-first search: nested ViewGroups are recursed into and never added themselves, and leaf
     * views tagged "COLOR" are cast to ImageView and appended in layout order.
     */
    void findColorButtons(ViewGroup container, List<ImageView> colorButtons) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof ViewGroup) {
                findColorButtons((ViewGroup) view, colorButtons);
                continue;
            }

            if ("COLOR".equals(view.getTag())) {
                colorButtons.add((ImageView) view);
            }
        }
    }

    /**
     * The sleep button toggles the light and sets start to the new switch value; with no break it
     * falls through, so it also clears sleepConfig's start flag and refreshes. The offline return
     * skips both.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sleep:
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showNoNetwork();
                    return;
                }
                config.setLightSwitch(!config.isLightSwitch());
                config.setStart(config.isLightSwitch());
                LightHelper.updateLight(LightHelper.Mode.Lighting,
                        LightHelper.Action.Switch, config);
            default:
                LightConfigManager.getInstance().sleepConfig.setStart(false);
                refreshViews();
        }
    }

    private void refreshViews() {
        // Intensity is one-based and progress zero-based, so intensity 3 gives progress 2 and the
        // btn_on_3 background.
        brightnessSeekBar.setProgress(config.getLightIntensity() - 1);

        // Progress 0 to 4 picks one of five on-backgrounds; any other value leaves the background
        // unchanged.
        switch (brightnessSeekBar.getProgress()) {
            case 0:
                sleepButton.setBackgroundResource(R.drawable.light_lighting_btn_on_1);
                break;
            case 1:
                sleepButton.setBackgroundResource(R.drawable.light_lighting_btn_on_2);
                break;
            case 2:
                sleepButton.setBackgroundResource(R.drawable.light_lighting_btn_on_3);
                break;
            case 3:
                sleepButton.setBackgroundResource(R.drawable.light_lighting_btn_on_4);
                break;
            case 4:
                sleepButton.setBackgroundResource(R.drawable.light_lighting_btn_on_5);
                break;
        }

        // Checked after the brightness switch so the off background overrides any on-background.
        if (!config.isLightSwitch()) {
            sleepButton.setBackgroundResource(R.drawable.light_lighting_btn_off);
        }

        for (ImageView view : colorViews) {
            String colorKey = (String) view.getTag(R.id.tag_color_key);
            // config.getColor() is dereferenced here, so the color must be non-null whenever views
            // refresh.
            if (config.getColor().equals(colorMap.get(colorKey))) {
                view.setImageResource(R.drawable.light_color_img_border);
            } else {
                view.setImageResource(R.drawable.light_color_img_center);
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        refreshViews();
    }

    @Override
    public void onFragmentShow() {
        visible = true;
    }

    @Override
    public void onFragmentHide() {
        visible = false;
    }

    @Override
    public void onState(String namespace, String name, JSONObject state) {
        // Posted through the hosting activity because device callbacks may not run on the UI
        // thread; the state payload is not read.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshViews();
            }
        });
    }

    @Override
    public void onBoxConnectedState(boolean connectState) {
        // Only logs; the view is not changed.
        LogUtil.d(TAG, "onBoxConnectedState " + connectState);
    }
}
