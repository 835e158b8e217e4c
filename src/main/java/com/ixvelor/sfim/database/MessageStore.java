/*
 * Stores push notifications and information-account rows (news center, group accounts,
 * subscriptions, channels and BOSSONLINE) in two tables of a SQLCipher database reached through
 * DbManager, and passes each change on to the UI through EventBus, badge preferences and system
 * notifications. One lazily created instance also acts as the SchemaCallback and hands table
 * creation and upgrades to DatabaseSchema. An incoming push goes through saveMessageWithRemind,
 * which dedupes it by notifyId and then by msgid, inserts the row, may raise a notification,
 * advances the per-type classification summary and finally sends schedule pushes to the calendar
 * notifier. Information rows are upserted by saveInformation, pruned by syncInformations and
 * bumped by receiveInformation, which can also move the single news-center row. The list and
 * lookup queries all turn rows back into beans through the two private cursor converters, which
 * hold the column-to-field mapping.
 */
package com.ixvelor.sfim.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.common.db.SchemaCallback;
import com.ixvelor.sfim.common.eventbus.PushMessageEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoReadEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoSelectEvent;
import com.ixvelor.sfim.common.http.notification.NotificationClassifySingleProtocol;
import com.ixvelor.sfim.common.util.sys.ActivityChecker;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.information.dialog.ChannelPrefs;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.dialog.calendar.MeetingNotifier;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.main.helper.MsgContentResolveUtils;
import com.ixvelor.sfim.main.model.PushMessageBean;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.notification.model.NotificationClassifyBean;
import com.ixvelor.sfim.team.util.TeamUtil;
import com.ixvelor.sfim.utils.PushNotifier;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class MessageStore implements SchemaCallback {

    private String tag = "PushNotificationManager";

    /**
     * Both table names are spliced straight into the raw SQL strings and passed to insert, update
     * and delete; getNotificationsByType and getLatestNotificationByType write "notification"
     * literally instead of using this field.
     */
    private String notificationTable = "notification";
    private String informationTable = "information";

    /**
     * The Context passed to the first getInstance call is kept for the life of the singleton and
     * is used for notifications, the classification manager, string resources and the meeting
     * notifier.
     */
    private Context context;
    /**
     * Used only from the two schema callbacks below; all other reads and writes go through
     * DbManager.writableDatabase().
     */
    private DatabaseSchema dbHelper;
    private static MessageStore instance;

    /**
     * Creates the instance on the first call only; later calls ignore their context argument until
     * clearInstance or resetInstance drops the instance.
     */
    public static synchronized MessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new MessageStore(context);
        }

        return instance;
    }

    private MessageStore(Context context) {
        this.context = context;
        dbHelper = new DatabaseSchema();
    }

    /**
     * Schema callbacks work on the database handle they are given rather than on DbManager's, and
     * leave the table layout entirely to DatabaseSchema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        dbHelper.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dbHelper.onUpgrade(db,oldVersion,newVersion);
    }

    // 推送部分
    public void saveMessage(PushMessageBean message) {
        saveMessageWithRemind(message, false);
    }

    /**
     * Synchronized on the instance so that the find-then-insert or find-then-update sequence
     * cannot interleave with another save. Example: a stored push with syskey "oa", notifyId "n1"
     * and receiveTime 1000, followed by an unread push with the same keys at 1500, updates the old
     * row in place and returns; the same push at 1000 changes nothing.
     */
    public synchronized void saveMessageWithRemind(PushMessageBean message, boolean remind) {
        // A non-empty notifyId makes a push replace an earlier one from the same syskey instead of
        // adding a second row.
        if (!TextUtils.isEmpty(message.getNotifyId())) {
            PushMessageBean previousMessage = findNotification(message.getSyskey(), message.getNotifyId());
            if (previousMessage != null) {
                // A read copy flagged delAfterClick "1" removes the earlier row whatever its
                // receiveTime, because this test comes before the time comparison.
                if (!message.isUnread() && TextUtils.equals(message.getDelAfterClick(),"1")) {
                    deleteMessage(previousMessage.getMsgid());
                } else {
                    // Only a strictly newer time overwrites: 1500 - 1000 = 500 > 0 updates, while
                    // 0 or a negative difference leaves the row alone. The update is keyed by the
                    // old msgid, so the row keeps its original msgid.
                    if (message.getReceiveTime() - previousMessage.getReceiveTime() > 0) {
                        updateMessage(message, remind, previousMessage.getMsgid());
                    }
                }
                // Every push that matched an existing notifyId stops here, so it skips the insert,
                // the classification refresh and handleScheduleMessage.
                return;
            } else {
                // A read, delete-after-click push with no earlier row is never stored.
                if (!message.isUnread() && TextUtils.equals(message.getDelAfterClick(),"1")) {
                    return;
                }
            }
        }

        // From here on, duplicates are caught only by msgid; a repeated msgid skips the insert and
        // its side effects but still reaches handleScheduleMessage.
        if (!hasMessage(message.getMsgid())) {
            ContentValues cv = new ContentValues();
            cv.put("syskey", message.getSyskey());
            cv.put("sysname", message.getSysname());
            cv.put("title", message.getTitle());
            cv.put("content", message.getContent());
            cv.put("module", message.getModule());
            cv.put("params", message.getParams());
            // receiveTime is stored as text and parsed back with Long.valueOf in toMessageList;
            // the boolean columns below are stored as "1"/"0" and read back by comparing with "1".
            cv.put("receiveTime", String.valueOf(message.getReceiveTime()));
            cv.put("unread", message.isUnread() ? "1" : "0");
            cv.put("ticker", message.getTicker());
            cv.put("remind", message.isRemind() ? "1" : "0");
            cv.put("extdata", message.getExtend());
            cv.put("type", message.getType());
            cv.put("typename", message.getTypeName());
            cv.put("msgid", message.getMsgid());
            cv.put("delAfterClick",message.getDelAfterClick());
            cv.put("canJump",message.getCanJump());
            cv.put("jumpType",message.getJumpType());
            cv.put("jumpParams",message.getJumpParams());
            cv.put("msgContent",message.getMsgContent());
            // An empty notifyId leaves the column unset, and since SQL "notifyId = ?" never
            // matches a NULL column, findNotification cannot later pick up such a row.
            if (!TextUtils.isEmpty(message.getNotifyId())) {
                cv.put("notifyId",message.getNotifyId());
            }
            DbManager.writableDatabase().insert(notificationTable, null, cv);

            // A notification is shown only when the caller asks for it and the push itself carries
            // the remind flag.
            if (remind && message.isRemind()) {
                PushNotifier.showNotification(message, "com.ixvelor.sfim.EXTRA.NOTIFY_CONTENT", context);
            }
            NotificationClassifyManager manager = NotificationClassifyManager.getInstance(context);
            NotificationClassifyBean clasify = manager.queryByTypeId(message.getType());
            // With no classification row for this type yet, the protocol fetches one for the
            // message; the summary and PushMessageEvent are then not touched on this path.
            if (clasify == null) {
                // 请求当前分类也为空的推送的信息
                NotificationClassifySingleProtocol protocol = new NotificationClassifySingleProtocol(message);
                protocol.execute();

            } else {
                long recieveTime = clasify.getLastMessageTime();
                // Only a push newer than the category's last message moves the summary, which
                // becomes "title:content", for example "Leave:Approved".
                if (message.getReceiveTime() > recieveTime) {
                    manager.updateLastMessage(message.getType(), message.getTitle() + ":" + message.getContent(), message.getReceiveTime());
                    // Categories with position "1" set the notification-entry flag; the unread
                    // badge is set only when neither notification screen is running.
                    if (TextUtils.equals(clasify.getPosition(),"1")) {
                        AppPreferences.setNotificationShow("1");
                        // 如果两个界面都不在的话，才将角标打开
                        if (!ActivityChecker.isActivityRunning("com.ixvelor.sfim.notification.activity.NotificationClassifyActivity") && !ActivityChecker.isActivityRunning("com.ixvelor.sfim.notification.activity.NotificationClassifyDetailActivity")) {
                            AppPreferences.setNotificationUnread("1");
                        }
                    }
                    // The event is posted only when the summary advanced, so a push older than its
                    // category's last message is stored without notifying listeners.
                    PushMessageEvent event = new PushMessageEvent();
                    event.pushMessage = message;
                    EventBus.getDefault().post(event);
                }
            }
        }

        // Runs for newly inserted pushes and for msgid duplicates alike.
        handleScheduleMessage(message);
    }

    /**
     * Upserts one information row. Because && binds tighter than ||, the update branch is taken
     * when a row with this infoId exists, or when the bean is NEWSCENTER and a news-center row
     * already exists. The update branch rewrites profile fields, sort, state and menu but leaves
     * lastmessage, lastmessagetime, unread, isdelete and the stick columns as stored; only the
     * insert branch sets those.
     */
    public synchronized void saveInformation(InformationBean information) {
        if (hasInformation(information.getInfoId()) || information.getType() == InformationBean.InformationType.NEWSCENTER && getNewsCenterInformation() != null) {
            ContentValues cv = new ContentValues();
            cv.put("inforid", information.getInfoId());
            cv.put("account", information.getInfoAccount());
            cv.put("name", information.getName());
            cv.put("intro", information.getIntro());
            cv.put("imgurl", information.getHeadImgUrl());
            cv.put("type", InformationConverter.informationTypeToCode(information.getType()));
            cv.put("follow", information.isFollowed() ? "1" : "0");
            cv.put("sort", information.getSort());
            cv.put("state", InformationConverter.markTypeToCode(information.getmType()));
            // Menus are kept as JSON text and turned back into objects by
            // InformationConverter.parseMenus when read.
            cv.put("menu", InformationConverter.menusToJson(information.getMenu()));
            // The update matches on the bean's own infoId when that row exists. Otherwise a
            // news-center entry updates the existing news-center row.
            String targetId = hasInformation(information.getInfoId()) ? information.getInfoId() : getNewsCenterInformation().getInfoId();
            // The values include inforid, so updating the news-center row through another id also
            // rewrites its key: a stored row with id "" saved from a bean with id "nc01" ends up
            // with inforid "nc01".
            DbManager.writableDatabase().update(informationTable, cv, "inforid = ?", new String[]{targetId});
        } else {
            ContentValues cv = new ContentValues();
            cv.put("inforid", information.getInfoId());
            cv.put("account", information.getInfoAccount());
            cv.put("name", information.getName());
            cv.put("intro", information.getIntro());
            cv.put("imgurl", information.getHeadImgUrl());
            cv.put("type", InformationConverter.informationTypeToCode(information.getType()));
            cv.put("follow", information.isFollowed() ? "1" : "0");
            cv.put("lastmessage", information.getLastMessage());
            cv.put("lastmessagetime", information.getLastMessageTime());
            cv.put("unread", information.isUnread() ? "1" : "0");
            cv.put("sort", information.getSort());
            cv.put("state", InformationConverter.markTypeToCode(information.getmType()));
            // New rows start undeleted, so queryFollowedInformations with delete = false includes
            // them.
            cv.put("isdelete", "0");
            cv.put("menu", InformationConverter.menusToJson(information.getMenu()));
            DbManager.writableDatabase().insert(informationTable, null, cv);
        }
    }

    /**
     * Replaces only the extdata column and posts no event; saveTeamApplyMessage uses it to refresh
     * a team message that is already stored.
     */
    public void updateMessageExtend(String msgid, String extend) {
        ContentValues cv = new ContentValues();
        cv.put("extdata", extend);
        String[] whereArgs = {msgid};
        DbManager.writableDatabase().update(notificationTable, cv, "msgid = ?", whereArgs);
    }

    /**
     * Map keys are used directly as column names of the information table and every value is
     * stored as a string; rows are matched on inforid.
     */
    public void updateInformation(String infoid, Map<String, String> fieldValues) {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, String> entry : fieldValues.entrySet()) {
            cv.put(entry.getKey(), fieldValues.get(entry.getKey()));
        }

        DbManager.writableDatabase().update(informationTable, cv, "inforid = ?", new String[]{infoid});
    }

    /**
     * Rewrites the profile and follow columns only, leaving last-message data, unread, sort, menu
     * and stick untouched.
     */
    public void updateInformationFields(InformationBean information) {
        Map<String, String> map = new HashMap<>();
        map.put("inforid", information.getInfoId());
        map.put("account", information.getInfoAccount());
        map.put("name", information.getName());
        map.put("intro", information.getIntro());
        map.put("imgurl", information.getHeadImgUrl());
        map.put("type", InformationConverter.informationTypeToCode(information.getType()));
        map.put("follow", information.isFollowed() ? "1" : "0");
        map.put("state", InformationConverter.markTypeToCode(information.getmType()));
        updateInformation(information.getInfoId(), map);
    }

    /**
     * Copies a channel's latest message onto the single type-1 news-center row and marks it unread
     * and undeleted. When no such row exists, one is built with empty strings, COMMON mark type
     * and follow set, and stored through saveInformation.
     */
    public void updateNewsCenter(InformationBean information) {
        InformationBean news = getNewsCenterInformation();
        if (news != null) {
            ContentValues cv = new ContentValues();
            cv.put("lastmessage", information.getLastMessage());
            cv.put("lastmessagetime", String.valueOf(information.getLastMessageTime()));
            cv.put("unread", "1");
            cv.put("isdelete", "0");
            DbManager.writableDatabase().update(informationTable, cv, "inforid = ?", new String[]{news.getInfoId()});
        } else {
            InformationBean newsCenter = new InformationBean();
            newsCenter.setType(InformationBean.InformationType.NEWSCENTER);
            newsCenter.setLastMessage(information.getLastMessage());
            newsCenter.setLastMessageTime(information.getLastMessageTime());
            // Followed is set so the new row passes the follow = 1 filter in
            // queryFollowedInformations and getInformationsByType.
            newsCenter.setFollowed(true);
            newsCenter.setUnread(true);
            newsCenter.setHeadImgUrl("");
            newsCenter.setInfoAccount("");
            newsCenter.setIntro("");
            newsCenter.setName("");
            newsCenter.setInfoId("");
            newsCenter.setmType(InformationBean.MarkType.COMMON);
            newsCenter.setStick(false);
            newsCenter.setStickTime(0L);

            saveInformation(newsCenter);
        }

        // Records the channel's own infoId, not the news-center row's, and does so on both
        // branches.
        ChannelPrefs.setLastPushChannel(information.getInfoId());
    }

    /**
     * stick is stored as "1"/"0"; toInformationList treats an empty stickTime as 0.
     */
    public void updateInformationStick(boolean isStick, long stickTime, String infoid) {
        ContentValues cv = new ContentValues();
        cv.put("stick", isStick ? "1" : "0");
        cv.put("stickTime", stickTime);

        DbManager.writableDatabase().update(informationTable, cv, "inforid = ?", new String[]{infoid});
    }

    public void markMessageRead(String msgid) {
        ContentValues cv = new ContentValues();
        cv.put("unread", "0");
        String[] whereArgs = {msgid};
        DbManager.writableDatabase().update(notificationTable, cv, "msgid = ?", whereArgs);
    }

    /**
     * Marks every notification row of the given system key as read in one update.
     */
    public void markSysKeyRead(String syskey) {
        ContentValues cv = new ContentValues();
        cv.put("unread", "0");
        String[] whereArgs = {syskey};
        DbManager.writableDatabase().update(notificationTable, cv, "syskey = ?", whereArgs);
    }

    /**
     * Clears only the unread column of the row with this infoId.
     */
    public void markInformationRead(InformationBean information) {
        Map<String, String> map = new HashMap<>();
        map.put("unread", "0");
        updateInformation(information.getInfoId(), map);
    }

    public void deleteMessage(String msgid) {
        DbManager.writableDatabase().delete(notificationTable, "msgid=?", new String[]{msgid});
    }

    /**
     * Removes all notifications of a classification type id; the classification summary kept by
     * NotificationClassifyManager is not changed here.
     */
    public void deleteMessagesByType(String typeId) {
        DbManager.writableDatabase().delete(notificationTable, "type=?", new String[]{typeId});
    }

    public void deleteInformation(InformationBean information) {
        DbManager.writableDatabase().delete(informationTable, "inforid=?", new String[]{information.getInfoId()});
    }

    /**
     * A null or empty list does nothing; each bean is saved through saveInformation, which takes
     * the instance lock once per bean.
     */
    public void saveInformations(List<InformationBean> informations) {
        if (informations == null || informations.isEmpty()) {
            return;
        }

        for (int i = 0; i < informations.size(); i++) {
            InformationBean information = informations.get(i);
            saveInformation(information);
        }
    }

    /**
     * Holding the lock across both the saves and the prune keeps other synchronized saves from
     * adding rows in between. Example: syncing subscriptions [a, b] saves both, then deletes every
     * type 3 row whose inforid is neither a nor b. A GROUPACCOUNT sync prunes types 1, 2, 4 and 5
     * the same way, so a news-center row whose id is missing from the list is removed too.
     */
    public void syncInformations(List<InformationBean> informations, InformationBean.InformationType type) {
        synchronized (this) {
            List<String> keys = new ArrayList<>();
            for (InformationBean information : informations) {
                saveInformation(information);
                keys.add(information.getInfoId());
            }

            List<InformationBean> app2Delete = queryInformationsExcluding(keys, type);
            if (app2Delete != null && app2Delete.size() > 0) {
                for (int i = 0; i < app2Delete.size(); i++) {
                    deleteInformation(app2Delete.get(i));
                }
            }
        }
    }

    /**
     * True when at least one notification row carries this msgid; the cursor is closed on both
     * paths.
     */
    public boolean hasMessage(String msgid) {
        Cursor cursor = DbManager.writableDatabase().rawQuery("SELECT * FROM " + notificationTable + " where msgid = ?", new String[]{msgid});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return false;
    }

    /**
     * An empty or null syskey answers false without querying.
     */
    public boolean hasUnreadMessage(String syskey) {
        if (TextUtils.isEmpty(syskey)) {
            return false;
        }
        Cursor cursor = DbManager.writableDatabase().rawQuery("SELECT * FROM " + notificationTable + " where syskey = ?" + " and unread =1", new String[]{syskey});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return false;
    }

    /**
     * Counts raw rows, so unlike getInformation it is not affected by the ChannelPrefs
     * invalid-account filter.
     */
    public boolean hasInformation(String infoid) {
        Cursor cursor = DbManager.writableDatabase().rawQuery("SELECT * FROM " + informationTable + " where inforid = ?", new String[]{infoid});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return false;
    }

    /**
     * Returns the first converted row or null; since toInformationList drops rows whose account
     * ChannelPrefs marks invalid, this can be null even when hasInformation returns true.
     */
    public InformationBean getInformation(String infoid) {
        Cursor cursor = DbManager.writableDatabase().rawQuery("SELECT * FROM " + informationTable + " where inforid = ?", new String[]{infoid});
        List<InformationBean> list = toInformationList(cursor);
        cursor.close();

        if (list == null || list.size() <= 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Maps NEWSCENTER, GROUPACCOUNT, SUBSCRIPTION, CHANNEL and BOSSONLINE to stored type codes 1
     * to 5, keeps only followed rows and orders them newest message first.
     */
    public List<InformationBean> getInformationsByType(InformationBean.InformationType type) {
        String query = "SELECT * FROM " + informationTable;

        if (type == InformationBean.InformationType.NEWSCENTER) {
            query = "SELECT * FROM " + informationTable + " where type = 1";
        } else if (type == InformationBean.InformationType.GROUPACCOUNT) {
            query = "SELECT * FROM " + informationTable + " where type = 2";
        } else if (type == InformationBean.InformationType.SUBSCRIPTION) {
            query = "SELECT * FROM " + informationTable + " where type = 3";
        } else if (type == InformationBean.InformationType.CHANNEL) {
            query = "SELECT * FROM " + informationTable + " where type = 4";
        } else if (type == InformationBean.InformationType.BOSSONLINE) {
            query = "SELECT * FROM " + informationTable + " where type = 5";
        }

        query += " and follow = 1";
        query += " ORDER BY lastmessagetime DESC";

        Cursor cursor = DbManager.writableDatabase().rawQuery(query, null);
        List<InformationBean> list = toInformationList(cursor);
        cursor.close();

        return list;
    }

    /**
     * Followed channels in ascending sort order rather than by message time.
     */
    public List<InformationBean> getChannelInformations() {
        String query = "SELECT * FROM " + informationTable + " where type = 4 and follow = 1";
        query += " ORDER BY sort ASC";

        Cursor cursor = DbManager.writableDatabase().rawQuery(query, null);
        List<InformationBean> list = toInformationList(cursor);
        cursor.close();

        return list;
    }

    /**
     * Returns an empty list when the id is not a followed channel.
     */
    public List<InformationBean> getChannelInformationById(String infoid) {
        String query = "SELECT * FROM " + informationTable + " where type = 4 and follow = 1 and inforid = ?";
        query += " ORDER BY sort ASC";

        Cursor cursor = DbManager.writableDatabase().rawQuery(query, new String[]{infoid});
        List<InformationBean> list = toInformationList(cursor);
        cursor.close();

        return list;
    }

    /**
     * Treats the first type-1 row as the news center, with no follow or isdelete filter.
     */
    public InformationBean getNewsCenterInformation() {
        String query = "SELECT * FROM " + informationTable + " where type = 1";

        Cursor cursor = DbManager.writableDatabase().rawQuery(query, null);
        List<InformationBean> list = toInformationList(cursor);
        cursor.close();

        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Notifications of one classification type id, newest first.
     */
    public List<PushMessageBean> getNotificationsByType(String typeId) {
        Cursor cursor = DbManager.writableDatabase().rawQuery("SELECT * FROM notification where type = ? ORDER BY receiveTime DESC", new String[]{typeId});
        List<PushMessageBean> list = toMessageList(cursor);
        cursor.close();

        return list;
    }

    /**
     * Converts the whole result set and returns only its first element, or null when the type has
     * no notifications.
     */
    public PushMessageBean getLatestNotificationByType(String typeId) {
        Cursor cursor = DbManager.writableDatabase().rawQuery("SELECT * FROM notification where type = ? ORDER BY receiveTime DESC", new String[]{typeId});
        List<PushMessageBean> list = toMessageList(cursor);
        cursor.close();
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Newest group-account row, with no follow filter.
     */
    public InformationBean getLatestGroupInformation() {
        String query = "SELECT * FROM " + informationTable + " where type = 2";
        query += " ORDER BY lastmessagetime DESC";

        Cursor cursor = DbManager.writableDatabase().rawQuery(query, null);
        List<InformationBean> list = toInformationList(cursor);
        cursor.close();

        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Newest followed subscription, or null when none is followed.
     */
    public InformationBean getLatestSubscription() {
        String query = "SELECT * FROM " + informationTable + " where follow = 1";
        query += " and type = 3";
        query += " ORDER BY lastmessagetime DESC";

        Cursor cursor = DbManager.writableDatabase().rawQuery(query, null);
        List<InformationBean> list = toInformationList(cursor);
        cursor.close();

        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * The keyword is wrapped in % for a substring match, so any % or _ it contains also act as
     * LIKE wildcards; unfollowed subscriptions are included.
     */
    public List<InformationBean> searchSubscriptions(String keyword) {
        String query = "SELECT * FROM " + informationTable + " where type = 3" + " and name like ?";
        query += " ORDER BY lastmessagetime DESC";

        Cursor cursor = DbManager.writableDatabase().rawQuery(query, new String[]{"%" + keyword + "%"});
        List<InformationBean> list = toInformationList(cursor);
        cursor.close();

        return list;
    }

    /**
     * Saves each bean in turn, with no null or empty check on the list.
     */
    public void saveInformationBatch(List<InformationBean> informations) {
        for (InformationBean information : informations) {
            saveInformation(information);
        }
    }

    /**
     * Lists followed rows of types 1, 2 and 5. With containLatest = false and delete = false the
     * query ends "and follow = 1 and isdelete = 0 and lastmessagetime > 0 ORDER BY lastmessagetime
     * DESC", which hides rows that never received a message; containLatest = true keeps them.
     */
    public List<InformationBean> queryFollowedInformations(boolean containLatest, boolean delete) {
        String query;
        String isDelete = "";
        if (!delete) {
            isDelete = " and isdelete = 0";
        }
        String orderByLatest = "";
        String greatZero = "";
        if (containLatest) {
            orderByLatest = " ORDER BY lastmessagetime DESC";
        } else {
            // This fragment carries its own ORDER BY, and only one of orderByLatest and greatZero
            // is ever non-empty, so the clause appears once.
            greatZero = " and lastmessagetime > 0 ORDER BY lastmessagetime DESC";
        }
        query = "SELECT * FROM " + informationTable + " where (type = 1 or type =2 or type = 5)";
        query += " and follow = 1" + isDelete + orderByLatest + greatZero;

        Cursor cursor = DbManager.writableDatabase().rawQuery(query, null);
        List<InformationBean> list = toInformationList(cursor);
        cursor.close();

        return list;
    }

    /**
     * Only rows that already exist are updated; an unknown infoId changes nothing, but
     * InfoSelectEvent is still posted.
     */
    public void receiveInformation(InformationBean information) {
        synchronized (this) {
            // 如果信息已经存在的话，更新信息的时间，状态等
            InformationBean oldBean = getInformation(information.getInfoId());
            if (oldBean != null) {
                Map<String, String> fieldValues = new HashMap<>();
                long oldTime = oldBean.getLastMessageTime();
                long newTime = information.getLastMessageTime();
                // Equal or older message times are ignored, so a replayed message does not mark
                // the row unread again.
                if (newTime > oldTime) {
                    // Grouped as (CHANNEL and in my channel list) or any non-channel type, so a
                    // channel the user has not added keeps its old data.
                    if (information.getType() == InformationBean.InformationType.CHANNEL && ChannelPrefs.getMyChannelIndex(information.getInfoId()) >= 0 || information.getType() != InformationBean.InformationType.CHANNEL) {
                        fieldValues.put("lastmessage", information.getLastMessage());
                        fieldValues.put("lastmessagetime", String.valueOf(information.getLastMessageTime()));
                        fieldValues.put("unread", "1");
                        fieldValues.put("isdelete", "0");
                        updateInformation(information.getInfoId(), fieldValues);

                        if (information.getType() == InformationBean.InformationType.CHANNEL) {
                            InformationBean newsCenter = getNewsCenterInformation();
                            // Moves the news center forward when it is missing or older than this
                            // channel message.
                            if (newsCenter == null || newTime > newsCenter.getLastMessageTime()) {
                                updateNewsCenter(information);
                            }
                        } else if (information.getType() == InformationBean.InformationType.GROUPACCOUNT) {
                            // 界面不在前台时才将角标打开
                            if (!ActivityChecker.isActivityRunning("com.ixvelor.sfim.information.activity.GroupInformationActivity")) {
                                AppPreferences.setGroupInformationAllUnread("1");
                            }
                        } else if (information.getType() == InformationBean.InformationType.SUBSCRIPTION) {
                            if (!ActivityChecker.isActivityRunning("com.ixvelor.sfim.information.activity.SubscriptionManageActivity")) {
                                AppPreferences.setSubscriptionUnread("1");
                            }
                        } else if (information.getType() == InformationBean.InformationType.BOSSONLINE) {
                            // BOSSONLINE badges are set only when the group information screen is
                            // not running.
                            if (!ActivityChecker.isActivityRunning("com.ixvelor.sfim.information.activity.GroupInformationActivity")) {
                                AppPreferences.setBossonlineUnread("1");
                            }
                        }

                        // Carries the incoming bean, not the stored row.
                        InfoReadEvent infoReadEvent = new InfoReadEvent();
                        infoReadEvent.information = information;
                        EventBus.getDefault().post(infoReadEvent);
                    }
                }
            }
            InfoSelectEvent event = new InfoSelectEvent();
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 转换消息
     */
    private List<PushMessageBean> toMessageList(Cursor cursor) {
        // Reads from the cursor's current position to its end without closing it; callers close
        // the cursor afterwards.
        List<PushMessageBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            PushMessageBean message = new PushMessageBean();
            message.setSyskey(cursor.getString(cursor.getColumnIndex("syskey")));
            message.setSysname(cursor.getString(cursor.getColumnIndex("sysname")));
            message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            message.setContent(cursor.getString(cursor.getColumnIndex("content")));
            message.setModule(cursor.getString(cursor.getColumnIndex("module")));
            message.setParams(cursor.getString(cursor.getColumnIndex("params")));
            message.setReceiveTime(Long.valueOf(cursor.getString(cursor.getColumnIndex("receiveTime"))));
            message.setUnread("1".equals(cursor.getString(cursor.getColumnIndex("unread"))));
            message.setTicker(cursor.getString(cursor.getColumnIndex("ticker")));
            message.setRemind("1".equals(cursor.getString(cursor.getColumnIndex("remind"))));
            message.setExtend(cursor.getString(cursor.getColumnIndex("extdata")));
            message.setType(cursor.getString(cursor.getColumnIndex("type")));
            message.setTypeName(cursor.getString(cursor.getColumnIndex("typename")));
            message.setMsgid(cursor.getString(cursor.getColumnIndex("msgid")));
            message.setDelAfterClick(cursor.getString(cursor.getColumnIndex("delAfterClick")));
            message.setCanJump(cursor.getString(cursor.getColumnIndex("canJump")));
            message.setJumpType(cursor.getString(cursor.getColumnIndex("jumpType")));
            message.setJumpParams(cursor.getString(cursor.getColumnIndex("jumpParams")));
            message.setMsgContent(cursor.getString(cursor.getColumnIndex("msgContent")));
            message.setNotifyId(cursor.getString(cursor.getColumnIndex("notifyId")));
            list.add(message);
        }

        return list;
    }

    /**
     * Returns the first row that matches both syskey and notifyId, or null when none does.
     */
    public PushMessageBean findNotification(String sysKey, String notifyId) {
        Cursor cursor = DbManager.writableDatabase().rawQuery("select * from " + notificationTable + " where syskey = ? and notifyId = ?", new String[]{sysKey, notifyId});
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } else {
            List<PushMessageBean> messages = toMessageList(cursor);
            cursor.close();
            return messages.get(0);
        }
    }

    /**
     * 转换订阅号
     */
    private List<InformationBean> toInformationList(Cursor cursor) {
        // Like toMessageList, it leaves closing the cursor to the caller; an empty stickTime
        // becomes 0.
        List<InformationBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            InformationBean information = new InformationBean();
            information.setInfoId(cursor.getString(cursor.getColumnIndex("inforid")));
            information.setName(cursor.getString(cursor.getColumnIndex("name")));
            information.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
            information.setHeadImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
            information.setInfoAccount(cursor.getString(cursor.getColumnIndex("account")));
            information.setType(InformationConverter.toInformationType(cursor.getString(cursor.getColumnIndex("type"))));
            information.setFollowed("1".equals(cursor.getString(cursor.getColumnIndex("follow"))));
            information.setLastMessage(cursor.getString(cursor.getColumnIndex("lastmessage")));
            information.setLastMessageTime(Long.valueOf(cursor.getString(cursor.getColumnIndex("lastmessagetime"))));
            information.setUnread("1".equals(cursor.getString(cursor.getColumnIndex("unread"))));
            information.setmType(InformationConverter.toMarkType(cursor.getString(cursor.getColumnIndex("state"))));
            information.setStick(TextUtils.equals("1", cursor.getString(cursor.getColumnIndex("stick"))));
            information.setStickTime(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("stickTime"))) ? 0 : Long.valueOf(cursor.getString(cursor.getColumnIndex("stickTime"))));

            // Rows whose account ChannelPrefs reports as invalid are left out of every query that
            // uses this converter.
            if (!ChannelPrefs.isAccountInvalid(cursor.getString(cursor.getColumnIndex("inforid")))) {
                list.add(information);
            }
            // Setting the menu after the add still reaches the listed bean, because the list holds
            // the same object.
            information.setMenu(InformationConverter.parseMenus(cursor.getString(cursor.getColumnIndex("menu"))));
        }

        return list;
    }

    /**
     * Builds one placeholder per key: keys [a, b] give "inforid not in (?,?)" with args {a, b}.
     * GROUPACCOUNT adds types 1, 2, 4 and 5, SUBSCRIPTION adds type 3, and any other type adds no
     * type filter at all.
     */
    private List<InformationBean> queryInformationsExcluding(List<String> keys, InformationBean.InformationType type) {

        String whereClause = "";

        if (type == InformationBean.InformationType.GROUPACCOUNT) {
            whereClause = " and (type = 1 or type = 2 or type = 4 or type = 5)";
        } else if (type == InformationBean.InformationType.SUBSCRIPTION) {
            whereClause = " and type = 3";
        }
        String query = "SELECT * FROM " + informationTable + " where inforid not in (";
        String[] args = new String[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            query += i == 0 ? "?" : ",?";
            args[i] = keys.get(i);
        }
        query += ")";
        query += whereClause;

        Cursor cursor = DbManager.writableDatabase().rawQuery(query, args);
        List<InformationBean> list = toInformationList(cursor);
        cursor.close();

        return list;
    }

    /**
     * 处理日程消息
     */
    private void handleScheduleMessage(PushMessageBean message) {
        // Only pushes with syskey "schedule" and a non-empty extend JSON reach the calendar; the
        // JSON must provide meetingId, tittle, startTime, endTime, location and type.
        if (message.getSyskey().equals("schedule")) {
            if (!TextUtils.isEmpty(message.getExtend())) {
                JSONObject jsonObject = JSON.parseObject(message.getExtend());
                String type = jsonObject.getString("type");
                MeetingListBean meetingBean = new MeetingListBean();
                meetingBean.setMeetingId(jsonObject.getString("meetingId"));
                meetingBean.setMeetingName(jsonObject.getString("tittle"));
                // Start and end times arrive as strings and are parsed into longs.
                meetingBean.setExpectedStartTime(Long.valueOf(jsonObject.getString("startTime")));
                meetingBean.setExpectedEndTime(Long.valueOf(jsonObject.getString("endTime")));
                meetingBean.setMeetingRoom(jsonObject.getString("location"));
                // "other" and any unlisted type leave the calendar untouched.
                switch (type) {
                    case "create":
                    case "modify":
                        // 为新添加的日程或修改的日程提醒
                        MeetingNotifier.updateEvent(context, meetingBean);
                        break;
                    case "cancel":// 为撤销的日程更新调接口后更新界面
                        MeetingNotifier.deleteEvent(context, meetingBean);
                        break;
                    case "other":// 其他状态
                        break;
                }
            }
        }
    }

    /**
     * 处理系统消息
     */
    public void handleSystemMessage(final Activity activity, final SystemMessage systemMessage) {
        // Only these four team system-message types are stored; every other type is ignored.
        if (systemMessage.getType() == SystemMessageType.ApplyJoinTeam
                || systemMessage.getType() == com.netease.nimlib.sdk.msg.constant.SystemMessageType.TeamInvite
                || systemMessage.getType() == com.netease.nimlib.sdk.msg.constant.SystemMessageType.DeclineTeamInvite
                || systemMessage.getType() == com.netease.nimlib.sdk.msg.constant.SystemMessageType.RejectTeamApply) {
            // 不是好友时先查询好友信息，查询结束后再保存至数据库；是好友则直接保存
            if (!BuddyManager.getInstance().hasBuddy(systemMessage.getFromAccount())) {
                GetBuddyDetailByAccidParams param = new GetBuddyDetailByAccidParams();
                List<GetBuddyDetailByAccidParams.Conditions> conditionList = new ArrayList<>();
                GetBuddyDetailByAccidParams.Conditions conditions = new GetBuddyDetailByAccidParams.Conditions();
                conditions.accid = systemMessage.getFromAccount();
                conditionList.add(conditions);
                param.data = conditionList;
                // Both callbacks save the message, so it is stored whether the lookup succeeds or
                // fails, but only after the lookup finishes; the returned buddy list is not used
                // here.
                CommonHelper.queryBuddyDetailByAccid(activity, param, new BuddyCallback<List<Buddy>>() {
                    @Override
                    public void onSuccess(List<Buddy> buddyList) {
                        saveTeamApplyMessage(systemMessage);
                    }

                    @Override
                    public void onFailure(String code, String errorMsg) {
                        saveTeamApplyMessage(systemMessage);
                    }
                });
            } else {
                saveTeamApplyMessage(systemMessage);
            }

        }

    }

    /**
     * 保存入群/邀请信息的消息
     */
    private void saveTeamApplyMessage(final SystemMessage systemMessage) {
        // Turns a team system message into a type "100" push that is stored already read and with
        // no reminder, so saveMessage never shows a notification for it.
        PushMessageBean message = new PushMessageBean();
        message.setType("100");
        message.setTypeName("teammsg");
        message.setReceiveTime(systemMessage.getTime());
        message.setContent(MsgContentResolveUtils.resolveContent(systemMessage));
        message.setMsgid(String.valueOf(systemMessage.getMessageId()));
        message.setUnread(false);
        // Empty syskey and no notifyId send it down the msgid path in saveMessageWithRemind and
        // keep handleScheduleMessage from acting on it.
        message.setSyskey("");
        message.setSysname("");
        message.setTitle(context.getString(R.string.apply_team));
        message.setModule("");
        message.setParams("");
        message.setTicker("");
        message.setRemind(false);
        // The extend JSON holds fromAccount, the type and status codes from TeamUtil, targetId and
        // memo, the message's own content.
        JSONObject analyzeJson = new JSONObject();
        analyzeJson.put("fromAccount", systemMessage.getFromAccount());
        analyzeJson.put("type", TeamUtil.toTeamTypeCode(systemMessage.getType()));
        analyzeJson.put("status", TeamUtil.toTeamStatusCode(systemMessage.getStatus()));
        analyzeJson.put("targetId", systemMessage.getTargetId());
        analyzeJson.put("memo", systemMessage.getContent());
        message.setExtend(analyzeJson.toJSONString());

        try {
            // A message id that is already stored only has its extend JSON refreshed, so a status
            // change replaces the old status without adding a row; any exception is logged and not
            // rethrown.
            if (instance.hasMessage(message.getMsgid())) {
                instance.updateMessageExtend(message.getMsgid(), message.getExtend());
            } else {
                instance.saveMessage(message);
            }
        } catch (Exception e) {
            com.ixvelor.sfim.common.util.log.LogUtil.error("addOrUpdateTeamMessage", Log.getStackTraceString(e));
        }
    }

    /**
     * Overwrites every column except syskey, sysname, msgid and notifyId on the row keyed by msgid
     * and always posts a PushMessageEvent; it shows no notification and does not advance the
     * classification summary.
     */
    private void updateMessage(PushMessageBean message, boolean remind, String msgid) {
        ContentValues cv = new ContentValues();
        cv.put("title", message.getTitle());
        cv.put("content", message.getContent());
        cv.put("module", message.getModule());
        cv.put("params", message.getParams());
        cv.put("receiveTime", String.valueOf(message.getReceiveTime()));
        cv.put("unread", message.isUnread() ? "1" : "0");
        cv.put("ticker", message.getTicker());
        cv.put("remind", message.isRemind() ? "1" : "0");
        cv.put("extdata", message.getExtend());
        cv.put("type", message.getType());
        cv.put("typename", message.getTypeName());
        cv.put("delAfterClick",message.getDelAfterClick());
        cv.put("canJump",message.getCanJump());
        cv.put("jumpType",message.getJumpType());
        cv.put("jumpParams",message.getJumpParams());
        cv.put("msgContent",message.getMsgContent());
        String[] whereArgs = {msgid};
        DbManager.writableDatabase().update(notificationTable, cv, "msgid = ?", whereArgs);
        PushMessageEvent event = new PushMessageEvent();
        event.pushMessage = message;
        EventBus.getDefault().post(event);

    }

    /**
     * Drops the singleton so that the next getInstance call builds a new one with that call's
     * Context; the database itself is not closed here.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Has the same effect as clearInstance.
     */
    public static void resetInstance() {
        instance = null;
    }
}
