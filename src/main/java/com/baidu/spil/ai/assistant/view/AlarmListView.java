/*
 * Shows a list of strings inside a RelativeLayout by inflating skill_alarm_view and binding its
 * ListView to an AlarmItemAdapter. Each constructor calls initView, which inflates the layout,
 * looks up the list and then attaches the adapter and a row click listener. Because of that order,
 * the adapter exists before setListData can be called.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.skill.adapter.AlarmItemAdapter;
import com.baidu.spil.ai.assistant.util.Utils;

import java.util.List;

public class AlarmListView extends RelativeLayout {

    private ListView alarmList;
    private AlarmItemAdapter adapter;

    public AlarmListView(Context context) {
        super(context);
        initView();
    }

    public AlarmListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlarmListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // With attachToRoot true, the inflated children are added to this layout and the returned
        // view is this layout itself, so findViewById searches them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.skill_alarm_view, this, true);
        alarmList = (ListView) view.findViewById(R.id.skill_alarm_list);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new AlarmItemAdapter(getContext());
        alarmList.setAdapter(adapter);
        alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.log("position" + position);

                ((AlarmItemAdapter.Holder) view.getTag()).content
                    .setTextColor(getResources().getColor(R.color.color_common_text_second));
            }
        });
    }

    /**
     * Hands the list straight to the adapter; this method makes no copy.
     */
    public void setListData(List<String> alarms) {
        adapter.setItems(alarms);
    }
}
