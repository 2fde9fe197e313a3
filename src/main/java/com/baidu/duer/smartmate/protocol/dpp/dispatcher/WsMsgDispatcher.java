/*
 * Receives pushed JSON text, queues it, parses and filters it on one background consumer thread,
 * and hands the results to msgDispatch through a Handler. enqueue puts non-empty strings into a
 * bounded queue and starts the consumer on its first call. The consumer parses each string with
 * WsMsgParser.parseMessages and passes the list to dispatch. dispatch keeps only local-device
 * messages newer than the persisted last message id, saves the new maximum, and posts coded
 * messages. The Handler callback turns each code back into a msgDispatch call, so those calls run
 * on the handler's looper thread.
 */
package com.baidu.duer.smartmate.protocol.dpp.dispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.duer.libcore.module.storage.PerfrenceHelper;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.protocol.dpp.bean.Directive;
import com.baidu.duer.smartmate.protocol.dpp.bean.Header;
import com.baidu.duer.smartmate.protocol.dpp.bean.Payload;
import com.baidu.duer.smartmate.protocol.dpp.bean.WsMessage;
import com.baidu.duer.smartmate.protocol.dpp.parser.WsMsgParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 处理推送的消息
 */

public class WsMsgDispatcher {
    /**
     * Declared volatile so that the double-checked locking in getInstance never lets another
     * thread see a partly constructed dispatcher.
     */
    private static volatile WsMsgDispatcher instance;
    /**
     * Captured once, when the singleton is built; while it is null, getLastMsgId returns -1 and
     * saveLastMsgId stores nothing.
     */
    Context context = DuerApp.getInstance().getContext();
    /**
     * Capacity 10: put blocks when the queue is full, and because enqueue is synchronized, every
     * later producer waits behind it until the consumer takes an item.
     */
    BlockingQueue<String> queue = new ArrayBlockingQueue<String>(10);
    MsgDispatch msgDispatch = new WsMsgDispatchImpl();

    private WsMsgDispatcher() {
    }

