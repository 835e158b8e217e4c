/*
 * Turns incoming custom notifications, each a JSON payload with an integer "subtype", into local
 * effects: buddy and apply-count refreshes, profile and company updates, stored notices, push
 * messages, medals and service messages, schedule syncs and system notifications. onReceive checks
 * the action, parses the payload and dispatches on the subtype. The longer mappings go to private
 * helpers that build beans from the "data" object and hand them to stores and managers. Most
 * branches then announce the change through EventBus events or broadcasts. A second action,
 * "timeNoti", posts a plain system notification that opens a web view screen, while news-style
 * subtypes go through queryNewInformation, which keeps one running server task per category in a
 * map shared across calls.
 */
package com.ixvelor.sfim.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.NotificationEntrance;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.GsonUtils;
import com.ixvelor.sfim.common.eventbus.CloseEvent;
import com.ixvelor.sfim.common.eventbus.EmptyEvent;
import com.ixvelor.sfim.common.eventbus.meeting.BuddyChangedEvent;
import com.ixvelor.sfim.common.eventbus.meeting.DailyPendingRefreshEvent;
import com.ixvelor.sfim.common.eventbus.notify.DisconnectEvent;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.model.NewInformation;
import com.ixvelor.sfim.common.model.NewInformationRequest;
import com.ixvelor.sfim.common.task.CachedScheduleTask;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.company.model.CompanyInfo;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.AddBuddyApplyRecordBean;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.database.HonorMedalManager;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.database.RecallMessageManager;
import com.ixvelor.sfim.dickonline.model.AdminChecker;
import com.ixvelor.sfim.greendao.bean.Notices;
import com.ixvelor.sfim.honor.model.HonorMedalBean;
import com.ixvelor.sfim.information.model.ServiceInformationBean;
import com.ixvelor.sfim.information.dialog.ServiceInformationDao;
import com.ixvelor.sfim.information.dialog.calendar.MeetingNotifier;
import com.ixvelor.sfim.main.activity.WebviewCacheActivity;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.model.PushMessageBean;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.util.ScheduleDataUtil;
import com.ixvelor.sfim.notice.activity.iview.UnReadMsg;
import com.ixvelor.sfim.notice.bean.UpdateMsg;
import com.ixvelor.sfim.notice.presenter.NoticePresent;
import com.ixvelor.sfim.team.model.ATCacheManager;
import com.ixvelor.sfim.utils.PushNotifier;
import com.ixvelor.sfim.xcbean.MeBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.task.LifecycleTask.Handle;
import evvirel.commons.ui.GenericActivity;
import evvirel.commons.util.Logger2;

/**
 * Receiver whose instance fields hold the buddy lookup, a notice presenter and the per-category
 * task map; they last as long as this receiver instance does, so the one-query-per-category rule
 * holds only among notifications handled by the same instance.
 */
public class CustomNotificationReceiver extends BroadcastReceiver {
    /**
     * Buddy lookup used by account id in subtypes 200, 300 and 301 and by friend id in subtypes
     * 600 to 602; a null result is treated as an unknown buddy.
     */
    private BuddyDao buddyCache = BuddyDao.getInstance();
    /**
     * Presenter used only by saveNotice and updateUnreadCount, to store notices and to read the
     * two unread counters; it is built with the application instance and a null second argument.
     */
    NoticePresent noticePresenter = new NoticePresent(NimApplication.getInstance(), null);

    private static final String TAG = "CustomNotificationReceiver";

    /**
     * Handles of the running query or save task for each information category, keyed by the
     * category string passed to queryNewInformation; an entry is replaced when a query moves on to
     * its save step and removed when either step finishes or fails.
     */
    private final Map<String, Handle> pendingInfoTasks = new HashMap<>();

