/*
 * Renders a list of resource sections, each drawn with one of four layouts chosen by the section's
 * style value. setData stores the sections, resets one rotation offset per section and refreshes
 * the list. onCreateItemViewHolder inflates the layout for a style, and onBindItemViewHolder fills
 * that layout's header and cells. Cells for styles 1 to 3 are filled by initResItem1/2/3, while
 * the style 4 row is built inline. Each click on a "more" view, a cell or the "change" view
 * records a StatService event. Item clicks first check the network, then report through
 * reportAlbumClick and open AlbumActivity; style 1 sections also rotate their three cells through
 * the section's data.
 */
package com.baidu.spil.ai.assistant.resource;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.adapter.HeaderFooterAdapter;
import com.baidu.spil.ai.assistant.util.GlideUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.ResItem1;
import com.baidu.spil.ai.assistant.view.ResItem2;
import com.baidu.spil.ai.assistant.view.ResItem3;
import com.baidu.spil.sdk.httplibrary.bean.ResourceResponseBean.ResourceData;
import com.baidu.spil.sdk.httplibrary.bean.ResourceResponseBean.ResourceData.ItemData;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资源位适配器
 */

public class ResourceAdapter extends HeaderFooterAdapter {
    private static final String TAG = ResourceAdapter.class.getSimpleName();
    private Context context;
    /**
     * Null until setData is called; getDataCount then returns 0, so no bind reads it while it is
     * null.
     */
    private List<ResourceData> dataList;
    //一个模块一的item下标列表，数目与item个数一致
    private List<Integer> rotationIndexes = new ArrayList<>();

    public ResourceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds rotationIndexes with one zero per section, so every section starts its rotation at
     * its first item. With null input the old offsets stay, but the count drops to 0, so nothing
     * reads them.
     */
    public void setData(List<ResourceData> dataList) {
        this.dataList = dataList;

        if (dataList != null) {
            rotationIndexes.clear();
            for (int i = 0; i < dataList.size(); i++) {
                rotationIndexes.add(0);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The viewType is the section's style from getItemType. Styles 1 to 4 each get their own
     * layout and holder. Any other value gets the style 1 layout with a plain BaseViewHolder, so
     * only the header views are bound and the cells stay as inflated.
     */
    @Override
    public HeaderFooterAdapter.BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh;
        View v;
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.res_column_1, parent, false);
                vh = new ViewHolder1(v);
                break;
            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.res_column_2, parent, false);
                vh = new ViewHolder2(v);
                break;
            case 3:
                v = LayoutInflater.from(context).inflate(R.layout.res_column_3, parent, false);
                vh = new ViewHolder3(v);
                break;
            case 4:
                v = LayoutInflater.from(context).inflate(R.layout.res_column_4, parent, false);
                vh = new ViewHolder4(v);
                break;
            default:
                v = LayoutInflater.from(context).inflate(R.layout.res_column_1, parent, false);
                vh = new BaseViewHolder(v);
                break;
        }

