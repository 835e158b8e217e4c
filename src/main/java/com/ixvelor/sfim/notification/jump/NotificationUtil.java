/*
 * Turns taps on message-center items into actions: opening detail pages, micro-services and web
 * views, answering team invitations and join applications, and scheduling local notifications.
 * handleJump is the path for stored messages: it may first delete the tapped message and refresh
 * its category preview, then, if jumping is allowed, dispatches on the jump type, and type "0"
 * dispatches again on the message type. dispatchPushMessage instead picks a handler from the type
 * and syskey fields. The handlers read fastjson objects from the message's jumpParams or params
 * and start an activity or background task, and several post OpenEvent on the default EventBus so
 * subscribers refresh. Team actions send an asynchronous TeamService request whose callback writes
 * the new status to the SDK, the message object and the MessageStore, while the two
 * local-notification methods build their broadcast through one helper so that a cancel with the
 * same id finds what was set.
 */
package com.ixvelor.sfim.notification.jump;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.eventbus.OpenEvent;
import com.ixvelor.sfim.common.eventbus.notify.ResetEvent;
import com.ixvelor.sfim.common.http.redpacket.RedPacketKeyCallback;
import com.ixvelor.sfim.common.http.redpacket.RedPacketOpenWalletProtocol;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.task.ContextStringTask;
import com.ixvelor.sfim.common.task.ContextTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.database.NotificationClassifyManager;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.activity.EssayWebViewActivity;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.main.activity.NotificationDetailActivity;
import com.ixvelor.sfim.main.activity.WebViewActivity;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.helper.MeetingMessageParser;
import com.ixvelor.sfim.main.model.PushMessageBean;
import com.ixvelor.sfim.main.model.ServicesBean;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.notification.activity.CasOnlineWebviewActivity;
import com.ixvelor.sfim.receiver.CustomNotificationReceiver;
import com.ixvelor.sfim.redpacket.activity.RedPacketWebViewActivity;
import com.ixvelor.sfim.setting.activity.HelpAndFeedbackWebViewActivity;
import com.ixvelor.sfim.utils.ServiceUtils;

import de.greenrobot.event.EventBus;

/**
 * Holds only static methods and no fields, so every call works from the Context, store and manager
 * its caller passes in.
 */
public class NotificationUtil {
    /**
     * 处理消息跳转
     */
    public static void handleJump(final Context context, PushMessageBean message, final MessageStore manager, AppManager appManager) {
        // 是否点击后删除消息
        if (!TextUtils.isEmpty(message.getDelAfterClick()) && message.getDelAfterClick().equals("1")) {
            //删除消息
            manager.deleteMessage(message.getMsgid());
            JSONArray deleteArray = new JSONArray();
            deleteArray.add(message.getMsgid());
            
            //更新角标信息
            PushMessageBean bean = manager.getLatestNotificationByType(message.getType());
            // The store is queried after the delete, so the removed message cannot become the
            // preview; the newest remaining message of the same type is shown as "title:content"
            // with its receive time, and if none remains the category preview is cleared.
            if(bean == null){
                NotificationClassifyManager.getInstance(context).clearLastMessage(message.getType());
            }else{
                NotificationClassifyManager.getInstance(context).updateLastMessage(bean.getType(), bean.getTitle() + ":" + bean.getContent(), bean.getReceiveTime());
            }
            
            // 推送刷新消息
            EventBus.getDefault().post(new ResetEvent());
            // ResetEvent is posted first and OpenEvent second, both on the default EventBus; the
            // refresh itself is left to their subscribers.
            EventBus.getDefault().post(new OpenEvent());
        }

        // 是否允许跳转
        String isJump = message.getCanJump();
        // Only the exact string "1" enables a jump; null, empty, "0" or any other value ends the
        // method here, after any deletion above has already happened.
        if (TextUtils.isEmpty(isJump) || !isJump.equals("1")) {
            return;
        }
        //跳转类型 0 消息中心内部跳转；1 缓存应用内；2 在线应用内；3 内置网页；4 外部网页；5 资讯详情
        String jumpType = message.getJumpType();
        // A missing jump type matches no case and returns silently, like a missing canJump flag.
        switch (jumpType == null ? "" : jumpType) {
        // Type "0" defers to the message's own type code in handleJumpType instead of to the jump
        // parameters.
        case "0": //消息中心内部跳转，需要根据code跳转指定的界面
            // 处理跳转
            handleJumpType(context, message, manager);
            break;
        // The cached and online service paths differ in how the URL is built: the cached one
        // appends loadUrl to the service's base URL, while the online one replaces the service URL
        // with the resolved loadUrl.
        case "1":
            //跳转缓存的微服务
            openCachedService(context, message, appManager);
            break;
        case "2":
            //跳转在线微服务
            openOnlineService(context, message, appManager);
            break;
        case "3":
            //跳转内置网页
            openCasWebview(context, message);
            break;
        case "4":
            //使用内置浏览器打开
            openWebPage(context, message);
            break;
        case "5":
            //打开资讯详情
            openInformationArticle(context, JSONObject.parseObject(message.getJumpParams()));
            break;
        default:
            break;
        }
    }