    public static WsMsgDispatcher getInstance() {
        // The first check avoids taking the lock once the instance exists; the second check inside
        // the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (WsMsgDispatcher.class) {
                if (instance == null) {
                    instance = new WsMsgDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Null or empty text is not queued, but the call still starts the consumer thread if it is not
     * running yet.
     */
    public synchronized void enqueue(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                queue.put(text);
            } catch (InterruptedException e) {
                ConsoleLogger.logException(WsMsgDispatcher.class, e);
            }
        }
        // 首次调用时启动消费线程
        if (thread == null) {
            // thread is only read and written while holding the enqueue lock, so exactly one
            // consumer is created, and its loop never exits.
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        synchronized (this) {
                            String json = null;
                            try {
                                // Blocks until a string is available; if interrupted, json stays
                                // null, the empty check skips it, and the loop waits again.
                                json = queue.take();
                            } catch (InterruptedException e) {
                                ConsoleLogger.logException(WsMsgDispatcher.class, e);
                            }
                            if (!TextUtils.isEmpty(json)) {
                                // parseMessages returns null for malformed JSON, and dispatch
                                // returns early on null or empty lists.
                                List<WsMessage> messages = WsMsgParser.parseMessages(json);
                                dispatch(messages);
                            }
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Runs on the consumer thread and touches msgDispatch only by posting to handler. Each max*Id
     * starts at -1, meaning no qualifying message of that kind was seen.
     */
    private void dispatch(List<WsMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // A persisted id below which messages count as already handled; -1 when no context is
        // available.
        long lastMsgId = getLastMsgId();
        long maxMsgId = -1;
        long maxDeviceStatusId = -1;
        long maxSyncStatusId = -1;
        long maxServerMsgId = -1;
        List<WsMessage> viewMessages = null;
        String localDeviceId = DuerApp.getInstance().getDbName();
        for (WsMessage result : messages) {
            ConsoleLogger.logDebug(WsMsgDispatcher.class, "dispactcher-- result.getDeviceId()--" + result.getDeviceId());
            // A message with no device id is kept; only a differing non-null id is dropped.
            if (result.getDeviceId() != null && !result.getDeviceId().equals(localDeviceId)) {
                ConsoleLogger.logError(WsMsgDispatcher.class, "dispactcher-- diff deviceId--" + result.getDeviceId());
                continue;
            }
            // Example: lastMsgId 5 and ids 4, 6 and 8, with 8 a SERVER message: 4 is skipped,
            // maxMsgId and maxServerMsgId both become 8, and 8 is saved below.
            if (result.getMsgid() > lastMsgId) {
                if (result.getMsgid() > maxMsgId) {
                    maxMsgId = result.getMsgid();
                }
                if (WsMessage.MsgType.DEVICE_STATUS.equals(result.getMsgType())) {
                    if (result.getMsgid() > maxDeviceStatusId) {
                        maxDeviceStatusId = result.getMsgid();
                    }
                } else if (WsMessage.MsgType.SYNC_STATUS.equals(result.getMsgType())) {
                    if (result.getMsgid() > maxSyncStatusId) {
                        maxSyncStatusId = result.getMsgid();
                    }
                } else if (WsMessage.MsgType.SERVER.equals(result.getMsgType())) {
                    if (result.getMsgid() > maxServerMsgId) {
                        maxServerMsgId = result.getMsgid();
                    }
                    // Only newer SERVER messages with a non-empty view list are collected for the
                    // view notification.
                    if (result.getData() != null
                            && result.getData().getResult() != null
                            && result.getData().getResult().getViews() != null
                            && !result.getData().getResult().getViews().isEmpty()) {
                        if (viewMessages == null) {
                            viewMessages = new ArrayList<>();
                        }
                        viewMessages.add(result);
                    }
                }
            }
        }
        // When nothing newer than lastMsgId arrived, nothing is saved and nothing is posted, so a
        // replayed batch has no effect.
        if (maxMsgId > lastMsgId) { // 最新的消息
            saveLastMsgId(maxMsgId);
            if (maxMsgId > lastMsgId && viewMessages != null && !viewMessages.isEmpty()) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_NOTIFY_VIEW;

                // 按时间插入排序
                for (int i = 1; i < viewMessages.size(); i++) {
                    // Insertion sort, ascending by data time and stable for equal times. Example:
                    // times 30, 10, 20 become 10, 20, 30.
                    WsMessage key = viewMessages.get(i);
                    int j = i;
                    while ((j > 0) && viewMessages.get(j - 1).getData().getTime() > key.getData().getTime()) {
                        viewMessages.set(j, viewMessages.get(j - 1));
                        j--;
                    }
                    viewMessages.set(j, key);
                }
                // The list object itself goes to the handler thread; dispatch does not touch it
                // after sending.
                msg.obj = viewMessages;
                msg.sendToTarget();
            }

            // 通知最新的消息id
            Message msg = handler.obtainMessage();
            // Carries the newest accepted message id, which the handler passes to
            // setHeartbeatInterval.
            msg.what = MSG_HEARTBEAT;
            msg.obj = maxMsgId;
            msg.sendToTarget();

            // 更新音乐队列
            WsMessage musicWsMsg = findMessageById(maxServerMsgId, messages);
            // Only the SERVER message with the highest id is looked up here, so audio and mute
            // directives in older SERVER messages of the same batch are not applied.
            if (musicWsMsg != null
                    && musicWsMsg.getData() != null
                    && musicWsMsg.getData().getResult() != null) {
                List<Directive> directives = musicWsMsg.getData().getResult().getDirectives();
                if (directives != null && !directives.isEmpty()) {
                    for (Directive directive : directives) {
                        Header header = directive.getHeader();
                        if (header != null) {
                            // Each directive is handled on its own, so one message can both change
                            // the song queue and post a mute update.
                            if ("AudioPlayer".equals(header.getNamespace())) {
                                Payload payload = directive.getPayload();
                                if (payload != null) {
                                    // 确定内容重新播放: 清空播放队列，执行当前内容
                                    if (Config.REPLACE_ALL_POLICY.equals(payload.getPlayBehavior())) {
                                        SongEnqueue.getInstance().clear();
                                        Message msgMusic = handler.obtainMessage();
                                        msgMusic.what = MSG_MUSIC;
                                        msgMusic.obj = musicWsMsg;
                                        msgMusic.sendToTarget();
                                    }
                                    // 内容加入队列: 排到队列最后
                                    else if (Config.ENQUEUE_POLICY.equals(payload.getPlayBehavior())) {
                                        SongEnqueue.getInstance().enqueue(directive);
                                    }
                                    // 替换即将加入的内容: 取代队列最后的部分
                                    else if (Config.REMOVE_ENQUEUE_POLICY.equals(payload.getPlayBehavior())) {
                                        SongEnqueue.getInstance().replace(directive);

                                    }
                                    // 替换所有内容: 清空加入队列，并立即执行当前内容
                                    else if (Config.REPLACE_ENQUEUED_POLICY.equals(payload.getPlayBehavior())) {
                                        SongEnqueue.getInstance().clear();
                                        SongEnqueue.getInstance().enqueue(directive);
                                        Message msgMusic = handler.obtainMessage();
                                        msgMusic.what = MSG_ENQUEUE;
                                        msgMusic.obj = musicWsMsg;
                                        msgMusic.sendToTarget();
                                    } else {
                                        // Any other play behavior, including null, posts MSG_MUSIC
                                        // without changing SongEnqueue.
                                        Message msgMusic = handler.obtainMessage();
                                        msgMusic.what = MSG_MUSIC;
                                        msgMusic.obj = musicWsMsg;
                                        msgMusic.sendToTarget();
                                    }
                                }
                            } else if ("Speaker".equals(header.getNamespace())
                                    && "SetMute".equals(header.getName())) {
                                // Posts the payload's mute flag as a boxed boolean; the handler
                                // unboxes it for setMute2.
                                Payload payload = directive.getPayload();
                                if (payload != null) {
                                    Message msgMusic = handler.obtainMessage();
                                    msgMusic.what = MSG_MUTE;
                                    msgMusic.obj = payload.isMute();
                                    msgMusic.sendToTarget();
                                }
                            }
                        }
                    }
                }
            }
            // 更新连接状态
            WsMessage deviceStatusWsMsg = findMessageById(maxDeviceStatusId, messages);
            // As with audio, only the newest device status message is posted, and only when it
            // carries bind-device data.
            if (deviceStatusWsMsg != null
                    && deviceStatusWsMsg.getBindDevice() != null) {
                Message msgMusic = handler.obtainMessage();
                msgMusic.what = MSG_DEVICE_STATUS;
                msgMusic.obj = deviceStatusWsMsg;
                msgMusic.sendToTarget();
            }
            // 更新同步状态
            WsMessage syncWsMsg = findMessageById(maxSyncStatusId, messages);
            if (syncWsMsg != null
                    && syncWsMsg.getSyncStatusMsg() != null) {
                Message msgMusic = handler.obtainMessage();
                msgMusic.what = MSG_SYNC_STATUS;
                msgMusic.obj = syncWsMsg;
                msgMusic.sendToTarget();
            }
        }
    }

    /**
     * Returns null for id -1, meaning no message of that kind. Otherwise it returns the first
     * element that WsMessage.equals matches against a new WsMessage built from the id.
     */
    private static WsMessage findMessageById(long maxServerMsgId, List<WsMessage> messages) {
        if (maxServerMsgId != -1) {
            int index = messages.indexOf(new WsMessage(maxServerMsgId));
            if (index != -1 && index < messages.size()) {
                return messages.get(index);
            }
        }
        return null;
    }

    /**
     * The handler processes messages in the order they were sent: views, then heartbeat, audio,
     * device status, and sync status.
     */
    private static final int MSG_HEARTBEAT = 1;
    private static final int MSG_MUSIC = 4;
    private static final int MSG_DEVICE_STATUS = 2;
    private static final int MSG_SYNC_STATUS = 3;
    private static final int MSG_ENQUEUE = 5;
    private static final int MSG_MUTE = 6;
    private static final int MSG_NOTIFY_VIEW = 0;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the dispatcher, the
     * first getInstance caller, so that thread must have a Looper.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Message message = handler.obtainMessage();
            if (msgDispatch == null) {
                ConsoleLogger.logError(WsMsgDispatcher.class, "this dispatch obj is null");
                // Returning true here stops the Handler's own handleMessage from running; handled
                // codes fall through to return false.
                return true;
            }
            switch (msg.what) {
                case MSG_NOTIFY_VIEW:
                    List<WsMessage> views = (List<WsMessage>) msg.obj;
                    msgDispatch.dispatchMessages(views);
                    break;
                case MSG_HEARTBEAT:

                    // The object was boxed from a long in dispatch, so this cast unboxes it.
                    long heartBeat = (long) msg.obj;
                    msgDispatch.setHeartbeatInterval(heartBeat);
                    break;
                case MSG_MUSIC:
                    WsMessage wsMessage = (WsMessage) msg.obj;
                    msgDispatch.handleDataReceived(wsMessage);
                    break;
                case MSG_DEVICE_STATUS:
                    WsMessage deviceWsMessage = (WsMessage) msg.obj;
                    msgDispatch.handleDeviceStatus(deviceWsMessage);
                    break;
                case MSG_SYNC_STATUS:
                    WsMessage syncwsMessage = (WsMessage) msg.obj;
                    msgDispatch.handleSyncStatus(syncwsMessage);
                    break;
                case MSG_ENQUEUE:
                    WsMessage songWsMessage = (WsMessage) msg.obj;
                    msgDispatch.handleDataChanged(songWsMessage);
                    break;
                case MSG_MUTE:
                    boolean mute = (boolean) msg.obj;
                    msgDispatch.setMute2(mute);
                    break;
            }
            return false;
        }
    });

    private Thread thread;

    /**
     * Read by dispatch before each batch to decide which message ids are new.
     */
    public long getLastMsgId() {
        return context == null ? -1 : PerfrenceHelper.getLong2(context, "key_last_msgId");
    }

    /**
     * Called with the batch maximum only after dispatch has seen an id above the stored one.
     */
    public void saveLastMsgId(long msgId) {
        if (context != null) {
            PerfrenceHelper.saveLong(context, "key_last_msgId", msgId);
        }
    }

}
