/*
 * Maps LeaveMsgEntity objects to rows of the LEAVE_MSG_ENTITY SQLite table for greenDAO, keyed by
 * the text column ROW_KEY. createTable and dropTable manage the schema. The two bindValues
 * overloads write an entity into a prepared statement in column order. The two readEntity methods
 * either build a new entity or refill an existing one from a cursor, starting at a given column
 * offset. The key travels through the entity's reply accessors: it is bound to ROW_KEY, read back
 * from column offset+4, and returned by getKey and hasKey.
 */
package com.baidu.spil.assistant.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.baidu.spil.ai.assistant.entity.LeaveMsgEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LEAVE_MSG_ENTITY".
 */
public class LeaveMsgEntityDao extends AbstractDao<LeaveMsgEntity, String> {

    public static final String TABLENAME = "LEAVE_MSG_ENTITY";

    /**
     * Properties of entity LeaveMsgEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the row, so it is the offset readEntity adds
         * and one less than the bind index bindValues uses. For example, ordinal 5 (SECONDS) is
         * bound at index 6 and read at offset+5.
         */
        public final static Property Uid = new Property(0, String.class, "uid", false, "UID");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property icon = new Property(3, String.class, "icon", false, "ICON");
        /**
         * This is the only property whose primary-key flag is true, which is why readKey reads
         * ordinal 4.
         */
        public final static Property rowKey = new Property(4, String.class, "rowKey", true, "ROW_KEY");
        public final static Property seconds = new Property(5, int.class, "seconds", false, "SECONDS");
        public final static Property source = new Property(6, int.class, "source", false, "SOURCE");
        public final static Property status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property type = new Property(8, int.class, "type", false, "TYPE");
        public final static Property cTimestamp = new Property(9, long.class, "cTimestamp", false, "C_TIMESTAMP");
        /**
         * The constant is named Timestamp, but it maps the entity field "sTimestamp" to column
         * S_TIMESTAMP at ordinal 10.
         */
        public final static Property Timestamp = new Property(10, long.class, "sTimestamp", false, "S_TIMESTAMP");
        public final static Property audioFileName = new Property(11, String.class, "audioFileName", false, "AUDIO_FILE_NAME");
    }


    public LeaveMsgEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Property ordinals and the bind indexes 1 to 12.
        // Columns without NOT NULL are the ones bindValues may leave unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"LEAVE_MSG_ENTITY\" (" +
                "\"UID\" TEXT NOT NULL ," + // 0: uid
                "\"DEVICE_ID\" TEXT NOT NULL ," + // 1: deviceId
                "\"NAME\" TEXT," + // 2: name
                "\"ICON\" TEXT," + // 3: icon
                "\"ROW_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 4: rowKey
                "\"SECONDS\" INTEGER NOT NULL ," + // 5: seconds
                "\"SOURCE\" INTEGER NOT NULL ," + // 6: source
                "\"STATUS\" INTEGER NOT NULL ," + // 7: status
                "\"TYPE\" INTEGER NOT NULL ," + // 8: type
                "\"C_TIMESTAMP\" INTEGER NOT NULL ," + // 9: cTimestamp
                "\"S_TIMESTAMP\" INTEGER NOT NULL ," + // 10: sTimestamp
                "\"AUDIO_FILE_NAME\" TEXT);"); // 11: audioFileName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error instead of being
        // skipped.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LEAVE_MSG_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LeaveMsgEntity entity) {
        // Clearing first matters when a statement is reused for several entities. A null optional
        // string then leaves its parameter as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // uid and sessionId are bound without null checks into the NOT NULL columns UID and
        // DEVICE_ID.
        stmt.bindString(1, entity.getUid());
        stmt.bindString(2, entity.getSessionId());

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        // reply is bound at index 5, the ROW_KEY primary-key column. When it is null, the key
        // parameter stays NULL.
        String reply = entity.getReply();
        if (reply != null) {
            stmt.bindString(5, reply);
        }

        // These six values fill the NOT NULL INTEGER columns 6 to 11. The int getters widen to
        // long for bindLong.
        stmt.bindLong(6, entity.getSeconds());
        stmt.bindLong(7, entity.getCount());
        stmt.bindLong(8, entity.getPriority());
        stmt.bindLong(9, entity.getLevel());
        stmt.bindLong(10, entity.getCreatedAt());
        stmt.bindLong(11, entity.getModifiedTime());
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(12, extra);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LeaveMsgEntity entity) {
        // Binds the same values to the same indexes as the DatabaseStatement overload, but on the
        // Android SQLiteStatement; the two must be kept in step.
        stmt.clearBindings();
        stmt.bindString(1, entity.getUid());
        stmt.bindString(2, entity.getSessionId());

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        String reply = entity.getReply();
        if (reply != null) {
            stmt.bindString(5, reply);
        }

        stmt.bindLong(6, entity.getSeconds());
        stmt.bindLong(7, entity.getCount());
        stmt.bindLong(8, entity.getPriority());
        stmt.bindLong(9, entity.getLevel());
        stmt.bindLong(10, entity.getCreatedAt());
        stmt.bindLong(11, entity.getModifiedTime());
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(12, extra);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns null when ROW_KEY is NULL in the row, and otherwise the key string.
        return cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }

    @Override
    public LeaveMsgEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order from offset. For example, with offset 3, uid
        // comes from column 3 and rowKey from column 7. Columns 0, 1 and 5 to 10 are read without
        // null checks because the schema declares them NOT NULL.
        LeaveMsgEntity entity = new LeaveMsgEntity(
            cursor.getString(offset + 0), // uid
            cursor.getString(offset + 1), // deviceId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // icon
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // rowKey
            cursor.getInt(offset + 5), // seconds
            cursor.getInt(offset + 6), // source
            cursor.getInt(offset + 7), // status
            cursor.getInt(offset + 8), // type
            cursor.getLong(offset + 9), // cTimestamp
            cursor.getLong(offset + 10), // sTimestamp
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // audioFileName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LeaveMsgEntity entity, int offset) {
        // Refills an existing entity with the same column mapping. The ROW_KEY value at offset+4
        // goes into setReply, so getKey sees the key that was read.
        entity.setUid(cursor.getString(offset + 0));
        entity.setSessionId(cursor.getString(offset + 1));
        entity.setRemark(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReply(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSeconds(cursor.getInt(offset + 5));
        entity.setCount(cursor.getInt(offset + 6));
        entity.setPriority(cursor.getInt(offset + 7));
        entity.setLevel(cursor.getInt(offset + 8));
        entity.setCreatedAt(cursor.getLong(offset + 9));
        entity.setModifiedTime(cursor.getLong(offset + 10));
        entity.setExtra(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    @Override
    protected final String updateKeyAfterInsert(LeaveMsgEntity entity, long rowId) {
        // The key is not derived from SQLite's rowId; it is whatever the entity already holds in
        // reply.
        return entity.getReply();
    }
    
    @Override
    public String getKey(LeaveMsgEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getReply();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LeaveMsgEntity entity) {
        // Unlike getKey, this dereferences the entity directly, so it expects a non-null entity;
        // it reports a key only when reply is non-null.
        return entity.getReply() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh entities in place through the readEntity overload
        // that fills an existing object.
        return true;
    }
    
}