    private static void handleJumpType(final Context context, PushMessageBean message, final MessageStore manager) {
        if (message == null) {
            return;
        }

        // A null message and an empty type both end the method without any feedback to the user.
        if(TextUtils.isEmpty(message.getType())){
            return;
        }
        
        //根据消息中类型决定跳转界面
        JSONObject detail = null;
        // The type codes "NTSK" and "task" share the task path, and "AGENDA" goes to meeting
        // details, which also needs the message and store so it can delete the message once it is
        // shown; any other type is dropped.
        switch (message.getType()) {
        case "NTSK":
        case "task":
            detail = JSONObject.parseObject(message.getJumpParams());
            openTaskDetail(context, detail);
            break;
        case "AGENDA":
            detail = JSONObject.parseObject(message.getJumpParams());
            openMeetingDetail(context, detail, message, manager);
            break;
        default:
            break;
        }
    }

    /**
     * 处理消息跳转
     */
    public static void dispatchPushMessage(final Context context, PushMessageBean data, final MessageStore manager) {
        // 1xx 对应红包消息
        if(data.getType() != null && data.getType().equals("101")) {
            // The checks run in a fixed order and each match returns, so a message of type "101"
            // opens the red-packet page even if its syskey would match a later case; a message
            // that matches nothing is ignored.
            NotificationUtil.openRedPacketPage(context);
            return;
        }

        // syskey=schedule 会议消息
        if(data.getSyskey() != null && data.getSyskey().equals("schedule")) {
            // Meeting messages take their data from the extend and params fields rather than from
            // jumpParams, which the handleJump targets read.
            handleMeetingMessage(context, data, manager);
            return;
        }

        //处理文档审阅消息
        if (data.getSyskey() != null && data.getSyskey().equals("ecp")) {
            handleEcpMessage(context, data, manager);
            return;
        }

        // syskey=information 资讯消息，直接打开文章
        if(data.getSyskey() != null && data.getSyskey().equals("information")){
            // The article JSON comes from params here, whereas handleJump type 5 reads jumpParams;
            // both feed the same openInformationArticle.
            openInformationArticle(context, JSONObject.parseObject(data.getParams()));
            return;
        }

        // 数据上报消息
        if(data.getType() != null && data.getType().equals("102")) {
            // Type "102" is checked only after the syskey cases, so a message with that type and a
            // syskey of "schedule" goes to meeting handling instead.
            NotificationUtil.openReportPage(context, data);
            return;
        }

        // syskey = hrss 仅提示
        if(!TextUtils.isEmpty(data.getSyskey()) && data.getSyskey().equals("hrss")) {
            // This case only shows a toast; the message is neither opened nor deleted.
            NotificationUtil.showHrssTip(context);
            return;
        }
    }

