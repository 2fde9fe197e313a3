/*
 * Binds a list of SwitchItem entries to grid cells, each showing an icon and a name. The list is
 * held by reference and not copied, so the count and contents follow the caller's list. getView
 * inflates a cell only when none is recycled, and caches the cell's child views in a Holder kept
 * as the view's tag.
 */
package com.baidu.spil.ai.assistant.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.setting.net.SwitchItem;

import java.util.List;

public class SwitchItemAdapter extends BaseAdapter {

    private Context context;
    private List<SwitchItem> items;

    public SwitchItemAdapter(Context context, List<SwitchItem> items) {
        this.context = context;
        this.items = items;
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
        // The position doubles as the id, since items carry no id of their own.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SwitchItem item = items.get(position);
        Holder holder = null;
        // A recycled cell already carries a Holder in its tag, so only a new cell is inflated and
        // looked up.
        if (null == convertView) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.switch_item_, parent, false);

            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.nick = (TextView) convertView.findViewById(R.id.item_nick);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.icon.setImageResource(item.getImageView());
        holder.nick.setText(item.getName());
        return convertView;
    }

    public static class Holder {
        public ImageView icon;
        public TextView nick;
    }
}
