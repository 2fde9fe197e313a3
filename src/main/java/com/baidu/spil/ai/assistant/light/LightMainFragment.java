/*
 * Shows sleep and lighting tabs above a ViewPager with one sub-page per mode, and keeps the tab
 * styling in step with the two shared configs by observing them. Device state that
 * DeviceSynchronizer reports for LED state and audio playback is written into those configs, and
 * their setters then trigger update. A repeating handler task fetches the music, natural and story
 * lists until MusicStore holds all three. onCreateView sets up the listeners, observers and task,
 * and onDestroyView removes them, so the two must stay paired.
 */
package com.baidu.spil.ai.assistant.light;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.FragmentStateListener;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.sync.DeviceSynchronizer;
import com.baidu.spil.ai.assistant.sync.IDeviceSynchronizer;
import com.baidu.spil.ai.assistant.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 灯光入睡/明灯选择
 */

public class LightMainFragment extends Fragment implements View.OnClickListener, FragmentStateListener, IDeviceSynchronizer.DeviceStateListener, Observer {
    private static final String TAG = LightMainFragment.class.getSimpleName();

    private ViewGroup sleepContainer;
    private TextView sleepTitle;
    private TextView sleepDesc;
    private View sleepLine;

    private ViewGroup lightingContainer;
    private TextView lightingTitle;
    private TextView lightingDesc;
    private View lightingLine;

    private ViewPager contentPager;
    private int selectedTab = 0;

    /**
     * Created with no looper argument, so it runs the download task on the looper of the thread
     * that constructs the fragment.
     */
    private Handler handler = new Handler();
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * While false, the download task skips fetching but keeps rescheduling itself.
     */
    private volatile boolean shown = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View left = inflater.inflate(R.layout.fragment_light, container, false);
        ((ImageView) left.findViewById(R.id.title_choose_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });

        sleepContainer = (ViewGroup) left.findViewById(R.id.btn_light_sleep);
        sleepContainer.setOnClickListener(this);
        sleepTitle = (TextView) left.findViewById(R.id.btn_light_sleep_title);
        sleepDesc = (TextView) left.findViewById(R.id.btn_light_sleep_desc);
        sleepLine = left.findViewById(R.id.btn_light_sleep_line);

        lightingContainer = (ViewGroup) left.findViewById(R.id.btn_light_lighting);
        lightingContainer.setOnClickListener(this);
        lightingTitle = (TextView) left.findViewById(R.id.btn_light_lighting_title);
        lightingDesc = (TextView) left.findViewById(R.id.btn_light_lighting_desc);
        lightingLine = left.findViewById(R.id.btn_light_lighting_line);

        // Order matters: index 0 is the sleep page and index 1 the lighting page, matching the
        // selectedTab values used in refreshTabs.
        fragments.add(new LightSubPageSleep());
        fragments.add(new LightSubPageLight());

        contentPager = (ViewPager) left.findViewById(R.id.light_content);
        // A limit of 2 keeps both pages alive, so switching tabs does not recreate them.
        contentPager.setOffscreenPageLimit(2);
        contentPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        // Each notifying setter on either config now calls update, which redraws the tabs.
        LightConfigManager.getInstance().sleepConfig.onChangedObservable.addObserver(this);
        LightConfigManager.getInstance().lightingConfig.onChangedObservable.addObserver(this);
        refreshTabs();

        // 每5秒检查一次，直到所有分类的音乐列表都已下载
        Runnable downloadMusicTask = new Runnable() {
            @Override
            public void run() {
                if (shown) {
                    ArrayList<String> categories = new ArrayList<>();
                    categories.add("music");
                    categories.add("natural");
                    categories.add("story");

                    ArrayList<String> downloadedCategories = new ArrayList<>();
                    for (String category : categories) {
                        // A category counts as downloaded only when its list is non-empty, so a
                        // server that returns an empty list keeps that category being fetched
                        // again.
                        if (!MusicStore.getInstance().getMusicList(category).isEmpty()) {
                            downloadedCategories.add(category);
                        }
                    }
                    categories.removeAll(downloadedCategories);
                    if (categories.size() == 0) {
                        // Returning here ends the loop because nothing reposts the task.
                        return;
                    }
                    for (String category : categories) {
                        reDownloadMusicList(category);
                    }
                }
                // Removing first leaves at most one pending copy of the task before it is
                // reposted.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 5000);
            }
        };
        // The first run comes after 10 ms and later runs every 5000 ms while any category is
        // missing or the fragment is hidden.
        handler.postDelayed(downloadMusicTask, 10);

        // Marks the fragment shown and forwards the call to the sub-pages now that contentPager
        // exists.
        onFragmentShow();

