/*
 * Adapts a paged list of resource items to rows placed between an optional header and footer kept
 * by HeaderFooterAdapter, with the positions passed in here counted from the first data row.
 * setResourceData replaces the backing data, appendResourceData adds the next page and notifies
 * only the inserted range, and getDataCount tells the base class how many data rows exist. Rank
 * mode switches the item layout and shows order badges. The view holder reads the flag in its
 * constructor, so set it before rows are created.
 */
package com.baidu.spil.ai.assistant.resource;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.adapter.HeaderFooterAdapter;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.ResItem1;
import com.baidu.spil.sdk.httplibrary.bean.ResourceResponseBean;
import com.bumptech.glide.Glide;

import java.util.List;

public class ResourceListAdapter extends HeaderFooterAdapter {

    private final static String TAG = ResourceListAdapter.class.getSimpleName();

    private Context context;
    /**
     * Read in onCreateItemViewHolder, in onBindItemViewHolder and in the ViewHolder constructor.
     */
    private boolean isRankMode = false;
    /**
     * Holds the caller's object directly, and appended pages are added into its item list.
     */
    private ResourceResponseBean.ResourceData resourceData;

    public ResourceListAdapter(Context context) {
        this.context = context;
    }

    public void setRankMode(boolean isRankMode) {
        this.isRankMode = isRankMode;
    }

    public void setResourceData(ResourceResponseBean.ResourceData resourceData) {
        this.resourceData = resourceData;
        notifyDataSetChanged();
    }

    public void appendResourceData(ResourceResponseBean.ResourceData resourceData) {
        // A null page or a null list is ignored. An empty list passes and notifies an insert of
        // zero rows.
        if (resourceData == null || resourceData.getDatas() == null) {
            LogUtil.logError(TAG, "datas is empty");
            return;
        }
        if (this.resourceData == null) {
            setResourceData(resourceData);
            notifyDataSetChanged();
        } else {
            // Read before addAll, so it marks where the new items start. Example: 10 items are
            // shown and 10 arrive, so the insert starts at data index 10 (row 11 below a header).
            int startPos = getDataCount();
            int count = resourceData.getDatas().size();
            List<ResourceResponseBean.ResourceData.ItemData> datas = this.resourceData.getDatas();
            if (datas != null) {
                datas.addAll(resourceData.getDatas());
            } else {
                // When the held object has no list yet, the incoming list object is adopted as is.
                this.resourceData.setDatas(resourceData.getDatas());
            }
            notifyDataItemRangeInserted(startPos, count);
        }

    }

    @Override
    public int getDataCount() {
        // Zero when either the data or its list is null.
        return (resourceData != null && resourceData.getDatas() != null) ? (resourceData.getDatas().size()) : 0;
    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater flater = LayoutInflater.from(context);
        View convertItem;
        if (isRankMode) {
            // 排行榜模式换一套item
            convertItem = flater.inflate(
                    R.layout.item_resource_rank_list, parent, false);
        } else {
            convertItem = flater.inflate(
                    R.layout.item_resource_list, parent, false);
        }

        return new ViewHolder(convertItem);
    }

    @Override
    public void onBindItemViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        if (isRankMode) {
            // Ranks 1 to 3 use images with no text; from position 3 on, the text is the rank, so
            // position 3 shows "4". The background is cleared because a recycled holder may still
            // carry a top-three image.
            if (position == 0) {
                holder.orderText.setText("");
                holder.orderText.setBackgroundResource(R.drawable.rank_1);
            } else if (position == 1) {
                holder.orderText.setText("");
                holder.orderText.setBackgroundResource(R.drawable.rank_2);
            } else if (position == 2) {
                holder.orderText.setText("");
                holder.orderText.setBackgroundResource(R.drawable.rank_3);
            } else {
                holder.orderText.setText(String.valueOf(position + 1));
                holder.orderText.setBackground(null);
            }
        }

        // The position is a data index, so it indexes the list directly, with no header offset.
        final ResourceResponseBean.ResourceData.ItemData item = resourceData.getDatas().get(position);
        holder.resItem.setTitles(item.getTitle(), item.getSubTitle());
        holder.resItem.setStats(item.getPlaytimes(), item.getEpisodes());
        Glide.with(context).load(item.getImg()).into(holder.resItem.getImageView());
        // A new listener is set on every bind and captures this item, so a recycled row opens the
        // item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps only show a toast.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showNetworkUnavailable();
                    return;
                }
                List<String> supplements = item.getSupplement();
                AlbumActivity.start(context, String.valueOf(item.getId()), item.getTitle(), item.getImg(), supplements,
                        item.getPlaytimes(), item.getEpisodes());
            }
        });
    }

    public class ViewHolder extends BaseViewHolder {
        ResItem1 resItem;
        TextView orderText;

        public ViewHolder(View itemView) {
            super(itemView);
            resItem = itemView.findViewById(R.id.res_item);
            orderText = itemView.findViewById(R.id.tv_order);
            // Normal mode hides the order text; in rank mode it keeps the visibility set by its
            // layout.
            if (!isRankMode) {
                orderText.setVisibility(View.GONE);
            }
        }
    }

}
