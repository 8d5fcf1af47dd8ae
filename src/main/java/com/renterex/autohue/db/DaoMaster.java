/*
 * Sets up the database schema and builds sessions. The constructor registers BridgeDao, which
 * fills daoConfigMap. Each newSession call hands that map to a DaoSession. The nested open helper
 * creates every table when a database is first created at SCHEMA_VERSION.
 */
package com.renterex.autohue.db;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper as the database version, so opening an existing database with a
     * different stored version follows the helper's upgrade path rather than onCreate.
     */
    public static final int SCHEMA_VERSION = 1000;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        BridgeDao.createTable(db, ifNotExists);
    }

    public static abstract class DevOpenHelper extends DatabaseOpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false, so table creation here expects an empty database.
            createAllTables(db, false);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // This registration must happen before newSession, because DaoSession looks up BridgeDao's
        // config in daoConfigMap.
        registerDaoClass(BridgeDao.class);
    }

    public DaoSession newSession() {
        // Uses a session-wide identity scope by default, so loading the same key twice in one
        // session returns the same Bridge instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
