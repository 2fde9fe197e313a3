/*
 * Shows history entries, one row per HistoryBean displaying its content text, and recycles rows
 * through a Holder stored as the view's tag.
 */
package com.baidu.spil.ai.assistant.netdesk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.netdesk.bean.HistoryBean;
import com.baidu.spil.ai.assistant.util.LogUtil;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<HistoryBean> historyItems;

    public HistoryAdapter(Context context, ArrayList<HistoryBean> items) {
        this.historyItems = items;
        this.context = context;
    }

    /**
     * Takes the given list itself and redraws; later changes to that list show up on the next
     * redraw.
     */
    public void setHistoryItems(ArrayList<HistoryBean> items) {
        this.historyItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return historyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return historyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LogUtil.logError("getView  position " + position);
        final Holder holder;
        HistoryBean historyItem = historyItems.get(position);
        // A new row inflates nd_history_item. A recycled row reuses its holder, and only the text
        // is bound again.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.nd_history_item, null);

            holder.historyText = (TextView) convertView.findViewById(R.id.item_history);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.historyText.setText(historyItem.getContent());

        return convertView;
    }

    public static class Holder {
        public TextView historyText;
    }
}
