/*
 * When a push message arrives, fetches its notification category by typeId, stores that category
 * locally and records the push text as the category's latest message. It then applies default
 * pinning, sets the red-dot flags and posts a PushMessageEvent. Success here means status "0", not
 * code "200". For any other status, or any exception, nothing is saved and no event is posted; the
 * failure is only logged. The push message passed in provides the typeId for the request, the text
 * for the latest message, and the event payload.
 */
package com.ixvelor.sfim.common.http.notification;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.eventbus.PushMessageEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ActivityChecker;
import com.ixvelor.sfim.database.NotificationClassifyManager;
import com.ixvelor.sfim.main.model.PushMessageBean;
import com.ixvelor.sfim.notification.model.NotificationClassifyBean;
import com.ixvelor.sfim.utils.PreferenceUtil;

import de.greenrobot.event.EventBus;

/**
 * 新消息通知 根据typeId展示某个消息内容
 */
public class NotificationClassifySingleProtocol extends BaseHttpRequest {
    /**
     * Supplies the typeId sent to the server, the title, content and receive time stored as the
     * latest message, and the object forwarded in the event.
     */
    private PushMessageBean pushMessage;

    public NotificationClassifySingleProtocol(PushMessageBean pushMessage) {
        this.pushMessage = pushMessage;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mobileapp/querymsgbytypeid";
    }

    @Override
    public void packData() {
        super.packData();
        params.put("appkey", "YOUR_APP_KEY");
        params.put("appsecret", "YOUR_APP_SECRET");
        // getType() is sent as the typeId parameter.
        params.put("typeId", pushMessage.getType());
        mCallback = new NotificationClassifyCallback();
    }

    class NotificationClassifyCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // A failed request only logs; no event is posted, so subscribers do not learn of the
            // push.
            super.onFailure(errorNo, strMsg);
            LogUtil.error("NotificationClassifySingleProtocol", "获取单个消息分类失败");
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String responseStr = new String(t);
            try {
                JSONObject jb = JSON.parseObject(responseStr);
                // Only status "0" leads onward; any other value skips saving and the event.
                if (jb != null && TextUtils.equals("0", jb.getString("status"))) {
                    // If "data" is missing, jd is null and the next getString throws. The catch
                    // below then logs it, and nothing is stored.
                    JSONObject jd = jb.getJSONObject("data");
                    // 解析通知分类消息实体
                    NotificationClassifyBean classifyBean = new NotificationClassifyBean();
                    classifyBean.setTypeId(jd.getString("typeId"));
                    classifyBean.setTypeName(jd.getString("typeName"));
                    classifyBean.setHeadImage(jd.getString("headImage"));
                    classifyBean.setPosition(jd.getString("position"));
                    classifyBean.setExtend(jd.getString("extend"));
                    classifyBean.setFromAccount(jd.getString("fromAccount"));
                    // ecpgw 和 ecp 类型的 position 固定为 0，不触发提示
                    if (TextUtils.equals(classifyBean.getTypeId(), "ecpgw") || TextUtils.equals(classifyBean.getTypeId
                            (), "ecp")) {
                        // With position forced to "0", the check for "1" further down skips the
                        // red-dot flags for these two types.
                        classifyBean.setPosition("0");
                    }
                    // 保存推送分类消息并更新最新内容
                    NotificationClassifyManager nm = NotificationClassifyManager.getInstance(NimApplication
                            .getInstance());
                    nm.save(classifyBean);
                    // The stored text is title, a colon, then content. For example, title "A" and
                    // content "B" give "A:B".
                    nm.updateLastMessage(pushMessage.getType(), pushMessage.getTitle() + ":" + pushMessage
                            .getContent(), pushMessage.getReceiveTime());

                    // 首次收到 ecp 消息时默认置顶
                    boolean isDefaultTop = !TextUtils.isEmpty(PreferenceUtil.getString(NimApplication.getInstance(),
                            AppPreferences.getSettingFileName(), "ecp_default_top"));
                    // The preference is empty until it is written below, so pinning happens only
                    // for the first ecp message ever processed.
                    if (TextUtils.equals(classifyBean.getTypeId(), "ecp") && !isDefaultTop) {
                        // Pins the category with value "1" and the current time.
                        NotificationClassifyManager.getInstance(NimApplication.getInstance()).updateTop("ecp", "1", System
                                .currentTimeMillis());
                        // Writing the marker means later ecp messages never pin it again, even
                        // after the user unpins it.
                        PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(),
                                "ecp_default_top", "1");
                    }

                    // 如果需要弹窗提示，并且当前界面不在消息列表和详情界面时，更新红点提示标志
                    if (TextUtils.equals(classifyBean.getPosition(), "1")) {
                        // The show flag is set whenever the position is "1". The unread flag below
                        // is also set only when neither notification screen is in front.
                        AppPreferences.setNotificationShow("1");
                        // These are full class names written as strings. Renaming or moving those
                        // activities would make this check always false, with no error.
                        if (!(ActivityChecker.isTopActivity("com.ixvelor.sfim.notification.activity" +
                                ".NotificationClassifyActivity") || ActivityChecker.isTopActivity
                                ("com.ixvelor.sfim.notification.activity.NotificationClassifyDetailActivity"))) {
                            AppPreferences.setNotificationUnread("1");
                        }
                    }

                    // 发出推送消息事件
                    PushMessageEvent event = new PushMessageEvent();
                    // The original push message is forwarded unchanged to subscribers.
                    event.pushMessage = pushMessage;
                    EventBus.getDefault().post(event);
                }
            } catch (Exception ex) {
                // Any exception, including one from the database calls, is only logged, so no
                // event is posted.
                LogUtil.error("NotificationClassifySingleProtocol", Log.getStackTraceString(ex));
            }
        }
    }
}
