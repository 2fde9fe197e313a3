/*
 * Holds one process-wide bounded FIFO of play Directives. Callers enqueue, replace or clear it and
 * take the next directive with prefetch. Each method is synchronized on the single instance, so
 * these operations never interleave.
 */
package com.baidu.duer.smartmate.protocol.dpp.dispatcher;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.protocol.dpp.bean.Directive;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 播放指令队列
 */

public class SongEnqueue {

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SongEnqueue instance = null;

    public static SongEnqueue getInstance() {
        if (instance == null) {
            synchronized (SongEnqueue.class) {
                if (instance == null) {
                    instance = new SongEnqueue();
                }
            }
        }
        return instance;
    }

    // 阻塞队列，最多存放10条指令
    private BlockingQueue<Directive> queue = new ArrayBlockingQueue<>(10);

    public synchronized void enqueue(Directive item){
        // offer does not block. When the queue is full the new directive is dropped, and the false
        // it returns is ignored.
        queue.offer(item);
        ConsoleLogger.logDebug(SongEnqueue.class,"添加到队列：：：共：："+queue.size());
    }

    public synchronized void clear(){
        queue.clear();
    }

    public synchronized Directive prefetch() {
        ConsoleLogger.logDebug(SongEnqueue.class,"预取：：：：共：："+queue.size());
        // poll returns null at once on an empty queue instead of waiting.
        return queue.poll();
    }

    public synchronized void replace(Directive item){
        // Both steps run under the same lock, so no other caller sees the queue empty between
        // clear and enqueue.
        clear();
        enqueue(item);
        ConsoleLogger.logDebug(SongEnqueue.class,"replaceEnqueue：：：共：："+queue.size());
    }
}
