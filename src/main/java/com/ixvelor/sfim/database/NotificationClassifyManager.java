/*
 * Keeps per-type notification category rows in notification_classify, looked up by typeId. save
 * inserts or updates a row's descriptive columns. Separate update methods change unread, top,
 * deletion and last-message state on existing rows only. queryByPosition returns rows that have a
 * last message and are not marked deleted. A row therefore shows up once updateLastMessage fills
 * lastMessage, and clearLastMessage hides it again by setting isdelete to "1".
 */
package com.ixvelor.sfim.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.common.eventbus.notify.IdleEvent;
import com.ixvelor.sfim.notification.model.NotificationClassifyBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NotificationClassifyManager {

    private static NotificationClassifyManager instance = null;

    private Context context = null;

    private NotificationClassifyManager(Context context) {
        this.context = context;
    }


    /**
     * Only the context from the first call is kept. Later contexts are ignored until resetInstance
     * clears the instance.
     */
    public static NotificationClassifyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationClassifyManager.class) {
                if (instance == null) {
                    instance = new NotificationClassifyManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Expects a non-null cursor positioned before the first row. Flags become true only when the
     * column text equals "1", so null, "0" or any other text reads as false. Empty or null times
     * become 0.
     */
    private List<NotificationClassifyBean> readClassifies(Cursor cursor) {
        List<NotificationClassifyBean> classifies = new ArrayList<NotificationClassifyBean>();
        while (cursor.moveToNext()) {
            NotificationClassifyBean classify = new NotificationClassifyBean();
            classify.setTypeId(cursor.getString(cursor.getColumnIndex("typeId")));
            classify.setTypeName(cursor.getString(cursor.getColumnIndex("typeName")));
            classify.setHeadImage(cursor.getString(cursor.getColumnIndex("headImage")));
            classify.setPosition(cursor.getString(cursor.getColumnIndex("position")));
            classify.setExtend(cursor.getString(cursor.getColumnIndex("extend")));
            classify.setLastMessage(cursor.getString(cursor.getColumnIndex("lastMessage")));
            String msgTime = cursor.getString(cursor.getColumnIndex("lastMessageTime"));
            classify.setLastMessageTime(TextUtils.isEmpty(msgTime) ? 0 : Long.valueOf(msgTime));
            classify.setDelete(TextUtils.equals("1", cursor.getString(cursor.getColumnIndex("isdelete"))));
            classify.setUnread(TextUtils.equals("1", cursor.getString(cursor.getColumnIndex("unread"))));
            classify.setTop(TextUtils.equals("1", cursor.getString(cursor.getColumnIndex("top"))));
            String topTime = cursor.getString(cursor.getColumnIndex("topTime"));
            classify.setTopTime(TextUtils.isEmpty(topTime) ? 0 : Long.valueOf(topTime));
            classify.setFromAccount(cursor.getString(cursor.getColumnIndex("fromAccount")));
            classifies.add(classify);
        }
        return classifies;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Upsert by typeId. An existing row gets only these five columns rewritten, leaving its
     * unread, top and last-message state unchanged. A new row also gets typeId and starts with
     * NULL in the other columns.
     */
    public synchronized void save(NotificationClassifyBean classify) {
        ContentValues values = new ContentValues();
        values.put("typeName", classify.getTypeName());
        values.put("headImage", classify.getHeadImage());
        values.put("position", classify.getPosition());
        values.put("fromAccount", classify.getFromAccount());
        values.put("extend", classify.getExtend());

        // The existence check and the insert run under the same lock, so two save calls for one
        // typeId on this instance cannot both insert.
        boolean isExists = exists(classify.getTypeId());
        if (isExists) {
            String[] where = {classify.getTypeId()};
            DbManager.writableDatabase().update("notification_classify", values, "typeId = ?", where);
        } else {
            values.put("typeId", classify.getTypeId());
            DbManager.writableDatabase().insert("notification_classify", null, values);
        }
    }

    /**
     * Changes nothing when no row has this typeId. The same holds for the other update methods,
     * since none of them inserts.
     */
    public void updateUnread(String typeId, String unread) {
        ContentValues values = new ContentValues();
        values.put("unread", unread);
        String[] where = {typeId};
        DbManager.writableDatabase().update("notification_classify", values, "typeId = ?", where);
    }

    /**
     * Receiving a message revives a deleted category and marks it unread. An IdleEvent is posted
     * on the default EventBus only after the row is written.
     */
    public void updateLastMessage(String typeId, String lastMsg, long lastMsgTime) {
        ContentValues values = new ContentValues();
        values.put("lastMessage", lastMsg);
        // The long time goes into a VARCHAR column and comes back as text, which readClassifies
        // parses with Long.valueOf.
        values.put("lastMessageTime", lastMsgTime);
        values.put("unread", "1");
        values.put("isdelete", "0");
        String[] where = {typeId};
        DbManager.writableDatabase().update("notification_classify", values, "typeId = ?", where);
        EventBus.getDefault().post(new IdleEvent());
    }

    public boolean exists(String typeId) {
        Cursor cursor = DbManager.writableDatabase().rawQuery("SELECT * FROM notification_classify where typeId = ?",
                new String[]{typeId});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            if (cursor != null) cursor.close();
            return false;
        }
    }

    /**
     * "lastMessage is not null" excludes rows that have only been saved so far. "isdelete is not
     * '1'" also keeps rows whose isdelete is NULL. Cleared rows still have an empty lastMessage
     * but are dropped by their isdelete value.
     */
    public List<NotificationClassifyBean> queryByPosition(String position) {
        Cursor cursor = DbManager.writableDatabase().rawQuery("SELECT * FROM notification_classify where position = ? " +
                "and lastMessage is not null and isdelete is not '1' ", new String[]{position});
        List<NotificationClassifyBean> classifies = readClassifies(cursor);
        cursor.close();
        return classifies;
    }

    public void setDeleted(String typeId, String isDelete) {
        ContentValues values = new ContentValues();
        values.put("isdelete", isDelete);
        String[] where = {typeId};
        DbManager.writableDatabase().update("notification_classify", values, "typeId = ?", where);
    }

    public void updateTop(String typeId, String top, long stickTime) {
        ContentValues values = new ContentValues();
        values.put("top", top);
        values.put("topTime", stickTime);
        String[] where = {typeId};
        DbManager.writableDatabase().update("notification_classify", values, "typeId = ?", where);
    }

    /**
     * Returns the first matching row, or null when none exists.
     */
    public NotificationClassifyBean queryByTypeId(String typeId) {
        Cursor cursor = DbManager.writableDatabase().rawQuery("SELECT * FROM notification_classify where typeId = ? ",
                new String[]{typeId});
        List<NotificationClassifyBean> classifies = readClassifies(cursor);
        cursor.close();
        if (classifies == null || classifies.size() == 0) return null;
        return classifies.get(0);
    }


    /**
     * Resets the row instead of deleting it, so save and updateLastMessage can reuse it later.
     * lastMessage becomes an empty string, not NULL.
     */
    public void clearLastMessage(String typeId) {
        ContentValues values = new ContentValues();
        values.put("lastMessage", "");
        values.put("lastMessageTime", 0);
        values.put("unread", "0");
        values.put("isdelete", "1");
        String[] where = {typeId};
        DbManager.writableDatabase().update("notification_classify", values, "typeId = ?", where);
    }
}
