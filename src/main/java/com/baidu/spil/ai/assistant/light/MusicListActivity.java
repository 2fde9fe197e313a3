/*
 * Lists the tracks of one category (natural, music or story) under a tab bar and lets the user
 * choose one. Choosing a track selects it in MusicStore, returns its name and URL as the activity
 * result, turns sleep mode and music on in the shared sleep config, and sends a Resources command
 * through LightHelper. The adapter marks the store's current track, and playback-state pushes from
 * the device redraw the list so the mark follows what is playing.
 */
package com.baidu.spil.ai.assistant.light;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.sync.DeviceSynchronizer;
import com.baidu.spil.ai.assistant.sync.IDeviceSynchronizer;
import com.baidu.spil.ai.assistant.util.LogUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 音乐列表
 */
public class MusicListActivity extends Activity implements View.OnClickListener, IDeviceSynchronizer.DeviceStateListener {
    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_URL = "extra_url";
    private ListView listView;
    private MusicAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_music);
        findViewById(R.id.title_choose_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text_center)).setText("音乐");


        listView = (ListView) findViewById(R.id.listview);
        adapter = new MusicAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The activity does not finish here; the result set below reaches the caller only
                // once the activity is closed, for example with the title back button.
                MusicItem item = adapter.getItem(position);
                MusicStore.getInstance().selectByToken(item.token);

                Intent data = new Intent();
                data.putExtra(EXTRA_NAME, item.getName());
                data.putExtra(EXTRA_URL, item.getUrl());
                setResult(RESULT_OK, data);

                // The light is switched on only if sleep mode was off, so a running mode keeps its
                // light setting.
                if(!LightConfigManager.getInstance().sleepConfig.isStart()){
                    LightConfigManager.getInstance().sleepConfig.setLightSwitch(true);
                }

                LightConfigManager.getInstance().sleepConfig.setStart(true);
                LightConfigManager.getInstance().sleepConfig.setMusicSwitch(true);
                LightConfigManager.getInstance().sleepConfig.setMusicInfo(item.getName(), item.getUrl(), item.token);

                // Redraws the rows so the check mark moves to the track just selected.
                adapter.notifyDataSetChanged();
                LightHelper.updateLight(LightHelper.Mode.Sleep, LightHelper.Action.Resources,LightConfigManager.getInstance().sleepConfig);
            }
        });


        // The opening tab follows the store's current category. Tab indexes 0, 1 and 2 match
        // natural, music and story. Any other value falls back to natural.
        if ("natural".equals(MusicStore.getInstance().currentCategory)) {
            reloadList(MusicStore.getInstance().currentCategory) ;
            setCurrentTab(0, MusicStore.getInstance().currentCategory);
        } else if ("music".equals(MusicStore.getInstance().currentCategory)) {
            reloadList(MusicStore.getInstance().currentCategory) ;
            setCurrentTab(1, MusicStore.getInstance().currentCategory);
        } else if ("story".equals(MusicStore.getInstance().currentCategory)) {
            reloadList(MusicStore.getInstance().currentCategory) ;
            setCurrentTab(2, MusicStore.getInstance().currentCategory);
        } else {
            reloadList("natural") ;
            setCurrentTab(0, "natural");
        }
        DeviceSynchronizer.getInstance().registerListener("ai.dueros.device_interface.audio_player.PlaybackState", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceSynchronizer.getInstance().unregisterListener("ai.dueros.device_interface.audio_player.PlaybackState", this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_natural:
                reloadList("natural");
                setCurrentTab(0, "natural");
                break;
            case R.id.rb_music:
                reloadList("music");
                setCurrentTab(1, "music");
                break;
            case R.id.rb_story:
                reloadList("story");
                setCurrentTab(2, "story");
                break;
            case R.id.title_choose_back:
                finish();
                break;
        }
    }

    /**
     * Only index drives the highlight: the child at that position in the tab bar gets the main
     * color and a visible underline, and all other tabs turn grey with a hidden underline. Each
     * tab must be a ViewGroup whose first child is the title and whose second child is the line.
     */
    void setCurrentTab(int index, String category) {
        ViewGroup tapLayout = (ViewGroup) findViewById(R.id.tabbars);
        for (int i = 0; i < tapLayout.getChildCount(); i++) {
            ViewGroup tabItem = (ViewGroup) tapLayout.getChildAt(i);
            TextView tabTitle = (TextView) tabItem.getChildAt(0);
            View tabLines = tabItem.getChildAt(1);

            tabTitle.setTextColor(index == i ? getResources().getColor(R.color.light_color_main) : getResources().getColor(R.color.light_color_grey));
            tabLines.setVisibility(index == i ? View.VISIBLE : View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the adapter's contents with the store's list for the category. A category with no
     * list shows an empty list.
     */
    void reloadList(String category) {
        adapter.clear();
        List<MusicItem> items = MusicStore.getInstance().getMusicList(category);
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
    }


    class MusicAdapter extends ArrayAdapter<MusicItem> {
        public MusicAdapter(@NonNull Context context) {
            // The layout resource is never used, because getView inflates its own row layout.
            super(context, -1);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Recycled rows are reused; every visibility below is set both ways, so no state is
            // left over from a previous row.
            if (convertView == null)
                convertView = View.inflate(getContext(), R.layout.activity_light_music_list_item, null);

            MusicItem item = getItem(position);

            // A row counts as current when its token equals the token of the store's current item.
            // That row shows the lines icon and the check mark in place of its number.
            boolean current = false;
            MusicItem currentItem = MusicStore.getInstance().getCurrentItem();
            if (currentItem != null && item.token.equals(currentItem.token)) {
                current = true;
            }
            convertView.findViewById(R.id.light_music__list_item_ic_lines).setVisibility(current ? View.VISIBLE : View.INVISIBLE);
            convertView.findViewById(R.id.light_music__list_item_index).setVisibility(current ? View.INVISIBLE : View.VISIBLE);
            convertView.findViewById(R.id.light_music__list_item_yes).setVisibility(current ? View.VISIBLE : View.INVISIBLE);

            ((TextView) convertView.findViewById(R.id.light_music__list_item_index)).setText(String.format("%02d", position + 1));
            ((TextView) convertView.findViewById(R.id.light_music__list_item_name)).setText(item.getName());

            convertView.setTag(item);

            return convertView;
        }
    }


    // ----------------------------------------------------------------------------------------------
    // 引擎推带过来的指令渲染
    // ----------------------------------------------------------------------------------------------
    @Override
    public void onState(String mode, String token, JSONObject state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A playback push may change the current track, so the rows are redrawn on the UI
                // thread.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBoxConnectedState(boolean isSuccess) {
        LogUtil.log("onBoxConnectedState", "isSuccess = " + isSuccess);
    }
}