    /**
     * 打开微服务页面
     * @param context
     * @param data
     */
    private static void openCachedService(Context context, PushMessageBean data, AppManager appManager) {
        // The lookup tries "cas_" plus the syskey first and falls back to the bare syskey, so for
        // syskey "oa" a service coded "cas_oa" wins over one coded "oa".
        String sysKey = data.getSyskey();
        ServicesBean.ServiceItem.DataItem item = ServiceUtils.findServiceByCode("cas_" + sysKey);
        if (item == null) {
            item = ServiceUtils.findServiceByCode(sysKey);
        }
        //说明对应的应用不存在，提示用户没有权限
        if (item == null) {
            // A service that cannot be found is treated as a missing permission and reported with
            // a toast.
            ToastUtil.show(context, context.getString(R.string.service_no_permission));
            return;
        }
        try{
            String baseUrl = item.appRequestUrl;
            // A slash is always added between base and loadUrl, so base "X" with loadUrl "page"
            // gives "X/page".
            baseUrl = baseUrl + "/";
            String jumpParams = data.getJumpParams();
            // jumpParams must be an object holding an "app" object with "loadUrl"; if any level is
            // missing, the exception is thrown inside the try and is only logged, so the user sees
            // nothing.
            JSONObject params = JSON.parseObject(jumpParams);
            JSONObject appParams = params.getJSONObject("app");
            String loadUrl = appParams.getString("loadUrl");
            String path = baseUrl + loadUrl;
            // OpenEvent is posted only after openServiceItem returns without throwing.
            ServiceUtils.openServiceItem(context, item, appManager, path);
            EventBus.getDefault().post(new OpenEvent());
        }catch(Exception e){
            LogUtil.error("NotificationUtil", "缓存微服务跳转失败,error=" + Log.getStackTraceString(e));
        }
    }

    /**
     * 打开在线微服务页面
     * @param context
     * @param data
     * @param appManager
     */
    private static void openOnlineService(Context context, PushMessageBean data, AppManager appManager) {
        String sysKey = data.getSyskey();
        // Unlike the cached path, only the bare syskey is looked up, with no "cas_" prefix.
        ServicesBean.ServiceItem.DataItem item = ServiceUtils.findServiceByCode(sysKey);
        if (item == null) { // 说明对应的应用不存在，提示用户没有权限
            ToastUtil.show(context, context.getString(R.string.service_no_permission));
            return;
        }
        try {
            JSONObject params = JSON.parseObject(data.getJumpParams());
            JSONObject appParams = params.getJSONObject("app");
            String loadUrl = appParams.getString("loadUrl");
            // The resolved loadUrl overwrites appRequestUrl on the item object returned by the
            // lookup, and openServiceItem receives a null path, so it works from that field.
            String notificationUrl = ServiceUtils.resolveUrlParams(loadUrl);
            item.appRequestUrl = notificationUrl;
            ServiceUtils.openServiceItem(context ,item, appManager, null);
        } catch (Exception e) {
            LogUtil.error("NotificationUtil", "在线微服务跳转失败，error=" + Log.getStackTraceString(e));
        }
    }

