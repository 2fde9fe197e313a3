/*
 * Maps ChatEntity objects to rows of the CHAT_ENTITY SQLite table for greenDAO. The Properties
 * ordinals, the column order in createTable, the 1-based bind indices in both bindValues methods
 * and the cursor offsets in readEntity all describe one layout. A field's ordinal n is bound at
 * parameter n+1 and read back at cursor column offset+n. The text column sender is the primary
 * key, so the key comes from the entity rather than from SQLite's rowid. Changing a column means
 * editing every one of these places together, or values land in the wrong columns.
 */
package com.baidu.spil.assistant.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.baidu.spil.ai.assistant.entity.ChatEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_ENTITY".
 */
public class ChatEntityDao extends AbstractDao<ChatEntity, String> {

    /**
     * Same name that createTable and dropTable spell out literally, so a rename has to change all
     * three.
     */
    public static final String TABLENAME = "CHAT_ENTITY";

    /**
     * Properties of entity ChatEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set: sender is the key that readKey, getKey and
         * updateKeyAfterInsert return. Each ordinal is the column's position relative to the
         * cursor offset. For example, Timestamp at ordinal 3 is bound with bindLong(4, …) and read
         * with getLong(offset + 3).
         */
        public final static Property Sender = new Property(0, String.class, "sender", true, "SENDER");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        /**
         * Primitive long, so the column is INTEGER NOT NULL and is read with getLong without a
         * null check.
         */
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
        /**
         * Type, SubType and Subtitle are primitive ints: their columns are NOT NULL and are bound
         * through bindLong, with the int widened to long.
         */
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property SubType = new Property(5, int.class, "subType", false, "SUB_TYPE");
        /**
         * The first nullable column: when the field is null, bindValues leaves its parameter
         * unbound, and readEntity turns a SQL NULL back into null.
         */
        public final static Property Detail = new Property(6, String.class, "detail", false, "DETAIL");
        /**
         * Subtitle is an int column that sits between the nullable text columns, so its ordinal 7
         * falls in the middle of them.
         */
        public final static Property Subtitle = new Property(7, int.class, "subtitle", false, "SUBTITLE");
        public final static Property City = new Property(8, String.class, "city", false, "CITY");
        public final static Property Date = new Property(9, String.class, "date", false, "DATE");
        public final static Property Temperature = new Property(10, String.class, "temperature", false, "TEMPERATURE");
        public final static Property Humidity = new Property(11, String.class, "humidity", false, "HUMIDITY");
        public final static Property Forecast = new Property(12, String.class, "forecast", false, "FORECAST");
        public final static Property Extra = new Property(13, String.class, "extra", false, "EXTRA");
        public final static Property Title = new Property(14, String.class, "title", false, "TITLE");
        public final static Property Source = new Property(15, String.class, "source", false, "SOURCE");
        public final static Property Description = new Property(16, String.class, "description", false, "DESCRIPTION");
        public final static Property Album = new Property(17, String.class, "album", false, "ALBUM");
        public final static Property Artist = new Property(18, String.class, "artist", false, "ARTIST");
        public final static Property Lyric = new Property(19, String.class, "lyric", false, "LYRIC");
        public final static Property Cover = new Property(20, String.class, "cover", false, "COVER");
        /**
         * Last of the 22 columns, ordinals 0 to 21, so bind indices run from 1 to 22.
         */
        public final static Property PlayUrl = new Property(21, String.class, "playUrl", false, "PLAY_URL");
    }


    /**
     * The config is the per-session clone that DaoSession builds, which includes that session's
     * identity scope.
     */
    public ChatEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table is a no-op; with false, it fails with
        // a SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes the positions that readEntity reads. Reference-typed key
        // fields and all primitive fields are NOT NULL; the remaining text columns allow NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_ENTITY\" (" +
                "\"SENDER\" TEXT PRIMARY KEY NOT NULL ," + // 0: sender
                "\"UID\" TEXT NOT NULL ," + // 1: uid
                "\"DEVICE_ID\" TEXT NOT NULL ," + // 2: deviceId
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 3: timestamp
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"SUB_TYPE\" INTEGER NOT NULL ," + // 5: subType
                "\"DETAIL\" TEXT," + // 6: detail
                "\"SUBTITLE\" INTEGER NOT NULL ," + // 7: subtitle
                "\"CITY\" TEXT," + // 8: city
                "\"DATE\" TEXT," + // 9: date
                "\"TEMPERATURE\" TEXT," + // 10: temperature
                "\"HUMIDITY\" TEXT," + // 11: humidity
                "\"FORECAST\" TEXT," + // 12: forecast
                "\"EXTRA\" TEXT," + // 13: extra
                "\"TITLE\" TEXT," + // 14: title
                "\"SOURCE\" TEXT," + // 15: source
                "\"DESCRIPTION\" TEXT," + // 16: description
                "\"ALBUM\" TEXT," + // 17: album
                "\"ARTIST\" TEXT," + // 18: artist
                "\"LYRIC\" TEXT," + // 19: lyric
                "\"COVER\" TEXT," + // 20: cover
                "\"PLAY_URL\" TEXT)"); // 21: playUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails with a SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Binds one entity into a reused insert or update statement for greenDAO's Database wrapper.
     * The SQLiteStatement overload below must stay identical to it.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatEntity entity) {
        // Clearing first is required because a nullable field that is null is simply not bound.
        // Without the clear, that parameter would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
        // sender, uid and deviceId are bound without a null check, so callers must set them; their
        // columns are NOT NULL.
        stmt.bindString(1, entity.getSender());
        stmt.bindString(2, entity.getUid());
        stmt.bindString(3, entity.getDeviceId());
        // Primitive columns are always bound; an unset field binds as 0.
        stmt.bindLong(4, entity.getTimestamp());
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getSubType());

        // The null-skip pattern used for every nullable text field: an unbound parameter goes to
        // SQLite as NULL.
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(7, detail);
        }
        // Bound at index 8 between the nullable fields because its ordinal is 7.
        stmt.bindLong(8, entity.getSubtitle());

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(9, city);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(10, date);
        }

        String temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindString(11, temperature);
        }

        String humidity = entity.getHumidity();
        if (humidity != null) {
            stmt.bindString(12, humidity);
        }

        String forecast = entity.getForecast();
        if (forecast != null) {
            stmt.bindString(13, forecast);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(14, extra);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(15, title);
        }

        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(16, source);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(17, description);
        }

        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(18, album);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(19, artist);
        }

        String lyric = entity.getLyric();
        if (lyric != null) {
            stmt.bindString(20, lyric);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(21, cover);
        }

        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            // Index 22 is the last parameter and matches ordinal 21.
            stmt.bindString(22, playUrl);
        }
    }

    /**
     * Same binding for the raw Android statement type. Any change to the column layout must be
     * made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatEntity entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getSender());
        stmt.bindString(2, entity.getUid());
        stmt.bindString(3, entity.getDeviceId());
        stmt.bindLong(4, entity.getTimestamp());
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getSubType());

        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(7, detail);
        }
        stmt.bindLong(8, entity.getSubtitle());

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(9, city);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(10, date);
        }

        String temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindString(11, temperature);
        }

        String humidity = entity.getHumidity();
        if (humidity != null) {
            stmt.bindString(12, humidity);
        }

        String forecast = entity.getForecast();
        if (forecast != null) {
            stmt.bindString(13, forecast);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(14, extra);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(15, title);
        }

        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(16, source);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(17, description);
        }

        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(18, album);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(19, artist);
        }

        String lyric = entity.getLyric();
        if (lyric != null) {
            stmt.bindString(20, lyric);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(21, cover);
        }

        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            stmt.bindString(22, playUrl);
        }
    }

    /**
     * The key is the text column at offset + 0, so a row's key can be read without building an
     * entity.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    @Override
    public ChatEntity readEntity(Cursor cursor, int offset) {
        // The argument order must match ChatEntity's constructor. Nullable columns pass through
        // isNull so that SQL NULL becomes null; NOT NULL columns are read directly.
        ChatEntity entity = new ChatEntity( //
            cursor.getString(offset + 0), // sender
            cursor.getString(offset + 1), // uid
            cursor.getString(offset + 2), // deviceId
            cursor.getLong(offset + 3), // timestamp
            cursor.getInt(offset + 4), // type
            cursor.getInt(offset + 5), // subType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // detail
            cursor.getInt(offset + 7), // subtitle
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // city
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // date
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // temperature
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // humidity
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // forecast
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // extra
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // title
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // source
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // description
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // album
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // artist
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // lyric
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // cover
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // playUrl
        );
        return entity;
    }

    /**
     * Refreshes an existing instance in place, using the same offsets as the constructor form, so
     * cached entities can be updated rather than replaced.
     */
    @Override
    public void readEntity(Cursor cursor, ChatEntity entity, int offset) {
        entity.setSender(cursor.getString(offset + 0));
        entity.setUid(cursor.getString(offset + 1));
        entity.setDeviceId(cursor.getString(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setSubType(cursor.getInt(offset + 5));
        entity.setDetail(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSubtitle(cursor.getInt(offset + 7));
        entity.setCity(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTemperature(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHumidity(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setForecast(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setExtra(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTitle(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSource(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDescription(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAlbum(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setArtist(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setLyric(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCover(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPlayUrl(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }

    /**
     * rowId is ignored because the key is the caller-supplied sender text, not SQLite's rowid.
     */
    @Override
    protected final String updateKeyAfterInsert(ChatEntity entity, long rowId) {
        return entity.getSender();
    }

    /**
     * Accepts null and returns null for it; a null sender also yields null.
     */
    @Override
    public String getKey(ChatEntity entity) {
        if(entity != null) {
            return entity.getSender();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences the entity, so it needs a non-null argument. It reports
     * true once sender is set.
     */
    @Override
    public boolean hasKey(ChatEntity entity) {
        return entity.getSender() != null;
    }

    /**
     * Returning true allows update calls on this entity type.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