        return vh;
    }

    /**
     * Here position indexes dataList directly. Every listener below captures it, so a click acts
     * on the section at the position it had when it was bound.
     */
    @Override
    public void onBindItemViewHolder(@NonNull HeaderFooterAdapter.BaseViewHolder holder, final int position) {
        BaseViewHolder vh = (BaseViewHolder) holder;
        // The listener is set again on each bind, which replaces the one a recycled holder carried
        // for another section.
        vh.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stats event is sent before the network check, so a click is counted even
                // when no activity can open.
                Map<String, String> params = new HashMap<>();
                params.put("栏目", dataList.get(position).getTitle());
                params.put("栏目位置", String.valueOf(position + 1));
                StatService.onEvent(context, "Click_More_Homepage_FSC", "更多", 1, params);

                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showNetworkUnavailable();
                    return;
                }

                Intent intent = null;
                // Style 4 sections always open TopicActivity, whatever their list style. Otherwise
                // list style 1 opens the rank list, 2 opens the subject page, and 3 opens the
                // subject page with the supplement list. Any other list style leaves intent null,
                // and the click does nothing more.
                if (dataList.get(position).getStyle() == 4) {
                    intent = new Intent(context, TopicActivity.class);
                    intent.putExtra("title", dataList.get(position).getTitle());
                } else {
                    switch (dataList.get(position).getListStyle()) {
                        case 1:
                            intent = new Intent(context, RankListActivity.class);
                            intent.putExtra("desc", dataList.get(position).getSubTitle());
                            intent.putExtra("title", dataList.get(position).getTitle());
                            intent.putExtra("id", dataList.get(position).getId());
                            break;
                        case 2:
                            intent = new Intent(context, SubjectActivity.class);
                            intent.putExtra("title", dataList.get(position).getTitle());
                            intent.putExtra("desc", dataList.get(position).getSubTitle());
                            intent.putExtra("image", dataList.get(position).getImg());
                            intent.putExtra("id", dataList.get(position).getId());
                            break;
                        case 3:
                            intent = new Intent(context, SubjectActivity.class);
                            intent.putExtra("title", dataList.get(position).getTitle());
                            intent.putExtra("desc", dataList.get(position).getSubTitle());
                            intent.putExtra("image", dataList.get(position).getImg());
                            intent.putStringArrayListExtra("list_content", (ArrayList<String>) dataList.get(position).getSupplement());
                            intent.putExtra("id", dataList.get(position).getId());
                            break;
                        default:
                            break;
                    }
                }

                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        });
        vh.titleView.setText(dataList.get(position).getTitle());
        // The subtitle is shown wrapped in double quotes; for example, abc is displayed as "abc".
        vh.subtitleView.setText("\"" + dataList.get(position).getSubTitle() + "\"");

        // This switches on the same style that chose viewType in onCreateItemViewHolder, so each
        // cast below matches the holder that was created. A style outside 1 to 4 matches no case
        // here.
        switch (getItemType(position)) {
            case 1:
                //模板一初始化
                ViewHolder1 holder1 = (ViewHolder1) holder;
                // When the section has no data list, the three cells are left as they are, with no
                // placeholder fill.
                if (dataList.get(position).getDatas() != null) {
                    //初始化填充
                    initResItem1(new ResItem1[]{holder1.item1, holder1.item2, holder1.item3}, position);
                }

                holder1.changeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> param = new HashMap<>();
                        param.put("栏目位置", String.valueOf(position + 1));
                        StatService.onEvent(context, "Click_Change_Homepage_FSC", "换一换", 1, param);

                        // The offset moves by 3, the number of cells. With 5 items, offset 0 shows
                        // items 0,1,2 and offset 3 shows 3,4,0. Offset 6 wraps in initResItem1 and
                        // shows 1,2,3. The stored offset only grows, and the wrapping happens at
                        // bind time. notifyDataItemChanged rebinds just this section.
                        int index = rotationIndexes.get(position);
                        //向前滑动3位，释放view刷新
                        rotationIndexes.set(position, index + 3);
                        notifyDataItemChanged(position);
                    }
                });
                break;
            case 2:
                //模板二初始化
                ViewHolder2 holder2 = (ViewHolder2) holder;
                LogUtil.logDebug(TAG, "style = 2");
                if (dataList.get(position).getDatas() != null) {
                    //初始化填充
                    initResItem2(new ResItem2[]{holder2.item1, holder2.item2, holder2.item3, holder2.item4}, position);
                }

                break;
            case 3:
                //模板三初始化
                ViewHolder3 holder3 = (ViewHolder3) holder;
                if (dataList.get(position).getDatas() != null) {
                    //初始化填充
                    initResItem3(new ResItem3[]{holder3.item1, holder3.item2, holder3.item3}, position);
                }

                break;
            case 4:
                //模板四初始化
                ViewHolder4 holder4 = (ViewHolder4) holder;
                // Clears the container first, so a recycled holder does not keep the cells built
                // in an earlier bind.
                holder4.container.removeAllViews();
                if (dataList.get(position).getDatas() != null) {
                    //初始化填充
                    final List<ItemData> datas = dataList.get(position).getDatas();

                    for (int i = 0; i < datas.size(); i++) {
                        // The cell is inflated with no parent. Only cells after the first get
                        // explicit layout params below; the first gets the container's defaults
                        // from addView.
                        View v = LayoutInflater.from(context).inflate(R.layout.res_item_column_4, null);
                        ImageView imageView = (ImageView) v.findViewById(R.id.image);
                        Glide.with(context).load(datas.get(i).getImg()).into(imageView);
                        // Every cell in a style 4 row opens the same section-level subject page,
                        // marked with style 4, whichever cell was tapped. This click checks no
                        // network and reports no stats.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, SubjectActivity.class);
                                intent.putExtra("title", dataList.get(position).getTitle());
                                intent.putExtra("desc", dataList.get(position).getSubTitle());
                                intent.putExtra("image", dataList.get(position).getImg());
                                intent.putStringArrayListExtra("list_content", (ArrayList<String>) dataList.get(position).getSupplement());
                                intent.putExtra("style", 4);
                                intent.putExtra("id", dataList.get(position).getId());
                                context.startActivity(intent);
                            }
                        });
                        ((TextView) v.findViewById(R.id.tv_item_title)).setText(datas.get(i).getTitle());
                        //从第二个开始设置左间距
                        if (i != 0) {
                            LinearLayout.LayoutParams params =
                                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(context.getResources().
                                    getDimensionPixelOffset(R.dimen.resource_style_4_margin_left), 0, 0, 0);
                            v.setLayoutParams(params);
                        }
                        holder4.container.addView(v);
                    }
                }

                break;
        }
    }

    @Override
    public int getDataCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * The style is read directly from the section. This needs dataList to be non-null and position
     * to be in range, which getDataCount guarantees for positions the adapter asks about.
     */
    @Override
    public int getItemType(int position) {
        return dataList.get(position).getStyle();
    }

    /**
     * Holds the header views that every layout must contain, since onBindItemViewHolder sets the
     * title, subtitle and more views for every style.
     */
    class BaseViewHolder extends HeaderFooterAdapter.BaseViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView moreView;

        public BaseViewHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(R.id.tv_title);
            subtitleView = (TextView) v.findViewById(R.id.tv_subtitle);
            moreView = (TextView) v.findViewById(R.id.tv_more);
        }
    }

    /**
     * Has three cells and the "change" view; the rotation step of 3 in onBindItemViewHolder
     * matches this cell count.
     */
    class ViewHolder1 extends BaseViewHolder {
        ResItem1 item1;
        ResItem1 item2;
        ResItem1 item3;
        TextView changeView;

        public ViewHolder1(View v) {
            super(v);
            item1 = (ResItem1) v.findViewById(R.id.res_item1_1);
            item2 = (ResItem1) v.findViewById(R.id.res_item1_2);
            item3 = (ResItem1) v.findViewById(R.id.res_item1_3);
            changeView = (TextView) v.findViewById(R.id.tv_change);
        }
    }

    /**
     * Has four cells, filled in order by initResItem2.
     */
    class ViewHolder2 extends BaseViewHolder {
        ResItem2 item1;
        ResItem2 item2;
        ResItem2 item3;
        ResItem2 item4;

        public ViewHolder2(View v) {
            super(v);
            item1 = (ResItem2) v.findViewById(R.id.res_item2_1);
            item2 = (ResItem2) v.findViewById(R.id.res_item2_2);
            item3 = (ResItem2) v.findViewById(R.id.res_item2_3);
            item4 = (ResItem2) v.findViewById(R.id.res_item2_4);
        }
    }

    /**
     * Has three cells; the constraint calls run once at creation, not on each bind, so the layout
     * adjustment persists across recycling.
     */
    class ViewHolder3 extends BaseViewHolder {
        ResItem3 item1;
        ResItem3 item2;
        ResItem3 item3;

        public ViewHolder3(View v) {
            super(v);
            item1 = (ResItem3) v.findViewById(R.id.res_item3_1);
            item2 = (ResItem3) v.findViewById(R.id.res_item3_2);
            item3 = (ResItem3) v.findViewById(R.id.res_item3_3);
            item1.clearLeftConstraint();
            item2.clearLeftAndTopConstraints();
            item3.clearTopConstraint();
        }
    }

    /**
     * The container has no fixed cells; onBindItemViewHolder adds one view per item on each bind.
     */
    class ViewHolder4 extends BaseViewHolder {
        LinearLayout container;

        public ViewHolder4(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.ll_container);
        }
    }

    /**
     * The parameter i starts as the section index; it is saved in position and then reused as the
     * cell counter. The first min(dataCount, 3) cells get data, and any remaining cells get
     * placeholders. For example, with 2 items, cells 0 and 1 are filled and cell 2 shows the
     * placeholder.
     */
    private void initResItem3(ResItem3[] items, int i) {
        final List<ItemData> datas = dataList.get(i).getDatas();
        int dataCount = datas.size();

        final int position = i;
        for (i = 0; i < dataCount && i < items.length; i++) {
            items[i].setTitles(datas.get(i).getTitle(), datas.get(i).getSubTitle());
            Glide.with(context).load(datas.get(i).getImg()).into(items[i].getImageView());
            final int index = i;
            items[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtil.showNetworkUnavailable();
                        return;
                    }

                    // The click reads from the datas list captured at bind time, using the same
                    // index as the cell.
                    ItemData data = datas.get(index);

                    reportAlbumClick(position, index);

                    List<String> supplements = data.getSupplement();
                    AlbumActivity.start(context, String.valueOf(data.getId()), data.getTitle(), data.getImg(), supplements, data.getPlaytimes(), data.getEpisodes());
                }
            });
            items[i].setCount(datas.get(i).getEpisodes());
        }
        //默认填充
        for (; i < items.length; i++) {
            items[i].setTitles("主标题", "副标题");
            items[i].getImageView().setImageDrawable(context.getResources().getDrawable(R.drawable
                    .resource_default_square));
            items[i].setOnClickListener(null);
            items[i].setCount(0);
        }
    }

    /**
     * Works the same way as initResItem3, but for the four cells of style 2, and logs each title
     * it sets.
     */
    private void initResItem2(ResItem2[] items, int i) {
        LogUtil.logDebug(TAG, "initResItem2");

        final List<ItemData> datas = dataList.get(i).getDatas();
        int dataCount = datas.size();

        final int position = i;
        for (i = 0; i < dataCount && i < items.length; i++) {
            LogUtil.logDebug(TAG, "title = " + datas.get(i).getTitle() + ", subTitle = " + datas.get(i)
                    .getSubTitle());
            items[i].setTitles(datas.get(i).getTitle(), datas.get(i).getSubTitle());
            Glide.with(context).load(datas.get(i).getImg()).into(items[i].getImageView());
            final int index = i;
            items[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtil.showNetworkUnavailable();
                        return;
                    }

                    ItemData data = datas.get(index);

                    reportAlbumClick(position, index);

                    List<String> supplements = data.getSupplement();
                    AlbumActivity.start(context, String.valueOf(data.getId()), data.getTitle(), data.getImg(), supplements, data.getPlaytimes(), data.getEpisodes());
                }
            });
            items[i].setCount(datas.get(i).getEpisodes());
        }
        //默认填充
        for (; i < items.length; i++) {
            items[i].setTitles("主标题", "副标题");
            items[i].getImageView().setImageDrawable(context.getResources().getDrawable(R.drawable
                    .resource_default_square));
            items[i].setOnClickListener(null);
            items[i].setCount(0);
        }
    }

    /**
     * Rotation applies only when the section has at least as many items as cells. Smaller sections
     * always start at item 0, so their few items are shown once each and the rest of the cells get
     * placeholders.
     */
    private void initResItem1(ResItem1[] items, int i) {
        final List<ItemData> datas = dataList.get(i).getDatas();
        int dataCount = datas.size();
        // For example, with 4 items and a stored offset of 9, index starts at 9. The loop below
        // reduces it to 1, so the cells show items 1, 2 and 3.
        int index = dataCount >= items.length ? rotationIndexes.get(i) : 0;

        final int position = i;
        for (i = 0; i < dataCount && i < items.length; i++) {
            // The loop subtracts the item count until index is in range. This handles offsets that
            // are several turns past the end, and it also wraps index after index++ reaches the
            // end mid-row.
            while (index >= dataCount) {
                index -= dataCount;
            }

            LogUtil.logDebug(TAG, "index = " + index + ", i = " + i);
            items[i].setTitles(datas.get(index).getTitle(), datas.get(index).getSubTitle());
            Glide.with(context).load(datas.get(index).getImg()).apply(GlideUtil.getRoundedOptions
                    (context)).into(items[i].getImageView());
            // The click captures the data index rather than the cell index, so the opened album
            // and the reported order match the item actually shown after rotation.
            final int finalIndex = index;
            items[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtil.showNetworkUnavailable();
                        return;
                    }

                    ItemData data = datas.get(finalIndex);

                    reportAlbumClick(position, finalIndex);

                    List<String> supplements = data.getSupplement();
                    AlbumActivity.start(context, String.valueOf(data.getId()), data.getTitle(),
                            data.getImg(), supplements, data.getPlaytimes(), data.getEpisodes());
                }
            });
            items[i].setStats(datas.get(index).getPlaytimes(), datas.get(index).getEpisodes());

            index++;
        }
        //默认填充
        for (; i < items.length; i++) {
            LogUtil.logDebug(TAG, "index = " + index);
            items[i].setTitles("主标题", "副标题");
            items[i].getImageView().setImageDrawable(context.getResources().getDrawable(R.drawable
                    .resource_default_square));
            items[i].setOnClickListener(null);
            items[i].setStats(0, 0);
        }
    }

    /**
     * Reports the section title, its 1-based position, the item's 1-based order and the item
     * title. For example, position 0 and index 2 are sent as "1" and "3".
     */
    private void reportAlbumClick(int position, int index) {
        ItemData data = dataList.get(position).getDatas().get(index);

        Map<String, String> param = new HashMap<>();
        param.put("栏目", dataList.get(position).getTitle());
        param.put("栏目位置", String.valueOf(position + 1));
        param.put("顺序", String.valueOf(index + 1));
        param.put("名称", data.getTitle());
        StatService.onEvent(context, "Click_Album_Homepage_FSC", "专题", 1, param);
    }
}
