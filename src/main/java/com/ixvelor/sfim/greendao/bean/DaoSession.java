/*
 * Gives each session its own copy of the four table configs with the chosen identity scope. It
 * then builds one DAO per table on that copy and maps every entity class to its DAO, so the
 * session's generic entity methods reach the right table.
 */
package com.ixvelor.sfim.greendao.bean;

import android.database.sqlite.SQLiteDatabase;

import com.ixvelor.sfim.team.model.ATCacheBean;
import com.ixvelor.sfim.team.model.ATCacheBeanDao;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig msgColumnDaoConfig;
    private final DaoConfig noticesDaoConfig;
    private final DaoConfig otherNoticesDaoConfig;
    private final DaoConfig aTCacheBeanDaoConfig;

    private final MsgColumnDao msgColumnDao;
    private final NoticesDao noticesDao;
    private final OtherNoticesDao otherNoticesDao;
    private final ATCacheBeanDao aTCacheBeanDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope and its entity cache private to this session;
        // initialising the master's shared config instead would make all sessions share one cache.
        msgColumnDaoConfig = daoConfigMap.get(MsgColumnDao.class).clone();
        msgColumnDaoConfig.initIdentityScope(type);

        noticesDaoConfig = daoConfigMap.get(NoticesDao.class).clone();
        noticesDaoConfig.initIdentityScope(type);

        otherNoticesDaoConfig = daoConfigMap.get(OtherNoticesDao.class).clone();
        otherNoticesDaoConfig.initIdentityScope(type);

        aTCacheBeanDaoConfig = daoConfigMap.get(ATCacheBeanDao.class).clone();
        aTCacheBeanDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all configs are ready, and each one receives this session
        // as its owner.
        msgColumnDao = new MsgColumnDao(msgColumnDaoConfig, this);
        noticesDao = new NoticesDao(noticesDaoConfig, this);
        otherNoticesDao = new OtherNoticesDao(otherNoticesDaoConfig, this);
        aTCacheBeanDao = new ATCacheBeanDao(aTCacheBeanDaoConfig, this);

        // These mappings let calls that take only an entity, such as inserting a MsgColumn, find
        // the DAO for that entity's class.
        registerDao(MsgColumn.class, msgColumnDao);
        registerDao(Notices.class, noticesDao);
        registerDao(OtherNotices.class, otherNoticesDao);
        registerDao(ATCacheBean.class, aTCacheBeanDao);
    }

    public NoticesDao getNoticesDao() {
        return noticesDao;
    }

    public OtherNoticesDao getOtherNoticesDao() {
        return otherNoticesDao;
    }

    public ATCacheBeanDao getATCacheBeanDao() {
        return aTCacheBeanDao;
    }

}
