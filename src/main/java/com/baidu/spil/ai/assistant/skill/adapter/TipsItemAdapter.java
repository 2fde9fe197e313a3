/*
 * Shows a list of strings, one per row, using the tips item layout. setItems replaces the list and
 * triggers a refresh, while getView reuses recycled rows through a Holder tagged on the view.
 */
package com.baidu.spil.ai.assistant.skill.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

import java.util.ArrayList;
import java.util.List;

public class TipsItemAdapter extends BaseAdapter{

    /**
     * Empty until setItems runs, so the list shows no rows at first. The list passed to setItems
     * is kept by reference, not copied.
     */
    List<String> items = new ArrayList<>();

    private LayoutInflater inflater;

    public TipsItemAdapter(Context context) {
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
        // The id is the position itself, so it does not follow an item when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.skill_tips_item_view,
                    null);
            holder.content = (TextView) convertView.findViewById(R.id.skill_item_content);
            // Tagging the holder lets later calls that get this recycled view skip the lookup of
            // the text view.
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.content.setText(items.get(position));

        return convertView;
    }


   static class Holder {
        public TextView content;
    }
}
