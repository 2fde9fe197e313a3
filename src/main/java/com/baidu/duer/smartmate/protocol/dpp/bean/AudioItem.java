/*
 * Gson bean for an audio playback resource: an item id and a nested Stream holding the url,
 * format, start offset, token and progress report interval that playback uses.
 */
package com.baidu.duer.smartmate.protocol.dpp.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 音频播放资源
 */

public class AudioItem {
    @SerializedName("audio_item_id")
    private String audioItemId;// id

    private Stream stream;

    public String getAudioItemId() {
        return audioItemId;
    }

    public void setAudioItemId(String audioItemId) {
        this.audioItemId = audioItemId;
    }

    public Stream getStream() {
        return stream;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    /**
     * Each field maps to a snake_case JSON key where the names differ; url and token use their
     * field names.
     */
    public static class Stream {
        private String url;
        @SerializedName("stream_format")
        private String streamFormat;
        /**
         * A primitive, so it stays 0 when offset_ms is absent from the JSON.
         */
        @SerializedName("offset_ms")
        private long offsetMs;
        private String token;
        /**
         * Likewise stays 0 when progress_report_interval_ms is absent.
         */
        @SerializedName("progress_report_interval_ms")
        private int progressReportIntervalMs;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getStreamFormat() {
            return streamFormat;
        }

        public void setStreamFormat(String streamFormat) {
            this.streamFormat = streamFormat;
        }

        public long getOffsetMs() {
            return offsetMs;
        }

        public void setOffsetMs(long offsetMs) {
            this.offsetMs = offsetMs;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getProgressReportIntervalMs() {
            return progressReportIntervalMs;
        }

        public void setProgressReportIntervalMs(int progressReportIntervalMs) {
            this.progressReportIntervalMs = progressReportIntervalMs;
        }
    }
}
