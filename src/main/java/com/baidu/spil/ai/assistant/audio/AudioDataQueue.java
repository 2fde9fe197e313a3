/*
 * Holds byte chunks in a thread-safe deque, together with their sample rate, channel count and id.
 */
package com.baidu.spil.ai.assistant.audio;

import java.io.Serializable;
import java.util.concurrent.LinkedBlockingDeque;

public class AudioDataQueue implements Serializable {

    /**
     * 数据队列
     */
    public final LinkedBlockingDeque<byte[]> dataQueue = new LinkedBlockingDeque<>();
    /**
     * 采样率
     */
    public int sampleRate;
    /**
     * 声道数
     */
    public int channels;

    public String id;

    /**
     * 通过数据队列的大小是否为0来判断队列是否完成
     *
     * @return true or false
     */
    public boolean isFinished() {
        // This is true whenever the deque is empty, including before any data arrives.
        return dataQueue.size() == 0;
    }
}
