/*
 * Shows a list of tip strings by inflating skill_tips_view and binding its ListView to a
 * TipsItemAdapter. Each constructor runs initView, which looks up the list and then attaches a new
 * adapter, so setListData works on any instance. Unlike the alarm list, rows here have no click
 * handling.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.skill.adapter.TipsItemAdapter;

import java.util.List;

/**
 * 我可以说些什么View.
 */
public class SkillTipsView extends RelativeLayout {

    private ListView listView;
    private TipsItemAdapter adapter;

    public SkillTipsView(Context context) {
        super(context);
        initView();
    }

    public SkillTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SkillTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.skill_tips_view, this, true);
        listView = (ListView) view.findViewById(R.id.skill_tips_list);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new TipsItemAdapter(getContext());
        listView.setAdapter(adapter);
    }

    /**
     * Passes the list to the adapter as is; how each string is rendered is left to
     * TipsItemAdapter.
     */
    public void setListData(List<String> alarms) {
        adapter.setItems(alarms);
    }
}