    /**
     * 打开外部地址页面
     * @param context
     * @param data
     */
    private static void openWebPage(Context context, PushMessageBean data) {
        String jumpParams = data.getJumpParams();
        // Empty jumpParams does nothing; otherwise the same app.loadUrl shape as in the service
        // paths is read and opened in WebViewActivity.
        if(!TextUtils.isEmpty(jumpParams)) {
            try {
                JSONObject params = JSON.parseObject(jumpParams);
                JSONObject appParams = params.getJSONObject("app");
                String loadUrl = appParams.getString("loadUrl");
                WebViewActivity.startWebView(context, loadUrl ,false);
            } catch (Exception e) {
                LogUtil.error("NotificationUtil", "获取跳转地址失败,error=" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 打开文档审阅界面
     * @param context
     * @param data
     * @param manager
     */
    private static void handleEcpMessage(Context context, PushMessageBean data, MessageStore manager) {
        // The tap is counted before the service lookup, so it is recorded even when no "ecp"
        // service exists; in that case no toast is shown either.
        Analytics.onEventParam("msgctr_msg_tap", "type", "ecp_msg");
        ServicesBean.ServiceItem.DataItem item = ServiceUtils.findServiceByCode("ecp");
        AppManager appManager = AppManager.getInstance();
        if (item != null) {
            try {
                String jumpParams = data.getParams();
                JSONObject object = JSON.parseObject(jumpParams);
                // Here "app" is read as a string suffix, not an object, and is joined to the
                // service URL with no separator added.
                String jumpUrl = object.getString("app");
                jumpUrl = item.appRequestUrl + jumpUrl;
                ServiceUtils.openServiceItem(context, item, appManager , jumpUrl);
                // The message is deleted only after openServiceItem returns; an exception before
                // that point keeps it in the store.
                manager.deleteMessage(data.getMsgid());
                EventBus.getDefault().post(new OpenEvent());
            } catch (Exception e) {
                LogUtil.error("NotificationUtil", Log.getStackTraceString(e));
                return;
            }
        }
    }

    /**
     * 打开内置网页
     * @param context
     * @param data
     */
    private static void openCasWebview(Context context, PushMessageBean data) {
        String jumpParams = data.getJumpParams();
        // Both URLs come from the same "app" object the other jump types use; no service lookup or
        // permission check is made on this path.
        JSONObject object = JSON.parseObject(jumpParams);
        JSONObject appObj = object.getJSONObject("app");
        String loadUrl = appObj.getString("loadUrl");
        String loginUrl = appObj.getString("loginUrl");
        CasOnlineWebviewActivity.start(context, loadUrl, loginUrl);
    }
    
    /**
     * 处理会议信息消息
     * 
     * @param data
     */
    private static void handleMeetingMessage(final Context context, PushMessageBean data, MessageStore manager) {
        // Every meeting tap is counted, the "tips" ones included.
        Analytics.onEventParam("msgctr_msg_tap", "type", "meeting_msg");
        // The module field selects the behaviour: "detail" shows or fetches meeting details,
        // "tips" toasts the raw params string, and any other value does nothing.
        String type = data.getModule();
        if (type.equals("detail")) {
            String meetingMsg = data.getExtend();
            MeetingMessageParser parser = new MeetingMessageParser(context, meetingMsg);
            String title = "";

            String sign = parser.getSign();
            String sSign = "";
            // Only the signs "P" and "N" insert a status word between the parser's title prefix
            // and suffix; for a sign such as "Y" sSign stays empty and the title is just prefix
            // plus suffix.
            if (sign != null && sign.equals("P")) {  //待定
                sSign = context.getString(R.string.meeting_undetermined);
            } else if (sign != null && sign.equals("N")) {  //拒绝
                sSign = context.getString(R.string.meeting_reject);
            } 

            title = parser.getTitlePrefix() + sSign + parser.getTitleSuffix();
            
            // The raw sign string becomes the detail page's content.
            String content = sign;
            String date = TimeUtils.format(data.getReceiveTime(), "MM月dd日 HH:mm");
            String reason = parser.getExplain();
            // Local details are shown only when the parser is valid, the sign is "N" or "P" and an
            // explanation exists; otherwise, for example for sign "P" with no explanation, the
            // meeting is fetched by the "meetingid" in params through ContextStringTask behind a
            // loading dialog.
            if (!parser.isValid() || TextUtils.isEmpty(sign) || (!sign.equals("N") && !sign.equals("P")) || TextUtils.isEmpty(parser.getExplain())) {
                LoadingDialog.show(context, context.getString(R.string.loading), false);
                JSONObject params = JSONObject.parseObject(data.getParams());
                String meetingid = params.getString("meetingid");
                new ContextStringTask(context, meetingid).execute();
            } else {
                // On the local path the detail page opens, then the message is deleted and
                // OpenEvent posted; the fetch path leaves the message in the store.
                NotificationDetailActivity.start(context, title, content, date, reason);
                manager.deleteMessage(data.getMsgid());
                JSONArray deleteArray = new JSONArray();
                deleteArray.add(data.getMsgid());
                EventBus.getDefault().post(new OpenEvent());
            }
        } else if (type.equals("tips")) {
            ToastUtil.show(context, data.getParams());
        }
    }

    /**
     * 拒绝群通知
     * @param context
     * @param messageStore
     * @param message
     */
    public static void rejectTeamMessage(Activity context, MessageStore messageStore, SystemMessage message) {
        // Analytics runs as soon as handleTeamMessage returns, which is before the SDK request
        // completes, since its result arrives later through the callback.
        handleTeamMessage(context, messageStore, message, false);
        Analytics.onEventParam("msgctr_msg_tap", "type", "grp_msg");
    }
    /**
     * 接受群通知
     * @param context
     * @param messageStore
     * @param message
     */
    public static void acceptTeamMessage(Activity context, MessageStore messageStore, SystemMessage message) {
        handleTeamMessage(context, messageStore, message, true);
        Analytics.onEventParam("msgctr_msg_tap", "type", "grp_msg");
    }
    /**
     * 处理群通知
     */
    private static void handleTeamMessage(final Activity context, final MessageStore messageStore, final SystemMessage message, final boolean accept) {
        // Only TeamInvite and ApplyJoinTeam messages are handled; other types return before any
        // request is made.
        RequestCallback<Void> callback = null;
        InvocationFuture<Void> invocationFuture = null;
        if (message.getType() == SystemMessageType.TeamInvite) {
            callback = new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    updateTeamMessageStatus(context, messageStore, accept, message);
                }

                @Override
                public void onFailed(int code) {
                    handleTeamMessageFailure(context, messageStore, code, message);
                }

                @Override
                public void onException(Throwable exception) {
                }
            };
            if(accept) {
                // The targetId and fromAccount of the system message are passed as they stand; a
                // decline or rejection sends an empty reason string.
                invocationFuture = NIMClient.getService(TeamService.class).acceptInvite(message.getTargetId(), message.getFromAccount());
            }else{
                invocationFuture = NIMClient.getService(TeamService.class).declineInvite(message.getTargetId(), message.getFromAccount(), "");
            }
        } else if (message.getType() == SystemMessageType.ApplyJoinTeam) {
            // Here an exception is also mapped to failure with code -1, which reaches the default
            // branch of handleTeamMessageFailure and so marks the message expired.
            callback = new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    updateTeamMessageStatus(context, messageStore, accept, message);
                }

                @Override
                public void onFailed(int code) {
                    handleTeamMessageFailure(context, messageStore, code, message);
                }

                @Override
                public void onException(Throwable exception) {
                    handleTeamMessageFailure(context, messageStore, -1, message);
                }
            };
            if(accept) {
                invocationFuture = NIMClient.getService(TeamService.class).passApply(message.getTargetId(), message.getFromAccount());
            }else{
                invocationFuture = NIMClient.getService(TeamService.class).rejectApply(message.getTargetId(), message.getFromAccount(), "");
            }
        } else {
            return;
        }
        // The callback is attached after the request is issued; both variables are non-null here
        // because each branch that reaches this line assigns them.
        invocationFuture.setCallback(callback);
    }

