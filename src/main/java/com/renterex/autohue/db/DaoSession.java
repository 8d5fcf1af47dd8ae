/*
 * Holds a session's BridgeDao, built from the DaoMaster's registered config with the requested
 * identity scope, and registers it so that generic session operations on Bridge objects are routed
 * to that DAO.
 */
package com.renterex.autohue.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bridgeDaoConfig;

    private final BridgeDao bridgeDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps each session's identity scope separate, so entities cached in one session
        // are not shared with another.
        bridgeDaoConfig = daoConfigMap.get(BridgeDao.class).clone();
        bridgeDaoConfig.initIdentityScope(type);

        bridgeDao = new BridgeDao(bridgeDaoConfig, this);

        registerDao(Bridge.class, bridgeDao);
    }

    public BridgeDao getBridgeDao() {
        return bridgeDao;
    }

}
