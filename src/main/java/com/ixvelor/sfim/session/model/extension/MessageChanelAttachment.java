/*
 * Receives push-channel messages and dispatches them by numeric type to handlers that store
 * notices, refresh schedule caches, record recalls or save medals. parseData copies the envelope
 * fields into a MessageChanelBean, and handlerMessage reads that bean later, so parseData must run
 * first. The data field is kept as text and parsed in handlerMessage, first as an object and, only
 * when that gives null, as an array. Only type 1411 uses the array form; every other handler
 * receives the object. Most handlers build a PushMessageBean and save it through MessageStore.
 * Some also post an EventBus event or start a CachedScheduleTask refresh.
 */
package com.ixvelor.sfim.session.model.extension;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.eventbus.CloseEvent;
import com.ixvelor.sfim.common.eventbus.meeting.DailyPendingRefreshEvent;
import com.ixvelor.sfim.common.eventbus.notify.DisconnectEvent;
import com.ixvelor.sfim.common.task.CachedScheduleTask;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.database.HonorMedalManager;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.database.RecallMessageManager;
import com.ixvelor.sfim.dickonline.model.AdminChecker;
import com.ixvelor.sfim.honor.model.HonorMedalBean;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.dialog.ServiceInformationDao;
import com.ixvelor.sfim.information.dialog.calendar.MeetingNotifier;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.ServiceInformationBean;
import com.ixvelor.sfim.main.manager.ServiceListManager;
import com.ixvelor.sfim.main.model.PushMessageBean;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.util.ScheduleDataUtil;
import com.ixvelor.sfim.notification.model.MessageChanelBean;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * <p>该类用于处理接收到的推送通道消息，按不同type分发处理对应的业务
 */

public class MessageChanelAttachment extends CustomAttachment {
    private String TAG = MessageChanelAttachment.class.getSimpleName();
    // 客户端类型
    private static final String CLIENT_TYPE = "clienttype";
    // 推送类型 int
    private static final String TYPE = "type";
    // 业务标识 string
    private static final String SYSKEY = "syskey";
    // 通知id string
    private static final String NOTIFYID = "notifyid";
    // 红点状态，2-未读
    private static final String RED_POINT = "redpoint";
    // 推送消息报文对象
    private static final String DATA = "data";
    // 消息发送的时间戳
    private static final String TIMESTAMP = "timestamp";
    // 未读
    private static final String RED_POINT_UNREAD = "2";


    /**
     * Filled by parseData and null before it. handlerMessage reads the type, client type and data
     * from it, and the 2002 handler also reads redpoint and notifyid.
     */
    private MessageChanelBean mMessageChanelBean;

    public MessageChanelAttachment() {
        super(120);
    }

    @Override
    protected JSONObject packData() {
        return null;
    }

    @Override
    protected void parseData(JSONObject data) {
        mMessageChanelBean = new MessageChanelBean();
        mMessageChanelBean.setClientType(data.getString(CLIENT_TYPE));
        mMessageChanelBean.setType(data.getInteger(TYPE));
        mMessageChanelBean.setSyskey(data.getString(SYSKEY));
        mMessageChanelBean.setNotifyId(data.getString(NOTIFYID));
        mMessageChanelBean.setRedPoint(data.getString(RED_POINT));
        mMessageChanelBean.setTimeStamp(data.getString(TIMESTAMP));
        // Stored as raw text; it is parsed only inside handlerMessage.
        mMessageChanelBean.setData(data.getString(DATA));
    }

