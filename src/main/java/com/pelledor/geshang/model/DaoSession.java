/*
 * Builds one greenDAO session over a database. It clones the DAO configuration for each of three
 * DAO classes from the supplied map and gives each clone an identity scope of the requested type.
 * It then creates the three DAOs on those clones and registers each under an entity class. Cloning
 * keeps the scope on the session's own copy, so the map's configs stay free to seed other
 * sessions. The getters return the same DAO instances for the whole life of the session.
 */
package com.pelledor.geshang.model;

import java.util.Map;

/**
 * Session holding the configured DAOs.
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends org.greenrobot.greendao.AbstractDaoSession {

    private final org.greenrobot.greendao.internal.DaoConfig msgDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig translateDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig userActionsInfoDaoConfig;

    private final MsgDao msgDao;
    private final TranslateDao translateDao;
    private final UserActionsInfoDao userActionsInfoDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, org.greenrobot.greendao.identityscope.IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, org.greenrobot.greendao.internal.DaoConfig>
            daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for each of the three DAO classes; a missing one makes
        // get return null and clone throw NullPointerException.
        msgDaoConfig = daoConfigMap.get(MsgDao.class).clone();
        msgDaoConfig.initIdentityScope(type);

        translateDaoConfig = daoConfigMap.get(TranslateDao.class).clone();
        translateDaoConfig.initIdentityScope(type);

        userActionsInfoDaoConfig = daoConfigMap.get(UserActionsInfoDao.class).clone();
        userActionsInfoDaoConfig.initIdentityScope(type);

        msgDao = new MsgDao(msgDaoConfig, this);
        translateDao = new TranslateDao(translateDaoConfig, this);
        userActionsInfoDao = new UserActionsInfoDao(userActionsInfoDaoConfig, this);

        // These calls pair entity classes with DAOs, and the pairing does not follow the names:
        // Reply goes to MsgDao and ChatMessage goes to TranslateDao.
        registerDao(Reply.class, msgDao);
        registerDao(ChatMessage.class, translateDao);
        registerDao(UserActionInfo.class, userActionsInfoDao);
    }
    
    public MsgDao getMsgDao() {
        return msgDao;
    }

    public TranslateDao getTranslateDao() {
        return translateDao;
    }

    public UserActionsInfoDao getUserActionsInfoDao() {
        return userActionsInfoDao;
    }

}
