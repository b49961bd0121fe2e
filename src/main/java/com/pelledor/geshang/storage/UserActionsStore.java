/*
 * Keeps user action records in a greenDAO table in "UserActions.db". dao is static, so all
 * instances share it. The enum holder builds one store and opens the database the first time
 * INSTANCE is used.
 */
package com.pelledor.geshang.storage;

import android.database.sqlite.SQLiteDatabase;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.model.DaoMaster;
import com.pelledor.geshang.model.UserActionInfo;
import com.pelledor.geshang.model.UserActionsInfoDao;

import java.util.List;

public class UserActionsStore {

    private static UserActionsInfoDao dao;

    /**
     * The holder opens the database when it creates the store, before any of these use dao.
     */
    public List<UserActionInfo> findActions(Long id) {
        return dao.queryBuilder()
                .where(UserActionsInfoDao.Properties.id.eq(id))
                .list();
    }

    public void openDb() {
        // Each call replaces the shared dao with a new session.
        SQLiteDatabase db = new DaoMaster.DropAndCreateOpenHelper(AppConfig.appContext, "UserActions.db").getWritableDatabase();
        dao = new DaoMaster(db).newSession().getUserActionsInfoDao();
    }

    public void insertActions(List<UserActionInfo> infos) {
        dao.insertInTx(infos);
    }

    public List<UserActionInfo> getActions() {
        // Of the methods here, only this one opens the database itself when dao is null.
        if (dao == null) openDb();
        return dao.loadAll();
    }

    public void saveActions(List<UserActionInfo> infos) {
        // updateInTx changes existing rows in one transaction; new records go through
        // insertActions.
        dao.updateInTx(infos);
    }

    public void deleteAllActions() {
        dao.deleteAll();
    }

    /**
     * The enum constant is built once, giving a single store that opens lazily.
     */
    public enum UserActionsStoreHolder {
        INSTANCE;

        private UserActionsStore store;

        UserActionsStoreHolder() {
            this.store = new UserActionsStore();
            this.store.openDb();
        }

        public UserActionsStore getInstance() {
            return store;
        }
    }
}
