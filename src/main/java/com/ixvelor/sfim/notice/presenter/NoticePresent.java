/*
 * Reads and writes notice tables through the shared greenDAO session from DbManager. Pushed
 * notices go into the Notices table, and unread counts are queried from Notices or, per message
 * column, from OtherNotices. Each count runs a fresh query, and the long count is narrowed to int.
 */
package com.ixvelor.sfim.notice.presenter;

import android.content.Context;

import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.greendao.bean.Notices;
import com.ixvelor.sfim.greendao.bean.NoticesDao;
import com.ixvelor.sfim.greendao.bean.OtherNoticesDao;
import com.ixvelor.sfim.notice.activity.iview.IViewNoticeList;

/**
 * Stores pushed notices in the greenDAO database and counts the unread ones.
 */
public class NoticePresent {

    private final Context context;
    private final IViewNoticeList view;

    public NoticePresent(Context context, IViewNoticeList view) {
        this.context = context;
        this.view = view;
    }

    public void insertNotice(Notices notice) {
        DbManager.getDaoSession().getNoticesDao().insert(notice);
    }

    /**
     * Notices that are not marked read (a null flag counts as unread).
     */
    public int getNoticeUnReadNumb() {
        // Rows may be stored without a read flag, so both null and false count as unread.
        return (int) DbManager.getDaoSession().getNoticesDao().queryBuilder()
                .whereOr(NoticesDao.Properties.Isread.isNull(), NoticesDao.Properties.Isread.eq(false))
                .count();
    }

    /**
     * Unread notices of the message column with this code.
     */
    public int getUnReadNumb(String code) {
        // The code condition and the OR of the two unread conditions are combined with AND, so
        // only rows of that column are counted.
        return (int) DbManager.getDaoSession().getOtherNoticesDao().queryBuilder()
                .where(OtherNoticesDao.Properties.Code.eq(code))
                .whereOr(OtherNoticesDao.Properties.Isread.isNull(), OtherNoticesDao.Properties.Isread.eq(false))
                .count();
    }

    /**
     * Unread notices of all message columns.
     */
    public int getTotalUnReadNumb() {
        // Same unread rule, over the rows of every column.
        return (int) DbManager.getDaoSession().getOtherNoticesDao().queryBuilder()
                .whereOr(OtherNoticesDao.Properties.Isread.isNull(), OtherNoticesDao.Properties.Isread.eq(false))
                .count();
    }
}