    /**
     * 群通知处理失败
     * @param context
     * @param messageStore
     * @param code
     * @param message
     */
    private static void handleTeamMessageFailure(Activity context, MessageStore messageStore, int code, SystemMessage message) {
        LogUtil.error("NotificationUtil", "team message handle failed, error code=" + code + ",message=" + message);
        // 网络错误时保留原状态，其他错误将通知置为过期
        boolean success = false;
        String toastMsg;
        // Codes 415 and 408 set success to true, which keeps the message's current status; 509,
        // 809 and every other code leave it false, so the message is marked expired. For example,
        // code 809 shows the already_in_team text and then expires the message.
        switch (code) {
        case 415:
            toastMsg = context.getString(R.string.net_error);
            success = true;
            break;
        case 408:
            toastMsg = context.getString(R.string.net_time_out);
            success = true;
            break;
        case 509:
            toastMsg = context.getString(R.string.request_failure);
            break;
        case 809:
            toastMsg = context.getString(R.string.already_in_team);
            break;
        default:
            toastMsg = context.getString(R.string.request_failure);
            break;
        }
        // The toast is shown for every code, before any status change.
        DialogHelper.showFinishedToast(context, toastMsg, null);
        if (!success) {
            // 失败改为过期
            SystemMessageStatus status = SystemMessageStatus.expired;
            // The expired status is set in three places, in this order: in the SDK by message id,
            // on the message object, and in the local store through handleSystemMessage; OpenEvent
            // then tells subscribers about the change.
            NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(message.getMessageId(), status);
            message.setStatus(status);
            messageStore.handleSystemMessage(context, message);
            EventBus.getDefault().post(new OpenEvent());
        }
    }

