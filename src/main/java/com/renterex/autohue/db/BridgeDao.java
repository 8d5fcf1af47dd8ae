/*
 * Maps Bridge objects to and from the BRIDGE table for greenDAO, which calls these overrides when
 * it inserts, updates, loads or refreshes rows. Column order is fixed across the Properties
 * indexes, the CREATE TABLE statement, the bind positions and the cursor offsets. A saved Bridge
 * is identified by its Long id, which is written back after each insert.
 */
package com.renterex.autohue.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BRIDGE".
 */
public class BridgeDao extends AbstractDao<Bridge, Long> {

    public static final String TABLENAME = "BRIDGE";

    /**
     * Properties of entity Bridge.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset used when reading and is one less than the bind
         * position used when writing; for example, secret is ordinal 2, cursor offset + 2 and bind
         * index 3.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ipAddress = new Property(1, String.class, "ipAddress", false, "IP_ADDRESS");
        public final static Property secret = new Property(2, String.class, "secret", false, "SECRET");
        public final static Property bridgeId = new Property(3, String.class, "bridgeId", false, "BRIDGE_ID");
    }


    public BridgeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // When ifNotExists is false, the statement fails if the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"BRIDGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IP_ADDRESS\" TEXT NOT NULL ," + // 1: ipAddress
                "\"SECRET\" TEXT NOT NULL ," + // 2: secret
                "\"BRIDGE_ID\" TEXT);"); // 3: bridgeId
        // The unique index rejects a second row with the same IP_ADDRESS, so a repeated address
        // cannot be inserted as a new bridge.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_BRIDGE_IP_ADDRESS_DESC ON \"BRIDGE\"" +
                " (\"IP_ADDRESS\" DESC);");
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Bridge entity) {
        // The statement is reused across entities, so clearing first makes a null id or bridgeId
        // stay SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // IP_ADDRESS and SECRET are declared NOT NULL and are bound without a null check, so both
        // fields must be set before a write.
        stmt.bindString(2, entity.getIpAddress());
        stmt.bindString(3, entity.getSecret());

        String bridgeId = entity.getBridgeId();
        if (bridgeId != null) {
            stmt.bindString(4, bridgeId);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Bridge entity) {
        // Does the same binding as the DatabaseStatement overload, for the raw Android statement
        // type.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getIpAddress());
        stmt.bindString(3, entity.getSecret());

        String bridgeId = entity.getBridgeId();
        if (bridgeId != null) {
            stmt.bindString(4, bridgeId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at the first column of the row. The offset lets the row begin partway
        // through a wider cursor, for example at offset 5 in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Bridge readEntity(Cursor cursor, int offset) {
        // Null checks are needed only for the two nullable columns; the NOT NULL columns are read
        // directly.
        Bridge entity = new Bridge( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // ipAddress
                cursor.getString(offset + 2), // secret
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // bridgeId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Bridge entity, int offset) {
        // Overwrites every field of an existing instance in place, so a cached object is refreshed
        // rather than replaced.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIpAddress(cursor.getString(offset + 1));
        entity.setSecret(cursor.getString(offset + 2));
        entity.setBridgeId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Bridge entity, long rowId) {
        // Stores the new row id on the entity, so hasKey becomes true and later saves update this
        // row instead of inserting a new one.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Bridge entity) {
        // Returns null both for a null entity and for an entity that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Bridge entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements for Bridge rows, not just inserts and
        // deletes.
        return true;
    }

}
