package com.pelledor.geshang.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "USER_ACTIONS_INFO".
 */
public class UserActionsInfoDao extends org.greenrobot.a.a_2 {

    public static final String TABLENAME = "USER_ACTIONS_INFO";

    /**
     * Properties of entity UserActionInfo, for referencing column names.
     */
    public static class Properties {
        public final static org.greenrobot.a.g id = new org.greenrobot.a.g(0, Long.class, "ID", true, "_id");
        public final static org.greenrobot.a.g deviceID = new org.greenrobot.a.g(1, String.class, "deviceID", false, "DEVICE_ID");
        public final static org.greenrobot.a.g eventID = new org.greenrobot.a.g(2, int.class, "eventID", false, "EVENT_ID");
        public final static org.greenrobot.a.g operation = new org.greenrobot.a.g(3, String.class, "operation", false, "OPERATION");
        public final static org.greenrobot.a.g service = new org.greenrobot.a.g(4, String.class, "service", false, "SERVICE");
        public final static org.greenrobot.a.g clickNum = new org.greenrobot.a.g(5, int.class, "clickNum", false, "CLICK_NUM");
        public final static org.greenrobot.a.g dateTime = new org.greenrobot.a.g(6, String.class, "dateTime", false, "DATE_TIME");
        public final static org.greenrobot.a.g location = new org.greenrobot.a.g(7, String.class, "location", false, "LOCATION");
    }


    public UserActionsInfoDao(org.greenrobot.a.c.a_2 config, DaoSession2 daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.a.a.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.a("CREATE TABLE " + constraint + "\"USER_ACTIONS_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DEVICE_ID\" TEXT," + // 1: deviceID
                "\"EVENT_ID\" INTEGER NOT NULL ," + // 2: eventID
                "\"OPERATION\" TEXT," + // 3: operation
                "\"SERVICE\" TEXT," + // 4: service
                "\"CLICK_NUM\" INTEGER NOT NULL ," + // 5: clickNum
                "\"DATE_TIME\" TEXT NOT NULL ," + // 6: dateTime
                "\"LOCATION\" TEXT);"); // 7: location
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.a.a.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_ACTIONS_INFO\"";
        db.a(sql);
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public Long getKey(UserActionInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    protected final Long updateKey(UserActionInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Object a(Object e, long rowId) {
        return updateKey((UserActionInfo) e, rowId);
    }

    @Override
    public Object a(Object e) {
        return getKey((UserActionInfo) e);
    }

    @Override
    protected final boolean a() {
        return true;
    }

    protected final void bindValues(SQLiteStatement stmt, UserActionInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String deviceID = entity.getDeviceId();
        if (deviceID != null) {
            stmt.bindString(2, deviceID);
        }
        stmt.bindLong(3, entity.getEventId());

        String operation = entity.getOperation();
        if (operation != null) {
            stmt.bindString(4, operation);
        }

        String service = entity.getService();
        if (service != null) {
            stmt.bindString(5, service);
        }
        stmt.bindLong(6, entity.getClickNum());
        stmt.bindString(7, entity.getDateTime());

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(8, location);
        }
    }

    protected final void bindValues(org.greenrobot.a.a.c_2 stmt, UserActionInfo entity) {
        stmt.c();

        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }

        String deviceID = entity.getDeviceId();
        if (deviceID != null) {
            stmt.a(2, deviceID);
        }
        stmt.a(3, entity.getEventId());

        String operation = entity.getOperation();
        if (operation != null) {
            stmt.a(4, operation);
        }

        String service = entity.getService();
        if (service != null) {
            stmt.a(5, service);
        }
        stmt.a(6, entity.getClickNum());
        stmt.a(7, entity.getDateTime());

        String location = entity.getLocation();
        if (location != null) {
            stmt.a(8, location);
        }
    }

    public UserActionInfo loadEntity(Cursor cursor, int offset) {
        UserActionInfo entity = new UserActionInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceID
                cursor.getInt(offset + 2), // eventID
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // operation
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // service
                cursor.getInt(offset + 5), // clickNum
                cursor.getString(offset + 6), // dateTime
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // location
        );
        return entity;
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return loadEntity(cursor, offset);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    protected void a(org.greenrobot.a.a.c_2 statement, Object entity) {
        bindValues(statement, (UserActionInfo) entity);
    }

    @Override
    protected void a(SQLiteStatement statement, Object entity) {
        bindValues(statement, (UserActionInfo) entity);
    }
}