    /**
     * 更新群通知的同意/拒绝状态
     * @param context
     * @param messageStore
     * @param accept
     * @param message
     */
    private static void updateTeamMessageStatus(Activity context, MessageStore messageStore,boolean accept, SystemMessage message) {
        // Accepting maps to passed and rejecting to declined, and the status is written to the
        // same three places as on the failure path.
        SystemMessageStatus status = SystemMessageStatus.passed;
        if(accept) {
            status = SystemMessageStatus.passed;
        }else{
            status = SystemMessageStatus.declined;
        }
        NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(message.getMessageId(), status);
        message.setStatus(status);
        messageStore.handleSystemMessage(context, message);
        EventBus.getDefault().post(new OpenEvent());
    }

    /**
     * 打开红包页面
     * @param context
     */
    private static void openRedPacketPage(Context context) {
        // The loading dialog opens before the request and is dismissed first in both callbacks, so
        // in onSuccess it closes even if parsing then fails.
        LoadingDialog.show(context, context.getString(R.string.loading));
        new RedPacketOpenWalletProtocol(new RedPacketKeyCallback() {
            @Override
            public void onSuccess(String result) {
                try{
                    LoadingDialog.dismiss();
                    JSONObject obj = JSON.parseObject(result);
                    String isbind = obj.getString("isbind");
                    String redPacketUrl;
                    // An isbind of exactly "0" opens myPacketUrl; any other value, a missing one
                    // included, opens url.
                    if (!TextUtils.isEmpty(isbind) && isbind.equals("0")) {
                        redPacketUrl = obj.getString("myPacketUrl");
                    } else {
                        redPacketUrl = obj.getString("url");
                    }
                    RedPacketWebViewActivity.start(context, redPacketUrl);
                }catch(Exception e){
                    LogUtil.error("NotificationUtil", Log.getStackTraceString(e));
                    ToastUtil.show(context, context.getString(R.string.parse_data_error));
                }
            }

            @Override
            public void onFailure(String result) {
                LoadingDialog.dismiss();
                ToastUtil.show(context, context.getString(R.string.get_data_failed));
            }
        }).execute();
    }

    /**
     * Shows only a fixed toast and takes nothing from the message.
     */
    private static void showHrssTip(Context context) {
        ToastUtil.show(context, context.getString(R.string.hrss_message_tip));
    }

    /**
     * 打开数据上报界面
     * @param context
     * @param message
     */
    private static void openReportPage(Context context, PushMessageBean message) {
        // The login URL is fixed as the current operator's base plus the report page path; the
        // load URL is built from params.
        String baseUrl = CurrentOperatorHolder.current.getHoneyBase() + "/static-mconsole/report/index.html" ;
        try {
            JSONObject params = JSON.parseObject(message.getParams());
            // The pieces are appended in a fixed order, each only when its key exists:
            // questionDetailUrl, then "?topicId=" and "&exit=". For example,
            // {questionDetailUrl:"d", topicId:"7", exit:"1"} gives "d?topicId=7&exit=1".
            StringBuffer loadUrl = new StringBuffer();
            if(params.containsKey("questionDetailUrl")) {
                String detailUrl = params.getString("questionDetailUrl");
                loadUrl.append(detailUrl);
            }
            if(params.containsKey("topicId")) {
                loadUrl.append("?");
                String topicId = params.getString("topicId");
                loadUrl.append("topicId=");
                loadUrl.append(topicId);
            }
            if(params.containsKey("exit")) {
                String exit = params.getString("exit");
                loadUrl.append("&");
                loadUrl.append("exit=");
                loadUrl.append(exit);
            }

            // The activity is started with loadurl, loginurl and an isnewcas extra that is always
            // false on this path.
            Intent intent = new Intent();
            intent.setClass(context, HelpAndFeedbackWebViewActivity.class);
            intent.putExtra("loadurl", loadUrl.toString());
            intent.putExtra("loginurl", baseUrl);
            intent.putExtra("isnewcas", false);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.error("NotificationUtil", Log.getStackTraceString(e));
        }
    }

