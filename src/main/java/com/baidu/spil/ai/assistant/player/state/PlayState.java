/*
 * Snapshot of the player: playback state, source, the current song of one of three kinds, resource
 * token, mode, origin token, offset and duration. Setting a net-disk or story song also copies its
 * resToken into the snapshot, and isSameSong and equals compare that token; a dumi song is
 * compared by its own token instead. The static helpers and equals let callers detect whether a
 * new snapshot changes the song, the state, or what a display shows.
 */
package com.baidu.spil.ai.assistant.player.state;

import android.text.TextUtils;

import com.baidu.spil.ai.assistant.player.Source;
import com.baidu.spil.ai.assistant.util.LogUtil;

/**
 * 播放服务播放状态实体类
 */
public class PlayState {

    private NetDiskSong netDiskSong;
    private DumiSong dumiSong;
    private StorySong storySong;
    private State state;
    private Source source;
    private String resToken;
    private String mode;
    private String originToken;
    private long offset;
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public State getState() {
        return state;
    }

    /**
     * Matches the exact, case-sensitive enum name. "PLAYING" sets PLAYING, while "playing", an
     * empty string or an unknown name leaves the current state unchanged.
     */
    public void setState(String stateStr) {
        if (!TextUtils.isEmpty(stateStr)) {
            LogUtil.logDebug("PlayState", "state = " + stateStr);
            for (State s : State.values()) {
                if (stateStr.equals(s.name())) {
                    setState(s);
                }
            }
        }
    }

    public void setState(State state) {
        this.state = state;
    }

    public boolean isPlaying() {
        // BUFFER_UNDERRUN counts as playing, so a buffering stall still returns true.
        return state != null && (state.name().equals(State.PLAYING.name())
                || state.name().equals(State.BUFFER_UNDERRUN.name()));
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public NetDiskSong getNetDiskSong() {
        return netDiskSong;
    }

    public void setNetDiskSong(NetDiskSong netDiskSong) {
        this.netDiskSong = netDiskSong;
        if (netDiskSong != null) {
            setResToken(netDiskSong.getResToken());
        }
    }

    public DumiSong getDumiSong() {
        return dumiSong;
    }

    /**
     * Unlike the other song setters, this one leaves resToken untouched.
     */
    public void setDumiSong(DumiSong dumiSong) {
        this.dumiSong = dumiSong;
    }

    public StorySong getStorySong() {
        return storySong;
    }

    public void setStorySong(StorySong storySong) {
        this.storySong = storySong;
        if (storySong != null) {
            setResToken(storySong.getResToken());
        }
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getResToken() {
        return resToken;
    }

    public void setResToken(String resToken) {
        this.resToken = resToken;
    }

    public static boolean isSameSong(PlayState one, PlayState two) {
        if (one == null) {
            // A null first argument gives true exactly when the second is not null, so two nulls
            // give false. When the first has a dumi song, both must have dumi songs with equal
            // tokens. Otherwise both resTokens must be non-null and equal.
            return two != null;
        } else {
            if (one.getDumiSong() != null) {
                return two != null && two.getDumiSong() != null && TextUtils.equals(one.getDumiSong().getToken(), two.getDumiSong().getToken());
            }
            return one.getResToken() != null && two != null && one.getResToken().equals(two.getResToken());
        }
    }

    public static boolean isSameState(PlayState one, PlayState two) {
        if (one == null) {
            return two != null;
        } else {
            if (two == null) {
                return false;
            }
            // Only the State values are compared, with the same null handling as isSameSong.
            if (one.getState() != two.getState()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasSong() {
        return netDiskSong != null || dumiSong != null || storySong != null;
    }

    public String getOriginToken() {
        return originToken;
    }

    public void setOriginToken(String originToken) {
        this.originToken = originToken;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PlayState)) {
            return false;
        }
        // Only duration, the playing flag and resToken take part. A PLAYING and a BUFFER_UNDERRUN
        // snapshot with equal duration and token are equal, and offset, mode and the song objects
        // are ignored.
        if (duration != ((PlayState) obj).duration
                || this.isPlaying() != ((PlayState) obj).isPlaying()
                || !TextUtils.equals(resToken, ((PlayState) obj).getResToken())) {
            return false;
        }
        return true;
    }

    public enum State {
        /**
         * 空闲
         */
        IDLE,
        /**
         * 播放状态
         */
        PLAYING,
        /**
         * 暂停状态
         */
        PAUSED,
        /**
         * 播放完成
         */
        FINISHED,
        /**
         * 停止
         */
        STOPPED,
        /**
         * 播放停顿
         */
        BUFFER_UNDERRUN
    }
}