    @Override
    public void handlerMessage(Context context, IMMessage imMessage) {
        String clientType = mMessageChanelBean.getClientType();
        // Only client types "2" and "1" are handled. A message with any other or missing
        // clienttype is dropped without a log.
        if (TextUtils.equals(clientType, "2") || TextUtils.equals(clientType, "1")) {

            int type = mMessageChanelBean.getType();
            JSONObject json = parsePushMessage();
            JSONArray array = null;
            // The array parse runs only when the object parse returned null, so for an object
            // payload the array stays null.
            if (json == null) {
                array = parseArrayMessage();
            }
            // When neither parse yields a value, the raw text is logged and no handler runs,
            // whatever the type.
            if (json == null && array == null) {
                LogUtil.error(TAG, "json parse exception,original value:" + mMessageChanelBean.getData());
                return;
            }
            // Paired cases share one handler, and a type with no case is ignored.
            switch (type) {
                case 1401:
                case 1402:
                    handleNormalPushMessage(json);
                    break;
                case 2002:
                    handleNotificationCommonMessage(json);
                    break;
                case 1801:
                    handleNotificationScheduleMessage(json);
                    break;
                case 1101:
                    handleNotificationSchedule(json);
                    break;
                case 1802:
                    handleMrmMessage(json);
                    break;
                case 1501:
                    handleRedPacketRefundMessage(json);
                    break;
                case 1811:
                    handleDailyPendingMessage(json);
                    break;
                case 1603:
                case 1701:
                    handleHelpAndFeedBackMessage(json);
                    break;
                case 1901:
                    handleServiceInformationMessage(json);
                    break;
                case 1301:
                    hanldeRecallMessage(json);
                    break;
                case 1202:
                    handleInformationCenter(json);
                    break;
                case 1411:
                    handleInformationPreview(array);
                    break;
                case 1415:
                    handleInformationComment(json);
                    break;
                case 1911:
                    handleHonorLevelUpdaeMessage(json);
                    break;
            }
        }
    }