    /**
     * 显示资讯详情
     * @param context
     * @param detail
     */
    private static void openInformationArticle(Context context, JSONObject detail) {
        // A null detail returns silently; both callers pass in the result of parseObject.
        if(detail == null) {
            return;
        }
        try {
            // Every field is read with getString, so an absent key becomes null in the beans
            // instead of failing.
            String sourceId = detail.getString("sourceId");
            String type = detail.getString("sourceType");
            String name = detail.getString("sourceName");
            String detailurl = detail.getString("articleUrl");
            String title = detail.getString("articleTitle");
            String picurl = detail.getString("articleThumbnail");
            String articleid = detail.getString("articleId");
            String intro = detail.getString("articleIntro");

            InformationItemContentBean bean = new InformationItemContentBean();
            bean.setRecall(false);
            bean.setTitle(title);
            bean.setArticleid(articleid);
            bean.setDetailurl(detailurl);
            bean.setIntro(intro);
            bean.setPicurl(picurl);
            String canshare = "";
            if(detail.containsKey("canShare")) {
                canshare = detail.getString("canShare");
            }
            // A sourceType of "3" or "4" forces sharing to "Y"; other types use canShare when the
            // key is present, and an empty string when it is not.
            if(TextUtils.equals("3", type) || TextUtils.equals("4",type)){
                bean.setCanShared("Y");
            } else {
                bean.setCanShared(canshare);
            }

            InformationBean informationbean = new InformationBean();
            informationbean.setInfoId(sourceId);
            informationbean.setName(name);
            // The raw sourceType string is converted through InformationConverter before it goes
            // into the information bean.
            informationbean.setType(InformationConverter.toInformationType(type));
            EssayWebViewActivity.EssayWebViewOption option = new EssayWebViewActivity.EssayWebViewOption();
            option.isNeedScroll = true;
            option.isProcessBack = true;
            EssayWebViewActivity.start(context, bean, informationbean, option);
            // The analytics event is logged only after EssayWebViewActivity.start returns without
            // throwing.
            Analytics.onEvent("mesg_comment");
        }catch(Exception e) {
            LogUtil.error("NotificationUtil", "跳转资讯失败,error=" + Log.getStackTraceString(e));
        }
    }

    /**
     * 打开会议详情
     * @param context
     * @param detail
     * @param message
     * @param manager
     */
    private static void openMeetingDetail(Context context, JSONObject detail, PushMessageBean message, MessageStore manager) {
        if(detail == null) {
            return;
        }

        // The object is serialized back to a string so the same MeetingMessageParser, which
        // handleMeetingMessage feeds with the raw extend string, can read it.
        MeetingMessageParser parser = new MeetingMessageParser(context, detail.toJSONString());
        String title = "";

        //和上面的过程是相同的
        String sign = parser.getSign();
        String sSign = "";
        if (sign != null && sign.equals("P")) {  //待定
            sSign = context.getString(R.string.meeting_undetermined);
        } else if (sign != null && sign.equals("N")) {  //拒绝
            sSign = context.getString(R.string.meeting_reject);
        }
        title = parser.getTitlePrefix() + sSign + parser.getTitleSuffix();

        String content = sign;
        String date = TimeUtils.format(message.getReceiveTime(), "MM月dd日 HH:mm");
        String reason = parser.getExplain();
        // The show-or-fetch rule matches handleMeetingMessage, but the id is read from "meetingId"
        // in jumpParams, whereas that method reads "meetingid" from params, and an empty id
        // returns before any loading dialog appears.
        if (!parser.isValid() || TextUtils.isEmpty(sign) || (!sign.equals("N") && !sign.equals("P")) || TextUtils.isEmpty(parser.getExplain())) {
            String meetingid = detail.getString("meetingId");
            if(TextUtils.isEmpty(meetingid)) {
                return;
            }
            LoadingDialog.show(context, context.getString(R.string.loading), false);
            new ContextStringTask(context, meetingid).execute();
        } else {
            NotificationDetailActivity.start(context, title, content, date, reason);
            manager.deleteMessage(message.getMsgid());
            EventBus.getDefault().post(new OpenEvent());
        }
    }

