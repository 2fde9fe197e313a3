/*
 * Holds one ChatEntityDao and one LeaveMsgEntityDao for a single session. Each DAO gets its own
 * clone of the master's config, with an identity scope of the requested type, so entity caches are
 * not shared between sessions. clear empties both caches.
 */
package com.baidu.spil.assistant.greendao;

import com.baidu.spil.ai.assistant.entity.ChatEntity;
import com.baidu.spil.ai.assistant.entity.LeaveMsgEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig chatEntityDaoConfig;
    private final DaoConfig leaveMsgEntityDaoConfig;

    private final ChatEntityDao chatEntityDao;
    private final LeaveMsgEntityDao leaveMsgEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions. If the class were
        // not registered in DaoMaster, get would return null and clone would throw a
        // NullPointerException.
        chatEntityDaoConfig = daoConfigMap.get(ChatEntityDao.class).clone();
        chatEntityDaoConfig.initIdentityScope(type);

        leaveMsgEntityDaoConfig = daoConfigMap.get(LeaveMsgEntityDao.class).clone();
        leaveMsgEntityDaoConfig.initIdentityScope(type);

        // The DAOs are built only after both configs have their scopes.
        chatEntityDao = new ChatEntityDao(chatEntityDaoConfig, this);
        leaveMsgEntityDao = new LeaveMsgEntityDao(leaveMsgEntityDaoConfig, this);

        // Maps each entity class to its DAO, so the session's generic entity methods can find the
        // right one.
        registerDao(ChatEntity.class, chatEntityDao);
        registerDao(LeaveMsgEntity.class, leaveMsgEntityDao);
    }

    /**
     * Drops cached entities only; database rows are unchanged.
     */
    public void clear() {
        chatEntityDaoConfig.clearIdentityScope();
        leaveMsgEntityDaoConfig.clearIdentityScope();
    }

    public ChatEntityDao getChatEntityDao() {
        return chatEntityDao;
    }

    public LeaveMsgEntityDao getLeaveMsgEntityDao() {
        return leaveMsgEntityDao;
    }

}
