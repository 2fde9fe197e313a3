/*
 * Shows a playlist's tracks in a RecyclerView and marks the track that is currently playing.
 * updatePlayList replaces the list and resets the duplicate filter, while prependTracks and
 * appendTracks merge further pages into the same list. All three pass incoming tracks through
 * removeDuplicateTracks, which drops any track whose key was already seen since the last update.
 * Row binding reads the stored PlayState to pick the icon, and clicks report the row's current
 * adapter position to the registered listener.
 */
package com.baidu.spil.ai.assistant.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.player.state.PlayState;
import com.baidu.spil.sdk.httplibrary.bean.PlayListResponseBean;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayListAdapter extends RecyclerView.Adapter {
    private static final String tag = PlayListAdapter.class.getSimpleName();
    private PlayListResponseBean.PlayListBean playList;
    private PlayState playState;
    private Context context;
    /**
     * Holds the key of every track shown since the last updatePlayList: its resToken, or its id
     * when the token is empty. HashMap accepts a null key, so tracks that have neither share one
     * key.
     */
    private Map<String, Boolean> seenTokens = new HashMap<>();
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onClick(int index);
    }

    public PlayListAdapter(Context context) {
        this.context = context;
    }

    public void updatePlayList(PlayListResponseBean.PlayListBean playList, PlayState playState) {
        // Clearing first lets a full replacement list reuse keys from the list it replaces.
        seenTokens.clear();
        this.playList = removeDuplicateTracks(playList);
        this.playState = playState;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void prependTracks(PlayListResponseBean.PlayListBean playListBean) {
        if (playListBean == null) {
            return;
        }
        // The incoming track list is filtered in place. Its tracks are then inserted at index 0,
        // or the list itself is adopted when the adapter has none.
        playListBean = removeDuplicateTracks(playListBean);
        List<PlayListResponseBean.PlayListBean.TrackBean> trackInfo = playListBean.getTrack();
        if (trackInfo == null) {
            return;
        }
        if (playList != null) {
            if (playList.getTrack() != null) {
                playList.getTrack().addAll(0, trackInfo);
            } else {
                playList.setTrack(trackInfo);
            }
            // Existing rows shift down by the inserted count, which is zero if every incoming
            // track was a duplicate.
            notifyItemRangeInserted(0, trackInfo.size());
        } else {
            playList = playListBean;
            notifyDataSetChanged();
        }
    }

    public void appendTracks(PlayListResponseBean.PlayListBean playListBean) {
        if (playListBean == null) {
            return;
        }
        playListBean = removeDuplicateTracks(playListBean);
        List<PlayListResponseBean.PlayListBean.TrackBean> trackInfo = playListBean.getTrack();
        if (trackInfo == null) {
            return;
        }
        if (playList != null) {
            if (playList.getTrack() != null) {
                // The old size is the first new row: 10 existing tracks plus 5 new ones notifies
                // rows 10 to 14.
                int insertStart = playList.getTrack().size();
                playList.getTrack().addAll(trackInfo);
                notifyItemRangeInserted(insertStart, trackInfo.size());
            } else {
                playList.setTrack(trackInfo);
                notifyDataSetChanged();
            }
        } else {
            playList = playListBean;
            notifyDataSetChanged();
        }
    }

    private PlayListResponseBean.PlayListBean removeDuplicateTracks(PlayListResponseBean.PlayListBean playListBean) {
        if (playListBean != null && playListBean.getTrack() != null) {
            for (int index = 0; index < playListBean.getTrack().size(); index++) {
                String token = playListBean.getTrack().get(index).getResToken();
                if (TextUtils.isEmpty(token)) {
                    token = playListBean.getTrack().get(index).getId();
                }
                if (seenTokens.get(token) != null) {
                    // After removal the next track slides into this index, so index-- makes the
                    // loop examine it. Keys [a, b, a, c] become [a, b, c].
                    playListBean.getTrack().remove(playListBean.getTrack().get(index));
                    index--;
                } else {
                    seenTokens.put(token, true);
                }
            }
        }
        return playListBean;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.player_item, parent, false);
        return new Holder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final Holder tagHolder = (Holder) holder;
        tagHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows bound before a prepend have
                // since moved. Clicks that report NO_POSITION are dropped.
                int index = tagHolder.getAdapterPosition();
                if(itemClickListener != null && index != RecyclerView.NO_POSITION) {
                    itemClickListener.onClick(index);
                }
            }
        });
        tagHolder.titleView.setText(playList.getTrack().get(position).getTitle());
        tagHolder.albumView.setText(playList.getAlbum());
        // isPlaying also counts BUFFER_UNDERRUN. When a DumiSong is present its id is matched
        // against the track id; otherwise the state's resToken is compared with the track's
        // resToken.
        if(playState != null && playState.isPlaying()) {
            if(playState.getDumiSong() != null) {
                String token = playState.getDumiSong().getId();
                if(!TextUtils.isEmpty(token) && token.equals(playList.getTrack().get(position).getId())) {
                    Glide.with(context).load(Integer.valueOf(R.drawable.playing_blue_android)).into(tagHolder.playIcon);
                } else {
                    Glide.with(context).load(Integer.valueOf(R.drawable.playlist_play)).into(tagHolder.playIcon);
                }
            } else {
                if(playState.getResToken().equals(playList.getTrack().get(position).getResToken())) {
                    Glide.with(context).load(Integer.valueOf(R.drawable.playing_blue_android)).into(tagHolder.playIcon);
                } else {
                    Glide.with(context).load(Integer.valueOf(R.drawable.playlist_play)).into(tagHolder.playIcon);
                }
            }
        } else {
            Glide.with(context).load(Integer.valueOf(R.drawable.playlist_play)).into(tagHolder.playIcon);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a track's id changes whenever tracks are prepended.
        return position;
    }

    @Override
    public int getItemCount() {
        if (playList == null || playList.getTrack() == null || playList.getTrack().size() == 0) {
            return 0;
        }

        return playList.getTrack().size();
    }

    public PlayListResponseBean.PlayListBean getPlayList() {
        // Returns the adapter's own object, so changes made through it alter what the rows show.
        return playList;
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView titleView, albumView;
        ImageView playIcon;

        public Holder(View itemView) {
            super(itemView);
            albumView = (TextView) itemView.findViewById(R.id.tv_album);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
        }
    }
}
