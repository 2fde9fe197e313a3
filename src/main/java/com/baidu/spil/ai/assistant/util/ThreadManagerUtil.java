/*
 * Hands out lazily created, process-wide ThreadPoolProxy instances: a fixed pool of five threads
 * and named single-thread pools. Each pool is created on first request under its own lock and then
 * reused. A ThreadPoolProxy holds only its sizes until the first execute, which builds the
 * ThreadPoolExecutor. Execute builds a fresh executor whenever the previous one has been shut
 * down, so a proxy can be used again after shutdown.
 */
package com.baidu.spil.ai.assistant.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManagerUtil {
    private static ThreadPoolProxy fixedPool = null;
    private static Object fixedPoolLock = new Object();
    private static ThreadPoolProxy secondaryPool = null;
    private static Object secondaryPoolLock = new Object();
    private static ThreadPoolProxy tertiaryPool = null;
    private static Object tertiaryPoolLock = new Object();
    /**
     * Maps each name to one proxy for the life of the process; it is guarded by namedPoolsLock
     * because HashMap is not thread-safe.
     */
    private static Map<String, ThreadPoolProxy> namedPools = new HashMap<>();
    private static Object namedPoolsLock = new Object();


    // 固定5个线程的线程池。
    public static ThreadPoolProxy getFixedPool() {
        synchronized (fixedPoolLock) {
            if (fixedPool == null) {
                // Five core and five maximum threads with a keep-alive of 5 milliseconds, the unit
                // used by execute; with the unbounded queue, threads beyond the core size are
                // never added.
                fixedPool = new ThreadPoolProxy(5, 5, 5L);
            }
            return fixedPool;
        }
    }

    private static final String DEFAULT_SINGLE_POOL_NAME = "DEFAULT_SINGLE_POOL_NAME";

    // 自定义的单个线程池。
    public static ThreadPoolProxy getDefaultPool() {
        // All callers of getDefaultPool and getInstance share this one thread, so their tasks run
        // one after another in submission order.
        return getNamedPool(DEFAULT_SINGLE_POOL_NAME);
    }

    /**
     * The name another version of this class gave the default pool.
     */
    public static ThreadPoolProxy getInstance() {
        return getDefaultPool();
    }

    public static ThreadPoolProxy getNamedPool(String name) {
        synchronized (namedPoolsLock) {
            ThreadPoolProxy pool = namedPools.get(name);
            if (pool == null) {
                // One thread and an unbounded queue mean that tasks under a given name run
                // strictly one at a time, in order.
                pool = new ThreadPoolProxy(1, 1, 0);
                namedPools.put(name, pool);
            }
            return pool;
        }
    }

    public static class ThreadPoolProxy {
        private ThreadPoolExecutor executor;
        private int coreSize;
        private int maxSize;
        private long keepAliveTime;

        private ThreadPoolProxy(int coreSize, int maxSize, long keepAliveTime) {
            super();
            this.coreSize = coreSize;
            this.maxSize = maxSize;
            this.keepAliveTime = keepAliveTime;
        }

        public synchronized void execute(Runnable run) {
            if (run != null) {
                // Null tasks are ignored; the executor is built on first use and rebuilt once shut
                // down, so callers keep the same proxy after shutdown or shutdownNow.
                if (executor == null || executor.isShutdown()) {
                        executor = new ThreadPoolExecutor(coreSize, maxSize, keepAliveTime, TimeUnit.MILLISECONDS,
                                                          new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
                                                          new ThreadPoolExecutor.AbortPolicy());
                }

                executor.execute(run);
            }
        }

        /**
         * Drops the tasks that wait in the queue; running ones go on.
         */
        public synchronized void cancelAll() {
            if (executor != null) {
                // The executor stays open, so later execute calls still run.
                executor.getQueue().clear();
            }
        }

        public void shutdown(){
            if (executor != null) {
                if (!executor.isShutdown() || executor.isTerminating()){
                    // After shutdown, queued and running tasks finish but no new ones are accepted
                    // by this executor; the next execute builds a new one.
                    executor.shutdown();
                }
            }
        }

        public synchronized void shutdownNow(){
            if (executor != null) {
                if (!executor.isShutdown() || executor.isTerminating()){
                    // shutdownNow interrupts running tasks and drops queued ones; a task that
                    // ignores interruption still runs to its end.
                    executor.shutdownNow();
                }
            }
        }
    }


}
