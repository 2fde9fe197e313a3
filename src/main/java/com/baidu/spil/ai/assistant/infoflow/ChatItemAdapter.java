/*
 * Backs a RecyclerView chat list. Each BaseChatItem is wrapped with a flag that says whether a
 * time tip shows above it, and mItems holds these wrappers in display order. setData, appendItems
 * and prependItems pass new items through filterDuplicates, which records sn-based keys, then
 * through wrapItems and markShowTime, before inserting them and notifying the view; appending and
 * prepending also start audio preloads. Binding picks a layout by the item's type number and wires
 * each row's controls: user bubbles play that sn's audio through the shared OpusPlayer, answer
 * cards toggle a debug panel whose state is kept per sn, and feedback labels send error reports
 * and persist the result through ChatDao. The player calls back onPlaying and onStop, which
 * animate the speaker icon registered for the sn and request or abandon audio focus.
 */
package com.baidu.spil.ai.assistant.infoflow;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.audio.OpusPlayer;
import com.baidu.spil.ai.assistant.dao.ChatDao;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.protocol.PushEventBuilder;
import com.baidu.spil.ai.assistant.util.AudioCacheTask;
import com.baidu.spil.ai.assistant.util.AudioDiskUtil;
import com.baidu.spil.ai.assistant.util.AudioFocusManager;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ShowHideInfoUtil;
import com.baidu.spil.ai.assistant.util.ThreadManagerUtil;
import com.baidu.spil.ai.assistant.util.TimeTipsUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.CenterAlignImageSpan;
import com.baidu.spil.ai.assistant.view.EllipsizeSpanTextView;
import com.baidu.spil.sdk.httplibrary.AudioEvent;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself with the shared OpusPlayer in the constructor, so playback callbacks for every
 * row arrive in this one adapter.
 */
public class ChatItemAdapter extends RecyclerView.Adapter implements OpusPlayer.OnPlayListener {
    private static final String TAG = "ChatItemAdapter";

    /**
     * Used for strings, drawables, Glide loads, the complaint dialog, the clipboard and starting
     * WebActivity.
     */
    private Context mContext;

    /**
     * Rows in display order; getItemCount, getItemViewType and every position lookup in binding
     * and click handlers read from this list.
     */
    private List<ChatItemWrapper> mItems = new ArrayList<>();
    /**
     * Keys of every item accepted since the last clearItems, each an sn plus _user or _duer.
     */
    private List<String> mItemKeys = new ArrayList<>();

    /**
     * Per sn, whether the debug panel under an answer card is open, so a recycled view rebinds to
     * the same state; written only by showHideInfo and not cleared by clearItems.
     */
    private Map<String, Boolean> mShowHideMaps = new HashMap<>();
    /**
     * Set by playAudio before playback starts and reset to empty by clearItems; onPlaying looks up
     * the icon to animate by this value.
     */
    private String mCurrentSn; // 当前播放音频的对象
    /**
     * The ImageView last bound or tapped for each sn, so player callbacks can reach the icon to
     * animate or reset.
     */
    private Map<String, ImageView> mSpeakerIcons = new HashMap<>();

    /**
     * The shared player; release stops it and releases it for every user of getInstance.
     */
    private OpusPlayer mOpusPlayer;

    /**
     * Disk cache checked by sn before any network fetch, both for preloading and for playback.
     */
    private AudioDiskUtil mAudioDiskUtil;
    /**
     * Client for the feedback reports, built with the shared header interceptor.
     */
    private CoreRetrofitCall mRetrofitCall;

    /**
     * Focus is requested when playback starts and abandoned when it stops.
     */
    private AudioFocusManager mAudioFocusManager;

    /**
     * Guards showWelcome so the two welcome rows are added once; clearItems resets it.
     */
    private boolean mWelcomeShown = false;

    private ChatDao mChatDao;
    /**
     * Taken only by appendItems around filtering and list mutation; setData, prependItems and
     * clearItems change the lists without it.
     */
    private ReentrantLock mLock = new ReentrantLock();

    /**
     * Fetches the shared singletons and adds this adapter as a play listener, so onPlaying and
     * onStop arrive here from then on.
     */
    public ChatItemAdapter(Context activity) {
        mContext = activity;
        mOpusPlayer = OpusPlayer.getInstance();
        mOpusPlayer.addPlayListener(this);

        mAudioDiskUtil = AudioDiskUtil.getInstance();
        mRetrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());

        mAudioFocusManager = AudioFocusManager.getInstance();

