/*
 * Supplies one list row per string, inflating the alarm item layout and putting the string into
 * its text view. setItems swaps in a whole new list and triggers a redraw. getView reuses recycled
 * rows through a Holder stored as the row's tag, so each inflated row runs its view lookups only
 * once.
 */
package com.baidu.spil.ai.assistant.skill.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmItemAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 until setItems runs. setItems keeps the given list by
     * reference, so a null argument makes getCount throw.
     */
    List<String> items = new ArrayList<>();

    private LayoutInflater inflater;

    public AlarmItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);

    }

    public void setItems(List<String> items) {

        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they refer to a different item after setItems swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.skill_alarm_item_view,
                    null);
            holder.content = (TextView) convertView.findViewById(R.id.skill_alarm_item_content);
            holder.button = (Button)convertView.findViewById(R.id.skill_alarm_item_btn);
            // Storing the holder as the tag lets later calls with this recycled view take the else
            // branch and skip findViewById.
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.content.setText(items.get(position));


        return convertView;
    }


    public static class Holder {
        public TextView content;
        public Button button;
    }

}
