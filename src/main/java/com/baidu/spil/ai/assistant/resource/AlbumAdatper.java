/*
 * Supplies the track rows for the album list, between the header and footer that its base adapter
 * handles. It keeps one album whose track list grows: the first update stores it, and later
 * updates append only tracks whose ids are not already present, reporting just the inserted range.
 * Each row shows title, duration and play count; a tap sends a statistics event and opens the
 * player with the track token and album title. A row shows the playing icon when the current play
 * state is playing and its song uuid equals the row's track id. The source id of the last track
 * serves as the paging cursor for the next request.
 */
package com.baidu.spil.ai.assistant.resource;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.adapter.HeaderFooterAdapter;
import com.baidu.spil.ai.assistant.player.PlayerActivity;
import com.baidu.spil.ai.assistant.player.state.PlayState;
import com.baidu.spil.ai.assistant.player.state.StorySong;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NumUtil;
import com.baidu.spil.ai.assistant.util.TimeTipsUtil;
import com.baidu.spil.sdk.httplibrary.bean.AlbumResponseBean;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumAdatper extends HeaderFooterAdapter {

    private static final String TAG = AlbumAdatper.class.getSimpleName();

    /**
     * The album from the first update is kept, and later pages are added into its track list in
     * place.
     */
    private AlbumResponseBean.AlbumBean albumBean;

    private PlayState playState;

    private Context context;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public AlbumAdatper(Context context) {
        this.context = context;
    }

    /**
     * 更新专辑
     *
     * @param albumBean
     */
    public void updateAlbum(AlbumResponseBean.AlbumBean albumBean) {
        // A null album or track list changes nothing, so an empty response leaves the rows as they
        // were.
        if (albumBean == null || albumBean.getTrack() == null) {
            LogUtil.e(TAG, "albumBean or track is empty");
            return;
        }

        if (this.albumBean == null) {
            this.albumBean = albumBean;
            notifyDataSetChanged();
        } else {
            if (this.albumBean.getTrack() != null) {
                // Duplicates are removed before appending: with 20 stored tracks and a page of 10
                // that repeats 2, 8 are added and the range (20, 8) is reported.
                List<AlbumResponseBean.AlbumBean.TrackBean> trackBeans = removeDuplicateTracks
                        (albumBean.getTrack());
                int oldListSize = this.albumBean.getTrack().size();
                int addSize = trackBeans.size();
                this.albumBean.getTrack().addAll(trackBeans);
                notifyDataItemRangeInserted(oldListSize, addSize);
            } else {
                this.albumBean.setTrack(albumBean.getTrack());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置播放状态
     *
     * @param playState 当前状态
     */
    public void setPlayState(PlayState playState) {
        // Any state change rebinds every row, because any row may gain or lose the playing icon.
        this.playState = playState;
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        // Returns 0 until an album with a track list has been stored.
        return albumBean != null && albumBean.getTrack() != null ? albumBean.getTrack().size() : 0;
    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(@NonNull BaseViewHolder holder, final int position) {
        AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        viewHolder.titleView.setText(albumBean.getTrack().get(position).getTrack());
        viewHolder.durationView.setText(TimeTipsUtil.formatDuration(albumBean.getTrack().get
                (position).getDuration()));
        viewHolder.playCountView.setText(NumUtil.formatCount
                (albumBean.getTrack().get(position).getSourcePlayCount()));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                // The event records the 1-based order, so the first track is sent as "1".
                map.put("顺序", String.valueOf(position + 1));
                StatService.onEvent(context, "Click_Track_Albumpage_FSC", "点播", 1, map);
                Intent intent = new Intent(context, PlayerActivity.class);
                PlayerActivity.StoryIntentData resultData = new PlayerActivity.StoryIntentData();
                resultData.setResToken(albumBean.getTrack().get(position).getResToken());
                resultData.setArtist(albumBean.getTitle());
                resultData.setTitle(albumBean.getTrack().get(position).getTrack());
                intent.putExtra("story_intent", resultData);
                context.startActivity(intent);
            }
        });
        // True only when a state exists, its song has a non-empty uuid, the state is playing and
        // that uuid equals this row's track id.
        boolean isPlaying = false;
        if (playState != null) {
            StorySong song = playState.getStorySong();
            if (song != null && !TextUtils.isEmpty(song.getUuid())) {
                if (playState.isPlaying() && song.getUuid().equals(albumBean.getTrack().get(position)
                        .getTrackId())) {
                    LogUtil.d(TAG, "isPlaying = true");
                    isPlaying = true;
                } else {
                    LogUtil.d(TAG, "isPlaying = false, playState = " + playState.isPlaying());
                }
            } else {
                LogUtil.d(TAG, "one id is null");
            }
        }

        if (isPlaying) {
            viewHolder.playStateView.setVisibility(View.VISIBLE);
            Glide.with(context).load(Integer.valueOf(R.drawable.playing_blue_android)).into(viewHolder.playStateView);
        } else {
            viewHolder.playStateView.setVisibility(View.GONE);
        }
    }


    /**
     * 得到最后一集的SourceId
     */
    public String getLastSourceId() {
        // Returns "" while no tracks are loaded, which loadAlbum sends as the cursor for the first
        // page.
        String lastSourceId = "";
        if (albumBean != null && albumBean.getTrack() != null) {
            int lastPosition = albumBean.getTrack().size();
            if (lastPosition > 0) {
                lastSourceId = albumBean.getTrack().get(lastPosition - 1).getSourceId();
            }
        }
        return lastSourceId;
    }

    public class AlbumViewHolder extends BaseViewHolder {

        TextView titleView;

        TextView subtitleView;

        TextView playCountView;

        TextView durationView;

        ImageView playStateView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            playCountView = (TextView) itemView.findViewById(R.id.tv_play_count);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            playStateView = (ImageView) itemView.findViewById(R.id.iv_play_state);
        }
    }

    /**
     * 去除重复的track
     *
     * @param trackBeans 需要去重的trackBeans
     * @return trackBeans
     */
    private List<AlbumResponseBean.AlbumBean.TrackBean> removeDuplicateTracks(List<AlbumResponseBean
            .AlbumBean.TrackBean> trackBeans) {
        if (trackBeans == null || albumBean == null || albumBean.getTrack() == null ||
                albumBean.getTrack().size() == 0) {
            return trackBeans;
        }

        List<AlbumResponseBean.AlbumBean.TrackBean> tracks = albumBean.getTrack();
        for (int j = 0; j < trackBeans.size(); j++) {
            for (int i = 0; i < tracks.size(); i++) {
                if (TextUtils.equals(trackBeans.get(j).getTrackId(), tracks.get(i).getTrackId())) {
                    // After a removal the next track shifts into slot j, so j is stepped back to
                    // check it: with [A,B,C] and B stored, B is removed and C is checked next.
                    trackBeans.remove(j);
                    j--;
                    break;
                }
            }
        }
        return trackBeans;
    }
}
