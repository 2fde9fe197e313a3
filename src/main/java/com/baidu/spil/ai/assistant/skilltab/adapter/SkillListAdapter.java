/*
 * Shows a list of SkillItem entries in which position 0 is always a header showing only that
 * item's image, and every later position is a skill row with icon, name and up to two content
 * lines. Tapping a row opens SkillDetailsActivity with that item. A row whose first two contents
 * are both empty is collapsed rather than removed, so adapter positions still match the list.
 */
package com.baidu.spil.ai.assistant.skilltab.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.skilltab.SkillDetailsActivity;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillItem;
import com.baidu.spil.ai.assistant.util.ScreenUtil;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SkillListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<SkillItem> items;
    private int screenWidth;

    public SkillListAdapter(Activity activity, List<SkillItem> items) {
        this.activity = activity;
        this.items = items;
        this.screenWidth = ScreenUtil.getScreenWidth(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, so the first SkillItem in the list is used for its image
        // alone, never as a row.
        return (position == 0) ? 0 : 1; // 0 为 header
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(activity).inflate(R.layout.item_skill_only_img, parent, false);
                holder = new HeaderHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(activity).inflate(R.layout.item_skill_sub_list, parent, false);
                holder = new ItemHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                // The header shows only the item's image; its title view is never filled here.
                final SkillItem header = items.get(position);
                HeaderHolder headerHolder = (HeaderHolder)holder;
                Glide.with(activity)
                        .load(header.getImg())
                        .into(headerHolder.image);
                break;

            case 1:
                final SkillItem item = items.get(position);
                ItemHolder itemHolder = (ItemHolder)holder;
                // Null contents are tolerated: missing entries stay null, and a null passed to
                // setText shows as empty text.
                String[] contentText = new String[2];
                if (item.getContents() != null) {
                    for (int i = 0; i < contentText.length; i++) {
                        if (item.getContents().size() > i) {
                            contentText[i] = item.getContents().get(i);
                        }
                    }
                }
                itemHolder.descViews[0].setText(contentText[0]);
                itemHolder.descViews[1].setText(contentText[1]);
                itemHolder.nameView.setText(item.getTitle());
                Glide.with(activity)
                        .load(item.getImg())
                        .into(itemHolder.icon);
                // The listener captures this row's item, so a recycled holder opens the item it
                // was last bound to.
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, SkillDetailsActivity.class);
                        intent.putExtra("EXTRA_SkillItemTAG", item);
                        activity.startActivity(intent);
                    }
                });

                // A row whose two contents are both empty is hidden and its padding, divider,
                // name, text and icon all turned off, keeping its place in the list.
                if (TextUtils.isEmpty(contentText[0]) && TextUtils.isEmpty(contentText[1])) {
                    itemHolder.itemView.setVisibility(View.GONE);

                    itemHolder.container.setPadding(0, 0, 0, 0);
                    itemHolder.divider.setVisibility(View.GONE);
                    itemHolder.nameView.setVisibility(View.GONE);
                    itemHolder.descViews[0].setVisibility(View.GONE);
                    itemHolder.descViews[1].setVisibility(View.GONE);
                    itemHolder.icon.setVisibility(View.GONE);
                } else {
                    // Each view is set back to visible and the padding restored, since a recycled
                    // holder may have been collapsed by an earlier row.
                    itemHolder.itemView.setVisibility(View.VISIBLE);

                    itemHolder.container.setPadding(itemHolder.padding[0], itemHolder.padding[1],
                            itemHolder.padding[2], itemHolder.padding[3]);
                    itemHolder.divider.setVisibility(View.VISIBLE);
                    itemHolder.nameView.setVisibility(View.VISIBLE);
                    itemHolder.descViews[0].setVisibility(View.VISIBLE);
                    itemHolder.descViews[1].setVisibility(View.VISIBLE);
                    itemHolder.icon.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView image;

        public HeaderHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.skill_sub_list_image);
            titleView = itemView.findViewById(R.id.skill_list_title);

            // The header image gets the same width-based height as the home banner, e.g. 520 px on
            // a 1080 px wide screen.
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) (0.4814815f * screenWidth);
            image.setLayoutParams(layoutParams);
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        View divider;
        CircleImageView icon;
        TextView nameView;
        TextView[] descViews;
        int[] padding;

        public ItemHolder(View itemView) {
            super(itemView);
            descViews = new TextView[2]; // 存放 content 的两个文本
            container = itemView.findViewById(R.id.parent_ll);
            // Captures the layout padding at creation so binding can restore it after a collapsed
            // row set it to zero.
            padding = new int[] {container.getPaddingLeft(), container.getPaddingTop(),
                    container.getPaddingRight(), container.getPaddingBottom()};
            divider = itemView.findViewById(R.id.line);
            icon = itemView.findViewById(R.id.skill_icon);
            nameView = itemView.findViewById(R.id.skill_name);
            descViews[0] = itemView.findViewById(R.id.skill_desc1);
            descViews[1] = itemView.findViewById(R.id.skill_desc2);
        }
    }
}
