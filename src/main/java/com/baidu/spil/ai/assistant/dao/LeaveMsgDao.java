/*
 * Stores and queries left-message rows through greenDAO, scoped to the current account's uid and
 * device id. insertLeaveMsgs writes a copy of the given list on a pooled thread and prunes old
 * rows and their audio once the account has more than 1000. It then calls the listener from that
 * thread. loadLeaveMsgs and updateLeaveMsg run synchronously on the caller's thread.
 */
package com.baidu.spil.ai.assistant.dao;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.entity.LeaveMsgEntity;
import com.baidu.spil.ai.assistant.util.AudioDiskUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ThreadManagerUtil;
import com.baidu.spil.assistant.greendao.LeaveMsgEntityDao;

import java.util.ArrayList;
import java.util.List;

public class LeaveMsgDao {

    private static volatile LeaveMsgDao instance = null;

    private LeaveMsgEntityDao leaveMsgEntityDao;

    private AudioDiskUtil audioDiskUtil;

    private AccountManager accountManager;

    private LeaveMsgDao() {
        audioDiskUtil = AudioDiskUtil.getInstance();
        accountManager = AccountManager.getInstance();
        leaveMsgEntityDao = ASApplication.getDaoSession().getLeaveMsgEntityDao();
    }

    public static LeaveMsgDao getInstance() {
        if (instance == null) {
            synchronized (LeaveMsgDao.class) {
                if (instance == null) {
                    instance = new LeaveMsgDao();
                }
            }
        }
        return instance;
    }

    public void insertLeaveMsgs(List<LeaveMsgEntity> msgEntities, final InsertListener listener) {
        // Returns without calling the listener when the list is null or empty.
        if (msgEntities == null || msgEntities.size() <= 0) {
            return;
        }

        // The copy is taken before the task is queued, so later changes to the caller's list do
        // not affect the loop in the task.
        final List<LeaveMsgEntity> entities = new ArrayList<>();
        entities.addAll(msgEntities);

        ThreadManagerUtil.getFixedPool().execute(new Runnable() {
            @Override
            public void run() {
                for (LeaveMsgEntity entity : entities) {
                    LogUtil.logDebug("LeaveMsgDao", "entity insert " + entity.getTimestamp());
                    // Each insert has its own try, so one failing row is logged and the rest are
                    // still written.
                    try {
                        leaveMsgEntityDao.insert(entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Counted after the inserts, so the new rows count toward the 1000 threshold.
                long total = leaveMsgEntityDao
                        .queryBuilder()
                        .where(LeaveMsgEntityDao.Properties.DeviceId.eq(accountManager.getDeviceId()),
                                LeaveMsgEntityDao.Properties.Uid.eq(accountManager.getUid())).count();
                // 记录超过1000条时，清理7天前的记录及其音频
                if (total > 1000) {
                    // The cutoff is now minus 604,800,000 ms, which is 7 days and fits in an int.
                    // Newer rows stay even if the count remains above 1000.
                    long currentTime = System.currentTimeMillis();
                    List<LeaveMsgEntity> entityList = leaveMsgEntityDao.queryBuilder()
                            .where(LeaveMsgEntityDao.Properties.Timestamp.lt(currentTime - 7 * 24 * 60 * 60 * 1000),
                                    LeaveMsgEntityDao.Properties.DeviceId.eq(accountManager.getDeviceId()),
                                    LeaveMsgEntityDao.Properties.Uid.eq(accountManager.getUid())).list();
                    if (entityList != null && entityList.size() > 0) {
                        for (LeaveMsgEntity entity : entityList) {
                            // Each row's audio is removed by its audioKey before all the rows are
                            // deleted in one transaction.
                            audioDiskUtil.removeAudio(entity.getAudioKey());
                        }
                        leaveMsgEntityDao.deleteInTx(entityList);
                    }
                }
                // Runs on the pool thread, not the caller's thread.
                if (listener != null) {
                    listener.onInserted();
                }
            }
        });
    }

    public List<LeaveMsgEntity> loadLeaveMsgs(long endTime, int limit) {
        LogUtil.logDebug("LeaveMsgDao", "endTime = " + endTime);
        LogUtil.logDebug("LeaveMsgDao", "uid = " + accountManager.getUid());
        LogUtil.logDebug("LeaveMsgDao", "deviceId = " + accountManager.getDeviceId());

        // Returns null when either account id is unset. Otherwise it returns up to limit rows
        // older than endTime, newest first.
        if (accountManager.getDeviceId() == null
                || accountManager.getUid() == null) {
            return null;
        }
        return leaveMsgEntityDao.queryBuilder()
                .where(LeaveMsgEntityDao.Properties.Timestamp.lt(endTime),
                        LeaveMsgEntityDao.Properties.Uid.eq(accountManager.getUid()),
                        LeaveMsgEntityDao.Properties.DeviceId.eq(accountManager.getDeviceId()))
                .orderDesc(LeaveMsgEntityDao.Properties.Timestamp)
                .limit(limit)
                .list();
    }

    /**
     * Runs synchronously on the caller's thread, unlike insertLeaveMsgs.
     */
    public void updateLeaveMsg(LeaveMsgEntity entity) {
        leaveMsgEntityDao.update(entity);
    }

    public interface InsertListener {
        void onInserted();
    }
}
