package com.baidu.spil.ai.assistant.service;

/**
 * An interface to "Task", can be executed by TaskManager
 */

public interface ITask {

    /**
     * Implementations call listener.onComplete once the work is done. The listener may be null.
     */
    void runTask(final TaskListener listener);

    interface TaskListener {
        void onComplete();
    }

}
