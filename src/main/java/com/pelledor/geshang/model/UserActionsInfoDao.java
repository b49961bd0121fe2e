/*
 * Maps UserActionInfo entities to the USER_ACTIONS_INFO table for greenDAO. The key is a nullable
 * Long id, unlike the timestamp keys of the other tables. An entity whose id is null has no row
 * yet, SQLite assigns _id when it is inserted, and updateKeyAfterInsert writes that id back into
 * the entity. Properties, CREATE TABLE, bind indices and cursor offsets share one column order;
 * EVENT_ID, CLICK_NUM and DATE_TIME are NOT NULL.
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
 * DAO for table "USER_ACTIONS_INFO".
 */
public class UserActionsInfoDao extends AbstractDao<UserActionInfo, Long> {

    public static final String TABLENAME = "USER_ACTIONS_INFO";

    /**
     * Properties of entity UserActionInfo, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column, of type Long so that it can be null before the first
         * insert.
         */
        public final static Property id = new Property(0, Long.class, "ID", true, "_id");
        public final static Property deviceID = new Property(1, String.class, "deviceID", false, "DEVICE_ID");
        public final static Property eventID = new Property(2, int.class, "eventID", false, "EVENT_ID");
        public final static Property operation = new Property(3, String.class, "operation", false, "OPERATION");
        public final static Property service = new Property(4, String.class, "service", false, "SERVICE");
        public final static Property clickNum = new Property(5, int.class, "clickNum", false, "CLICK_NUM");
        public final static Property dateTime = new Property(6, String.class, "dateTime", false, "DATE_TIME");
        public final static Property location = new Property(7, String.class, "location", false, "LOCATION");
    }


    public UserActionsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY with no NOT NULL, so inserting NULL there makes SQLite
        // choose the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_ACTIONS_INFO\" (" +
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
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_ACTIONS_INFO\"";
        db.execSQL(sql);
    }

    /**
     * A NULL key column gives a null key instead of 0, so an unkeyed row stays unkeyed.
     */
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

    /**
     * True only once an id is set, either from a loaded row or written back after an insert.
     */
    @Override
    public boolean hasKey(UserActionInfo entity) {
        return entity.getId() != null;
    }

    /**
     * Stores the rowId SQLite assigned, which is the new _id, as the entity's id.
     */
    protected final Long updateKey(UserActionInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected final Long updateKeyAfterInsert(UserActionInfo e, long rowId) {
        return updateKey(e, rowId);
    }


    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Bindings are cleared first so that a null field leaves NULL in its slot. A null id leaves
     * slot 1 NULL so that SQLite generates the key. dateTime is bound with no null check because
     * its column is NOT NULL, so it must be set before any insert or update.
     */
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
        // Android's bindString throws IllegalArgumentException on null, so a null dateTime fails
        // here before the statement runs.
        stmt.bindString(7, entity.getDateTime());

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(8, location);
        }
    }

    /**
     * Mirrors the SQLiteStatement overload for greenDAO's DatabaseStatement wrapper; both must
     * bind the same slots under the same null rules.
     */
    protected final void bindValues(DatabaseStatement stmt, UserActionInfo entity) {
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

    /**
     * Refills an existing entity from the row; event id, click count and date time are read
     * without isNull because their columns are NOT NULL.
     */
    @Override
    public void readEntity(Cursor cursor, UserActionInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEventId(cursor.getInt(offset + 2));
        entity.setOperation(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setService(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setClickNum(cursor.getInt(offset + 5));
        entity.setDateTime(cursor.getString(offset + 6));
        entity.setLocation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /**
     * Builds the entity through its all-arguments constructor rather than setters, so the argument
     * order here must match that constructor as well as the column order.
     */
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

    /**
     * Delegates to loadEntity, so new entities are always built through the constructor path.
     */
    @Override
    public UserActionInfo readEntity(Cursor cursor, int offset) {
        return loadEntity(cursor, offset);
    }



}
