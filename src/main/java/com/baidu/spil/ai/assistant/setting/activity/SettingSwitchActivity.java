/*
 * Shows a grid of setting switches and opens the screen for the tapped one. onCreate sets the
 * layout, wires the grid's click listener, then fills a one-entry list and binds it through
 * SwitchItemAdapter. The grid must be found before the adapter is attached, because initAdapter
 * uses the gridView field. Tapping position 0, the TTS entry, starts TTSSwitchActivity; other
 * positions do nothing.
 */
package com.baidu.spil.ai.assistant.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.setting.adapter.SwitchItemAdapter;
import com.baidu.spil.ai.assistant.setting.net.SwitchItem;
import com.baidu.spil.ai.assistant.util.LogUtil;

import java.util.ArrayList;

public class SettingSwitchActivity extends BaseActivity {

    private GridView gridView;
    private SwitchItemAdapter adapter;
    /**
     * Backing list that the adapter reads directly, so it must be filled before the adapter is
     * built.
     */
    private ArrayList<SwitchItem> switchItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch);
        setTitleText(R.string.switch_title);
        initGridView();
        initAdapter();
    }

    private void initGridView() {
        // load view
        gridView = (GridView) findViewById(R.id.item_grid);
        // set item click listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.logError("onItemClick position " + position);
                // Positions follow the order in which loadSwitchItems adds entries, so a new entry
                // needs a matching case here.
                switch (position) {
                    case 0:
                        Intent ttsSwitchIntent = new Intent(SettingSwitchActivity.this, TTSSwitchActivity.class);
                        startActivity(ttsSwitchIntent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initAdapter() {
        loadSwitchItems();
        adapter = new SwitchItemAdapter(this, switchItems);
        gridView.setAdapter(adapter);
    }

    /**
     * Adds the one TTS entry, with its icon and label string.
     */
    private void loadSwitchItems() {
        SwitchItem item = new SwitchItem();
        item.setImageView(R.drawable.switch_item_tts);
        item.setName(getResources().getString(R.string.switch_tts));
        switchItems.add(item);
    }
}
