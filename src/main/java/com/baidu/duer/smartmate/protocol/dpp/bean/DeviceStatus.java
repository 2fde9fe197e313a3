/*
 * Holds the device state sent by the server, one bean per component under keys such as
 * "AudioPlayer" and "Speaker". AudioPlayerBean carries extra local timing: after saveReviseTime is
 * called, getOffsetMs returns the stored playback offset advanced by the time that has passed
 * since the status was taken. Player activity strings are compared against the State enum values
 * to give either a State or a plain playing flag.
 */
package com.baidu.duer.smartmate.protocol.dpp.bean;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.proxy.bean.AlertMessage;
import com.google.gson.annotations.SerializedName;

/**
 * 设备状态
 */

public class DeviceStatus {
    @SerializedName("SpeechSynthesizer")
    private SpeechSynthesizerBean speechSynthesizer;
    @SerializedName("Speaker")
    private SpeakerBean speaker;
    @SerializedName("AudioPlayer")
    private AudioPlayerBean audioPlayer;
    @SerializedName("Alerts")
    private AlertMessage alerts;

    public SpeechSynthesizerBean getSpeechSynthesizer() {
        return speechSynthesizer;
    }

    public void setSpeechSynthesizer(SpeechSynthesizerBean speechSynthesizer) {
        this.speechSynthesizer = speechSynthesizer;
    }

    public SpeakerBean getSpeaker() {
        return speaker;
    }

    public void setSpeaker(SpeakerBean speaker) {
        this.speaker = speaker;
    }

    public AudioPlayerBean getAudioPlayer() {
        return audioPlayer;
    }

    public void setAudioPlayer(AudioPlayerBean audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public AlertMessage getAlerts() {
        return alerts;
    }

    public void setAlerts(AlertMessage alerts) {
        this.alerts = alerts;
    }

    @Override
    public String toString() {
        return "DeviceStatus{" +
                "speechSynthesizer=" + speechSynthesizer +
                ", speaker=" + speaker +
                ", audioPlayer=" + audioPlayer +
                ", alerts=" + alerts +
                '}';
    }

    /**
     * Speech output state: token, offset and activity string, kept as received without conversion.
     */
    public static class SpeechSynthesizerBean {
        private String token;
        @SerializedName("offset_ms")
        private long offsetMs;
        @SerializedName("player_activity")
        private String playerActivity;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public long getOffsetMs() {
            return offsetMs;
        }

        public void setOffsetMs(long offsetMs) {
            this.offsetMs = offsetMs;
        }

        public String getPlayerActivity() {
            return playerActivity;
        }

        public void setPlayerActivity(String playerActivity) {
            this.playerActivity = playerActivity;
        }
    }

    /**
     * Speaker state: volume from the "volume" key and the mute flag; muted stays false when the
     * key is absent.
     */
    public static class SpeakerBean {
        @SerializedName("volume")
        private int volumeX;
        private boolean muted;//静音

        public int getVolumeX() {
            return volumeX;
        }

        public void setVolumeX(int volumeX) {
            this.volumeX = volumeX;
        }

        public boolean isMuted() {
            return muted;
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
        }
    }

    public static class AudioPlayerBean {
        private String token;
        @SerializedName("offset_ms")
        private long offsetMs;

        @SerializedName("player_activity")
        private String playerActivity;

        @SerializedName("resource")
        private Resource resource;

        /**
         * Set by saveReviseTime and read only by getOffsetMs; all three stay 0 until it is called.
         */
        private long uploadTime;
        private long msgSendTime;
        private long localArriveTime;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Adds a revision to offsetMs: when msgSendTime is later than uploadTime, that gap plus
         * the local time since saveReviseTime is added, otherwise nothing. Example: uploadTime
         * 1000, msgSendTime 1500, saved 200 ms ago, offsetMs 3000 gives temp 500, then 200 + 500 =
         * 700, result 3700. Before saveReviseTime all times are 0, so it returns offsetMs
         * unchanged.
         */
        public long getOffsetMs() {
            long temp = msgSendTime - uploadTime;

            if (temp > 0) {
                temp = (System.currentTimeMillis() - localArriveTime) + temp;
            } else {
                temp = 0;
            }

            ConsoleLogger.logWarn(DeviceStatus.class, "msgSendTime===" + msgSendTime + "   temp is " + temp + "----- ");
            ConsoleLogger.logWarn(DeviceStatus.class, "current  time revise  is " + temp);

            return temp + offsetMs;
        }

        public void saveReviseTime(long uploadTime, long msgSendTime) {
            this.uploadTime = uploadTime;
            this.msgSendTime = msgSendTime;
            // The local clock is read here rather than in getOffsetMs, so each later call measures
            // the time elapsed since this call.
            this.localArriveTime = System.currentTimeMillis();
        }


        public void setOffsetMs(long offsetMs) {
            this.offsetMs = offsetMs;
        }


        /**
         * Returns the State whose value equals playerActivity exactly, or null for any other
         * string, including null and differently cased text.
         */
        public State getPlayerActivity() {//播放状态
            if (State.STATE_PLAYING.value.equals(playerActivity)) {
                return State.STATE_PLAYING;
            } else if (State.STATE_FINISHED.value.equals(playerActivity)) {
                return State.STATE_FINISHED;
            } else if (State.STATE_STOPPED.value.equals(playerActivity)) {
                return State.STATE_STOPPED;
            } else {
                return null;
            }
        }

        public void setPlayerActivity(String playerActivity) {
            this.playerActivity = playerActivity;
        }

        /**
         * True only when playerActivity is exactly "PLAYING"; finished, stopped, unknown and null
         * all give false.
         */
        public boolean getPlaystate() {//播放状态
            if (State.STATE_PLAYING.value.equals(playerActivity)) {
                return true;
            } else if (State.STATE_FINISHED.value.equals(playerActivity)) {
                return false;
            } else if (State.STATE_STOPPED.value.equals(playerActivity)) {
                return false;
            } else {
                return false;
            }
        }


        public Resource getResource() {
            return resource;
        }

        public void setResource(Resource resource) {
            this.resource = resource;
        }
    }

    /**
     * Each constant carries the exact string the server uses for player activity; value is
     * private, but the enclosing class's beans read it directly.
     */
    public enum State {
        STATE_PLAYING("PLAYING"),
        STATE_FINISHED("FINISHED"),
        STATE_STOPPED("STOPPED");

        private String value;

        private State(String value) {
            this.value = value;
        }
    }
}
