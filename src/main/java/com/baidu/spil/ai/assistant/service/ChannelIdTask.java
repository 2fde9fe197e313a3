/*
 * Runs the channel id upload as an ITask that has a single, lazily created instance. runTask asks
 * ChannelIdManager whether an upload is needed; if so, it reports completion only when the
 * uploaded callback fires, and otherwise it completes at once. Under TaskManager, completion marks
 * the task finished so that it is dropped on the next tick.
 */
package com.baidu.spil.ai.assistant.service;

import com.baidu.spil.ai.assistant.push.ChannelIdManager;

/**
 * A task for upload Channel Id
 */

public class ChannelIdTask implements ITask {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ChannelIdTask instance;

    private ChannelIdTask() {
    }

    public static ChannelIdTask getInstance() {
        if (instance == null) {
            synchronized (ChannelIdTask.class) {
                if (instance == null) {
                    instance = new ChannelIdTask();
                }
            }
        }

        return instance;
    }

    @Override
    public void runTask(final TaskListener listener) {
        if (ChannelIdManager.getInstance().isUploadNeeded()) {
            ChannelIdManager.getInstance().uploadChannelId(new ChannelIdManager.ChannelIdListener() {
                @Override
                public void onUploaded() {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onComplete();
            }
        }
    }
}