        mChatDao = ChatDao.getInstance();
    }

    /**
     * Replaces every row with the filtered batch and marks tips from index 0, so the first row of
     * a non-empty batch always gets a tip. Unlike the append and prepend paths it neither sorts
     * the batch nor preloads audio; null input leaves an empty list because wrapItems returns one.
     */
    public void setData(List<BaseChatItem> list) {
        mItems = wrapItems(filterDuplicates(list));
        mItems = markShowTime(0, mItems);
        notifyDataSetChanged();
    }

    /**
     * Adds a batch at the end and returns how many items survived filtering: 0 for null, empty or
     * all-duplicate input. The lock is released on both branches before the audio preload and the
     * view notification.
     */
    public int appendItems(List<BaseChatItem> list) {
        LogUtil.d(TAG, "appendItems" + list);
        mLock.lock();
        // Filtering under the lock keeps two concurrent appends from both accepting the same key.
        List<BaseChatItem> filterList = filterDuplicates(list);
        int size = 0;
        if (filterList != null && filterList.size() > 0) {
            // Sorting comes before marking tips because markShowTime compares each item with the
            // previous tip in list order.
            Collections.sort(filterList);
            if (mItems == null) {
                setData(filterList);
            } else {
                List<ChatItemWrapper> items = wrapItems(filterList);
                // The tip search starts at the last existing item; with 10 items it scans back
                // from index 9. Into an empty list the first item gets a tip.
                items = markShowTime(Math.max(mItems.size() - 1, 0), items);
                mItems.addAll(items);
            }
            // Unlocking here, before the preload and the notification, keeps the lock out of the
            // network and view calls.
            mLock.unlock();
            preloadAudio(filterList);
            // The inserted range starts at the old size: with 10 existing rows and 3 new items,
            // rows 10 to 12 are announced.
            notifyItemRangeInserted(mItems.size() - filterList.size(), filterList.size());
            size = filterList.size();
        } else {
            mLock.unlock();
        }

        return size;
    }

    /**
     * Puts a batch ahead of the existing rows. Tips in the batch are marked as if it started the
     * list, so its first item always gets one, while existing rows keep their flags.
     */
    public void prependItems(List<BaseChatItem> list) {
        list = filterDuplicates(list);
        if (list == null || list.size() == 0) {
            return;
        }
        // Each batch is sorted by BaseChatItem's own ordering, which keeps mItems in the order
        // getFirstTime and getLastTime read from its ends.
        Collections.sort(list);
        // Preloading starts before the rows are inserted, so fetches are already under way when
        // the rows first bind.
        preloadAudio(list);
        if (mItems == null) {
            setData(list);
        } else {
            List<ChatItemWrapper> items = wrapItems(list);
            // fromIndex 0 means the search in mItems is skipped and only the batch's own times
            // count.
            items = markShowTime(0, items);
            mItems.addAll(0, items);
        }
        // Rows after the new block have moved, and their click handlers hold positions captured at
        // bind time, so that range is marked changed to rebind them; with 2 new rows in 12, rows 2
        // to 11 rebind.
        notifyItemRangeInserted(0, list.size());
        notifyItemRangeChanged(list.size(), mItems.size() - list.size());
    }

    /**
     * For each item without non-empty cached audio, asks AudioCacheTask to fetch it by an event
     * built from the sn; the callbacks only log, so nothing is played from here.
     */
    private void preloadAudio(List<BaseChatItem> items) {
        if (items != null && items.size() > 0) {
            for (final BaseChatItem item : items) {
                // A null or zero-length result both count as not cached.
                byte[] bytes = mAudioDiskUtil.getAudio(item.getSn());
                if (bytes == null || bytes.length == 0) {
                    // 本地没有缓存的音频时预先下载
                    AudioEvent event = PushEventBuilder.buildAudioEvent(item.getSn());
                    // AudioCacheTask does the fetch; a later getAudio for the same sn is expected
                    // to find the result on disk, as playAudio checks the cache first.
                    AudioCacheTask.getInstance().fetchAudioByEvent(event, new AudioCacheTask.CacheTaskListener() {

                        @Override
                        public void onSuccess(
                            byte[] voiceBytes, String sn) {
                            LogUtil.d(TAG, "cached sn = " + sn);
                        }

                        @Override
                        public void onError(String cmd) {
                            LogUtil.e(TAG, cmd);
                        }

                        @Override
                        public void onRequestFailed() {
                            LogUtil.e(TAG, "networkError");
                        }
                    });
                }
            }
        }
    }

    /**
     * Resets rows, keys, icons, the current sn and the welcome flag, so items seen before can be
     * added again and showWelcome works once more; mShowHideMaps and any ongoing playback are left
     * as they are.
     */
    public void clearItems() {
        mItems.clear();
        mItemKeys.clear();
        mSpeakerIcons.clear();
        // An empty sn makes the next tap on any row start playback rather than stop it.
        mCurrentSn = "";
        mWelcomeShown = false;
        notifyDataSetChanged();
    }

    /**
     * Keys are recorded as items are accepted, before they reach mItems, so a repeat inside the
     * same batch is dropped too. Null or empty input is returned as given. Keys are removed only
     * by clearItems.
     */
    private List<BaseChatItem> filterDuplicates(List<BaseChatItem> items) {
        if (items == null || items.size() == 0) {
            return items;
        }
        List<BaseChatItem> filterItems = new ArrayList<>();
        for (BaseChatItem item : items) {
            if (!isDuplicate(item)) {
                filterItems.add(item);
                mItemKeys.add(getItemKey(item));
            }
        }
        return filterItems;
    }

    /**
     * Items with a null or empty sn are never treated as duplicates, so each one is accepted even
     * when an identical item came before.
     */
    private boolean isDuplicate(BaseChatItem item) {
        if (!TextUtils.isEmpty(item.getSn())) {
            return mItemKeys.contains(getItemKey(item));
        }
        return false;
    }

    // 处理在同sn下，问答item重复的情况
    private String getItemKey(BaseChatItem item) {
        if (item != null) {
            return (item instanceof UserChatItem)
                ? item.getSn() + "_user" : item.getSn() + "_duer";
        }
        return "";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                final UserHolder holderMe = new UserHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.info_flow_me, null));
                return holderMe;

            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_flow_xiaodu, null);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; inflating without a parent leaves
                // the root view without layout params, so they are set here.
                view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                final XiaoduHolder holderXiaodu = new XiaoduHolder(view);
                return holderXiaodu;

            case 2:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_flow_xiaodu_weather_card, null);
                view1.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                final WeatherHolder holderWeather = new WeatherHolder(view1);
                return holderWeather;

            case 3:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_flow_xiaodu_music_card, null);
                view2.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                final MusicHolder holderMusic = new MusicHolder(view2);
                return holderMusic;

            case 1000:
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_flow_xiaodu, null);
                final XiaoduHolder holder = new XiaoduHolder(view3);
                return holder;

            case 1001:
                View view4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_flow_buttons, null);
                final ButtonHolder holder4 = new ButtonHolder(view4);
                return holder4;

        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        BaseHolder baseHolder = (BaseHolder)holder;
        // Click handlers created below capture this position, so they act on whatever row sits
        // there when clicked, until the row is rebound.
        final int adapterPosition = baseHolder.getAdapterPosition();
        BaseChatItem item = mItems.get(adapterPosition).item;
        switch (item.getType()) {
            case 1: {
                final XiaoduHolder holderXiaodu = (XiaoduHolder)baseHolder;
                DuerChatItem chatItem = (DuerChatItem)item;
                holderXiaodu.xiaoduInfoText.setText(chatItem.getAnswer());
                holderXiaodu.xiaoduVadError.setVisibility(View.VISIBLE);
                bindFeedbackView(holderXiaodu.xiaoduVadError, adapterPosition, false);

                // An sn with no stored entry makes get return null, whose unboxing throws; the
                // catch then leaves the panel closed.
                boolean flag = false;
                try {
                    flag = mShowHideMaps.get(mItems.get(position).item.getSn());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                showHideInfo(holderXiaodu.xiaoduHideLayout, position, flag);

                // Clicks on the card toggle the panel from whether it is currently shown, and
                // showHideInfo stores the new state under the row's sn.
                ShowHideInfoUtil.getInstance().setOnClicksListener(holderXiaodu.xiaoduInfoLayout,
                    new ShowHideInfoUtil.OnClicksListener() {
                        @Override
                        public void onClick() {
                            LogUtil.d(TAG, "onShowHideClick");
                            boolean shown = holderXiaodu.xiaoduHideLayout.isShown();
                            showHideInfo(holderXiaodu.xiaoduHideLayout, position, !shown);
                        }
                    });
            }
            break;

            // The welcome row hides the feedback label and shows the stored content instead of an
            // answer.
            case 1000: {
                final XiaoduHolder holderXiaodu = (XiaoduHolder)baseHolder;
                holderXiaodu.xiaoduVadError.setVisibility(View.GONE);
                DuerChatItem chatItem = (DuerChatItem)item;
                holderXiaodu.xiaoduInfoText.setText(chatItem.getContent());
            }
            break;

            case 0: {
                final UserHolder holderUser = (UserHolder)baseHolder;

                UserChatItem chatItem = (UserChatItem)item;
                String ask = chatItem.getQuery();

                // Only the row whose sn equals mCurrentSn while the player is playing resumes
                // animating; all others get the idle icon, since a recycled view may still carry a
                // running animation.
                String sn = mItems.get(adapterPosition).item.getSn();
                if (mOpusPlayer.isPlaying() && sn.equals(mCurrentSn)) {
                    // 正在播放的条目重新绑定时恢复播放动画
                    startSpeakerAnimation(holderUser.speakerIcon);
                    // Re-registering the icon makes onStop stop the view that now shows this
                    // sn.
                    mSpeakerIcons.put(sn, holderUser.speakerIcon);
                } else {
                    stopSpeakerAnimation(holderUser.speakerIcon);
                }

                // A tap plays this row's audio, or stops it if the same sn is already playing (see
                // playAudio).
                holderUser.userInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the bubble tap as an analytics event before playback starts.
                        StatService.onEvent(mContext, "Click_Mes_Bubble_Sent_CR", "用户气泡", 1);
                        playAudio(mItems.get(adapterPosition).item.getSn(), holderUser.speakerIcon);
                    }
                });

                bindFeedbackView(holderUser.userVadError, adapterPosition, true);
                holderUser.userInfoText.setText(ask);
                // The tip flag comes from markShowTime; a time of 0 cannot be formatted into a
                // tip, so the text is hidden and the case is logged.
                if (mItems.get(adapterPosition).showTime) {
                    long timeLong = chatItem.getTime();
                    if (timeLong != 0) {
                        String tips = TimeTipsUtil.getTimeTips(timeLong);
                        holderUser.userTimeText.setVisibility(View.VISIBLE);
                        holderUser.userTimeText.setText(tips);
                    } else {
                        holderUser.userTimeText.setVisibility(View.GONE);
                        LogUtil.e(TAG, "parse time error, don't show time");
                    }
                } else {
                    holderUser.userTimeText.setVisibility(View.GONE);
                }
            }
            break;

            case 2: {
                final WeatherHolder holderWeather = (WeatherHolder)baseHolder;
                // The weather and music cases fetch the item by position rather than by adapter
                // position.
                DuerWeatherItem weatherItem = (DuerWeatherItem)mItems.get(position).item;
                String iconUrl = weatherItem.getIconUrl();
                // Glide loads the condition icon from the item's URL into the card.
                Glide.with(mContext).load(iconUrl).into(holderWeather.weatherIcon);
                bindFeedbackView(holderWeather.weatherVadError, adapterPosition, false);
                holderWeather.weatherInfoText.setText(weatherItem.getInfoText());
                holderWeather.weatherCondition.setText(weatherItem.getCondition());
                String low = weatherItem.getLowTemperature();
                String high = weatherItem.getHighTemperature();

                low = formatTemperature(low);
                high = formatTemperature(high);

                // After formatTemperature, "3℃" and "10℃" become the text "3°~10°".
                String temperature = low + "~" + high;
                holderWeather.temperatureText.setText(temperature);

                // 设置温度背景图
                Glide.with(mContext).load(R.drawable.temp_weather)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(mContext.getResources().getDimensionPixelOffset(R.dimen.common_round_corner),
                        0, RoundedCornersTransformation.CornerType.TOP))).into(holderWeather.temperatureIcon);

                boolean flag = false;
                try {
                    flag = mShowHideMaps.get(mItems.get(position).item.getSn());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                showHideInfo(holderWeather.weatherHideLayout, position, flag);

                ShowHideInfoUtil.getInstance().setOnClicksListener(holderWeather.weatherCard,
                    new ShowHideInfoUtil.OnClicksListener() {
                        @Override
                        public void onClick() {
                            LogUtil.d(TAG, "onShowHideClick");
                            boolean shown = holderWeather.weatherHideLayout.isShown();
                            showHideInfo(holderWeather.weatherHideLayout, position, !shown);
                        }
                    });
            }
            break;

            case 3: {
                final MusicHolder holderMusic = (MusicHolder)baseHolder;
                DuerMusicChatItem musicItem = (DuerMusicChatItem)mItems.get(position).item;
                String musicName = musicItem.getTitle();
                // Network-disk tracks use a separate card in the same layout: the regular card and
                // its label are hidden and the netdisk ones shown, because a recycled view may
                // have either visible.
                if ("netDisk".equals(musicItem.getSource())) {
                    holderMusic.musicCard.setVisibility(View.GONE);
                    holderMusic.musicVadError.setVisibility(View.GONE);

                    holderMusic.netdiskCard.setVisibility(View.VISIBLE);
                    holderMusic.netdiskVadError.setVisibility(View.VISIBLE);

                    // The leading "1" is a placeholder character that the image span over index 0
                    // replaces with the netdisk icon drawn at its minimum size.
                    SpannableStringBuilder builder = new SpannableStringBuilder("1  " + musicName);
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.info_flow_netdisk_music_icon);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(drawable);
                    builder.setSpan(imageSpan, 0, 1, 1);

                    holderMusic.netdiskTitle.setSpannableStringBuilder(builder);

                    bindFeedbackView(holderMusic.netdiskVadError, adapterPosition, false);

                    boolean flag = false;
                    try {
                        flag = mShowHideMaps.get(mItems.get(position).item.getSn());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    showHideInfo(holderMusic.musicHideLayout, position, flag);

                    ShowHideInfoUtil.getInstance().setOnClicksListener(holderMusic.netdiskCard,
                        new ShowHideInfoUtil.OnClicksListener() {
                            @Override
                            public void onClick() {
                                LogUtil.d(TAG, "onShowHideClick");
                                boolean shown = holderMusic.musicHideLayout.isShown();
                                showHideInfo(holderMusic.musicHideLayout, position, !shown);
                            }
                        });

                } else {
                    holderMusic.musicCard.setVisibility(View.VISIBLE);
                    holderMusic.musicVadError.setVisibility(View.VISIBLE);

                    holderMusic.netdiskVadError.setVisibility(View.GONE);
                    holderMusic.netdiskCard.setVisibility(View.GONE);

                    String artist;
                    // Child stories show their subtitle in the artist slot; an empty value clears
                    // the text so a recycled view shows no stale artist.
                    if ("childStory".equals(musicItem.getSource())) {
                        artist = musicItem.getStorySubTitle();
                    } else {
                        artist = musicItem.getArtist();
                    }

                    if (!TextUtils.isEmpty(artist)) {
                        holderMusic.musicArtist.setText(artist);
                    } else {
                        LogUtil.e(TAG, "subTitle is empty");
                        holderMusic.musicArtist.setText("");
                    }

                    holderMusic.musicTitle.setText(musicName);

                    bindFeedbackView(holderMusic.musicVadError, adapterPosition, false);

                    boolean flag = false;
                    try {
                        flag = mShowHideMaps.get(mItems.get(position).item.getSn());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    showHideInfo(holderMusic.musicHideLayout, position, flag);

                    ShowHideInfoUtil.getInstance().setOnClicksListener(holderMusic.musicCard,
                        new ShowHideInfoUtil.OnClicksListener() {
                            @Override
                            public void onClick() {
                                LogUtil.d(TAG, "onShowHideClick");
                                boolean shown = holderMusic.musicHideLayout.isShown();
                                showHideInfo(holderMusic.musicHideLayout, position, !shown);
                            }
                        });
                }
            }
            break;

            // The welcome button opens WebActivity with the guide title and a fixed page address
            // passed as extras.
            case 1001: {
                ButtonHolder holder4 = (ButtonHolder)baseHolder;
                holder4.welcomeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("title", mContext.getString(R.string.bt_image_guide));
                        intent.putExtra("url", "https://guide.example/h5/wakeup-guide.html");
                        mContext.startActivity(intent);
                    }
                });
            }
            break;

            default:
                break;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).item.getType();
    }

    /**
     * Holds the welcome row's image, which opens the guide page.
     */
    static class ButtonHolder extends BaseHolder {
        ImageView welcomeIcon;

        ButtonHolder(View view) {
            super(view);
            welcomeIcon = (ImageView)view.findViewById(R.id.iv_welcome);
        }
    }

    /**
     * Holds the user bubble: the time tip, the query text, the speaker icon animated during
     * playback and the feedback label.
     */
    static class UserHolder extends BaseHolder {
        LinearLayout userInfoLayout;
        TextView userTimeText;
        TextView userInfoText;
        ImageView speakerIcon;
        TextView userVadError;

        UserHolder(View view) {
            super(view);
            userTimeText = (TextView)view.findViewById(R.id.tv_info_flow_time);
            userInfoText = (TextView)view.findViewById(R.id.me_info_text);
            userVadError = (TextView)view.findViewById(R.id.me_vad_error);
            userInfoLayout = (LinearLayout)view.findViewById(R.id.ll_me_info);
            speakerIcon = (ImageView)view.findViewById(R.id.iv_speaker);
        }
    }

    /**
     * Used for both text answers and the welcome text row; the hide layout is the debug panel
     * filled by showHideInfo.
     */
    static class XiaoduHolder extends BaseHolder {
        TextView xiaoduInfoText;
        TextView xiaoduVadError;
        LinearLayout xiaoduInfoLayout;
        LinearLayout xiaoduHideLayout;

        XiaoduHolder(View view) {
            super(view);
            xiaoduInfoText = (TextView)view.findViewById(R.id.xiaodu_info_text);
            xiaoduVadError = (TextView)view.findViewById(R.id.xiaodu_vad_error);
            xiaoduInfoLayout = (LinearLayout)view.findViewById(R.id.ll_info);
            xiaoduHideLayout = (LinearLayout)view.findViewById(R.id.ll_hide);
        }
    }

    /**
     * Holds the weather card's views; binding fills the icon, condition, info text, temperature
     * range, background and feedback label.
     */
    static class WeatherHolder extends BaseHolder {
        TextView currentTemperature;
        TextView temperatureText;
        TextView weatherInfoText;
        TextView weatherCondition;
        ImageView temperatureIcon;
        TextView weatherVadError;
        ImageView weatherIcon;
        LinearLayout weatherHideLayout;
        LinearLayout weatherCard;

        WeatherHolder(View view) {
            super(view);

            currentTemperature = (TextView)view.findViewById(R.id.tv_info_flow_current_temperature);
            temperatureText = (TextView)view.findViewById(R.id.tv_info_flow_temperature);
            weatherInfoText = (TextView)view.findViewById(R.id.xiaodu_info_text);
            weatherCondition = (TextView)view.findViewById(R.id.tv_info_flow_weather_condition);
            temperatureIcon = (ImageView)view.findViewById(R.id.iv_info_flow_temperature);
            weatherVadError = (TextView)view.findViewById(R.id.xiaodu_vad_error);
            weatherIcon = (ImageView)view.findViewById(R.id.iv_info_flow_icon);
            weatherHideLayout = (LinearLayout) view.findViewById(R.id.ll_hide);
            weatherCard = (LinearLayout) view.findViewById(R.id.ll_weather_card);
        }
    }

    /**
     * Both the regular and the netdisk music cards live in one layout, with their own feedback
     * labels; binding shows one and hides the other.
     */
    static class MusicHolder extends BaseHolder {
        TextView musicTitle;
        TextView musicArtist;
        TextView musicVadError;
        LinearLayout musicCard;

        LinearLayout netdiskCard;
        EllipsizeSpanTextView netdiskTitle;
        TextView netdiskVadError;
        LinearLayout musicHideLayout;

        MusicHolder(View view) {
            super(view);
            musicTitle = (TextView) view.findViewById(R.id.tv_info_flow_music_info);
            musicArtist = (TextView) view.findViewById(R.id.tv_artist);
            musicVadError = (TextView) view.findViewById(R.id.xiaodu_vad_error);
            musicCard = (LinearLayout) view.findViewById(R.id.ll_music_card);

            netdiskCard = (LinearLayout) view.findViewById(R.id.ll_netdisk_music_card);
            netdiskTitle = (EllipsizeSpanTextView) view.findViewById(R.id.tv_info_flow_netdisk_music_info);
            netdiskVadError = (TextView) view.findViewById(R.id.xiaodu_vad_error_netdisk);
            musicHideLayout = (LinearLayout)view.findViewById(R.id.ll_hide);
        }
    }

    /**
     * Common base so onBindViewHolder can cast any holder made by onCreateViewHolder.
     */
    abstract static class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Closing hides the panel; opening rebuilds it with one TextView listing the row's sn, the
     * device id and the row's time formatted to milliseconds. Either way the new state is stored
     * in mShowHideMaps under the sn, so rebinding restores it.
     */
    private void showHideInfo(LinearLayout layout, int position, boolean shown) {
        if (!shown) {
            layout.setVisibility(View.GONE);
            mShowHideMaps.put(mItems.get(position).item.sn, false);
        } else {
            layout.setVisibility(View.VISIBLE);
            // Clearing first keeps a reopened panel from stacking a second copy of the text.
            layout.removeAllViews();
            TextView textView = new TextView(mContext);

            String snCopy = "sn : " + mItems.get(position).item.sn;
            String clipBoard = snCopy + "\ndeviceId : " + AccountManager.getInstance().getDeviceId();
            // format receives the item's time as a Number and treats it as milliseconds since the
            // epoch.
            String debugInfo = clipBoard + "\ntime : " + new SimpleDateFormat
                ("yyyy-MM-dd HH:mm:ss:SSS").format(mItems.get(position).item.time);
            textView.setText(debugInfo);
            // Long-pressing copies the whole debug text to the clipboard; the toast is shown even
            // when no clipboard service was found.
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (manager != null) {
                        ClipData data = ClipData.newPlainText("度小云信息流信息", debugInfo);
                        manager.setPrimaryClip(data);
                    } else {
                        LogUtil.d(TAG, "clipboardManager is null");
                    }
                    ToastUtil.show("已经复制到剪贴板");
                    return true;
                }
            });
            layout.addView(textView, new LinearLayout.LayoutParams(-1, -2));

            mShowHideMaps.put(mItems.get(position).item.sn, true);

        }
    }

    /**
     * Tapping the sn that is playing stops it; any other tap, including the same sn when idle,
     * switches mCurrentSn and plays from the disk cache, or fetches the audio when nothing usable
     * is cached.
     */
    private void playAudio(final String sn, final ImageView speakerIcon) {
        if (sn.equals(mCurrentSn) && mOpusPlayer.isPlaying()) {
            mOpusPlayer.stop();
        } else {
            // mCurrentSn and the icon are set before playback, so onPlaying can find the icon to
            // animate.
            mCurrentSn = sn;
            mSpeakerIcons.put(sn, speakerIcon);
            // The same null-or-empty rule as preloadAudio decides whether the cache counts as a
            // hit.
            byte[] bytes = mAudioDiskUtil.getAudio(sn);
            if (bytes != null && bytes.length > 0) {
                mOpusPlayer.play(sn, bytes);
            } else {
                playRemoteAudioData(sn);
            }
        }
    }

    /**
     * Fetches the sn's audio and plays it on success under the sn the task reports. A network
     * failure shows a toast, a server error only logs, and an empty sn is logged and ignored.
     */
    private void playRemoteAudioData(final String sn) {
        if (!TextUtils.isEmpty(sn)) {
            LogUtil.d(TAG, "playRemoteAudioData");
            AudioEvent event = PushEventBuilder.buildAudioEvent(sn);
            AudioCacheTask.getInstance().fetchAudioByEvent(event, new AudioCacheTask.CacheTaskListener() {

                @Override
                public void onSuccess(
                    byte[] bytes, String s) {
                    // Playing here makes the player call onPlaying, which animates the icon
                    // registered for mCurrentSn.
                    mOpusPlayer.play(s, bytes);
                }

                @Override
                public void onError(String cmd) {
                    LogUtil.e(TAG, cmd);
                }

                @Override
                public void onRequestFailed() {
                    LogUtil.e(TAG, "networkError");
                    ToastUtil.showNetworkError();
                }
            });
        } else {
            LogUtil.d(TAG, "sn is empty");
        }
    }

    @Override
    public void onPlaying() {
        startSpeakerAnimation(mSpeakerIcons.get(mCurrentSn));
        mAudioFocusManager.requestFocus();
    }

    @Override
    public void onStop(String sn) {
        stopSpeakerAnimation(mSpeakerIcons.get(sn));
        mAudioFocusManager.abandonFocus();
    }

    /**
     * 设置反馈按钮的状态和点击事件：用户问题反馈识别错误，小度回答反馈答案错误
     */
    private void bindFeedbackView(TextView errorView, int position, boolean feedback) {
        BaseChatItem chatItem = mItems.get(position).item;
        // A feedback status of 1 means already reported and shows the received label. Otherwise
        // the text depends on the item: the question text for user items, netdisk text for netdisk
        // music, the roast text for other music and the result text for all other answers.
        if (chatItem instanceof UserChatItem) {
            updateFeedbackView(((UserChatItem) chatItem).getFeedbackStatus() == 1, errorView, true, false,
                false);
        } else if (chatItem instanceof DuerBaseItem) {
            DuerBaseItem duerBaseItem = (DuerBaseItem) chatItem;
            if (chatItem instanceof DuerMusicChatItem) {
                if ("netDisk".equals(((DuerMusicChatItem) chatItem).getSource())) {
                    updateFeedbackView(duerBaseItem.getFeedbackStatus() == 1, errorView, false, true, true);
                } else {
                    updateFeedbackView(duerBaseItem.getFeedbackStatus() == 1, errorView, false, true, false);
                }
            } else {
                updateFeedbackView(duerBaseItem.getFeedbackStatus() == 1, errorView, false, false, false);
            }
        }

        // Clicks act only while the status is not 1. User items report a recognition error;
        // netdisk music and other answers report with fixed text, while other music first opens a
        // complaint dialog and reports what the user enters.
        errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(mItems.get(position).item
                        .getSn())) {
                        LogUtil.e(TAG, "sn is null or empty");
                        return;
                    }
                    if (chatItem instanceof UserChatItem) {
                        if (((UserChatItem) chatItem).getFeedbackStatus() != 1) {
                            onRecognizeError(position, errorView);
                        }
                    } else if (chatItem instanceof DuerBaseItem) {
                        if (((DuerBaseItem) chatItem).getFeedbackStatus() != 1) {
                            if (chatItem instanceof DuerMusicChatItem) {
                                if ("netDisk".equals(((DuerMusicChatItem) chatItem).getSource())) {
                                    onResultError(position, errorView,
                                        mContext.getString(R.string.info_flow_error_netdisk_result));
                                } else {
                                    DialogUtil.showComplaintDialog(mContext,
                                        new DialogUtil.OnButtonClickListener() {
                                            @Override
                                            public void onClick(String content) {
                                                onResultError(position,
                                                    errorView, content);
                                            }
                                        });
                                }
                            } else {
                                onResultError(position, errorView,
                                    mContext.getString(R.string.info_flow_error_result));
                            }
                        }
                    }
                }
            });
    }

    /**
     * Sends a recognition-error report with the item's time, its feedback content and the question
     * string. Success needs an HTTP success, a body and a JSON code of "0"; the item is then
     * marked 1, saved through ChatDao and its label switched to received. A non-successful HTTP
     * status changes nothing and shows no toast; every other failure shows a toast.
     */
    private void onRecognizeError(final int position, final TextView errorView) {
        if (TextUtils.isEmpty(mItems.get(position).item
            .getSn())) {
            LogUtil.d(TAG, "onRecognizeError sn is null or empty");
            ToastUtil.show(mContext, mContext.getString(R.string.info_flow_feedback_error));
        } else {
            // The request is built and enqueued from a background task; the result arrives in the
            // Retrofit callbacks.
            ThreadManagerUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final BaseChatItem reportItem = mItems.get(position).item;
                    long timeStamp = reportItem.getTime();
                    String content = getFeedbackContent(position);
                    String question = mContext.getResources().getString(R.string.info_flow_vad_question);
                    mRetrofitCall.reportRecognizeError(timeStamp, content, question).enqueue(new Callback<ResponseBody>() {

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            LogUtil.d(TAG, "onRecognizeError onResponse");
                            // Only successful HTTP responses are parsed; other statuses fall
                            // through with no message.
                            if (response.isSuccessful()) {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    try {
                                        JSONObject obj = new JSONObject(body.string());
                                        // A missing code field makes getString throw
                                        // JSONException, which is handled below with the same
                                        // toast.
                                        String code = obj.getString("code");
                                        if (TextUtils.isEmpty(code) || !code.equals("0")) {
                                            LogUtil.e(TAG, "errorcode错误");
                                            ToastUtil.show(mContext, mContext.getString(R.string.info_flow_feedback_error));
                                            return;
                                        }
                                        // reportItem was read when the task ran, so the status is
                                        // set on that item even if rows shift before the response.
                                        BaseChatItem item = reportItem;
                                        if (item instanceof UserChatItem) {
                                            UserChatItem userItem = (UserChatItem) item;
                                            userItem.setFeedbackStatus(1);
                                            mChatDao.update(userItem);
                                            updateFeedbackView(true, errorView, true, false, false);
                                        } else {
                                            LogUtil.e(TAG, "position is not UserChatItem");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        LogUtil.e(TAG, "解析json错误");
                                        ToastUtil.show(mContext, mContext.getString(R.string.info_flow_feedback_error));
                                    } catch (IOException e) {
                                        LogUtil.e(TAG, "解析json错误");
                                        e.printStackTrace();
                                        ToastUtil.show(mContext, mContext.getString(R.string.info_flow_feedback_error));
                                    }
                                } else {
                                    LogUtil.e(TAG, "response body null");
                                    ToastUtil.show(mContext, mContext.getString(R.string.info_flow_feedback_error));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            LogUtil.d(TAG, "onRecognizeError onFailure");
                            LogUtil.e(TAG, "network error");
                            t.printStackTrace();
                            ToastUtil.showNetworkError();
                        }
                    });
                }
            });
        }
    }

    /**
     * Same flow as onRecognizeError, but sends feedbackContent as the description and accepts only
     * DuerBaseItem rows, restoring on success the received label with the same style choice
     * bindFeedbackView makes for that item.
     */
    private void onResultError(final int position, final TextView errorView, final String feedbackContent) {
        if (TextUtils.isEmpty(mItems.get(position).item
            .getSn())) {
            LogUtil.d(TAG, "onResult sn is null or empty");
            ToastUtil.show(mContext, mContext.getString(R.string.info_flow_feedback_error));
        } else {
            ThreadManagerUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final BaseChatItem reportItem = mItems.get(position).item;
                    long timeStamp = reportItem.getTime();
                    String content = getFeedbackContent(position);
                    mRetrofitCall.reportResultError(timeStamp, content, feedbackContent).enqueue(new Callback<ResponseBody>() {

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            LogUtil.d(TAG, "onResultError onResponse");
                            if (response.isSuccessful()) {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    try {
                                        JSONObject obj = new JSONObject(body.string());
                                        String code = obj.getString("code");
                                        if (TextUtils.isEmpty(code) || !code.equals("0")) {
                                            LogUtil.e(TAG, "errorcode错误");
                                            ToastUtil.show(mContext, mContext.getString(R.string.info_flow_feedback_error));
                                            return;
                                        }
                                        BaseChatItem item = reportItem;
                                        if (item instanceof DuerBaseItem) {
                                            DuerBaseItem duerBaseItem = (DuerBaseItem) item;
                                            duerBaseItem.setFeedbackStatus(1);
                                            mChatDao.update(duerBaseItem);
                                            if (item instanceof DuerMusicChatItem) {
                                                if ("netDisk".equals(((DuerMusicChatItem) item).getSource())) {
                                                    updateFeedbackView(true, errorView, false, true, true);
                                                } else {
                                                    updateFeedbackView(true, errorView, false, true, false);
                                                }
                                            } else {
                                                updateFeedbackView(true, errorView, false, false, false);
                                            }
                                        } else {
                                            LogUtil.e(TAG, "position is not DuerBaseItem");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        LogUtil.e(TAG, "解析json错误");
                                        ToastUtil.show(mContext, mContext.getString(R.string.info_flow_feedback_error));
                                    } catch (IOException e) {
                                        LogUtil.e(TAG, "解析json错误");
                                        e.printStackTrace();
                                        ToastUtil.show(mContext, mContext.getString(R.string.info_flow_feedback_error));
                                    }
                                } else {
                                    LogUtil.e(TAG, "response body null");
                                    ToastUtil.show(mContext, mContext.getString(R.string.info_flow_feedback_error));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            LogUtil.d(TAG, "onResultError onFailure");
                            LogUtil.e(TAG, "network error");
                            t.printStackTrace();
                            ToastUtil.showNetworkError();
                        }
                    });
                }
            });
        }
    }

    /**
     * Picks the text a report describes: the query, the weather info text, artist and title joined
     * by a space, or the answer; any other class gives an empty string. Weather and music are
     * checked before DuerChatItem.
     */
    private String getFeedbackContent(int position) {
        String feedbackContent;
        BaseChatItem item = mItems.get(position).item;
        if (item instanceof UserChatItem) {
            feedbackContent = ((UserChatItem) item).getQuery();
        } else if (item instanceof DuerWeatherItem) {
            feedbackContent = ((DuerWeatherItem) item).getInfoText();
        } else if (item instanceof DuerMusicChatItem) {
            DuerMusicChatItem chatItem = (DuerMusicChatItem) item;
            feedbackContent = chatItem.getArtist() + " " + chatItem.getTitle();
        } else if (item instanceof DuerChatItem) {
            feedbackContent = ((DuerChatItem) item).getAnswer();
        } else {
            LogUtil.e(TAG, "getFeedbacContent error");
            return "";
        }

        return feedbackContent;
    }

    /**
     * Stops only while the player reports playing; unlike release, the player stays usable
     * afterwards.
     */
    public void stopPlayback() {
        if (mOpusPlayer != null && mOpusPlayer.isPlaying()) {
            mOpusPlayer.stop();
        }
    }

    /**
     * Prepends a welcome text row and a button row through prependItems, which also marks tips and
     * notifies the view.
     */
    public void showWelcome() {
        if (!mWelcomeShown) {

            List<BaseChatItem> list = new ArrayList<>();
            DuerChatItem item = new DuerChatItem();
            item.setContent(mContext.getString(R.string.info_flow_welcome));
            item.setTime(0L);
            // Types 1000 and 1001 select the welcome layouts. Time 0 means these rows never show a
            // time tip, and while they are first getFirstTime returns 0.
            item.setType(1000);
            list.add(item);

            // A plain BaseChatItem is enough for the button row, since only its type and time are
            // read.
            BaseChatItem item2 = new BaseChatItem();
            item2.setType(1001);
            item2.setTime(0L);
            list.add(item2);

            prependItems(list);

        }
        // The flag is set even when nothing was inserted, so the welcome rows appear at most once
        // until clearItems.
        mWelcomeShown = true;
    }

    /**
     * Returns the last row's time, or 0 when there are no rows; while only the welcome rows exist
     * it is also 0, since both have time 0.
     */
    public long getLastTime() {
        long latestTime;
        if (mItems!= null && mItems.size() > 0) {
            int latestIndex = mItems.size() - 1;
            latestTime = mItems.get(latestIndex).item.getTime();
        } else {
            latestTime = 0;
        }
        return latestTime;
    }

    /**
     * Returns the first row's time, or 0 when there are no rows.
     */
    public long getFirstTime() {
        long oldestTime;
        if (mItems!= null && mItems.size() > 0) {
            oldestTime = mItems.get(0).item.getTime();
        } else {
            oldestTime = 0;
        }
        return oldestTime;
    }

    /**
     * received takes precedence over the other flags. When it is false, question picks the
     * question text; otherwise music with netdisk picks the netdisk text, music alone the roast
     * text, and neither the result text.
     */
    private void updateFeedbackView(boolean received, TextView errorView, boolean question,
                                 boolean music, boolean netdisk) {
        if (received) {
            errorView.setText(errorView.getContext().getString(R.string.info_flow_received_feedback));
            Drawable drawable = errorView.getContext().getResources().getDrawable(R.drawable.icon_receive_feedback);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            errorView.setCompoundDrawables(null, null, drawable, null);
            errorView.setTextAppearance(mContext, R.style.InfoFlowFeedbackReceived);
        } else {
            String text;
            if (question) {
                text = errorView.getContext().getString(R.string.info_flow_vad_question);
            } else {
                if (music && netdisk) {
                    text = errorView.getContext().getString(R.string.info_flow_error_netdisk_result);
                } else if (music){
                    text = errorView.getContext().getString(R.string.info_flow_error_roast);
                } else {
                    text = errorView.getContext().getString(R.string.info_flow_error_result);
                }
            }
            errorView.setText(text);
            Drawable drawable = errorView.getContext().getResources().getDrawable(R.drawable.icon_question);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            errorView.setCompoundDrawables(null, null, drawable, null);
            errorView.setTextAppearance(mContext, R.style.InfoFlowFeedback);
        }
    }

    /**
     * Swaps the Celsius sign for a plain degree sign; null or empty input becomes empty and is
     * logged, so a missing low reads "~10°".
     */
    private String formatTemperature(String temperature) {
        if (!TextUtils.isEmpty(temperature)) {
            temperature = temperature.replace('℃', '°');
        } else {
            LogUtil.e(TAG, "temperature is empty");
            temperature = "";
        }
        return temperature;
    }

    /**
     * Pairs an item with its time-tip flag; mItems stores these wrappers, not the items.
     */
    public static class ChatItemWrapper {
        BaseChatItem item;
        boolean showTime; // 用来判断是否显示time tips
    }

    /**
     * Always returns a new list, empty for null or empty input, with every flag false, so
     * markShowTime alone decides the tips.
     */
    private List<ChatItemWrapper> wrapItems(List<BaseChatItem> items) {
        List<ChatItemWrapper> wrappers;
        if (items != null && items.size() > 0) {
            wrappers = new ArrayList<>();
            for (BaseChatItem item : items) {
                ChatItemWrapper wrapper = new ChatItemWrapper();
                wrapper.item = item;
                wrapper.showTime = false;
                wrappers.add(wrapper);
            }
        } else {
            wrappers = new ArrayList<>();
        }

        return wrappers;
    }

    /**
     * 两个问答之间时间相差大于5分钟，显示日期
     */
    private List<ChatItemWrapper> markShowTime(int fromIndex, List<ChatItemWrapper> tempItems) {
        if (tempItems != null && tempItems.size() > 0) {
            long lastTime = 0;
            if (fromIndex == 0) {
                // 第一条消息要显示日期
                tempItems.get(0).showTime = true;
                lastTime = tempItems.get(0).item.getTime();
            } else {
                // 从后向前找
                for (int i = fromIndex; i >= 0; i--) {
                    // Rows with time 0, such as the welcome rows, are passed over even when
                    // flagged, so they never serve as the reference.
                    if (mItems.get(i).showTime && mItems.get(i).item.getTime() != 0) {
                        lastTime = mItems.get(i).item.getTime();
                        break;
                    }
                }
                // No earlier tip with a real time: the batch restarts tips at its first item, as
                // if it began the list.
                if (lastTime == 0) {
                    // 前面没有带时间的提示时，第一条消息显示日期
                    tempItems.get(0).showTime = true;
                    lastTime = tempItems.get(0).item.getTime();
                }
            }

            // A lastTime of 0 means the first item has time 0. In that case no further item in
            // this batch gets a tip.
            if (lastTime != 0) {
                for (int i = 0; i < tempItems.size(); i++) {
                    // 5 * 60 * 1000 is 300000 ms; the absolute value means an item more than five
                    // minutes earlier than the reference also gets a tip.
                    if (Math.abs(tempItems.get(i).item.getTime() - lastTime) > 5 * 60 * 1000) {
                        tempItems.get(i).showTime = true;
                        lastTime = tempItems.get(i).item.getTime();
                    }
                }
            }
        }

        return tempItems;
    }

    /**
     * Stops any playback and releases the shared player.
     */
    public void release() {
        LogUtil.d(TAG, "clear");
        if (mOpusPlayer.isPlaying()) {
            mOpusPlayer.stop();
        }
        mOpusPlayer.release();
    }

    /**
     * Clears the foreground image so the animation set as background shows, then starts it; a null
     * view is ignored.
     */
    public void startSpeakerAnimation(ImageView mSpeakerPlaying) {
        if (mSpeakerPlaying != null) {
            // Without clearing, the static speaker image set by stopSpeakerAnimation would cover
            // the animation.
            mSpeakerPlaying.setImageDrawable(null);
            mSpeakerPlaying.setBackgroundResource(R.drawable.animation_info_flow);
            AnimationDrawable animationDrawable = (AnimationDrawable)
                mSpeakerPlaying.getBackground();
            animationDrawable.start();
        }

    }

    /**
     * Puts the static speaker image back on top and stops the background animation if it is
     * running; the animation stays as background, covered by the image, until
     * startSpeakerAnimation sets it again.
     */
    private void stopSpeakerAnimation(ImageView mSpeakerPlaying) {
        if (mSpeakerPlaying != null) {
            mSpeakerPlaying.setImageDrawable(ASApplication.getInstance().getResources().getDrawable(R.drawable.info_flow_speaker3));
            AnimationDrawable animationDrawable = (AnimationDrawable)
                mSpeakerPlaying.getBackground();
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
    }
}
