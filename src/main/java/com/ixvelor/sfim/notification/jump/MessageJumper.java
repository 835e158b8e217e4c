/*
 * Routes a tapped application message to the screen its payload names. dispatchMessage switches on
 * json.jumpType: "0" branches again on msgkey to a task or meeting loader, "2" opens the online
 * service matched by syskey, and "4" opens a URL in the in-app web view. Any other value does
 * nothing. isJumpable checks the json and jumpType fields that dispatchMessage reads without null
 * checks, so callers can test a message first. The task and meeting paths show a loading dialog
 * and then start a background task with the payload string.
 */
package com.ixvelor.sfim.notification.jump;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.task.ContextTask;
import com.ixvelor.sfim.common.task.ContextStringTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.main.activity.WebViewActivity;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.model.ApplicationMessageBean;
import com.ixvelor.sfim.main.model.ServicesBean;
import com.ixvelor.sfim.utils.ServiceUtils;

public class MessageJumper {

    /**
     * 拦截跳转事件
     */
    public static void dispatchMessage(Context context,
                                        final ApplicationMessageBean messageBean) {
        String jumpType = messageBean.json.jumpType;

        // A switch on a null String throws NullPointerException, so pass only messages for which
        // isJumpable returned true. Unlisted values such as "1" or "3" fall through with no
        // action.
        switch (jumpType) {
            case "0":
                dispatchByMsgKey(context, messageBean);
                break;
            case "2":
                openOnlineService(context, messageBean, AppManager.getInstance());
                break;
            case "4":
                openWebUrl(context, messageBean);
                break;
        }
    }

    /**
     * 跳转的应用消息
     */
    public static boolean isJumpable(ApplicationMessageBean messageBean) {
        if (messageBean == null || messageBean.json == null) {
            return false;
        }
        // A null or empty jumpType means not jumpable. Any other value counts, even one
        // dispatchMessage does not handle.
        return !StringUtil.isEmpty(messageBean.json.jumpType);
    }

    /**
     * 根据不同的 msgkey 跳转不同的页面
     */
    private static void dispatchByMsgKey(Context context,
                                         final ApplicationMessageBean messageBean) {
        if (messageBean != null) {
            // Messages without a msgkey or jumpParams are ignored; keys other than "ntsc" and
            // "AGENDA" also do nothing.
            if (TextUtils.isEmpty(messageBean.msgkey) || messageBean.json.jumpParams == null) {
                return;
            }
            switch (messageBean.msgkey) {
                case "ntsc":
                    openTaskDetail(context, messageBean.json.jumpParams.task);
                    break;
                case "AGENDA":
                    openMeetingDetail(context, messageBean.json.jumpParams.meetingId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 在线服务跳转
     */
    private static void openOnlineService(Context context,
                                          final ApplicationMessageBean messageBean,
                                          final AppManager appManager) {
        // Matches a service by the message's syskey. A null result means no matching service,
        // which the user sees as a no-permission toast.
        ServicesBean.ServiceItem.DataItem serviceItem = ServiceUtils.findServiceByCode(messageBean.json.syskey);
        if (serviceItem != null) {
            try {
                // The service's request URL is replaced by the message's load URL before it opens.
                // If jumpParams or app is null, the exception is caught and logged.
                serviceItem.appRequestUrl = messageBean.json.jumpParams.app.loadUrl;
                ServiceUtils.openServiceItem(context, serviceItem, appManager, null);
            } catch (Exception e) {
                LogUtil.error("handleOnlineService", "在线微服务跳转失败，error="
                        + Log.getStackTraceString(e));
            }
        } else {
            ToastUtil.show(context, context.getString(R.string.service_no_permission));
        }
    }

    /**
     * 任务跳转
     */
    private static void openTaskDetail(Context context, String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                // With an empty task string, neither the dialog nor the task is started.
                LoadingDialog.show(context, context.getString(R.string.loading), false);
                new ContextTask(context, json).execute();
            }
        } catch (Exception e) {
            LogUtil.error("handleTaskMessage", "跳转任务详情失败,error=" + Log.getStackTraceString(e));
        }
    }

    /**
     * 普通地址跳转
     */
    private static void openWebUrl(Context context, ApplicationMessageBean messageBean) {
        // appUrl comes first, and jumpParams.app.loadUrl is the fallback. A null anywhere along
        // that fallback path is caught, logged, and ends the method.
        String url = messageBean.json.appUrl;
        if (StringUtil.isEmpty(url)) {
            try {
                url = messageBean.json.jumpParams.app.loadUrl;
            } catch (Exception e) {
                LogUtil.error("handleNormalUrl", "获取跳转地址失败,error=" + Log.getStackTraceString(e));
                return;
            }
        }
        // If both sources are empty, nothing is opened.
        if (!TextUtils.isEmpty(url)) {
            try {
                WebViewActivity.startWebView(context, url, false);
            } catch (Exception e) {
                LogUtil.error("handleNormalUrl", "获取跳转地址失败,error=" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 会议详情跳转
     */
    private static void openMeetingDetail(Context context, String json) {
        // An empty meetingId does nothing. Otherwise the loading dialog appears before the string
        // task starts.
        if (!TextUtils.isEmpty(json)) {
            LoadingDialog.show(context, context.getString(R.string.loading), false);
            new ContextStringTask(context, json).execute();
        }
    }
}
