/*
 * Caches child-view lookups per view in a SparseArray stored as that view's tag, so repeated row
 * binding calls findViewById once per id.
 */
package com.baidu.speech.spil.sdk.comm.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * 在view的tag添加一个集合
 */
public class ViewHolder {

    public static <T extends View> T get(View view, int id) {
        // Assumes the tag is either null or this cache; a view carrying any other tag object
        // throws ClassCastException here.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

}
