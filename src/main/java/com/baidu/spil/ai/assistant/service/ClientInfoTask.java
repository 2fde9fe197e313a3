/*
 * Starts a version upload through VersionUploadManager on every run. It reports completion only
 * from the success callback. Under TaskManager, a run that gets no success callback leaves the
 * task unfinished, so the task is started again on the next tick.
 */
package com.baidu.spil.ai.assistant.service;

import com.baidu.spil.ai.assistant.account.VersionUploadManager;

/**
 * A task for uploading client info or checking if client info needed to upload.
 */

public class ClientInfoTask implements ITask {
    private static volatile ClientInfoTask instance;

    private ClientInfoTask() {
    }

    public static ClientInfoTask getInstance() {
        if (instance == null) {
            synchronized (ClientInfoTask.class) {
                if (instance == null) {
                    instance = new ClientInfoTask();
                }
            }
        }

        return instance;
    }

    @Override
    public void runTask(final TaskListener listener) {
        VersionUploadManager.getInstance().uploadVersion(new VersionUploadManager.UploadListener() {
            @Override
            public void onUploadSuccess() {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }
}
