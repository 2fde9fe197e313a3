/*
 * Backs the topic list with rows that each show one topic image loaded through Glide, on top of
 * HeaderFooterAdapter's header and footer handling. appendData adds pages to one growing list and
 * reports only the inserted range, while setData replaces the list and refreshes everything.
 * Tapping a row opens SubjectActivity with that topic's title, image and id.
 */
package com.baidu.spil.ai.assistant.resource;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.adapter.HeaderFooterAdapter;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.bean.TopicsResponseBean;
import com.bumptech.glide.Glide;

import java.util.List;

public class TopicAdatper extends HeaderFooterAdapter {

    private static final String simpleName = TopicAdatper.class.getSimpleName();

    /**
     * Null until the first batch arrives; getDataCount treats null as zero rows.
     */
    private List<TopicsResponseBean.DatasBean> datas;
    private Context context;

    public TopicAdatper(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list object itself, so later appendData calls add into that same list.
     */
    public void setData(List<TopicsResponseBean.DatasBean> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void appendData(List<TopicsResponseBean.DatasBean> data) {
        if(data != null) {
            // The first non-null batch becomes the backing list through a full refresh instead of
            // a range insert.
            if(TopicAdatper.this.datas == null) {
                setData(data);
                return;
            }
            // startIndex is read before addAll. Example: 10 rows held and 7 appended reports an
            // insert of 7 at index 10.
            int startIndex = getDataCount();
            int count = data.size();
            TopicAdatper.this.datas.addAll(data);

            notifyDataItemRangeInserted(startIndex, count);
        } else {
            // Only a null batch lands here; an empty list reports a zero-length insert.
            LogUtil.logError(simpleName, "datas is empty");
        }

    }


    @Override
    public int getDataCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_topic, parent, false);
        return new BaseViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(@NonNull BaseViewHolder viewHolder, final int position) {

        // The row's root view is cast to ImageView, so item_topic's root must be an ImageView.
        Glide.with(context).load(datas.get(position).getImg()).into((ImageView) viewHolder.itemView);

        // The click listener is replaced on each bind and uses the position captured at that bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SubjectActivity.class);
                intent.putExtra("title", datas.get(position).getTitle());
                intent.putExtra("image", datas.get(position).getImg());
                intent.putExtra("id", datas.get(position).getId());
                // Style is fixed at 4 for every topic row.
                intent.putExtra("style", 4);
                context.startActivity(intent);
            }
        });
    }
}
