package com.baidu.spil.ai.assistant.me;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.audio.OpusPlayer;
import com.baidu.spil.ai.assistant.dao.LeaveMsgDao;
import com.baidu.spil.ai.assistant.entity.LeaveMsgEntity;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.AudioCacheTask;
import com.baidu.spil.ai.assistant.util.AudioDiskUtil;
import com.baidu.spil.ai.assistant.util.AudioFocusManager;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.TimeTipsUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter for the voice message list. It is also the shared player's listener: it drives the
 * speaker animations and auto-plays the next unread incoming message.
 */
public class LeaveMsgAdapter extends RecyclerView.Adapter<LeaveMsgAdapter.ViewHolder>
        implements OpusPlayer.OnPlayListener {

    private static final String TAG = "LeaveMsgAdapter";
    /**
     * The view type is read from the entity's getCount(). Only 0 gets the "me" layout; every other
     * value gets the duer layout and holder.
     */
    private static final int TYPE_ME = 0;
    private static final int TYPE_DUER = 1;

    private List<LeaveMsgWrapper> msgList = new ArrayList<>();
    private Context context;
    private OpusPlayer player = OpusPlayer.getInstance();
    private int minItemWidth = ASApplication.getContext()
            .getResources().getDimensionPixelSize(R.dimen.leave_msg_item_min_length);
    private int maxItemWidth = ASApplication.getContext()
            .getResources().getDimensionPixelSize(R.dimen.leave_msg_item_max_length);
    private UnreadManager unreadManager = new UnreadManager();
    /**
     * Reply keys of every message accepted so far, used to drop duplicates. The shown code never
     * clears it.
     */
    private List<String> existingKeys = new ArrayList<>();
    /**
     * Maps a reply key to the speaker icon last bound or clicked for it, so player callbacks can
     * animate the current view of a recycled row.
     */
    private Map<String, ImageView> speakerViews = new ConcurrentHashMap<>();
    private CoreRetrofitCall apiCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    /**
     * Key handed to the last player.play call; empty until something has played.
     */
    private String playingKey = "";
    /**
     * playing is true only while the current playback was started from an unread message, which
     * lets playNext chain on. skipNext, when set, makes exactly one playNext call skip advancing,
     * and that call clears it.
     */
    private volatile boolean playing = false;
    private volatile boolean skipNext = false;
    private boolean playEnabled = true;
    private RecyclerView recyclerView;

    public static class LeaveMsgWrapper {
        LeaveMsgEntity msgEntity;
        boolean showTime;

        LeaveMsgEntity getEntity() {
            return msgEntity;
        }

        void setEntity(LeaveMsgEntity entity) {
            this.msgEntity = entity;
        }

        void setShowTime(boolean isShowTime) {
            this.showTime = isShowTime;
        }
    }

    public LeaveMsgAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        // Registers on the player singleton; releasePlayer is the matching removal.
        player.addPlayListener(this);
        this.recyclerView = recyclerView;
    }

    @Override
    public LeaveMsgAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LeaveMsgAdapter.ViewHolder holder;
        if (viewType == TYPE_ME) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_leave_msg_me, parent, false);
            holder = new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_leave_msg_duer, parent, false);
            holder = new DuerViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(LeaveMsgAdapter.ViewHolder holder, int position) {
        // current position of this holder
        final int index = holder.getAdapterPosition();
        // index is captured by the click listeners below, so each listener acts on the position it
        // had at bind time.
        int viewType = getItemViewType(index);
        // The audio length in seconds, capped at 60 for both the label and the width.
        int itemAudioDuration = msgList.get(index).getEntity().getSeconds();
        if (itemAudioDuration > 60) itemAudioDuration = 60;
        String duration = String.valueOf(itemAudioDuration) + "\"";

        // bubble width grows with the duration, capped at 60 seconds
        int durationLength = minItemWidth
                + (maxItemWidth - minItemWidth) / 60
                * (itemAudioDuration - 1);
        // Integer division comes first. With a minimum of 100 and a maximum of 400, each second
        // adds 300 / 60 = 5, so 1 s gives 100 and 60 s gives 395. A length of 0 gives 95, which is
        // below the minimum.
        final int itemLength = durationLength;
        if (viewType == TYPE_ME) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.durationText.setText(duration);

            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(itemLength, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.BELOW, R.id.tv_time);

            myViewHolder.bubble.setLayoutParams(params);
            myViewHolder.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Own messages always clear playing, so finishing them never auto-plays the
                    // next one.
                    if (playEnabled) {
                        playing = false;
                        playMessage(index, myViewHolder.speakerIcon, null);
                    }
                }
            });
            bindTimeTip(myViewHolder.timeText, msgList.get(index));
            // A recycled row that shows the playing key gets its animation back, and its new icon
            // replaces the old one in speakerViews.
            if (player.isPlaying()
                    && msgList.get(index).getEntity().getReply().equals(playingKey)) {
                showSpeakingAnimation(index, myViewHolder.speakerIcon);
                speakerViews.put(msgList.get(index).getEntity().getReply(),
                        myViewHolder.speakerIcon);
            } else {
                showStaticSpeaker(index, myViewHolder.speakerIcon);
            }
        } else {
            final DuerViewHolder duerViewHolder = (DuerViewHolder) holder;
            duerViewHolder.durationText.setText(duration);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(itemLength, ViewGroup.LayoutParams.WRAP_CONTENT);
            duerViewHolder.bubble.setLayoutParams(params);
            duerViewHolder.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.logDebug(TAG, "onClick");
                    if (playEnabled) {
                        playMessage(index, duerViewHolder.speakerIcon, duerViewHolder.redDot);
                    }
                }
            });
            bindTimeTip(duerViewHolder.timeText, msgList.get(index));
            // Priority 0 marks an unread message and shows the red dot; startPlayback sets it to
            // 1.
            int status = msgList.get(index).getEntity().getPriority();
            if (status == 0) {
                duerViewHolder.redDot.setVisibility(View.VISIBLE);
            } else {
                duerViewHolder.redDot.setVisibility(View.GONE);
            }

            if (player.isPlaying()
                    && msgList.get(index).getEntity().getReply().equals(playingKey)) {
                showSpeakingAnimation(index, duerViewHolder.speakerIcon);
                speakerViews.put(msgList.get(index).getEntity().getReply(),
                        duerViewHolder.speakerIcon);
            } else {
                showStaticSpeaker(index, duerViewHolder.speakerIcon);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return msgList.get(position).getEntity().getCount();
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }

    /**
     * Returns 0 when there are no messages.
     */
    public long getLastMsgTime() {
        long lastMsgTime = 0;
        if (null != msgList && msgList.size() > 0) {
            lastMsgTime = msgList.get(getItemCount() - 1).getEntity().getUpdateTime();
        }
        return lastMsgTime;
    }

    public long getFirstMsgTime() {
        long firstMsgTime = 0;
        if (null != msgList && msgList.size() > 0) {
            firstMsgTime = msgList.get(0).getEntity().getUpdateTime();
        }
        return firstMsgTime;
    }

    /**
     * Drops keys already seen, which also removes them from the caller's list. Starts fetching
     * uncached audio, sorts the rest and puts them above the existing rows. Time tips are worked
     * out for the new block alone, so its first message always shows one.
     */
    public void prependMsgs(List<LeaveMsgEntity> list) {
        List<LeaveMsgEntity> filteredList = filterNewMsgs(list);
        if (null != filteredList && filteredList.size() > 0) {
            cacheMissingAudio(filteredList);
            Collections.sort(filteredList);
            if (null == msgList || msgList.size() == 0) {
                msgList = wrapMsgs(filteredList);
                msgList = updateShowTimeFlags(0, msgList);
                notifyDataSetChanged();
            } else {
                List<LeaveMsgWrapper> wrappedList = wrapMsgs(filteredList);
                wrappedList = updateShowTimeFlags(0, wrappedList);
                msgList.addAll(0, wrappedList);
                notifyItemRangeInserted(0, filteredList.size());
                notifyItemRangeChanged(filteredList.size(), msgList.size() - filteredList.size());
            }
        } else {
            LogUtil.logDebug(TAG, "leavemsg empty");
        }
    }

    /**
     * Time tips for the appended block continue from the last tip already in the list. When the
     * list holds one row, the position passed is 0, so the block starts fresh and its first
     * message shows a tip.
     */
    public synchronized void appendMsgs(List<LeaveMsgEntity> list) {
        List<LeaveMsgEntity> filteredList = filterNewMsgs(list);
        if (null != filteredList && filteredList.size() > 0) {
            cacheMissingAudio(filteredList);
            Collections.sort(filteredList);
            if (null == msgList || msgList.size() == 0) {
                msgList = wrapMsgs(filteredList);
                msgList = updateShowTimeFlags(0, msgList);
                notifyDataSetChanged();
            } else {
                List<LeaveMsgWrapper> wrappedMsgs = wrapMsgs(filteredList);
                wrappedMsgs = updateShowTimeFlags(msgList.size() - 1, wrappedMsgs);
                msgList.addAll(wrappedMsgs);
                notifyItemRangeInserted(msgList.size() - wrappedMsgs.size(), wrappedMsgs.size());
            }
        } else {
            LogUtil.logDebug(TAG, "leavemsg empty");
        }
    }

    public void stopPlaying() {
        playing = false;
        if (player.isPlaying()) {
            player.stop();
        }
    }

    public void releasePlayer() {
        player.removePlayListener();
    }

    public void setPlayEnabled(boolean state) {
        playEnabled = state;
    }

    /**
     * A listPosition of 0 starts a new run, and the block's first message always shows a tip.
     * Otherwise the search walks back from listPosition in msgList to the last shown tip and
     * measures from its time. If no tip is found, or the time is 0, no flags are set.
     */
    private List<LeaveMsgWrapper> updateShowTimeFlags(int listPosition,
            List<LeaveMsgWrapper> wrappedList) {
        LogUtil.logDebug(TAG, "updateShowTimeFlag position = " + listPosition);
        if (wrappedList == null || wrappedList.size() == 0) {
            return wrappedList;
        }

        long patternTime = 0;
        if (listPosition != 0) {
            for (int i = listPosition; i >= 0; i--) {
                if (msgList.get(i).showTime) {
                    patternTime = msgList.get(i).getEntity().getCreateTime();
                    break;
                }
            }
        } else {
            wrappedList.get(0).showTime = true;
            patternTime = wrappedList.get(0).getEntity().getCreateTime();
        }
        LogUtil.logError(TAG, "patternTime = " + patternTime);
        if (patternTime != 0) {
            for (int index = 0; index < wrappedList.size(); index++) {
                long timeGap =
                        Math.abs(wrappedList.get(index).getEntity().getCreateTime() - patternTime);
                LogUtil.logDebug(TAG, "timeGap = " + timeGap);
                // show a time tip once five minutes have passed since the last shown one
                if (timeGap >= 300000) {
                    wrappedList.get(index).showTime = true;
                    patternTime = wrappedList.get(index).getEntity().getCreateTime();
                }
            }
        }
        return wrappedList;
    }

    /**
     * Removes known keys in place and returns the same list. Unlike filterNewMsgs, it does not
     * record the keys that remain.
     */
    public List<LeaveMsgEntity> removeExistingMsgs(List<LeaveMsgEntity> messages) {
        if (null != messages && messages.size() > 0) {
            Iterator<LeaveMsgEntity> iterator = messages.iterator();
            while (iterator.hasNext()) {
                LeaveMsgEntity leaveMsgEntity = iterator.next();
                if (existingKeys.contains(leaveMsgEntity.getReply())) {
                    LogUtil.logDebug(TAG,
                            "existLeaveMsgKeys contains key = " + leaveMsgEntity.getReply());
                    iterator.remove();
                }
            }
        }
        return messages;
    }

    /**
     * Records each new key as it goes, so a key repeated within the same input keeps only its
     * first occurrence. Mutates and returns the caller's list.
     */
    private List<LeaveMsgEntity> filterNewMsgs(List<LeaveMsgEntity> messages) {
        if (null != messages && messages.size() > 0) {
            Iterator<LeaveMsgEntity> iterator = messages.iterator();
            while (iterator.hasNext()) {
                LeaveMsgEntity leaveMsgEntity = iterator.next();
                if (existingKeys.contains(leaveMsgEntity.getReply())) {
                    LogUtil.logDebug(TAG,
                            "existLeaveMsgKeys contains key = " + leaveMsgEntity.getReply());
                    iterator.remove();
                } else {
                    LogUtil.logDebug(TAG,
                            "existLeaveMsgKeys not contains key = " + leaveMsgEntity.getReply());
                    existingKeys.add(leaveMsgEntity.getReply());
                }
            }
        }
        return messages;
    }

    /**
     * An empty extra means the audio is not cached yet. On success, extra is set to the key and
     * saved; failures are only logged. Runs asynchronously.
     */
    private void cacheMissingAudio(List<LeaveMsgEntity> messages) {
        if (null != messages && messages.size() > 0) {
            for (final LeaveMsgEntity entity : messages) {
                if (TextUtils.isEmpty(entity.getExtra())) {
                    AudioCacheTask.getInstance().fetchAudioByKey(entity.getReply(),
                            new AudioCacheTask.CacheTaskListener() {
                                @Override
                                public void onSuccess(byte[] bytes, String key) {
                                    entity.setExtra(key);
                                    LeaveMsgDao.getInstance().updateLeaveMsg(entity);
                                }

                                @Override
                                public void onError(String errMsg) {
                                    LogUtil.logError(TAG, "failed :" + errMsg);
                                }

                                @Override
                                public void onRequestFailed() {
                                    LogUtil.logError(TAG, "failed network error");
                                }
                            });
                }
            }
        }
    }

    private void bindTimeTip(TextView timeTipView, LeaveMsgWrapper item) {
        if (item.showTime) {
            timeTipView.setText(TimeTipsUtil.getTimeTips(item.getEntity().getCreateTime()));
            timeTipView.setVisibility(View.VISIBLE);
        } else {
            timeTipView.setVisibility(View.GONE);
        }
    }

    private void playMessage(final int position,
            final ImageView speakerView,
            final ImageView redDotView) {
        LogUtil.logDebug(TAG, "prepareAudioData");
        final String key = msgList.get(position).getEntity().getReply();
        final AudioDiskUtil diskUtil = AudioDiskUtil.getInstance();
        byte[] data = diskUtil.readAudio(key);

        LogUtil.logDebug(TAG, "prepareAudioData rowkey = " + key);
        // Plays from disk when possible, otherwise downloads. With an empty key and no data,
        // nothing happens.
        if (data != null && data.length > 0) {
            LogUtil.logDebug(TAG, "audioData length = " + data.length);
            startPlayback(position, data, speakerView, redDotView);
        } else if (!TextUtils.isEmpty(key)) {
            AudioCacheTask.getInstance().fetchAudioByKey(key, new AudioCacheTask.CacheTaskListener() {
                @Override
                public void onSuccess(byte[] bytes, String extra) {
                    // Playback starts before the audio is written to disk and the entity is saved.
                    startPlayback(position, bytes, speakerView, redDotView);

                    diskUtil.writeAudio(key, bytes, bytes.length);

                    msgList.get(position).getEntity().setExtra(key);

                    LeaveMsgDao.getInstance().updateLeaveMsg(msgList.get(position).getEntity());
                }

                @Override
                public void onError(String errMsg) {
                    LogUtil.logError(TAG, "get audio data error :" + errMsg);
                    ToastUtil.showToast(context,
                            context.getString(R.string.leave_msg_play_error));
                }

                @Override
                public void onRequestFailed() {
                    LogUtil.logError(TAG, "network error");
                    ToastUtil.showNetworkError();
                }
            });
        }
    }

    private void startPlayback(final int position, byte[] data,
            ImageView speakerView, ImageView redDotView) {
        if (null != data && data.length > 0) {
            // Unread messages are reported through fetchByKey before playback. The reply is only
            // logged and never blocks playing.
            if (msgList.get(position).getEntity().getPriority() == 0) {
                apiCall.fetchByKey(msgList.get(position).getEntity().getReply())
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call,
                                    Response<ResponseBody> response) {
                                if (response.isSuccessful()) {
                                    ResponseBody body = response.body();
                                    if (null != body) {
                                        try {
                                            String json = body.string();
                                            JSONObject jsonObject = new JSONObject(json);
                                            int status = jsonObject.getInt("code");
                                            if (0 == status) {
                                                LogUtil.logDebug(TAG, "msg ok");
                                            } else {
                                                String message = jsonObject.getString("msg");
                                                LogUtil.logError(TAG, "error msg "
                                                        + message);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    LogUtil.logError(TAG, "body is null");
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                t.printStackTrace();
                            }
                        });
            }
            String key = msgList.get(position).getEntity().getReply();
            // redDotView is null for own messages.
            unreadManager.setUnreadDot(redDotView);
            speakerViews.put(msgList.get(position).getEntity().getReply(), speakerView);
            // Tapping the message that is already playing stops it and clears both flags, so no
            // auto-advance follows.
            if (player.isPlaying() && (key.equals(playingKey))) {
                playing = false;
                skipNext = false;
                player.stop();
            } else {
                if (msgList.get(position).getEntity().getPriority() == 0) {
                    // When an unread message interrupts another unread chain, skipNext makes the
                    // next stop callback not advance.
                    skipNext = player.isPlaying() && playing;
                    playing = true;
                    msgList.get(position).getEntity().setPriority(1);
                    if (redDotView != null) {
                        redDotView.setVisibility(View.GONE);
                    }
                    LeaveMsgDao.getInstance().updateLeaveMsg(msgList.get(position).getEntity());
                } else {
                    playing = false;
                    skipNext = false;
                }
                playingKey = key;
                player.play(key, data);
            }
        } else {
            LogUtil.logError(TAG, "audio is null or length = 0");
        }
    }

    /**
     * Returns null for a null or empty input; both callers pass a non-empty list.
     */
    private List<LeaveMsgWrapper> wrapMsgs(List<LeaveMsgEntity> messages) {
        List<LeaveMsgWrapper> wrappedMsgs = null;
        if (null != messages && messages.size() > 0) {
            wrappedMsgs = new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                LeaveMsgWrapper msgWrapper = new LeaveMsgWrapper();
                msgWrapper.setEntity(messages.get(i));
                msgWrapper.setShowTime(false);
                wrappedMsgs.add(msgWrapper);
            }
        }
        return wrappedMsgs;
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class MyViewHolder extends ViewHolder {
        ImageView speakerIcon;
        RelativeLayout bubble;
        TextView durationText;
        TextView timeText;

        MyViewHolder(View itemView) {
            super(itemView);
            bubble = (RelativeLayout) itemView.findViewById(R.id.ll_me_msg_background);
            speakerIcon = (ImageView) itemView.findViewById(R.id.iv_speaker);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    public static class DuerViewHolder extends ViewHolder {
        ImageView speakerIcon;
        LinearLayout bubble;
        TextView durationText;
        ImageView redDot;
        TextView timeText;

        DuerViewHolder(View itemView) {
            super(itemView);
            bubble = (LinearLayout) itemView.findViewById(R.id.ll_duer_msg_background);
            speakerIcon = (ImageView) itemView.findViewById(R.id.iv_speaker);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            redDot = (ImageView) itemView.findViewById(R.id.iv_red_circle);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Requests audio focus, animates the playing row's icon if one is registered and marks the key
     * read.
     */
    @Override
    public void onPlaying() {
        LogUtil.logDebug(TAG, "onPlaying");
        AudioFocusManager.getInstance().requestFocus();
        int position = findPositionByKey(playingKey);
        ImageView speakerView = speakerViews.get(playingKey);
        if (null != speakerView) {
            showSpeakingAnimation(position, speakerView);
        }
        unreadManager.markRead(playingKey);
    }

    @Override
    public void onStop(String key) {
        LogUtil.logDebug(TAG, "onStopped " + key);
        AudioFocusManager.getInstance().abandonFocus();
        int position = findPositionByKey(key);
        ImageView speakerView = speakerViews.get(key);
        if (null != speakerView) {
            showStaticSpeaker(position, speakerView);
        }
        playNext();
    }

    private void playNext() {
        LogUtil.logDebug(TAG, "playNext");
        if (playEnabled && playing && !skipNext) {
            int unreadPosition = findNextUnreadPosition(playingKey);
            if (unreadPosition != -1) {
                // findNextUnreadPosition only returns TYPE_DUER rows, so the cast holds. If the
                // row has no holder, the chain ends there.
                DuerViewHolder holder = (DuerViewHolder) recyclerView.findViewHolderForAdapterPosition(unreadPosition);
                if (null != holder) {
                    playMessage(unreadPosition, holder.speakerIcon, holder.redDot);
                }
            }
        }
        if (skipNext) {
            skipNext = false;
        }
    }

    /**
     * Walks forward one row at a time by recursion. Returns the first later TYPE_DUER row with
     * priority 0, or -1 if there is none or the key is not in the list.
     */
    private int findNextUnreadPosition(String key) {
        int nextUnreadPosition = -1;
        LogUtil.logDebug(TAG, "findNextUnreadPosition");
        int position = findPositionByKey(key);
        if (position >= 0) {
            position++;
            if (position < getItemCount()) {
                int viewType = getItemViewType(position);
                if (viewType == TYPE_DUER) {
                    if (msgList.get(position).getEntity().getPriority() == 0) {
                        nextUnreadPosition = position;
                    } else {
                        nextUnreadPosition =
                                findNextUnreadPosition(msgList.get(position).getEntity().getReply());
                    }
                } else {
                    nextUnreadPosition =
                            findNextUnreadPosition(msgList.get(position).getEntity().getReply());
                }
            } else {
                nextUnreadPosition = -1;
            }
        } else {
            LogUtil.logError(TAG, "position is error");
        }
        return nextUnreadPosition;
    }

    /**
     * First row whose reply key equals key, or -1.
     */
    private int findPositionByKey(String key) {
        int position = -1;
        for (int i = 0; i < msgList.size(); i++) {
            if (msgList.get(i).getEntity().getReply().equals(key)) {
                position = i;
                break;
            }
        }
        return position;
    }

    private void showSpeakingAnimation(int index, ImageView speakerView) {
        int viewType = getItemViewType(index);
        if (viewType == TYPE_DUER) {
            // The image is cleared so the animated background shows; that background must be an
            // AnimationDrawable for the cast below.
            speakerView.setImageDrawable(null);
            speakerView.setBackgroundResource(R.drawable.animation_leave_msg_speaker_duer);
        } else {
            speakerView.setImageDrawable(null);
            speakerView.setBackgroundResource(R.drawable.animation_leave_msg_speaker_me);
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) speakerView.getBackground();
        animationDrawable.start();
    }

    private void showStaticSpeaker(int index, ImageView speakerView) {
        // Stops any running frame animation, then lays the static speaker image over the
        // background.
        AnimationDrawable animationDrawable = (AnimationDrawable) speakerView.getBackground();
        if (null != animationDrawable && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        int viewType = getItemViewType(index);
        if (viewType == TYPE_DUER) {
            speakerView
                    .setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.leave_msg_duer_speaker3));
        } else {
            speakerView
                    .setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.leave_msg_me_speaker3));
        }
    }
}