    /**
     * 解析消息数据为JSONObject，失败时返回null
     */
    private JSONObject parsePushMessage() {
        JSONObject json = null;
        try {
            json = JSON.parseObject(mMessageChanelBean.getData());
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return json;
    }

    /**
     * 解析消息数据为JSONArray，失败时返回null
     */
    private JSONArray parseArrayMessage() {
        JSONArray array = null;
        try {
            array = JSON.parseArray(mMessageChanelBean.getData());
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return array;
    }


    /**
     * Shared by the handlers for 1401/1402, 1101, 1501, 1603/1701 and 1415. Each bean comes out
     * unread and uses its title as the ticker. Remind is true only when the remind field is
     * exactly "1", so an absent or empty field, or a value such as "true", leaves it false.
     */
    private PushMessageBean parseJSONObjectToPushMessageBean(JSONObject json) {
        PushMessageBean bean = new PushMessageBean();
        bean.setSyskey(json.getString("syskey"));
        bean.setSysname(json.getString("sysname"));
        bean.setTitle(json.getString("title"));
        bean.setContent(json.getString("content"));
        bean.setModule(json.getString("module"));
        bean.setParams(json.getString("params"));
        bean.setReceiveTime(json.getLong("receiveTime"));
        boolean remindbool = false;
        if (json.containsKey("remind")) {
            String remind = json.getString("remind");
            if (!TextUtils.isEmpty(remind)) {
                // 仅 1 表示提醒
                if (remind.equals("1")) {
                    remindbool = true;
                }
            }
        }

        bean.setUnread(true);

        bean.setTicker(json.getString("title"));

        bean.setRemind(remindbool);
        bean.setExtend(json.getString("extdata"));
        bean.setType(json.getString("type"));
        bean.setTypeName(json.getString("typename"));
        bean.setMsgid(json.getString("msgid"));
        return bean;
    }

    /**
     * 普通通知
     */
    private void handleNormalPushMessage(JSONObject json) {
        PushMessageBean bean = parseJSONObjectToPushMessageBean(json);
        MessageStore.getInstance(NimApplication.getInstance()).saveMessageWithRemind(bean, true);

        EventBus.getDefault().post(new DisconnectEvent());

    }

    /**
     * 通知中心
     */
    private void handleNotificationCommonMessage(JSONObject json) {
        // Unlike the shared parser, this one also reads the jump fields, msgContent and
        // delAfterClick. It takes the unread flag and the notify id from the channel envelope
        // rather than from the payload.
        PushMessageBean bean = new PushMessageBean();
        bean.setDelAfterClick(json.getString("delAfterClick"));
        bean.setJumpParams(json.getString("jumpParams"));
        bean.setSysname(json.getString("sysname"));
        bean.setMsgid(json.getString("msgid"));
        bean.setCanJump(json.getString("canJump"));
        bean.setSyskey(json.getString("syskey"));
        bean.setType(json.getString("type"));
        bean.setTypeName(json.getString("typename"));
        String remind = json.getString("remind");
        bean.setRemind(!TextUtils.isEmpty(remind) && remind.equals("1"));
        bean.setContent(json.getString("content"));
        bean.setTypeName(json.getString("typename"));
        bean.setJumpType(json.getString("jumpType"));
        bean.setTitle(json.getString("title"));
        bean.setTicker(json.getString("title"));
        bean.setReceiveTime(json.getLong("receiveTime"));
        bean.setMsgContent(json.getString("msgContent"));
        bean.setExtend(json.getString("extdata"));
        // 红点可能是null或者2
        if (mMessageChanelBean.getRedPoint() != null) {
            // Example: redpoint "2" marks the notice unread, "1" or any other non-null value marks
            // it read, and a missing redpoint falls to the else branch and marks it unread.
            if (TextUtils.equals(mMessageChanelBean.getRedPoint(), RED_POINT_UNREAD)) {
                bean.setUnread(true);
            } else {
                bean.setUnread(false);
            }
        } else {
            // 红点为空时，默认未读
            bean.setUnread(true);
        }
        // 增加通知消息ID,NotifyId
        bean.setNotifyId(mMessageChanelBean.getNotifyId());
        MessageStore messageStore = MessageStore.getInstance(NimApplication.getInstance());
        messageStore.saveMessageWithRemind(bean, true);
        // Only notices whose payload type is exactly "task" trigger a schedule cache refresh.
        // CachedScheduleTask is built with (0, true) in all three places in this class, and each
        // place logs its own trackCacheSync label.
        if ("task".equals(bean.getType())) {
            CachedScheduleTask task = new CachedScheduleTask(NimApplication.getInstance(), 0, true);
            task.execute();
            ScheduleDataUtil.trackCacheSync("task_notification");
        }
    }


    /**
     * 会议管理中会议日程通知
     */
    private void handleNotificationScheduleMessage(JSONObject json) {
        // startTime and endTime arrive as strings and go through Long.parseLong. A missing or
        // non-numeric value throws NumberFormatException, and then the calendar change and refresh
        // below do not run.
        MeetingListBean bean = new MeetingListBean();
        bean.setMeetingId(json.getString("sId"));
        bean.setMeetingName(json.getString("content"));
        bean.setExpectedStartTime(Long.parseLong(json.getString("startTime")));
        bean.setExpectedEndTime(Long.parseLong(json.getString("endTime")));
        String scheduleType = json.getString("scheduleType");
        // Only the exact value "cancel" deletes the calendar event; any other or missing
        // scheduleType updates it. The cache refresh runs in both cases.
        if("cancel".equals(scheduleType)){
            MeetingNotifier.deleteEvent(NimApplication.getInstance(), bean);
        }else {
            MeetingNotifier.updateEvent(NimApplication.getInstance(), bean);
        }
        CachedScheduleTask task = new CachedScheduleTask(NimApplication.getInstance(), 0, true);
        task.execute();
        ScheduleDataUtil.trackCacheSync("memo_notification");

    }

    /**
     * 会议管理中会议日程提醒
     */
    private void handleMrmMessage(JSONObject json) {
        // Title and content come from pushTitle and pushContent, while the ticker comes from
        // title; url and page go into params and extend. Remind and unread are forced true, and
        // getLongValue turns a missing receiveTime into 0.
        PushMessageBean bean = new PushMessageBean();
        bean.setSyskey(json.getString("syskey"));
        bean.setTitle(json.getString("pushTitle"));
        bean.setContent(json.getString("pushContent"));
        bean.setParams(json.getString("url"));
        bean.setExtend(json.getString("page"));
        bean.setRemind(true);
        bean.setModule(json.getString("module"));
        bean.setReceiveTime(json.getLongValue("receiveTime"));
        bean.setUnread(true);
        bean.setTicker(json.getString("title"));
        bean.setType(json.getString("type"));
        bean.setTypeName(json.getString("typename"));
        bean.setMsgid(json.getString("msgid"));

        MessageStore.getInstance(NimApplication.getInstance()).saveMessageWithRemind(bean, true);
    }

    /**
     * 日程消息通知
     */
    private void handleNotificationSchedule(JSONObject json) {
        PushMessageBean bean = parseJSONObjectToPushMessageBean(json);
        MessageStore.getInstance(NimApplication.getInstance()).saveMessageWithRemind(bean, true);
        CachedScheduleTask task = new CachedScheduleTask(NimApplication.getInstance(), 0, true);
        task.execute();
        ScheduleDataUtil.trackCacheSync("meeting_notification");
    }

    /**
     * 处理每日待办数据
     */
    private void handleDailyPendingMessage(JSONObject json) {
        String content = json.getString("content");
        long receiveTime = json.getLong("receiveTime");
        String localReceiveTime = AppPreferences.getTaskDailyReceiveTime(null);
        //不存在或者本地推送时间比服务器推送时间小,并且是当天时间的消息就需要刷新红点
        if ((TextUtils.isEmpty(localReceiveTime) || receiveTime - Long.valueOf(localReceiveTime) > 0) &&
                TimeUtils.isToday(receiveTime)) {
            AppPreferences.setTaskDailyReceiveTime(String.valueOf(receiveTime));
            AppPreferences.setTaskDailyContent(content);
            AppPreferences.setTaskDailyUnread("1");
            EventBus.getDefault().post(new DailyPendingRefreshEvent());
        }
    }

    /**
     * 红包退款消息
     */
    private void handleRedPacketRefundMessage(JSONObject json) {
        PushMessageBean bean = parseJSONObjectToPushMessageBean(json);
        MessageStore.getInstance(NimApplication.getInstance()).saveMessageWithRemind(bean, true);
    }

    /**
     * 帮助与反馈消息
     */
    private void handleHelpAndFeedBackMessage(JSONObject json) {
        PushMessageBean bean = parseJSONObjectToPushMessageBean(json);
        MessageStore.getInstance(NimApplication.getInstance()).saveMessageWithRemind(bean, true);
    }

    /**
     * 轻量服务推送消息
     */
    private void handleServiceInformationMessage(JSONObject json) {
        ServiceInformationBean informationBean = new ServiceInformationBean();
        String systemKey = json.getString("syskey");
        // A missing or empty syskey drops the message before any lookup.
        if(TextUtils.isEmpty(systemKey)){
            return;
        }
        //督学在线的消息在满足条件时被过滤
        if (TextUtils.equals(systemKey,"dickonline") && AdminChecker.isAdmin()) {
            return;
        }
        // The sender's display data comes from the first notification registered for this syskey
        // in ServiceListManager. When none is registered, the message is dropped without a log.
        List<org.json.JSONObject> jsonObjectList = ServiceListManager.getInstance().getNotificationsByType(systemKey);
        if (jsonObjectList != null && jsonObjectList.size() > 0) {
            org.json.JSONObject jsonObject = jsonObjectList.get(0);
            // The org.json getString calls throw JSONException when sysname, host or smallpicfile
            // is missing. The catch then logs it and nothing is saved.
            try {
                informationBean.setSyskey(systemKey);
                String sysName = jsonObject.getString("sysname");
                informationBean.setSysName(sysName);
                    // The logo URL is host and smallpicfile joined exactly as given, with no
                    // separator added.
                    String serviceLogoUrl = jsonObject.getString("host") + jsonObject.getString("smallpicfile");
                    informationBean.setServiceLogoUrl(serviceLogoUrl);
                informationBean.setTitle(json.getString("title"));
                informationBean.setPubTime(json.getLong("receiveTime"));
                informationBean.setJumpParams(json.getString("jumpparams"));
                informationBean.setMessageId(json.getString("msgid"));
                informationBean.setUnread(true);
                informationBean.setDelete(false);
                ServiceInformationDao.getInstance(NimApplication.getInstance()).saveIfNewer(informationBean, true);
            } catch (Exception e) {
                LogUtil.error("handleServiceInformationMessage", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Records the msgid with RecallMessageManager before posting CloseEvent, so the id is stored
     * by the time the event goes out.
     */
    private void hanldeRecallMessage(JSONObject json) {
        RecallMessageManager.getInstance(NimApplication.getInstance()).saveMessageId(json.getString("msgid"));
        EventBus.getDefault().post(new CloseEvent());
    }

    /**
     * 资讯消息
     */
    private void handleInformationPreview(JSONArray jsonArray) {
        // Only the first element of the array is used; a null or empty array does nothing.
        if (jsonArray != null && jsonArray.size() > 0) {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            InformationBean informationBean = new InformationBean();
            informationBean.setInfoId(jsonObject.getString("sourceId"));
            informationBean.setType(InformationConverter.toInformationType(jsonObject.getString("type")));
            informationBean.setLastMessageTime(jsonObject.getLong("pubtime"));
            JSONObject contentList = jsonObject.getJSONObject("contentList");
            // The top-level title is the fallback. A contentList object, when present, replaces it
            // with its own title, which may be null.
            informationBean.setLastMessage(jsonObject.getString("title"));
            if (contentList != null) {
                informationBean.setLastMessage(contentList.getString("title"));
            }
            MessageStore.getInstance(NimApplication.getInstance()).receiveInformation(informationBean);
        }
    }

    /**
     * Fills the same four InformationBean fields as handleInformationPreview, but from a single
     * object with no contentList override.
     */
    private void handleInformationCenter(JSONObject jsonObject) {
        InformationBean informationBean = new InformationBean();
        informationBean.setLastMessage(jsonObject.getString("title"));
        informationBean.setInfoId(jsonObject.getString("sourceId"));
        informationBean.setType(InformationConverter.toInformationType(jsonObject.getString("type")));
        informationBean.setLastMessageTime(jsonObject.getLong("pubtime"));

        MessageStore.getInstance(NimApplication.getInstance()).receiveInformation(informationBean);
    }

    /**
     * Same shared parsing and save as the 1401/1402 path, but without posting a DisconnectEvent.
     */
    private void handleInformationComment(JSONObject json) {
        PushMessageBean bean = parseJSONObjectToPushMessageBean(json);
        MessageStore.getInstance(NimApplication.getInstance()).saveMessageWithRemind(bean, true);
    }

    /**
     * Copies the medal fields one to one, keeping levelorder as a string, and passes the bean to
     * HonorMedalManager.saveMedal.
     */
    private void handleHonorLevelUpdaeMessage(JSONObject json) {
        HonorMedalBean bean = new HonorMedalBean();
        bean.setMedalKey(json.getString("medalkey"));
        bean.setMedalName(json.getString("medalname"));
        bean.setLevelKey(json.getString("levelkey"));
        bean.setLevelName(json.getString("levelname"));
        bean.setLevelOrder(json.getString("levelorder"));
        bean.setSysKey(json.getString("syskey"));
        bean.setSysName(json.getString("sysname"));
        bean.setGetTime(json.getLong("gettime"));
        bean.setState(json.getString("state"));
        bean.setMsgId(json.getString("msgid"));
        HonorMedalManager.getInstance().saveMedal(bean);
    }

}
