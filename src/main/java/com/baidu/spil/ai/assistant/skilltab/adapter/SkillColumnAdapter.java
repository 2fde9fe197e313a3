/*
 * Builds the skill tab home list, where each entry is a SkillBase subtype: a banner carousel, a
 * row of up to four must-play ads, or a column of up to two skill cards. getItemViewType maps the
 * subtype to a number, onCreateViewHolder inflates the matching layout and holder for that number,
 * and onBindViewHolder fills it, so all three must agree on the same numbers. Holders build their
 * fixed sub-views once, and binding only resets and refills them, because RecyclerView reuses
 * holders across positions. Taps are first logged as StatService events, then either run an ad
 * link through ExecuteSkipUtil or open SkillDetailsActivity or SkillListActivity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.skilltab.SkillDetailsActivity;
import com.baidu.spil.ai.assistant.skilltab.SkillListActivity;
import com.baidu.spil.ai.assistant.skilltab.SkillRequest;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillAd;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillBanner;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillBase;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillColumn;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillItem;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillMustPlay;
import com.baidu.spil.ai.assistant.util.BannerUtil;
import com.baidu.spil.ai.assistant.util.ExecuteSkipUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class SkillColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "SkillColumnAdapter";
    private Activity activity;
    /**
     * The constructor stores the caller's list itself rather than a copy, so positions index
     * straight into it and any change to it must be followed by a RecyclerView notify call.
     */
    private List<SkillBase> items = new ArrayList<>();
    @SuppressWarnings("WeakerAccess")
    public Gson gson = new Gson();
    /**
     * Screen width in pixels, read once in the constructor; the banner holder derives its height
     * from it.
     */
    private int screenWidth;
    private SkillRequest request;
    /**
     * Read each time the must-play row binds, so a new value from setTitle shows only when that
     * row is bound again.
     */
    private String title; // 必玩title

    public SkillColumnAdapter(Activity context, List<SkillBase> items, SkillRequest request) {
        this.activity = context;
        this.items = items;
        this.screenWidth = ScreenUtil.getScreenWidth(activity);
        this.request = request;
    }

    /**
     * Banner is 0, must-play is 1 and column is 2; these numbers must match the cases in
     * onCreateViewHolder and onBindViewHolder, and any other subtype gets -1.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        SkillBase item = items.get(position);
        if (item instanceof SkillColumn) {
            viewType = 2;
        } else if (item instanceof SkillBanner) {
            viewType = 0;
        } else if (item instanceof SkillMustPlay) {
            viewType = 1;
        } else {
            viewType = -1;
        }
        return viewType;
    }

    /**
     * Inflates with attachToRoot false so RecyclerView attaches the view itself; each holder
     * builds its own fixed sub-views in its constructor.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(activity).inflate(R.layout.item_recycler_banner, parent, false);
                holder = new BannerViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(activity).inflate(R.layout.item_recycler_mustplay, parent, false);
                holder = new MustPlayViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(activity).inflate(R.layout.item_recycler_column, parent, false);
                holder = new ColumnViewHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // An exception anywhere in binding is logged and swallowed, so the holder keeps whatever
        // it showed when it was last bound.
        try {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    final BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                    final SkillBanner banner = (SkillBanner) items.get(position);
                    // Image URLs are collected in ad order, so the zero-based index the banner
                    // passes on click points at the same ad in getAds().
                    List<String> pics = new ArrayList<>();
                    for (int i = 0; i < banner.getAds().size(); i++) {
                        pics.add(banner.getAds().get(i).getImg());
                    }
                    bannerViewHolder.banner.setImages(pics);
                    BannerUtil.setupBanner(bannerViewHolder.banner);
                    bannerViewHolder.banner.start();
                    bannerViewHolder.banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int tip) {
                            Map<String, String> map = new HashMap<>();
                            // tip is zero-based but the event reports a one-based order, e.g.
                            // tapping the third image logs 3.
                            map.put("顺序", String.valueOf(tip + 1));
                            map.put("名称", banner.getAds().get(tip).getTitle());
                            StatService.onEvent(activity, "Click_Skill_Banner_DH", "技能banner", 1, map);
                            ExecuteSkipUtil.getInstance(activity).executeLink(banner.getAds().get(tip).getLink());
                        }
                    });
                    break;
                case 1:
                    final MustPlayViewHolder mustPlayViewHolder = (MustPlayViewHolder) holder;
                    mustPlayViewHolder.titleView.setText(title);
                    SkillMustPlay mustPlayColumn = (SkillMustPlay) items.get(position);
                    List<SkillAd> mustPlayAds = mustPlayColumn.getAds();
                    // All four slots are hidden first so a recycled holder that showed more ads
                    // keeps no stale ones; INVISIBLE keeps each slot's space, so the shown items
                    // stay in their places.
                    for (MustPlayViewHolder.MustPlayItem playItem : mustPlayViewHolder.playItems) {
                        playItem.layout.setVisibility(View.INVISIBLE);
                    }
                    if (mustPlayAds != null && mustPlayAds.size() >= 1) {
                        int i = 0;
                        // Fills slots in ad order and the counter stops the loop after the fourth
                        // slot, matching the four slots the holder builds; e.g. six ads show only
                        // the first four.
                        for (final SkillAd ad : mustPlayAds) {
                            mustPlayViewHolder.playItems[i].layout.setVisibility(View.VISIBLE);
                            Glide.with(activity)
                                    .load(ad.getImg())
                                    .into(mustPlayViewHolder.playItems[i].icon);
                            mustPlayViewHolder.playItems[i].descText.setText(ad.getTitle());
                            // The listener captures this loop's ad, so each slot runs its own
                            // link.
                            mustPlayViewHolder.playItems[i].itemLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ExecuteSkipUtil.getInstance(activity).executeLink(ad.getLink());
                                }
                            });
                            // 一行显示 4 个
                            if (++i > 3) break;
                        }
                    }
                    break;
                case 2:
                    final ColumnViewHolder columnViewHolder = (ColumnViewHolder)holder;
                    // The row starts hidden and becomes visible only once at least one card is
                    // filled, so a column with null or empty data, or with no usable items, shows
                    // nothing.
                    columnViewHolder.itemView.setVisibility(View.GONE);
                    final SkillColumn column = (SkillColumn)items.get(position);
                    List<SkillItem> datas = column.getDatas();
                    if (datas != null && datas.size() >= 1) {

                        // Recycled holders may still show cards from an earlier column, so both
                        // cards are hidden and their dividers restored before filling.
                        for (ColumnViewHolder.SkillCard skillCard : columnViewHolder.cards) {
                            skillCard.root.setVisibility(View.GONE);
                            skillCard.divider.setVisibility(View.VISIBLE);
                        }
                        int i = 0;
                        // i counts filled cards, not items: an item fills the next card only if
                        // both of its first two contents are non-empty, and the loop stops after
                        // two cards. Example: items A with one content, then B and C with two
                        // each, put B in card 0 and C in card 1.
                        for (final SkillItem item : datas) {
                            // Copies at most the first two contents; a missing one stays null,
                            // which TextUtils.isEmpty treats as empty.
                            String[] contentText = new String[2];
                            for (int j = 0; j < contentText.length; j++) {
                                if (j < item.getContents().size()) {
                                    contentText[j] = item.getContents().get(j);
                                }
                            }
                            if (!TextUtils.isEmpty(contentText[0]) && !TextUtils.isEmpty(contentText[1])) {
                                // cardIndex freezes this card's slot for the image load and the
                                // click listener, since i is incremented later.
                                final int cardIndex = i;
                                columnViewHolder.cards[i].root.setVisibility(View.VISIBLE);
                                Glide.with(activity)
                                        .load(item.getImg())
                                        .into(columnViewHolder.cards[cardIndex].icon);
                                columnViewHolder.cards[i].content1View.setText(contentText[0]);
                                columnViewHolder.cards[i].content2View.setText(contentText[1]);
                                columnViewHolder.cards[i].nameView.setText(item.getTitle());
                                columnViewHolder.cards[i].root.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Map<String, String> map = new HashMap<>();
                                        // Column order is reported as the adapter position minus
                                        // one, and skill order as the one-based card slot.
                                        map.put("栏目顺序", String.valueOf(position - 1));
                                        map.put("技能顺序", String.valueOf(cardIndex + 1));
                                        StatService.onEvent(activity, "Click_Skill_Name_DH", "技能", 1, map);

                                        openDetail(item);
                                    }
                                });

                                if (++i > 1) {
                                    break;
                                }
                            }
                        }

                        // i is now the number of filled cards, 1 or 2.
                        if (i > 0) {
                            columnViewHolder.itemView.setVisibility(View.VISIBLE);
                            // Restores the layout padding captured in the holder, which the empty
                            // branch below sets to zero.
                            columnViewHolder.container.setPadding(columnViewHolder.padding[0], columnViewHolder.padding[1],
                                    columnViewHolder.padding[2], columnViewHolder.padding[3]);
                            columnViewHolder.titleView.setVisibility(View.VISIBLE);
                            columnViewHolder.moreView.setVisibility(View.VISIBLE);
                            columnViewHolder.moreIcon.setVisibility(View.VISIBLE);
                            columnViewHolder.titleView.setText(column.getTitle()); // 栏目 title
                            columnViewHolder.moreView.setText("更多");

                            columnViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("栏目顺序", String.valueOf(position - 1));
                                    map.put("栏目名称", column.getTitle());
                                    StatService.onEvent(activity, "Click_Skill_More_DH", "技能更多", 1, map);

                                    // Opens the full list for this column, passing only the column
                                    // id inside a HashMap, which is Serializable, as the
                                    // skill_params extra.
                                    Intent intent = new Intent(activity, SkillListActivity.class);
                                    Map<String, String> params = new HashMap<>();
                                    params.put("id", column.getId());
                                    intent.putExtra("skill_params", (Serializable)params);
                                    activity.startActivity(intent);
                                }
                            });
                            // Hides the divider under the last filled card only; with one filled
                            // card this is cards[0], with two it is cards[1].
                            columnViewHolder.cards[i - 1].divider.setVisibility(View.GONE);
                        } else {
                            // No usable items: the padding is zeroed and the header hidden, and
                            // the row stays hidden as set at the start.
                            columnViewHolder.container.setPadding(0, 0, 0, 0);

                            columnViewHolder.titleView.setVisibility(View.GONE);
                            columnViewHolder.moreView.setVisibility(View.GONE);
                            columnViewHolder.moreIcon.setVisibility(View.GONE);
                        }
                    }

                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.logError(TAG, e.toString());
        }
    }

    /**
     * Passes the whole SkillItem under the EXTRA_SkillItemTAG key, the same key SkillListAdapter
     * uses to open the same screen.
     */
    private void openDetail(SkillItem item) {
        Intent intent = new Intent(activity, SkillDetailsActivity.class);
        intent.putExtra("EXTRA_SkillItemTAG", item);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sizes the banner once at creation to full width and a height proportional to the screen
     * width; on a 1080 px wide screen the height is (int) (0.4814815 × 1080) = 520 px.
     */
    private class BannerViewHolder extends RecyclerView.ViewHolder {
        Banner banner;

        public BannerViewHolder(View itemView) {
            super(itemView);

            banner = itemView.findViewById(R.id.banner);
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) (0.4814815f * screenWidth);
            banner.setLayoutParams(layoutParams);
        }
    }

    /**
     * Inflates four must-play slots once and appends them to the horizontal container; binding
     * only hides, shows and fills these four.
     */
    private class MustPlayViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        LinearLayout horizontalView;
        MustPlayItem[] playItems;

        public MustPlayViewHolder(View itemView) {
            super(itemView);
            playItems = new MustPlayItem[4]; // 一行仅显示四个
            titleView = itemView.findViewById(R.id.must_play_title);
            horizontalView = itemView.findViewById(R.id.horizontal_view);

            for (int i = 0; i < 4; i++) {
                RelativeLayout layout = (RelativeLayout)LayoutInflater.from(activity)
                        .inflate(R.layout.item_mustplay_sub, horizontalView, false);
                playItems[i] = new MustPlayItem();
                playItems[i].layout = layout;
                playItems[i].icon = layout.findViewById(R.id.icon);
                playItems[i].descText = layout.findViewById(R.id.desc_text);
                playItems[i].itemLayout = layout.findViewById(R.id.must_play_item);
                horizontalView.addView(playItems[i].layout);
            }
        }

        private class MustPlayItem {
            RelativeLayout layout;
            CircleImageView icon;
            TextView descText;
            RelativeLayout itemLayout;
        }
    }

    /**
     * Captures the container's layout padding at creation so binding can restore it after an empty
     * column sets it to zero, then inflates two skill cards into the container.
     */
    private class ColumnViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView titleView;
        TextView moreView;
        ImageView moreIcon;
        SkillCard[] cards;
        int[] padding;

        public ColumnViewHolder(View itemView) {
            super(itemView);
            cards = new SkillCard[2]; // 一行 显示两个 技能
            container = itemView.findViewById(R.id.parent_ll);
            titleView = itemView.findViewById(R.id.title_tv);
            moreView = itemView.findViewById(R.id.more_tv);
            moreIcon = itemView.findViewById(R.id.more_icon);
            padding = new int[]{container.getPaddingLeft(), container.getPaddingTop(),
                    container.getPaddingRight(), container.getPaddingBottom()};

            for (int i = 0; i < 2; i++) {
                RelativeLayout skillRl = (RelativeLayout)LayoutInflater.from(activity)
                        .inflate(R.layout.item_skill_item_rl, container, false);
                cards[i] = new SkillCard();
                cards[i].root = skillRl.findViewById(R.id.skill_item);
                cards[i].nameView = skillRl.findViewById(R.id.skill_name);
                cards[i].content1View = skillRl.findViewById(R.id.skill_content1);
                cards[i].content2View = skillRl.findViewById(R.id.skill_content2);
                cards[i].icon = skillRl.findViewById(R.id.skill_icon);
                cards[i].divider = skillRl.findViewById(R.id.line);
                container.addView(cards[i].root);
            }
        }

        private class SkillCard {
            View root;
            CircleImageView icon;
            TextView nameView;
            TextView content1View;
            TextView content2View;
            View divider;
        }
    }
}
