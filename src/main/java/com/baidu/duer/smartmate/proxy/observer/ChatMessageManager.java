/*
 * Stores card push messages as chat records and tells one listener when a batch has been written.
 * onCardMessages puts each incoming list on a bounded queue. A background thread takes the lists,
 * converts them with ChatMsgFilter, and inserts records not already stored for the same device and
 * message id. It then posts the result to a main-thread Handler, which calls the
 * ChatDbChangedObserver set by setDbObserver. The single instance is created lazily and registered
 * with DuerObserverManager.
 */
package com.baidu.duer.smartmate.proxy.observer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.duer.libcore.module.db.DBAction;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.protocol.dpp.bean.WsMessage;
import com.baidu.duer.smartmate.proxy.bean.ChatMsgVO;
import com.baidu.duer.smartmate.proxy.filter.ChatMsgFilter;
import com.baidu.duer.smartmate.proxy.inter.ChatDbChangedObserver;
import com.baidu.duer.smartmate.proxy.inter.ChatMsgLoader;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ChatMessageManager implements ChatMsgLoader, DuerCardMsgObserver, DuerObserver {
    private static ChatMessageManager instance;

    private final String tag = ChatMessageManager.class.getSimpleName();
    private ChatDbChangedObserver dbObserver;
    /**
     * Holds at most 3 pending batches; when it is full, put in onCardMessages blocks the caller
     * until the worker takes one.
     */
    private BlockingQueue<List<WsMessage>> pendingQueue = new ArrayBlockingQueue<>(3);

    private Thread worker = null;

    /**
     * Runs on the main looper, so dbObserver.onDataChanged is delivered on the UI thread no matter
     * which thread stored the data.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Message msgNew = handler.obtainMessage();
            switch (msg.what) {
                case 0:
                    // obj is the Boolean that the worker posts; the listener is notified only when
                    // it is true.
                    boolean insertSuss = (boolean) msg.obj;
                    if (insertSuss) {
                        notifyObservers();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private DBAction<ChatMsgVO> dbAction;
    private ChatMsgFilter filter;


    /**
     * Private so instances come only through getInstance; the worker thread starts here and loops
     * for the life of the process.
     */
    private ChatMessageManager() {
        dbAction = new DBAction<>();
        filter = new ChatMsgFilter();
        if (worker == null) {
            // Background worker: converts queued card messages and stores them, then notifies on the main thread
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        synchronized (this) {
                            List<WsMessage> messageList = null;
                            try {
                                // take blocks until a batch arrives; if interrupted, messageList
                                // stays null and the loop waits again.
                                messageList = pendingQueue.take();
                            } catch (InterruptedException e) {
                                ConsoleLogger.logException(ChatMessageManager.class, e);
                            }

                            // Empty batches are skipped, so nothing is posted and the listener is
                            // not called for them.
                            if (messageList != null && !messageList.isEmpty()) {
                                List<ChatMsgVO> list = filter.toChatMsgVOList(messageList);
                                boolean isSuss = insertMessageList(list);
                                Message msg = handler.obtainMessage();
                                msg.obj = isSuss;
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            });
            worker.start();
        }
    }


    /**
     * The one manager; from its creation on it stores the card messages pushed to the observers.
     */
    public static synchronized ChatMessageManager getInstance() {
        // The null check and creation run under the class lock, so concurrent first calls create
        // and register only one manager.
        if (instance == null) {
            instance = new ChatMessageManager();
            DuerObserverManager.getInstance().registerObserver(instance);
        }
        return instance;
    }

    /**
     * Only one listener is kept; setting another replaces it, and passing null stops
     * notifications.
     */
    public void setDbObserver(ChatDbChangedObserver dbObserver) {
        this.dbObserver = dbObserver;
    }

    @Override
    public void onStateChanged(NotifyState state) {
    }

    private synchronized void notifyObservers() {
        ConsoleLogger.logDebug(ChatMessageManager.class, "notifyObservers=====" + dbObserver);
        if (dbObserver != null) {
            dbObserver.onDataChanged();
        }
    }

    /**
     * Returns true only when the record is new for its device and message id and save reports
     * success. A null record, a duplicate, or a failed save all give false.
     */
    public boolean insertMessage(ChatMsgVO msgVO) {
        if (msgVO != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("messageId", msgVO.getMessageId());
            map.put("content", msgVO.getContent());
            map.put("deviceId", msgVO.getDeviceId());
            ConsoleLogger.logDebug(ChatMessageManager.class, "insertMessage------ currDeviceId " + msgVO.getDeviceId());
            ConsoleLogger.logDebug(ChatMessageManager.class, "insert db ：：：" + dbAction.getDbName());
            // Deduplication is by the pair of device id and message id, so the same message id on
            // two devices is stored twice.
            if (!isMessageExist(msgVO.getDeviceId(), msgVO.getMessageId())) {
                if (dbAction.save(msgVO)) {
                    ConsoleLogger.logDebug(ChatMessageManager.class, "insertMessageList success messageId  is " + msgVO.getMessageId());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a query matching both deviceId and messageId and treats any returned row as a match.
     * A missing DAO or a query exception yields false, so the record is then saved.
     */
    private boolean isMessageExist(String currDeviceId, String messageId) {
        boolean isExist = false;
        try {
            Dao<ChatMsgVO, Integer> userDaoMsg = dbAction.getDao(ChatMsgVO.class);
            if (userDaoMsg != null) {
                QueryBuilder<ChatMsgVO, Integer> queryBuilder = userDaoMsg.queryBuilder();
                Where<ChatMsgVO, Integer> where = queryBuilder.where();
                where.eq("deviceId", currDeviceId).and().eq("messageId", messageId);
                PreparedQuery<ChatMsgVO> preparedQuery = queryBuilder.prepare();
                List<ChatMsgVO> queryList = dbAction.query2(ChatMsgVO.class, preparedQuery);
                if (queryList != null && !queryList.isEmpty()) {
                    isExist = true;
                    ConsoleLogger.logDebug(ChatMessageManager.class, "isExist------ currDeviceId " + currDeviceId + "-----messageId----" + messageId);
                } else {
                    isExist = false;
                }
            }
        } catch (Exception e) {
            ConsoleLogger.logExceptionWithMessage(ChatMessageManager.class, "isExist ：：：", e);
        }
        return isExist;
    }

    /**
     * Inserts records one by one and returns true for null, empty and filled lists alike; the
     * result of each insertMessage call is not used.
     */
    public synchronized boolean insertMessageList(List<ChatMsgVO> msgVOList) {
        if (msgVOList != null && !msgVOList.isEmpty()) {
            for (ChatMsgVO msgVO : msgVOList) {
                insertMessage(msgVO);
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    public void onCardMessages(List<WsMessage> messageList) {
        if (messageList != null) {
            try {
                pendingQueue.put(messageList);
            } catch (InterruptedException e) {
                ConsoleLogger.logException(ChatMessageManager.class, e);
            }
        }
    }
}
