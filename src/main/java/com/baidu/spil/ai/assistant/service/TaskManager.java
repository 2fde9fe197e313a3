/*
 * Singleton scheduler that calls registered tasks every five seconds until each reports
 * completion. addTask registers a task with the DEFAULT strategy and an unfinished flag, and it
 * starts a fresh Timer when the first task arrives. Each tick first drops tasks whose flag is set,
 * then runs the rest that their strategy allows. A task's completion callback only sets its flag,
 * so removal waits for the next tick. The timer is cancelled once no tasks remain.
 */
package com.baidu.spil.ai.assistant.service;

import com.baidu.spil.ai.assistant.MyLifecycleHandler;
import com.baidu.spil.ai.assistant.util.LogUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A singleton Task Manager
 */

public class TaskManager {
    private static volatile TaskManager instance;
    /**
     * This registry's key set decides which tasks run. ConcurrentHashMap lets the timer thread
     * iterate and remove while other threads add, remove or set flags.
     */
    private Map<ITask, Strategy> strategies = new ConcurrentHashMap<>();
    /**
     * Completion flags, set by task callbacks and cleared together with the task on the tick that
     * drops it.
     */
    private Map<ITask, Boolean> finished = new ConcurrentHashMap<>();
    /**
     * A cancelled Timer cannot schedule again, so addTask replaces it instead of reusing it.
     */
    private Timer timer = new Timer();

    public enum Strategy {
        DEFAULT,
        FOREGROUND  // Run task when AiAssistant stay at the foreground
    }

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }

        return instance;
    }

    public void addTask(ITask task) {
        if (task != null) {
            // Adding a task that is already registered keeps its strategy and flag.
            if (! strategies.containsKey(task)) {
                LogUtil.logDebug("TaskManager", "add task (" + task + ")");
                strategies.put(task, Strategy.DEFAULT);
                finished.put(task, false);
            }
        }
        // The schedule restarts only when the count is exactly one after the add. That covers the
        // first task, and also re-adding the only registered task.
        if (strategies.size() == 1) {
            LogUtil.logDebug("TaskManager", "add task size = 1, start timer");
            timer.cancel();
            timer = new Timer();
            // A delay of 0 and a period of 5000 ms mean the first tick runs at once and later
            // ticks follow every five seconds.
            timer.schedule(createTimerTask(), 0, 5 * 1000);
        } else {
            LogUtil.logDebug("TaskManager", "add task size == " + strategies.size());
        }
    }

    public void removeTask(ITask task) {
        if (task != null) {
            if (strategies.containsKey(task)) {
                LogUtil.logDebug("TaskManager", "remove task (" + task + ")");
                strategies.remove(task);
                // After this cancel, only the next addTask that brings the count to one starts
                // ticking again.
                if (strategies.size() == 0) {
                    LogUtil.logDebug("TaskManager", "remove task size = 0");
                    timer.cancel();
                } else {
                    LogUtil.logDebug("TaskManager", "remove task size = " + strategies.size());
                }
            }
        }
    }

    private TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                LogUtil.logDebug("TaskManager", "run task");
                // Remove all finished tasks.
                Iterator<Map.Entry<ITask, Strategy>> it = strategies.entrySet().iterator();
                while (it.hasNext()) {
                    ITask task = it.next().getKey();
                    // The null check skips tasks that have no flag before the Boolean is unboxed.
                    if (finished.get(task) != null && finished.get(task)) {
                        it.remove();
                        finished.remove(task);
                        // Terminate timer if no tasks remaining.
                        if (strategies.size() == 0) {
                            LogUtil.logDebug("TaskManager", "timer cancel");
                            // Cancelling from inside the timer's own run makes this tick the last
                            // one, though the loop below still runs for this tick.
                            timer.cancel();
                        }
                    }
                }

                // A task is run on every tick until a tick finds its flag set, so a task whose
                // callback takes longer than five seconds is started again.
                for (final ITask task : strategies.keySet()) {
                    Strategy taskStrategy = strategies.get(task);
                    if (taskStrategy == Strategy.DEFAULT ||
                            (taskStrategy == Strategy.FOREGROUND
                                    && MyLifecycleHandler.getInstance().isVisible())) {
                        task.runTask(new ITask.TaskListener() {
                            @Override
                            public void onComplete() {
                                finished.put(task, true);
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Declares no methods; tasks report completion through ITask.TaskListener.
     */
    public interface TaskListener {
    }
}