        // The keys are namespace.name strings, the same ones onState compares against.
        DeviceSynchronizer.getInstance().registerListener("ai.e2edueros.device_interface.light.LedState", this);
        DeviceSynchronizer.getInstance().registerListener("ai.dueros.device_interface.audio_player.PlaybackState", this);
        return left;
    }

    /**
     * Fetches one category asynchronously and stores it in MusicStore on success. Parse errors and
     * network failures are only printed, which leaves the category empty so the periodic task asks
     * for it again.
     */
    void reDownloadMusicList(final String category) {
        LightHelper.queryResource(category).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Expects an object with a resource array of entries carrying song, url and
                    // token. A null body from an error reply ends in the catch below.
                    JSONArray resources =  new JSONObject(response.body().string()).getJSONArray("resource");
                    ArrayList<MusicItem> items = new ArrayList<>();
                    for (int i = 0; i < resources.length(); i ++) {
                        JSONObject item = resources.getJSONObject(i);
                        MusicItem m = new MusicItem();
                        m.name = item.getString("song");
                        m.url = item.getString("url");
                        m.token = item.getString("token");
                        items.add(m);

                        ContentValues values = new ContentValues();
                        values.put("name", item.getString("song"));
                        values.put("url", item.getString("url"));
                        values.put("token", item.getString("token"));
                        values.put("classes", category);

                    }
                    // 首尾相连，形成循环链表
                    for (int i = 0; items.size() > 1 && i < items.size(); i ++) {
                        // For 3 items, item 0 gets next 1 and previous 2, and item 2 gets next 0.
                        // Adding size before the modulo keeps i - 1 from going negative at i = 0.
                        // A single item keeps null links because the loop needs more than one
                        // item.
                        items.get(i).next = items.get((i + 1 + items.size()) % items.size());
                        items.get(i).previous = items.get((i + -1 + items.size()) % items.size());
                    }
                    // Replaces whatever list the store held for this category.
                    MusicStore.getInstance().setMusicList(category, items);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Undoes every registration made in onCreateView. removeCallbacksAndMessages(null) also
        // cancels the pending download task.
        DeviceSynchronizer.getInstance().unregisterListener("ai.e2edueros.device_interface.light.LedState", this);
        DeviceSynchronizer.getInstance().unregisterListener("ai.dueros.device_interface.audio_player.PlaybackState", this);
        LightConfigManager.getInstance().sleepConfig.onChangedObservable.deleteObserver(this);
        LightConfigManager.getInstance().lightingConfig.onChangedObservable.deleteObserver(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only the two tab containers use this listener; any other id leaves selectedTab unchanged
        // but still redraws.
        switch (v.getId()) {
            case R.id.btn_light_sleep:
                selectedTab = 0;
                break;
            case R.id.btn_light_lighting:
                selectedTab = 1;
                break;
            default:
                //do nothing
                break;
        }
        refreshTabs();
    }

    private void refreshTabs() {
        // Resets both tabs to grey with the description and underline hidden, then highlights the
        // selected tab and moves the pager to the matching page.
        sleepTitle.setTextColor(getResources().getColor(R.color.light_color_grey));
        sleepDesc.setTextColor(getResources().getColor(R.color.light_color_grey));
        sleepDesc.setVisibility(View.INVISIBLE);
        sleepLine.setVisibility(View.INVISIBLE);

        lightingTitle.setTextColor(getResources().getColor(R.color.light_color_grey));
        lightingDesc.setTextColor(getResources().getColor(R.color.light_color_grey));
        lightingDesc.setVisibility(View.INVISIBLE);
        lightingLine.setVisibility(View.INVISIBLE);

        switch (selectedTab) {
            case 0:
                sleepTitle.setTextColor(getResources().getColor(R.color.light_color_main));
                sleepDesc.setTextColor(getResources().getColor(R.color.light_color_main));
                sleepLine.setVisibility(View.VISIBLE);
                contentPager.setCurrentItem(0);
                contentPager.getAdapter().notifyDataSetChanged();
                break;
            case 1:
                lightingTitle.setTextColor(getResources().getColor(R.color.light_color_main));
                lightingDesc.setTextColor(getResources().getColor(R.color.light_color_main));
                lightingLine.setVisibility(View.VISIBLE);
                contentPager.setCurrentItem(1);
                contentPager.getAdapter().notifyDataSetChanged();
                break;
            default:
                //do nothing
                break;
        }
        // Each description is visible only while its config's start flag is set, whichever tab is
        // selected.
        sleepDesc.setVisibility(LightConfigManager.getInstance().sleepConfig.isStart() ? View.VISIBLE : View.INVISIBLE);
        lightingDesc.setVisibility(LightConfigManager.getInstance().lightingConfig.isStart() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void update(Observable o, Object arg) {
        refreshTabs();
        LightConfigManager.getInstance().logStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause double as show and hide for the download task and the sub-pages.
        onFragmentShow();
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentHide();
    }

    @Override
    public void onFragmentShow() {
        // contentPager is null before onCreateView, so earlier calls are ignored and shown keeps
        // its previous value.
        if (contentPager != null) {
            shown = true;
            if (contentPager != null && contentPager.getAdapter() instanceof FragmentPagerAdapter) {
                FragmentPagerAdapter adapter = (FragmentPagerAdapter) contentPager.getAdapter();
                if (adapter != null) {
                    int count = adapter.getCount();
                    for (int i = 0; i < count; i++) {
                        // getItem returns the instances held in fragments, so each sub-page gets
                        // the call directly, even before the pager has attached it.
                        if (adapter.getItem(i) instanceof FragmentStateListener) {
                            ((FragmentStateListener) adapter.getItem(i)).onFragmentShow();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFragmentHide() {
        // Mirrors onFragmentShow: clearing shown pauses the download fetches, and each sub-page is
        // told it is hidden.
        if (contentPager != null) {
            shown = false;
            if (contentPager != null && contentPager.getAdapter() instanceof FragmentPagerAdapter) {
                FragmentPagerAdapter adapter = (FragmentPagerAdapter) contentPager.getAdapter();
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    if (adapter.getItem(i) instanceof FragmentStateListener) {
                        ((FragmentStateListener) adapter.getItem(i)).onFragmentHide();
                    }
                }
            }
        }
    }

    @Override
    public void onState(String namespace, String name, JSONObject directive) {
        try {
            // A missing payload or brightnesses/colors array throws below; the catch prints it and
            // the rest of the update is skipped.
            JSONObject payload = directive.optJSONObject("payload");
            // Playback state changes only the sleep config. The music switch is on only when
            // playerActivity is PLAYING, and a missing offset becomes "0".
            if ("ai.dueros.device_interface.audio_player.PlaybackState".equals(namespace + '.' + name)) {
                LightCommonConfig cfg = LightConfigManager.getInstance().sleepConfig;
                cfg.setMusicSwitch("PLAYING".equals(payload.getString("playerActivity")));
                cfg.offsetInMilliseconds = "" + payload.optInt("offsetInMilliseconds");
                // The token is copied and selected in MusicStore only while playing and only when
                // it is non-empty.
                if (cfg.isMusicSwitch() && !TextUtils.isEmpty(payload.optString("token"))) {
                    cfg.musicToken = payload.optString("token");
                    MusicStore.getInstance().selectByToken(cfg.musicToken);
                }
            }

            if ("ai.e2edueros.device_interface.light.LedState".equals(namespace + '.' + name)) {
                LightCommonConfig cfg = LightConfigManager.getInstance().sleepConfig;
                // Index 0 of brightnesses and colors belongs to sleep and index 1 to lighting;
                // missing entries fall back to 3 and warm_yellow.
                cfg.setLightIntensity(payload.optJSONArray("brightnesses").optInt(0, 3));

                String color = payload.optJSONArray("colors").optString(0, "warm_yellow");
                // The sleep color is set only when the reported value is warm_yellow; any other
                // value leaves it unchanged.
                if ("warm_yellow".equals(color) || "warm_yellow".equals(color)) {
                    cfg.setColor(color);
                }
                // Does not notify, and a missing period gives 0, which getTimeIndex turns into 0 /
                // 600 - 1 = -1.
                cfg.setTime(payload.optInt("period"));
                // Sleep start depends only on the mode being sleep, while its light switch also
                // needs switchState on. Lighting requires both for start and switch alike.
                cfg.setLightSwitch("sleep".equals(payload.optString("mode")) && "on".equals(payload.optString("switchState")));
                cfg.setStart("sleep".equals(payload.optString("mode")));

                // The lighting config gets intensity, color, switch and start from this payload,
                // but not the period.
                cfg = LightConfigManager.getInstance().lightingConfig;
                cfg.setLightIntensity(payload.optJSONArray("brightnesses").optInt(1, 3));
                cfg.setColor(payload.optJSONArray("colors").optString(1, "warm_yellow"));
                cfg.setLightSwitch("light".equals(payload.optString("mode")) && "on".equals(payload.optString("switchState")));
                cfg.setStart("light".equals(payload.optString("mode")) && "on".equals(payload.optString("switchState")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBoxConnectedState(boolean connected) {
        // Connection changes are only logged.
        LogUtil.debug(TAG, "onBoxConnectedState " + connected);
    }
}
