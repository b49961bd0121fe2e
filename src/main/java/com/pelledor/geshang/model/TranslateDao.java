/*
 * Maps ChatMessage entities to the four-column Translate table for greenDAO. The createTime column
 * is the primary key _id and holds the message timestamp, the type is required, and content and
 * path are nullable text. Properties ordinals, the CREATE TABLE column order, the 1-based bind
 * indices and the cursor offsets line up column for column, so they must change together.
 */
package com.pelledor.geshang.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "Translate".
 */
public class TranslateDao extends AbstractDao<ChatMessage, Long> {

    public static final String TABLENAME = "Translate";

    /**
     * Properties of entity Translate, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, the timestamp, is the key column, so both readKey and readEntity read the key
         * at offset + 0.
         */
        public final static Property createTime = new Property(0, long.class, "createTime", true, "_id");
        public final static Property type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property path = new Property(3, String.class, "path", false, "PATH");
    }


    public TranslateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked, so that creating an existing table then succeeds
        // quietly.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY is SQLite's rowid, so two messages with the same timestamp
        // cannot both be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"Translate\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: createTime
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"CONTENT\" TEXT," + // 2: content
                "\"PATH\" TEXT);"); // 3: path
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Translate\"";
        db.execSQL(sql);
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    public Long getKey(ChatMessage entity) {
        if (entity != null) {
            return entity.getTimestamp();
        } else {
            return null;
        }
    }

    /**
     * Every call throws, so callers must not use this check on ChatMessage entities.
     */
    @Override
    public boolean hasKey(ChatMessage entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * The rowId from the insert is the _id value, so it is written back as the entity's timestamp.
     */
    protected final Long updateKey(ChatMessage entity, long rowId) {
        entity.setTimestamp(rowId);
        return rowId;
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatMessage e, long rowId) {
        return updateKey(e, rowId);
    }


    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * The PATH column fills the entity's extra field; content and path are checked with isNull so
     * that NULL stays null.
     */
    public void readEntity(Cursor cursor, ChatMessage entity, int offset) {
        entity.setTimestamp(cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExtra(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * Bindings are cleared first so that a null content or extra leaves NULL in its slot rather
     * than a value from the previous entity.
     */
    protected final void bindValues(SQLiteStatement stmt, ChatMessage entity) {
        stmt.clearBindings();

        stmt.bindLong(1, entity.getTimestamp());
        stmt.bindLong(2, entity.getType());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String path = entity.getExtra();
        if (path != null) {
            stmt.bindString(4, path);
        }
    }

    /**
     * Mirrors the SQLiteStatement overload for greenDAO's DatabaseStatement wrapper; the two must
     * bind the same slots.
     */
    protected final void bindValues(DatabaseStatement stmt, ChatMessage entity) {
        stmt.clearBindings();

        stmt.bindLong(1, entity.getTimestamp());
        stmt.bindLong(2, entity.getType());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String path = entity.getExtra();
        if (path != null) {
            stmt.bindString(4, path);
        }
    }

    /**
     * Creates an empty ChatMessage and fills it through readEntity, so both read paths give the
     * same result.
     */
    public ChatMessage loadEntity(Cursor cursor, int offset) {
        ChatMessage entity = new ChatMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }


    @Override
    public ChatMessage readEntity(Cursor cursor, int offset) {
        return loadEntity(cursor, offset);
    }




}