    /**
     * 显示任务详情
     * @param context
     * @param detail
     */
    private static void openTaskDetail(Context context, JSONObject detail) {
        if(detail == null) {
            return;
        }

        try{
            // The task id sits under the key "task"; an empty id returns before the loading dialog
            // is shown, so no dialog is opened for a fetch that never starts.
            String taskId = detail.getString("task");
            if (TextUtils.isEmpty(taskId)) {
                return;
            }
            LoadingDialog.show(context, context.getString(R.string.loading), false);
            new ContextTask(context, taskId).execute();
        }catch(Exception e){
            LogUtil.error("handleTaskMessage", "跳转任务详情失败,error=" + Log.getStackTraceString(e));
        }
    }

    /**
     * Schedules the "timeNoti" broadcast that CustomNotificationReceiver turns into a notification
     * titled title, offsetMillis from now; tapping it opens the page with intent's extras. Returns
     * false when the alarm could not be set.
     */
    public static boolean setLocalNotification(Context context, Intent intent, long offsetMillis, int id, String title) {
        // A missing AlarmManager is reported as false before any intent is built.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return false;
        }
        // The caller's intent contributes only its extras, nested under "BUNDLE"; a null intent,
        // or one without extras, gives an empty bundle.
        Bundle extras = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Intent broadcast = localNotificationIntent(context, id, title);
        broadcast.putExtra("BUNDLE", extras);
        // id is the request code; because PendingIntent matching ignores extras, a second call
        // with the same id finds the same PendingIntent, FLAG_UPDATE_CURRENT replaces its extras,
        // and the new alarm replaces the old one instead of adding a second.
        PendingIntent pi = PendingIntent.getBroadcast(context, id, broadcast,
                PendingIntent.FLAG_UPDATE_CURRENT | pendingIntentImmutable());
        try {
            // A negative offset is clamped to 0, so -5000 fires at the current time; RTC_WAKEUP
            // measures wall-clock time and can wake the device.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Math.max(0, offsetMillis), pi);
            return true;
        } catch (Exception e) {
            LogUtil.error("setLocalNotification", Log.getStackTraceString(e));
            return false;
        }
    }

    /** Cancels the local notification set with this id; returns false when none was pending. */
    public static boolean cancelLocalNotification(Context context, Intent intent, int id, String title) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so null means nothing
        // is pending for this id; the title is an extra and plays no part in matching.
        PendingIntent pi = PendingIntent.getBroadcast(context, id, localNotificationIntent(context, id, title),
                PendingIntent.FLAG_NO_CREATE | pendingIntentImmutable());
        if (am == null || pi == null) {
            return false;
        }
        // The alarm is cancelled first and then the PendingIntent itself, so a later
        // FLAG_NO_CREATE lookup for this id returns null.
        am.cancel(pi);
        pi.cancel();
        return true;
    }

    /**
     * Set and cancel both build their broadcast here, so the receiver class and the "timeNoti"
     * action stay identical between them; if they differed, cancel would not find the pending
     * alarm.
     */
    private static Intent localNotificationIntent(Context context, int id, String title) {
        Intent broadcast = new Intent(context, CustomNotificationReceiver.class);
        broadcast.setAction("timeNoti");
        broadcast.putExtra("NOTICE_ID", id);
        broadcast.putExtra("NOTICE_TITLE", title);
        return broadcast;
    }

    /**
     * FLAG_IMMUTABLE exists only from API 23, so older versions add no flag; from API 31 on, a
     * PendingIntent must state its mutability explicitly.
     */
    private static int pendingIntentImmutable() {
        return Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}
