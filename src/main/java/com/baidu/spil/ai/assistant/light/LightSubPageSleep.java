/*
 * Drives the sleep-mode screen, where the user turns sleep mode on or off, picks and plays music,
 * and opens more light settings. Every button click goes through onClick, which changes the shared
 * sleep config, may send a Sleep-mode command through LightHelper, and then redraws the screen
 * with refresh. The sleep config's observable, the device LedState and PlaybackState listeners and
 * the picker's activity result all end in refresh as well. Listeners are added in onCreateView and
 * removed in onDestroyView, so they only fire while the view exists.
 */
package com.baidu.spil.ai.assistant.light;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.FragmentStateListener;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.sync.DeviceSynchronizer;
import com.baidu.spil.ai.assistant.sync.IDeviceSynchronizer;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.hwangjr.rxbus.RxBus;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class LightSubPageSleep extends Fragment
        implements View.OnClickListener, FragmentStateListener, IDeviceSynchronizer.DeviceStateListener, Observer {
    private static String logTag = LightSubPageSleep.class.getSimpleName();

    private ImageButton backButton;
    private ImageButton playButton;
    private ImageButton nextButton;
    private TextView sleepButton;
    private TextView moreButton;
    private TextView musicNameView;

    private boolean awaitingMusicResult;

    private volatile boolean visible = true;

    /**
     * The sleep config comes from the LightConfigManager singleton, so MusicListActivity changes
     * this same object and refresh always shows its latest values.
     */
    private final LightCommonConfig config = LightConfigManager.getInstance().sleepConfig;

    /**
     * Handles taps on countdown views by sending a Sleep-mode CountDown update with the shared
     * config.
     */
    View.OnClickListener mOnClickCountDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // the view's tag holds the countdown in minutes
            int seconds = Integer.parseInt((String) view.getTag()) * 60;
            LightHelper.updateLight(LightHelper.Mode.Sleep, LightHelper.Action.CountDown, config);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // initUI must run before refresh, because refresh reads the views that initUI looks up.
        View rootView = inflater.inflate(R.layout.fragment_light_sleep, container, false);
        initUI((ViewGroup) rootView);
        refresh();

        // Any change to the sleep config, or any pushed light or playback state, leads to refresh;
        // onDestroyView undoes each of these three registrations.
        config.onChangedObservable.addObserver(this);
        DeviceSynchronizer.getInstance().registerListener("ai.e2edueros.device_interface.light.LedState", this);
        DeviceSynchronizer.getInstance().registerListener("ai.dueros.device_interface.audio_player.PlaybackState", this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        config.onChangedObservable.deleteObserver(this);
        DeviceSynchronizer.getInstance().unregisterListener("ai.e2edueros.device_interface.light.LedState", this);
        DeviceSynchronizer.getInstance().unregisterListener("ai.dueros.device_interface.audio_player.PlaybackState", this);
        RxBus.get().unregister(this);
    }

    void initUI(ViewGroup rootView) {
        backButton = (ImageButton) rootView.findViewById(R.id.music_back);
        backButton.setOnClickListener(this);
        playButton = (ImageButton) rootView.findViewById(R.id.music_play);
        playButton.setOnClickListener(this);
        nextButton = (ImageButton) rootView.findViewById(R.id.music_next);
        nextButton.setOnClickListener(this);

        musicNameView = (TextView) rootView.findViewById(R.id.music_name);
        musicNameView.setOnClickListener(this);

        sleepButton = (TextView) rootView.findViewById(R.id.btn_sleep);
        sleepButton.setOnClickListener(this);

        moreButton = (TextView) rootView.findViewById(R.id.light_setting_more);
        moreButton.setOnClickListener(this);

        // Each of the three music buttons dims its image to alpha 170 while pressed and goes back
        // to 255 on release or cancel. setImageAlpha needs API 16 (Jelly Bean), hence the version
        // check. Returning false lets the touch go on, so onClick still fires.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (v instanceof ImageView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ((ImageView) v).setImageAlpha(170);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (v instanceof ImageView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ((ImageView) v).setImageAlpha(255);
                        }
                        break;
                }
                return false;
            }
        });

        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (v instanceof ImageView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ((ImageView) v).setImageAlpha(170);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (v instanceof ImageView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ((ImageView) v).setImageAlpha(255);
                        }
                        break;
                }
                return false;
            }
        });

        nextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (v instanceof ImageView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ((ImageView) v).setImageAlpha(170);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (v instanceof ImageView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ((ImageView) v).setImageAlpha(255);
                        }
                        break;
                }
                return false;
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the startActivityForResult call made when the music name is
        // tapped.
        switch (requestCode) {
            case 1:
                awaitingMusicResult = false;
                switch (resultCode) {
                    // On RESULT_OK the picked name and URL are written into the config fields; a
                    // cancel leaves the config as it was.
                    case Activity.RESULT_OK:
                        String name = data.getStringExtra(MusicListActivity.EXTRA_NAME);
                        String url = data.getStringExtra(MusicListActivity.EXTRA_URL);
                        config.musicName = name;
                        config.musicUrl = url;
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
        }

        // Runs for every request code, so the screen redraws whenever any started activity
        // returns.
        refresh();
    }

    @Override
    public void onClick(View v) {
        // With no network every button is ignored after a toast, including the "more" settings
        // button.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showNoNetwork();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_sleep:
                // Flips sleep mode, and the music and light switches follow the new state. For
                // example, if it was off, start, music and light all become true; if it was on,
                // all three become false.
                config.setStart(!config.isStart());
                config.setMusicSwitch(config.isStart());
                config.setLightSwitch(config.isStart());

                // When turning on, the store's current track, if there is one, becomes the
                // config's music before the command is sent.
                if (config.isStart()) {
                    MusicItem item = MusicStore.getInstance().getCurrentItem();
                    if (item != null) {
                        config.setMusicInfo(item.getName(), item.getUrl(), item.getToken());
                    }
                }

                LightHelper.updateLight(LightHelper.Mode.Sleep, LightHelper.Action.Switch, config);
                break;


            case R.id.music_name:
                // Opens the picker only when some category holds at least one track; the result
                // comes back in onActivityResult.
                if (!MusicStore.getInstance().isEmpty()) {
                    Intent intent = new Intent(getContext(), MusicListActivity.class);
                    startActivityForResult(intent, 1);
                    awaitingMusicResult = true;
                } else {
                    ToastUtil.show(getContext(), getString(R.string.light_prepare_music_tips));
                }
                break;

            case R.id.music_back:
                // previous/next move the store's selection, and updateMusic then plays the new
                // track with the Resources action.
                MusicStore.getInstance().previous();
                updateMusic(true, LightHelper.Action.Resources);
                break;

            case R.id.music_play:
                // Play/pause sends the opposite of the current music switch, so each tap toggles
                // it.
                updateMusic(!config.isMusicSwitch(), LightHelper.Action.Music);
                break;

            case R.id.music_next:
                MusicStore.getInstance().next();
                updateMusic(true, LightHelper.Action.Resources);
                break;

            case R.id.light_setting_more:
                Intent intent = new Intent(getContext(), LightSettingMoreActivity.class);
                startActivity(intent);
                break;

        }
        // After any handled click the lighting config's start flag is cleared, so the other light
        // mode is stopped whenever this page is used.
        LightConfigManager.getInstance().lightingConfig.setStart(false);
        refresh();
    }

    /**
     * Does nothing when the store has no current track. Otherwise it forces sleep mode on, turning
     * the light on only if sleep mode was off before, so an already running mode keeps its light
     * setting. It then sets the music on/off flag and the track info, and sends the Sleep command
     * with the given action.
     */
    void updateMusic(boolean on, LightHelper.Action action) {
        MusicItem item = MusicStore.getInstance().getCurrentItem();
        if (item != null) {
            if (!config.isStart())
                config.setLightSwitch(true);

            config.setStart(true);
            config.setMusicSwitch(on);
            config.setMusicInfo(item.getName(), item.getUrl(), item.token);

            LightHelper.updateLight(LightHelper.Mode.Sleep, action, config);
        }
    }

    /**
     * Redraws the sleep button, track name and play/pause icon from the config. Any exception is
     * caught and printed so that a redraw from a callback does not crash.
     */
    private void refresh() {
        try {
            if (config.isStart())
                sleepButton.setBackgroundResource(R.drawable.light_sleep_btn_on);
            else
                sleepButton.setBackgroundResource(R.drawable.light_sleep_btn_off);

            // The name is looked up by the config's token. An unknown or missing token shows the
            // store's placeholder text instead.
            String name = MusicStore.getInstance().getNameByToken(config.musicToken);
            musicNameView.setText(name + "  ");

            if (config.isMusicSwitch())
                playButton.setImageResource(R.drawable.light_music_pause);
            else
                playButton.setImageResource(R.drawable.light_music_play);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        refresh();
    }

    @Override
    public void onFragmentShow() {
        visible = true;
    }

    @Override
    public void onFragmentHide() {
        visible = false;
    }

    // ----------------------------------------------------------------------------------------------
    // 引擎推带过来的指令渲染
    // ----------------------------------------------------------------------------------------------
    @Override
    public void onState(String mode, String token, JSONObject state) {
        // Device callbacks may arrive off the main thread, so the redraw is posted to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void onBoxConnectedState(boolean isSuccess) {
        LogUtil.log(logTag, "onBoxConnectedState " + isSuccess);
    }

}
