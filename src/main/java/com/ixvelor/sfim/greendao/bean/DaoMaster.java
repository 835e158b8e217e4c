/*
 * Holds the database handle and the per-table configs that greenDAO builds from each registered
 * DAO, and creates DaoSession objects from them.
 */
package com.ixvelor.sfim.greendao.bean;

import android.database.sqlite.SQLiteDatabase;

import com.ixvelor.sfim.team.model.ATCacheBeanDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO: knows all DAOs of the "_NORMAL" database; its tables are created by DbManager.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * DaoSession fetches a config for each of these four classes, so dropping one here makes the
     * session constructor throw a NullPointerException.
     */
    public DaoMaster(SQLiteDatabase db, int schemaVersion) {
        super(db, schemaVersion);
        registerDaoClass(MsgColumnDao.class);
        registerDaoClass(NoticesDao.class);
        registerDaoClass(OtherNoticesDao.class);
        registerDaoClass(ATCacheBeanDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