    /**
     * Handles two actions: the package-prefixed custom-notification action, whose subtype handling
     * runs inside one try block so that any parse or lookup failure is logged and ends processing
     * of that notification, and "timeNoti", which builds a reminder notification. Any other action
     * passes both checks and does nothing.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if ((context.getPackageName() + ".ACTION.RECEIVE_CUSTOM_NOTIFICATION").equals(action)) {
            CustomNotification notification = (CustomNotification) intent.getSerializableExtra("com.netease.nim.EXTRA.BROADCAST_MSG");
            AccountManager.recordEvent("自定义通知", notification.getContent());
            // remindAble is true unless the sender limited delivery to online users; it becomes
            // openEntrance in queryNewInformation, where true starts the entrance screen directly
            // and false falls back to showRemindNotification.
            boolean remindAble = !notification.isSendToOnlineUserOnly();
            try {
                org.json.JSONObject content = new org.json.JSONObject(notification.getContent());
                // Payloads without "subtype" are dropped silently, before any branch runs.
                if (!content.has("subtype")) {
                    return;
                }
                int type = content.getInt("subtype");
                Log.d(TAG, "onReceive: " + type);

                // Two JSON libraries are in use: the org.json object (contentData) throws
                // JSONException when a key read with a get method is missing, while the fastjson
                // objects (contentData2, data) return null for missing keys, so there a missing
                // field shows up as a null value or, where a null Long is unboxed, as a
                // NullPointerException; both end in the catch below.
                org.json.JSONObject contentData;
                JSONObject contentData2;
                JSONObject data;
                switch (type) {
                    // Apply-related subtypes only need the pending apply counter recomputed.
                    case 100:
                    case 201:
                        AccountManager.refreshUserApplyCount();
                        break;
                    // Subtype 200 reports a buddy change for "account". A known buddy is re-saved
                    // and announced at once; an unknown one is fetched from the server first, and
                    // the announcement waits for that callback.
                    case 200:
                        contentData = content.getJSONObject("data");
                        if (contentData == null) {
                            return;
                        }
                        Buddy buddy = buddyCache.getByAccid(contentData.getString("account"));
                        if (buddy == null) {
                            // The detail query takes a list of conditions; here it holds exactly
                            // one, keyed by the account id, so the callback reads the first buddy
                            // of the response.
                            GetBuddyDetailByAccidParams getBuddyDetailByAccidParams = new GetBuddyDetailByAccidParams();
                            List<GetBuddyDetailByAccidParams.Conditions> conditionsList = new ArrayList<>();
                            GetBuddyDetailByAccidParams.Conditions conditions= new GetBuddyDetailByAccidParams.Conditions();
                            conditions.accid = contentData.getString("account");
                            conditionsList.add(conditions);
                            getBuddyDetailByAccidParams.data = conditionsList;
                            CommonHelper.queryBuddyDetailByAccid(context,
                                    getBuddyDetailByAccidParams,
                                    new BuddyCallback<List<Buddy>>() {
                                        @Override
                                        public void onSuccess(List<Buddy> response) {
                                            // The refresh broadcast carries the account returned
                                            // by the server, and BuddyChangedEvent is posted
                                            // alongside it; a failed query is ignored and sends
                                            // neither.
                                            Buddy bb = response.get(0);
                                            Intent intent = new Intent("COM.SFIM.PUNINFO.REFRESHFRIEND");
                                            intent.putExtra("account", bb.accid);
                                            NimApplication.getInstance().sendBroadcast(intent);
                                            EventBus.getDefault().post(new BuddyChangedEvent());
                                        }

                                        @Override
                                        public void onFailure(String code, String desc) {

                                        }
                                    });
                        } else {
                            BuddyManager.getInstance().saveBuddy(buddy);
                            Intent refreshIntent = new Intent("COM.SFIM.PUNINFO.REFRESHFRIEND");
                            refreshIntent.putExtra("account", contentData.getString("account"));
                            NimApplication.getInstance().sendBroadcast(refreshIntent);
                            EventBus.getDefault().post(new BuddyChangedEvent());
                        }
                        // Runs right after the branch above without waiting for the server lookup,
                        // so the apply count is refreshed even while that lookup is pending or
                        // after it fails.
                        AccountManager.refreshUserApplyCount();
                        break;
                    // Subtypes 300 and 301 act only on buddies already known to the lookup; an
                    // unknown account produces no broadcast and no server query, unlike subtype
                    // 200.
                    case 300:
                    case 301:
                        contentData = content.getJSONObject("data");
                        Buddy buddy2 = buddyCache.getByAccid(contentData.getString("account"));
                        if (buddy2 != null) {
                            BuddyManager.getInstance().saveBuddy(buddy2);
                            Intent deletedIntent = new Intent("COM.SFIM.PUNINFO.REFRESHFRIEND");
                            deletedIntent.putExtra("account", contentData.getString("account"));
                            NimApplication.getInstance().sendBroadcast(deletedIntent);
                            EventBus.getDefault().post(new BuddyChangedEvent());
                        }
                        break;
                    case 500:
                        // Subtype 500 reads the nested "content" object instead of "data", hands
                        // it to ATCacheManager and then posts an EmptyEvent.
                        org.json.JSONObject contentMsg = content.getJSONObject("content");
                        ATCacheManager.getInstance().handleJsonMessage(contentMsg);
                        EventBus.getDefault().post(new EmptyEvent());
                        break;
                    // Subtypes 600 to 602 carry an account with a new "imgUrl" and "signature".
                    // The current user is matched by jobNumber and a friend by friend id; both
                    // checks run, so one notification can update the signed-in profile and a
                    // stored buddy. A missing imgUrl or signature throws, and the catch below
                    // skips every remaining step.
                    case 600:
                    case 601:
                    case 602:
                        contentData = content.getJSONObject("data");
                        //修改当前用户头像和签名
                        String account = contentData.getString("account");
                        MeBean loginMeBean = AccountManager.getCurrentUser();
                        if (account.equals(loginMeBean.jobNumber)) {
                            loginMeBean.icon = contentData.getString("imgUrl");
                            loginMeBean.remark = contentData.getString("signature");
                            // The edited bean is written back through switchAccount with false and
                            // no callback, and local receivers of the refresh-user-info action are
                            // notified afterwards.
                            AccountManager.switchAccount(context, loginMeBean, false, null);
                            Intent userInfoIntent = new Intent("com.ixvelor.sfim.refreshUserInfo");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(userInfoIntent);
                        }
                        //修改好友头像
                        Buddy friendBuddy = buddyCache.getByFriendId(account);
                        if (friendBuddy != null) {
                            friendBuddy.friendIcon = contentData.getString("imgUrl");
                            friendBuddy.remark = contentData.getString("signature");
                            BuddyManager.getInstance().saveBuddy(friendBuddy);
                        }
                        break;
                    case 604:
                        // Subtype 604 stores a notice; unlike most branches it uses opt getters,
                        // so missing fields become empty strings or zero instead of aborting, and
                        // only "data" itself is required. The notice is always stored as unread.
                        contentData = content.getJSONObject("data");
                        Notices notices = new Notices();
                        notices.setNoticeId(contentData.optString("noticeId"));
                        notices.setTitle(contentData.optString("title"));
                        notices.setContent(contentData.optString("content"));
                        notices.setHtext(contentData.optInt("htext"));
                        notices.setFlag(contentData.optInt("flag"));
                        notices.setUrl(contentData.optString("url"));
                        notices.setTimeStamp(contentData.optLong("timeStamp"));
                        notices.setIsread(false);
                        saveNotice(notices);
                        break;
                    // Subtype 1101 stores a schedule-related push message. Its field mapping
                    // depends on data.type: "AGENDA" payloads use msgContent as the ticker and
                    // carry the jump fields, while any other type carries sysname, module, params,
                    // ticker and typename. In both layouts remind is on only when "remind" is the
                    // string "1".
                    case 1101:
                        contentData2 = JSON.parseObject(notification.getContent());
                        data = contentData2.getJSONObject("data");
                        PushMessageBean meetingMsg = new PushMessageBean();
                        if (TextUtils.equals("AGENDA", data.getString("type"))) {
                            meetingMsg.setSyskey(data.getString("syskey"));
                            meetingMsg.setTitle(data.getString("title"));
                            meetingMsg.setContent(data.getString("content"));
                            meetingMsg.setTicker(data.getString("msgContent"));
                            meetingMsg.setExtend(data.getString("extdata"));
                            meetingMsg.setJumpParams(data.getString("jumpParams"));
                            meetingMsg.setReceiveTime(data.getLong("receiveTime"));
                            meetingMsg.setUnread(true);
                            meetingMsg.setRemind(TextUtils.equals(data.getString("remind"), "1"));
                            meetingMsg.setType(data.getString("type"));
                            meetingMsg.setMsgid(data.getString("msgid"));
                            meetingMsg.setJumpType(data.getString("jumpType"));
                            meetingMsg.setCanJump(data.getString("canJump"));
                            meetingMsg.setDelAfterClick(data.getString("delAfterClick"));
                        } else {
                            meetingMsg.setSyskey(data.getString("syskey"));
                            meetingMsg.setSysname(data.getString("sysname"));
                            meetingMsg.setTitle(data.getString("title"));
                            meetingMsg.setContent(data.getString("content"));
                            meetingMsg.setModule(data.getString("module"));
                            meetingMsg.setParams(data.getString("params"));
                            meetingMsg.setReceiveTime(data.getLong("receiveTime"));
                            meetingMsg.setUnread(true);
                            meetingMsg.setTicker(data.getString("ticker"));
                            meetingMsg.setRemind(TextUtils.equals(data.getString("remind"), "1"));
                            meetingMsg.setExtend(data.getString("extdata"));
                            meetingMsg.setType(data.getString("type"));
                            meetingMsg.setTypeName(data.getString("typename"));
                            meetingMsg.setMsgid(data.getString("msgid"));
                        }
                        // After saving, a CachedScheduleTask is started with 0 and true to refresh
                        // the cached schedule, and the sync is tracked under the
                        // "meeting_notification" label, which keeps it apart from the
                        // "memo_notification" sync of subtype 1801.
                        MessageStore.getInstance(context).saveMessageWithRemind(meetingMsg, true);
                        CachedScheduleTask meetingScheduleTask = new CachedScheduleTask(context, 0, true);
                        meetingScheduleTask.execute();
                        ScheduleDataUtil.trackCacheSync("meeting_notification");
                        break;
                    // Subtypes 1202 and 1411 are recognised but cause no action, the same outcome
                    // as the default branch.
                    case 1202:
                    case 1411:
                        break;
                    case 1301:
                        // Subtype 1301 records a recalled message id. "data" is read as text and
                        // parsed again, which works whether the payload nests it as an object or
                        // as an encoded JSON string; CloseEvent is posted after the id is saved.
                        contentData2 = JSON.parseObject(notification.getContent());
                        data = JSON.parseObject(contentData2.getString("data"));
                        RecallMessageManager.getInstance(context).saveMessageId(data.getString("msgid"));
                        EventBus.getDefault().post(new CloseEvent());
                        break;
                    case 1401:
                    case 1402:
                        // Subtypes 1401 and 1402 share savePushMessage, which unlike the similar
                        // 1415 and 1603 branches also posts a DisconnectEvent.
                        savePushMessage(notification, context);
                        break;
                    // Subtype 1415 uses the same field mapping as savePushMessage but posts no
                    // event after saving. For example, a remind of "1" gives true, while "0", ""
                    // or a missing key all give false.
                    case 1415:
                        contentData2 = JSON.parseObject(notification.getContent());
                        data = contentData2.getJSONObject("data");
                        PushMessageBean msg = new PushMessageBean();
                        msg.setSyskey(data.getString("syskey"));
                        msg.setSysname(data.getString("sysname"));
                        msg.setTitle(data.getString("title"));
                        msg.setContent(data.getString("content"));
                        msg.setModule(data.getString("module"));
                        msg.setParams(data.getString("params"));
                        msg.setReceiveTime(data.getLong("receiveTime"));
                        msg.setUnread(true);
                        msg.setTicker(data.getString("title"));
                        boolean remind = false;
                        if (data.containsKey("remind")) {
                            String remindStr = data.getString("remind");
                            if (!TextUtils.isEmpty(remindStr) && remindStr.equals("1")) {
                                remind = true;
                            }

                        }

                        msg.setRemind(remind);
                        msg.setExtend(data.getString("extdata"));
                        msg.setType(data.getString("type"));
                        msg.setTypeName(data.getString("typename"));
                        msg.setMsgid(data.getString("msgid"));

                        MessageStore.getInstance(context).saveMessageWithRemind(msg, true);
                        break;
                    case 1501:
                        contentData2 = JSON.parseObject(notification.getContent());
                        data = contentData2.getJSONObject("data");
                        // News-style subtypes all go through queryNewInformation: 1501, 2002 and
                        // 4001 take the category from data.type, while 1999 and 4000 pass the
                        // fixed categories "bossOnline" and "news".
                        queryNewInformation(context, data.getString("type"), data, remindAble);
                        break;
                    // Subtypes 1603 and 1701 share the savePushMessage field mapping, with the
                    // title doubling as ticker, and save without posting any event.
                    case 1603:
                    case 1701:
                        contentData2 = JSON.parseObject(notification.getContent());
                        data = contentData2.getJSONObject("data");
                        PushMessageBean msg2 = new PushMessageBean();
                        msg2.setSyskey(data.getString("syskey"));
                        msg2.setSysname(data.getString("sysname"));
                        msg2.setTitle(data.getString("title"));
                        msg2.setContent(data.getString("content"));
                        msg2.setModule(data.getString("module"));
                        msg2.setParams(data.getString("params"));

                        msg2.setReceiveTime(data.getLong("receiveTime"));
                        msg2.setUnread(true);
                        msg2.setTicker(data.getString("title"));
                        boolean remind2 = false;
                        if (data.containsKey("remind")) {
                            String remindStr = data.getString("remind");
                            if (!TextUtils.isEmpty(remindStr) && remindStr.equals("1")) {
                                remind2 = true;
                            }

                        }
                        msg2.setRemind(remind2);
                        msg2.setExtend(data.getString("extdata"));
                        msg2.setType(data.getString("type"));
                        msg2.setTypeName(data.getString("typename"));
                        msg2.setMsgid(data.getString("msgid"));

                        MessageStore.getInstance(context).saveMessageWithRemind(msg2, true);
                        break;
                    case 1801:
                        // Subtype 1801 passes a schedule change to MeetingNotifier. "startTime"
                        // and "endTime" arrive as strings and are parsed as longs; a missing or
                        // non-numeric value throws NumberFormatException, which the catch logs
                        // before MeetingNotifier is called. A scheduleType of "cancel" deletes the
                        // event, and any other value updates it.
                        contentData2 = JSON.parseObject(notification.getContent());
                        data = contentData2.getJSONObject("data");
                        MeetingListBean meetingListBean = new MeetingListBean();
                        meetingListBean.setMeetingId(data.getString("sId"));
                        meetingListBean.setMeetingName(data.getString("content"));
                        meetingListBean.setExpectedStartTime(Long.parseLong(data.getString("startTime")));
                        meetingListBean.setExpectedEndTime(Long.parseLong(data.getString("endTime")));
                        if("cancel".equals(data.getString("scheduleType"))){
                            MeetingNotifier.deleteEvent(context,meetingListBean);
                        }else{
                            MeetingNotifier.updateEvent(context,meetingListBean);
                        }
                        // As in subtype 1101, the cached schedule is refreshed afterwards, this
                        // time tracked under "memo_notification".
                        CachedScheduleTask cachedScheduleTask = new CachedScheduleTask(context, 0, true);
                        cachedScheduleTask.execute();
                        ScheduleDataUtil.trackCacheSync("memo_notification");
                        break;
                    case 1802:
                        // Subtype 1802 reads "data" through org.json as text and parses it again
                        // with fastjson. Its keys differ from the other push layouts: pushTitle
                        // and pushContent become title and content, url becomes params and page
                        // becomes extend. remind is forced on, and getLongValue turns a missing
                        // receiveTime into 0 instead of throwing.
                        data = JSONObject.parseObject(new org.json.JSONObject(notification.getContent()).getString("data"));
                        PushMessageBean message = new PushMessageBean();
                        message.setSyskey(data.getString("syskey"));
                        message.setTitle(data.getString("pushTitle"));
                        message.setContent(data.getString("pushContent"));
                        message.setParams(data.getString("url"));
                        message.setExtend(data.getString("page"));
                        message.setRemind(true);
                        message.setModule(data.getString("module"));
                        message.setReceiveTime(data.getLongValue("receiveTime"));
                        message.setUnread(true);
                        message.setTicker(data.getString("title"));
                        message.setType(data.getString("type"));
                        message.setTypeName(data.getString("typename"));
                        message.setMsgid(data.getString("msgid"));
                        MessageStore.getInstance(context).saveMessageWithRemind(message, true);
                        break;
                    // Subtypes 1811, 1901 and 1911 delegate to helpers that parse the raw content
                    // string themselves.
                    case 1811:
                        handleDailyPending(notification.getContent());
                        break;
                    case 1901:
                        saveServiceInformation(notification, context);
                        break;
                    case 1911:
                        saveHonorMedal(notification.getContent());
                        break;
                    case 1999:
                        contentData2 = JSON.parseObject(notification.getContent());
                        data = contentData2.getJSONObject("data");
                        queryNewInformation(context, "bossOnline", data, remindAble);
                        break;
                    case 2002:
                        contentData2 = JSON.parseObject(notification.getContent());
                        data = contentData2.getJSONObject("data");
                        queryNewInformation(context, data.getString("type"), data, remindAble);
                        break;
                    // Subtypes 3000 to 3007 report company changes. userInfo and companyInfo are
                    // nested JSON strings decoded with GsonUtils, empty strings leave the bean
                    // null, and onCorpInfoChanged receives the beans with a code: 1 for 3000 and
                    // 3001, 2 for 3003 and 3004, 3 for 3006 and 3007. Here both keys must be
                    // present, because org.json getString throws when a key is missing.
                    case 3000:
                        contentData = content.getJSONObject("data");
                        if (contentData == null) {
                            return;
                        }

                        String userInfo = contentData.getString("userInfo");
                        MeBean me = null;
                        if (!TextUtils.isEmpty(userInfo)) {
                            me = GsonUtils.fromJsonWithDate(userInfo, MeBean.class);
                        }

                        String companyInfo = contentData.getString("companyInfo");
                        CompanyInfo company = null;
                        if (!TextUtils.isEmpty(companyInfo)) {
                            company = GsonUtils.fromJson(companyInfo, CompanyInfo.class);
                        }

                        NimApplication.getInstance().onCorpInfoChanged(me, company, 1);
                        break;
                    // Subtype 3001 passes only the company; the user bean is always null.
                    case 3001:
                        contentData = content.getJSONObject("data");
                        if (contentData == null) {
                            return;
                        }

                        companyInfo = contentData.getString("companyInfo");
                        company = null;
                        if (!TextUtils.isEmpty(companyInfo)) {
                            company = GsonUtils.fromJson(companyInfo, CompanyInfo.class);
                        }

                        NimApplication.getInstance().onCorpInfoChanged(null, company, 1);
                        break;
                    // Subtype 3002 updates one buddy from "userFriends" and sends a
                    // BUDDY_INFO_UPDATE refresh carrying that buddy's friendId under "buddy_id";
                    // an empty string or a null decode does nothing.
                    case 3002:
                        contentData = content.getJSONObject("data");
                        if (contentData == null) {
                            return;
                        }
                        String userFriends = contentData.getString("userFriends");
                        if (!TextUtils.isEmpty(userFriends)) {
                            Buddy buddy3 = GsonUtils.fromJson(userFriends, Buddy.class);
                            if (buddy3 != null) {
                                BuddyManager.getInstance().saveBuddy(buddy3);
                                Bundle bundle = new Bundle();
                                bundle.putLong("buddy_id", buddy3.friendId);
                                GenericActivity.sendRefreshBroadcast(context, "BUDDY_INFO_UPDATE", bundle);
                            }
                        }
                        break;
                    case 3003:
                        contentData = content.getJSONObject("data");
                        if (contentData == null) {
                            return;
                        }

                        companyInfo = contentData.getString("companyInfo");
                        company = null;
                        if (!TextUtils.isEmpty(companyInfo)) {
                            company = GsonUtils.fromJson(companyInfo, CompanyInfo.class);
                        }

                        userInfo = contentData.getString("userInfo");
                        me = null;
                        if (!TextUtils.isEmpty(userInfo)) {
                            me = GsonUtils.fromJsonWithDate(userInfo, MeBean.class);
                        }

                        NimApplication.getInstance().onCorpInfoChanged(me, company, 2);
                        break;
                    // Unlike 3003, userInfo is read with optString here, so a payload without it
                    // still reaches onCorpInfoChanged with a null user, while companyInfo stays
                    // required.
                    case 3004:
                        contentData = content.getJSONObject("data");
                        if (contentData == null) {
                            return;
                        }

                        userInfo = contentData.optString("userInfo");
                        me = null;
                        if (!TextUtils.isEmpty(userInfo)) {
                            me = GsonUtils.fromJsonWithDate(userInfo, MeBean.class);
                        }

                        companyInfo = contentData.getString("companyInfo");
                        company = null;
                        if (!TextUtils.isEmpty(companyInfo)) {
                            company = GsonUtils.fromJson(companyInfo, CompanyInfo.class);
                        }

                        NimApplication.getInstance().onCorpInfoChanged(me, company, 2);
                        break;
                    case 3005:
                        contentData = content.getJSONObject("data");
                        if (contentData == null) {
                            return;
                        }

                        String deletedUserInfo = contentData.getString("userInfo");

                        if (!TextUtils.isEmpty(deletedUserInfo)) {

                            final MeBean deletedUser = GsonUtils.fromJsonWithDate(deletedUserInfo, MeBean.class);

                            if (deletedUser != null) {
                                MeBean meBean = AccountManager.getCurrentUser();

                                // 仅当用户和当前企业都一致时才更新
                                if (meBean != null && meBean.userId.equals(deletedUser.userId)
                                        && (meBean.currentCompanyId == null && deletedUser.currentCompanyId == null
                                        || meBean.currentCompanyId != null && meBean.currentCompanyId.equals(deletedUser.currentCompanyId))) {

                                    // Company ids count as equal when both are null or when the
                                    // current one equals the incoming one; a null on only one side
                                    // fails the check. On success, receivers get the
                                    // update_personal_info refresh, and errors are ignored.
                                    AccountManager.switchAccount(context, deletedUser, false, new AccountManager.SwitchCallback() {
                                        @Override
                                        public void onSuccess() {
                                            GenericActivity.sendRefreshBroadcast(context, "update_personal_info", null);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                        }
                                    });
                                }
                            }
                        }

                        break;
                    case 3006:
                        contentData = content.getJSONObject("data");
                        if (contentData == null) {
                            return;
                        }

                        companyInfo = contentData.getString("companyInfo");
                        company = null;
                        if (!TextUtils.isEmpty(companyInfo)) {
                            company = GsonUtils.fromJson(companyInfo, CompanyInfo.class);
                        }

                        userInfo = contentData.getString("userInfo");
                        me = null;
                        if (!TextUtils.isEmpty(userInfo)) {
                            me = GsonUtils.fromJsonWithDate(userInfo, MeBean.class);
                        }

                        NimApplication.getInstance().onCorpInfoChanged(me, company, 3);
                        break;
                    // Like 3004, userInfo is optional here while companyInfo is required; the code
                    // passed on is 3.
                    case 3007:
                        contentData = content.getJSONObject("data");
                        if (contentData == null) {
                            return;
                        }

                        userInfo = contentData.optString("userInfo");
                        me = null;
                        if (!TextUtils.isEmpty(userInfo)) {
                            me = GsonUtils.fromJsonWithDate(userInfo, MeBean.class);
                        }

                        companyInfo = contentData.getString("companyInfo");
                        company = null;
                        if (!TextUtils.isEmpty(companyInfo)) {
                            company = GsonUtils.fromJson(companyInfo, CompanyInfo.class);
                        }

                        NimApplication.getInstance().onCorpInfoChanged(me, company, 3);
                        break;
                    case 4000:
                        contentData2 = JSON.parseObject(notification.getContent());
                        data = contentData2.getJSONObject("data");
                        queryNewInformation(context, "news", data, remindAble);
                        break;
                    case 4001:
                        contentData2 = JSON.parseObject(notification.getContent());
                        data = contentData2.getJSONObject("data");
                        queryNewInformation(context, data.getString("type"), data, remindAble);
                        break;
                    // Subtype 20001 is an incoming buddy application: "data" is decoded into an
                    // apply record flagged as new and passed to receiveBuddyApply with false and
                    // no callback. A missing "data" key returns quietly.
                    case 20001:
                        if (!content.has("data")) {
                            return;
                        }
                        String applyContent = content.getString("data");
                        if (!TextUtils.isEmpty(applyContent)) {
                            AddBuddyApplyRecordBean buddyApply = GsonUtils.fromJson(applyContent, AddBuddyApplyRecordBean.class);
                            buddyApply.isNew = true;
                            DataLoadTasks.getInstance().receiveBuddyApply(false, buddyApply, null);
                        }
                        break;
                    // Subtype 20002 reports that an application was accepted. If the applicant is
                    // already a known buddy, its friendType is set to external or colleague by
                    // isOtherCompanyBuddy and saved; either way the apply record is marked as
                    // added and not new, then stored through saveBuddy.
                    case 20002:
                        if (!content.has("data")) {
                            return;
                        }
                        String replyContent = content.getString("data");
                        if (!TextUtils.isEmpty(replyContent)) {
                            AddBuddyApplyRecordBean buddyApply = GsonUtils.fromJson(replyContent, AddBuddyApplyRecordBean.class);
                            Buddy bd = BuddyManager.getInstance().getBuddy(buddyApply.accid);
                            if (bd != null) {
                                if(AccountManager.isOtherCompanyBuddy(bd)){
                                    bd.friendType = Buddy.BuddyTypeEnum.EXTERNAL_FRIEND.toString();
                                }else {
                                    bd.friendType = Buddy.BuddyTypeEnum.COLLEAGUE_FRIEND.toString();
                                }
                                BuddyManager.getInstance().saveBuddy(bd);
                            }
                            buddyApply.isAdded = true;
                            buddyApply.isNew = false;
                            DataLoadTasks.getInstance().saveBuddy(false, buddyApply, null);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Every failure inside the subtype handling, including those thrown by the helper
                // methods, ends here and is only logged; nothing retries the notification.
                Log.e(TAG, Log.getStackTraceString(e));
            }

            return;
        }

        // "timeNoti" builds a reminder notification from three extras: the BUNDLE extras, which
        // are forwarded to WebviewCacheActivity; NOTICE_ID, which defaults to 0 and serves as both
        // request code and notification id; and NOTICE_TITLE, which becomes the body text.
        if ("timeNoti".equals(action)) {
            Bundle bundle1 = intent.getBundleExtra("BUNDLE");
            int id = intent.getIntExtra("NOTICE_ID", 0);
            String title = intent.getStringExtra("NOTICE_TITLE");

            Intent mainIntent = new Intent(context, WebviewCacheActivity.class);
            mainIntent.putExtras(bundle1);

            // The notification id is used as the request code, and the extras of any matching
            // PendingIntent are replaced with the ones from this bundle.
            PendingIntent entryPendingIntent = PendingIntent.getActivity(context, id,
                    mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager;
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder ncb = new NotificationCompat.Builder(
                    context);
            ncb.setContentTitle("有新的微访谈快要开始啦").setContentText(title)
                    .setTicker("微访谈通知").setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE)
                    .setContentIntent(entryPendingIntent);
            ncb.setSmallIcon(PushNotifier.getSmallIconId());
            // Reusing the id means a second "timeNoti" with the same NOTICE_ID replaces the shown
            // notification instead of adding another. Only the vibration default is applied, and
            // setOngoing(false) lets the user dismiss it.
            notificationManager.notify(id, ncb.build());
        }
    }

    /**
     * Inserts the notice, posts an UpdateMsg of type 0 and then recomputes the unread total; if
     * the insert throws, neither event is posted and the failure is only logged.
     */
    private void saveNotice(Notices notice) {
        try {
            noticePresenter.insertNotice(notice);
            UpdateMsg updateMsg = new UpdateMsg();
            updateMsg.setType(0);
            EventBus.getDefault().post(updateMsg);
            updateUnreadCount();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Posts an UnReadMsg whose total is the notice unread count plus the presenter's other unread
     * total; for example, 2 unread notices and 5 other unread items give 7. It is called after
     * each saved notice. On failure it only logs and posts no event.
     */
    public void updateUnreadCount() {
        try {
            UnReadMsg unReadMsg = new UnReadMsg();
            unReadMsg.setTotalUnReadNumb(noticePresenter.getNoticeUnReadNumb() + noticePresenter.getTotalUnReadNumb());
            EventBus.getDefault().post(unReadMsg);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Maps the "data" fields of subtype 1911 one to one onto a HonorMedalBean, from lowercase
     * payload keys such as "medalkey" to the matching setters, and saves it. There is no local
     * catch, so a missing "data" object throws into the handler in onReceive and nothing is saved.
     */
    private void saveHonorMedal(String contentStr) {
        JSONObject contentJson = JSON.parseObject(contentStr);
        JSONObject data = contentJson.getJSONObject("data");
        HonorMedalBean honorMedal = new HonorMedalBean();
        honorMedal.setMedalKey(data.getString("medalkey"));
        honorMedal.setMedalName(data.getString("medalname"));
        honorMedal.setLevelKey(data.getString("levelkey"));
        honorMedal.setLevelName(data.getString("levelname"));
        honorMedal.setLevelOrder(data.getString("levelorder"));
        honorMedal.setSysKey(data.getString("syskey"));
        honorMedal.setSysName(data.getString("sysname"));
        honorMedal.setGetTime(data.getLong("gettime"));
        honorMedal.setState(data.getString("state"));
        honorMedal.setMsgId(data.getString("msgid"));

        HonorMedalManager.getInstance().saveMedal(honorMedal);
    }

    /**
     * Stores a service-account message for subtype 1901, filled in from the app's service list. A
     * notification is dropped when syskey is empty, when syskey is "dickonline" and the user is an
     * admin, or when no service is listed for the syskey. Payload parsing happens before the try,
     * so its failures reach the handler in onReceive, while failures while building or saving are
     * logged here.
     */
    private void saveServiceInformation(CustomNotification notification, Context context) {
        JSONObject contentJson = JSON.parseObject(notification.getContent());

        JSONObject data = contentJson.getJSONObject("data");
        ServiceInformationBean serviceInformation = new ServiceInformationBean();
        String syskey = data.getString("syskey");
        if (TextUtils.isEmpty(syskey)) {
            return;
        }

        if (TextUtils.equals(syskey, "dickonline")) {//admin 不显示推送
            if (AdminChecker.isAdmin()) {
                return;
            }
        }

        List<org.json.JSONObject> sysList = AppManager.getInstance().getServiceList(syskey);
        if (sysList == null || sysList.isEmpty()) {
            return;
        }

        // Only the first entry of the service list is used: its sysname gives the display name,
        // and its host joined directly with smallpicfile gives the logo address.
        org.json.JSONObject sysInfo = sysList.get(0);

        try {
            serviceInformation.setSyskey(syskey);//系统服务号
            serviceInformation.setSysName(sysInfo.getString("sysname"));
            serviceInformation.setServiceLogoUrl(sysInfo.getString("host") + sysInfo.getString("smallpicfile"));
            serviceInformation.setTitle(data.getString("title"));
            serviceInformation.setPubTime(data.getLong("receiveTime"));
            serviceInformation.setJumpParams(data.getString("jumpparams"));
            serviceInformation.setMessageId(data.getString("msgid"));
            serviceInformation.setUnread(true);
            serviceInformation.setDelete(false);
            ServiceInformationDao.getInstance(context).saveIfNewer(serviceInformation, true);
        } catch (Exception e) {
            LogUtil.error("saveOfficialDocMessage", Log.getStackTraceString(e));
        }

    }

    /**
     * Keeps only the newest daily pending summary that was received today. An update is accepted
     * when no time is stored yet or when receiveTime is strictly later than the stored time, and
     * it must also fall on today. For example, with stored time T, a receiveTime of T or earlier
     * is ignored, while T+1 today replaces the time and content, sets unread to "1" and posts
     * DailyPendingRefreshEvent. A non-numeric stored time or a missing receiveTime is caught and
     * logged.
     */
    private void handleDailyPending(String contentStr) {
        try {
            JSONObject contentJson = JSON.parseObject(contentStr);
            JSONObject data = contentJson.getJSONObject("data");

            String content = data.getString("content");
            long receiveTime = data.getLong("receiveTime");

            String taskReceiveTime = AppPreferences.getTaskDailyReceiveTime(null);
            if (TextUtils.isEmpty(taskReceiveTime) || (receiveTime - Long.valueOf(taskReceiveTime) > 0)) {
                if(TimeUtils.isToday(receiveTime)){
                    AppPreferences.setTaskDailyReceiveTime(String.valueOf(receiveTime));
                    AppPreferences.setTaskDailyContent(content);
                    AppPreferences.setTaskDailyUnread("1");
                    EventBus.getDefault().post(new DailyPendingRefreshEvent());
                }
            }
        } catch (Exception e) {
            LogUtil.error("handleDailyPending", Log.getStackTraceString(e));
        }
    }

    /**
     * Only one query runs at a time for each category. A new request cancels the previous pending
     * one of its category, whether it is still querying or saving.
     */
    private void queryNewInformation(final Context context, String type, final JSONObject object, final boolean openEntrance) {
        // Cancelling first means only the newest notification of a category goes on to the save
        // step; for example, two "news" pushes in quick succession leave only the second query's
        // handle in the map.
        if (pendingInfoTasks.get(type) != null) {
            pendingInfoTasks.get(type).cancel();
        }
        List<NewInformationRequest> requests = new ArrayList<>();
        NewInformationRequest request = new NewInformationRequest();
        request.type = type;
        requests.add(request);

        // The map entry first holds the query handle. onSuccess removes it and, if there are
        // results, stores the save task's handle under the same key, so a later cancel reaches
        // whichever step is running. Null or empty results end the flow with no entry left.
        ApiRequests apiRequests = new ApiRequests();
        pendingInfoTasks.put(type, apiRequests.queryNewInformation(requests, new ResultCallback<BaseEntity<List<NewInformation>>>() {
            @Override
            public void onSuccess(BaseEntity<List<NewInformation>> result) {
                pendingInfoTasks.remove(type);
                final List<NewInformation> obj = result.obj;
                if (obj == null || obj.size() <= 0) {
                    return;
                }
                pendingInfoTasks.put(type, DataLoadTasks.getInstance().saveInformations(true, result.obj, false, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // Only the first returned item is passed on, under the
                        // EXTRA_INFORMATION_CONENT key. When openEntrance is true the entrance
                        // screen starts directly; when false a remind notification is built from
                        // the raw payload, which may show nothing. The new_informations_changed
                        // refresh is sent in both cases.
                        Bundle arg = new Bundle();
                        arg.putSerializable("com.ixvelor.sfim.EXTRA_INFORMATION_CONENT", (Serializable) obj.get(0));
                        if (openEntrance) {
                            NotificationEntrance.start(context, arg);
                        } else {
                            showRemindNotification(context, object, arg);
                        }
                        GenericActivity.sendRefreshBroadcast(context, "new_informations_changed", null);
                        pendingInfoTasks.remove(type);
                    }

                    @Override
                    public void onError(Throwable th) {
                        Logger2.error(CustomNotificationReceiver.class, "update informations failed.", th);
                        pendingInfoTasks.remove(type);
                    }
                }));
            }

            @Override
            public void onError(Throwable th) {
                // Both error paths only log and clear the category entry; nothing is retried and
                // no notification is shown.
                Logger2.error(CustomNotificationReceiver.class, "query informations failed.", th);
                pendingInfoTasks.remove(type);
            }
        }));
    }

    /**
     * Shared handling for subtypes 1401 and 1402. "data" is read as text and parsed again, so it
     * may be nested either as an object or as a JSON string. The title doubles as ticker, remind
     * is true only for the string "1", and after saving a DisconnectEvent is posted.
     */
    private void savePushMessage(CustomNotification notification, Context context) {
        JSONObject contentJson = JSON.parseObject(notification.getContent());

        JSONObject data = JSON.parseObject(contentJson.getString("data"));
        PushMessageBean msg = new PushMessageBean();
        msg.setSyskey(data.getString("syskey"));
        msg.setSysname(data.getString("sysname"));
        msg.setTitle(data.getString("title"));
        msg.setContent(data.getString("content"));
        msg.setModule(data.getString("module"));
        msg.setParams(data.getString("params"));
        msg.setReceiveTime(data.getLong("receiveTime"));
        msg.setUnread(true);
        msg.setTicker(data.getString("title"));
        boolean remind = false;
        if (data.containsKey("remind")) {
            String remindStr = data.getString("remind");
            if (!TextUtils.isEmpty(remindStr) && remindStr.equals("1")) {
                remind = true;
            }

        }
        msg.setRemind(remind);
        msg.setExtend(data.getString("extdata"));
        msg.setType(data.getString("type"));
        msg.setTypeName(data.getString("typename"));
        msg.setMsgid(data.getString("msgid"));
        MessageStore.getInstance(context).saveMessageWithRemind(msg, true);
        EventBus.getDefault().post(new DisconnectEvent());
    }

    /**
     * Builds a push message from the raw payload of a news-style notification and passes it, with
     * the information bundle from queryNewInformation, to PushNotifier only when remind is "1"; a
     * null payload or any other remind value shows nothing.
     */
    private void showRemindNotification(final Context context, JSONObject data, Bundle arg) {
        if (data == null) return;
        final PushMessageBean message = new PushMessageBean();
        message.setSyskey(data.getString("syskey"));
        message.setSysname(data.getString("sysname"));
        message.setTitle(data.getString("title"));
        message.setContent(data.getString("content"));
        message.setModule(data.getString("module"));
        message.setParams(data.getString("params"));
        message.setReceiveTime(data.getLong("receiveTime"));
        message.setUnread(true);
        message.setTicker(data.getString("title"));
        message.setContent(data.getString("content"));
        boolean remind = false;
        if (data.containsKey("remind")) {
            String remindStr = data.getString("remind");
            if (!TextUtils.isEmpty(remindStr) && remindStr.equals("1")) {
                remind = true;
            }
        }
        message.setRemind(remind);
        message.setExtend(data.getString("extdata"));
        message.setType(data.getString("type"));
        message.setTypeName(data.getString("typename"));
        message.setMsgid(data.getString("msgid"));
        if (remind) {
            PushNotifier.showNotification(message, arg, context);
        }
    }
}
