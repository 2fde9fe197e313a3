/*
 * Binds a list of items to list-view rows. getView asks ViewHolder.get for a row built from the
 * fixed layout, passing along any recycled convertView, then hands that holder and the item at the
 * position to the subclass's convert. The list is stored as given rather than copied, so edits to
 * it appear once the adapter is notified.
 */
package com.baidu.spil.ai.assistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.spil.ai.assistant.view.ViewHolder;

import java.util.List;

/**
 * Package-private list adapter over a list of T: every row uses the layout layoutId and is
 * filled by the subclass's convert.
 */
abstract class CommonAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items;
    private final int layoutId;

    CommonAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never calls getItem on it.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        // convert must set every view in the row, since the holder may wrap a recycled row still
        // showing an earlier item.
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
