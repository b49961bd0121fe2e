/*
 * Opens the greenDAO schema at version 27 over the MsgDao, TranslateDao and UserActionsInfoDao
 * tables. createAllTables and dropAllTables run each DAO's table step in the same order, and the
 * open helpers call them on creation or upgrade. The constructors register the three DAO classes
 * so that newSession can hand out sessions over one database.
 */
package com.pelledor.geshang.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Master of DAO (schema version 27): knows all DAOs.
 */
public class DaoMaster extends org.greenrobot.greendao.AbstractDaoMaster {

    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        MsgDao.createTable(db, ifNotExists);
        TranslateDao.createTable(db, ifNotExists);
        UserActionsInfoDao.createTable(db, ifNotExists);
    }
    
    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        MsgDao.dropTable(db, ifExists);
        TranslateDao.dropTable(db, ifExists);
        UserActionsInfoDao.dropTable(db, ifExists);
    }
    
    public static abstract class SchemaOpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {

        public SchemaOpenHelper(Context context, String name) {
            // The 27 passed here must match the one in the DaoMaster constructor; a lower stored
            // version triggers onUpgrade.
            super(context, name, 27);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version 27");
            // Passing false means creation here expects that no table exists yet.
            createAllTables(db, false);
        }
    }

    public static class DropAndCreateOpenHelper extends SchemaOpenHelper {

        public DropAndCreateOpenHelper(Context context, String name) {
            super(context, name);
        }

        /**
         * Any upgrade drops every table and builds them again, so all stored rows are lost.
         */
        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase database) {
        this(new org.greenrobot.greendao.database.StandardDatabase(database));
    }

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, 27);
        registerDaoClass(MsgDao.class);
        registerDaoClass(TranslateDao.class);
        registerDaoClass(UserActionsInfoDao.class);
    }

    public DaoSession newSession() {
        // With Session scope, an entity loaded twice by key within one session is the same object.
        return new DaoSession(db, org.greenrobot.greendao.identityscope.IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(org.greenrobot.greendao.identityscope.IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
