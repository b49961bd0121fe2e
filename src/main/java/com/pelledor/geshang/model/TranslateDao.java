package com.pelledor.geshang.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "Translate".
 */
public class TranslateDao extends org.greenrobot.a.a_2 {

    public static final String TABLENAME = "Translate";

    /**
     * Properties of entity Translate, for referencing column names.
     */
    public static class Properties {
        public final static org.greenrobot.a.g createTime = new org.greenrobot.a.g(0, long.class, "createTime", true, "_id");
        public final static org.greenrobot.a.g type = new org.greenrobot.a.g(1, int.class, "type", false, "TYPE");
        public final static org.greenrobot.a.g content = new org.greenrobot.a.g(2, String.class, "content", false, "CONTENT");
        public final static org.greenrobot.a.g path = new org.greenrobot.a.g(3, String.class, "path", false, "PATH");
    }


    public TranslateDao(org.greenrobot.a.c.a_2 config, DaoSession2 daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.a.a.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.a("CREATE TABLE " + constraint + "\"Translate\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: createTime
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"CONTENT\" TEXT," + // 2: content
                "\"PATH\" TEXT);"); // 3: path
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.a.a.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Translate\"";
        db.a(sql);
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

    protected final Long updateKey(ChatMessage entity, long rowId) {
        entity.setTimestamp(rowId);
        return rowId;
    }

    @Override
    protected Object a(Object e, long rowId) {
        return updateKey((ChatMessage) e, rowId);
    }

    @Override
    public Object a(Object e) {
        return getKey((ChatMessage) e);
    }

    @Override
    protected final boolean a() {
        return true;
    }

    public void readEntity(Cursor cursor, ChatMessage entity, int offset) {
        entity.setTimestamp(cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExtra(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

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

    protected final void bindValues(org.greenrobot.a.a.c_2 stmt, ChatMessage entity) {
        stmt.c();

        stmt.a(1, entity.getTimestamp());
        stmt.a(2, entity.getType());

        String content = entity.getContent();
        if (content != null) {
            stmt.a(3, content);
        }

        String path = entity.getExtra();
        if (path != null) {
            stmt.a(4, path);
        }
    }

    public ChatMessage loadEntity(Cursor cursor, int offset) {
        ChatMessage entity = new ChatMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return loadEntity(cursor, offset);
    }

    @Override
    protected void a(org.greenrobot.a.a.c_2 statement, Object entity) {
        bindValues(statement, (ChatMessage) entity);
    }

    @Override
    protected void a(SQLiteStatement statement, Object entity) {
        bindValues(statement, (ChatMessage) entity);
    }


}
