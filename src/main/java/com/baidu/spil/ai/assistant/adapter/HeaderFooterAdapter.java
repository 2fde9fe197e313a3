/*
 * Wraps a subclass's data rows with an optional header view before them and an optional footer
 * view after them, translating between adapter positions and data positions. getItemCount adds one
 * for each view that is present, and getItemViewType gives those views the reserved types -1 and
 * -2. createBaseViewHolder wraps the stored views for those types and hands every other type to
 * onCreateItemViewHolder. Binding and the notifyDataItem helpers shift positions by one when a
 * header exists, so subclasses work purely in data positions.
 */
package com.baidu.spil.ai.assistant.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter {

    private static final String tag = HeaderFooterAdapter.class.getSimpleName();
    /**
     * Subclass item types must differ from -1 and -2, or their rows would be built from the header
     * or footer view.
     */
    private static final int OBJ_TYPE_HEAD = -1;
    private static final int OBJ_TYPE_FOOT = -2;

    private View headerView;
    private View footerView;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns BaseViewHolder instances.
        bindItemViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, viewType);
    }

    public BaseViewHolder createBaseViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == OBJ_TYPE_HEAD) {
            return new BaseViewHolder(headerView);
        } else if (viewType == OBJ_TYPE_FOOT) {
            return new BaseViewHolder(footerView);
        } else {
            return onCreateItemViewHolder(parent, viewType);
        }
    }


    /**
     * Header and footer rows are skipped here. For example, with a header, 3 data rows and a
     * footer, the count is 5: position 0 is the header, positions 1–3 bind data 0–2, and position
     * 4 is the footer.
     */
    public void bindItemViewHolder(@NonNull BaseViewHolder holder, int position) {

        if (headerView != null) {
            if (position > 0 && position <= getDataCount()) {
                onBindItemViewHolder(holder, position - 1);
            }
        } else {
            if (position < getDataCount()) {
                onBindItemViewHolder(holder, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = getDataCount();
        if (headerView != null) {
            count++;
        }
        if (footerView != null) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView != null) {
            if (position == 0) {
                return OBJ_TYPE_HEAD;
            } else if (position <= getDataCount()) {
                return getItemType(position - 1);
            } else if (footerView != null) {
                return OBJ_TYPE_FOOT;
            } else {
                return getItemType(position - 1);
            }
        } else if (footerView != null) {
            // Without a header, the first position past the data (position == getDataCount()) is
            // the footer.
            if (position < getDataCount()) {
                return getItemType(position);
            } else {
                return OBJ_TYPE_FOOT;
            }
        } else {
            return getItemType(position);
        }
    }

    /**
     * positionStart is a data index. For example, inserting at data index 2 while a header is
     * present notifies adapter position 3.
     */
    public void notifyDataItemRangeInserted(int positionStart, int itemCount) {
        if (headerView != null) {
            notifyItemRangeInserted(positionStart + 1, itemCount);
        } else {
            notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    public void notifyDataItemChanged(int position) {
        if (headerView != null) {
            notifyItemChanged(position + 1);
        } else {
            notifyItemChanged(position);
        }
    }


    /**
     * Adding or removing a header shifts every row, so the whole set is refreshed rather than a
     * single item.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    /**
     * The default gives every data row type 0; subclasses override this to use more than one row
     * layout.
     */
    public int getItemType(int position) {
        return 0;
    }

    public abstract BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(@NonNull BaseViewHolder holder, int position);

    public abstract int getDataCount();

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

}
