/*
 * Routes taps on notifications, push payloads and share intents to the matching screen. onCreate
 * decides whether to act now. If the app is running and its main screen is showing, it calls
 * handleIntent at once. Otherwise it keeps the intent in the static pendingIntent and, if the app
 * is not running, starts the app's launch intent. The kept intent stays until clearPendingIntent
 * is called, and getPendingIntent exposes it for later handling.
 */
package com.ixvelor.sfim.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.GsonUtils;
import com.ixvelor.sfim.common.db.NewInformationDao;
import com.ixvelor.sfim.common.db.PrefsStore;
import com.ixvelor.sfim.common.model.NewInformation;
import com.ixvelor.sfim.common.util.sys.DeviceUtils;
import com.ixvelor.sfim.information.activity.ExternalShareActivity;
import com.ixvelor.sfim.information.activity.InformationMainActivity;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.model.PushMessageBean;
import com.ixvelor.sfim.main.model.ServicesBean;
import com.ixvelor.sfim.notification.fragment.ApplicationMessageListFragment;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.utils.ServiceUtils;

import java.util.ArrayList;

import evvirel.commons.launch.AppLauncher;
import evvirel.commons.util.Logger2;

public class NotificationEntrance extends TActionBarActivity {

	private static Intent pendingIntent;

	public static Intent getPendingIntent() {
		return pendingIntent;
	}

	/**
	 * Checks the kinds of intent in a fixed order and acts on the first match: a send action,
	 * extData, the IM SDK notify content, EXTRA_JUMP_P2P, system notice content, subscription
	 * content and then widget content. An intent that matches none does nothing.
	 */
	public static void handleIntent(Context context, Intent intent) {
		if (intent == null)
			return;

		// 分享相关
		String shareAction = Intent.ACTION_SEND;
		if (TextUtils.equals(shareAction, intent.getAction())) {
			ExternalShareActivity.start(context, intent);
			return;
		}

		if (intent.hasExtra("extData")) {
			String jsonStr = intent.getStringExtra("extData");
			if (!TextUtils.isEmpty(jsonStr)) {
				JsonObject json = null;
				try {
					json = GsonUtils.fromJson(jsonStr, JsonObject.class);
				} catch (RuntimeException e) {
					Logger2.error(NotificationEntrance.class, "parse push string to json failed.", e);
					return;
				}

				// A missing jumpParam, an empty sessionId, or a session type other than P2P or
				// Team ends the method without opening anything.
				JsonObject jumpParam = json.getAsJsonObject("jumpParam");
				if (jumpParam != null && jumpParam.has("sessionId") && jumpParam.has("sessionType")) {
					// A jump without sessionId or sessionType keys is ignored.
					String accid = jumpParam.get("sessionId").getAsString();
					int sessionType = jumpParam.get("sessionType").getAsInt();
					if (!TextUtils.isEmpty(accid)) {
						if (SessionTypeEnum.P2P.getValue() == sessionType) {
							P2PMessageActivity.start(context, accid);
						} else if (SessionTypeEnum.Team.getValue() == sessionType) {
							TeamMessageActivity.start(context, accid);
						}
						return;
					}
				}
			}

		} else if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
			// 云信消息
			ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
			// Only a notification that carries exactly one message opens a chat; with no messages
			// or several, the tap does nothing.
			if (messages == null || messages.size() != 1) return;
			IMMessage message = messages.get(0);
			String accid = null;
			SessionTypeEnum st = message.getSessionType();
			// A P2P session falls through to the chat start below the switch. Team sessions open
			// their own screen, and any other type stops here.
			switch (st) {
				case P2P:
					accid = message.getSessionId();
					break;
				case Team:
					TeamMessageActivity.start(context, message.getSessionId());
					return;
				default:
					return;
			}

			P2PMessageActivity.start(context, accid);

		} else if (intent.hasExtra("EXTRA_JUMP_P2P")) {
			// 聊天
			Intent data = intent.getParcelableExtra("data");
			String account = data.getStringExtra("account");
			if (TextUtils.isEmpty(account)) return;

			P2PMessageActivity.start(context, account);

		} else if (intent.hasExtra("com.ixvelor.sfim.EXTRA.NOTIFY_CONTENT")) {
			// 系统通知
			AppPreferences.setNotificationUnread("0");
			PushMessageBean bean = (PushMessageBean) intent.getSerializableExtra("com.ixvelor.sfim.EXTRA.NOTIFY_CONTENT");
			// The unread mark above is cleared whether or not a list opens. The list is looked up
			// by the push type, and nothing opens if the type is empty or not found.
			if (TextUtils.isEmpty(bean.getType())) return;

			NewInformation newInfo = NewInformationDao.findByType(bean.getType());
			if (newInfo == null) return;

			ApplicationMessageListFragment.launch(context, newInfo.type, newInfo.title);

		} else if (intent.hasExtra("com.ixvelor.sfim.EXTRA_INFORMATION_CONENT")) {
			// 订阅号消息
			AppPreferences.setSubscriptionUnread("0");
			InformationMainActivity.start(context, false);

		} else if (intent.hasExtra("com.ixvelor.sfim.ECP_WIDGET")) {
			JSONObject message = JSON.parseObject(intent.getStringExtra("com.ixvelor.sfim.ECP_WIDGET"));
			String taskid = message.getString("taskid");

			AppManager appM = AppManager.getInstance();
			ServicesBean.ServiceItem.DataItem item;
			Object[] params;

			// A COECP_APP service type opens the coecp service. Any other type uses sfim-ecp when
			// its permission is 1 and otherwise falls back to ecp, stopping if the chosen service
			// is not found.
			if (message.containsKey("serviceType") && "COECP_APP".equals(message.getString("serviceType"))) {
				item = ServiceUtils.findServiceByCode("coecp");
				if (item == null) {
					Logger2.debug(NotificationEntrance.class, "coEcpList is empty.");
					return;
				}

				params = new Object[]{taskid};

			} else {
				item = ServiceUtils.findServiceByCode("sfim-ecp");
				if (item != null && item.permission == 1) {
					params = new Object[]{taskid};

				} else {
					item = ServiceUtils.findServiceByCode("ecp");
					if (item == null) {
						Logger2.debug(NotificationEntrance.class, "coEcpList is empty.");
						return;
					}

					params = new Object[]{taskid};
				}
			}

			// params is passed as the varargs array, so taskid fills the %s; for example, taskid
			// 42 gives index.html#/momentDetails?data=42.
			ServiceUtils.openServiceItem(context, item, appM, String.format("index.html#/momentDetails?data=%s", params));

		}
	}

	public static void start(Context context, Bundle extras) {
		Intent intent = new Intent(context, NotificationEntrance.class);
		if (extras != null)
			intent.putExtras(extras);

		// Always starts in a new task, so the caller can be any context, such as a service or a
		// broadcast receiver.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void clearPendingIntent() {
		pendingIntent = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// If the app is running but its main screen is not showing, the intent waits in
		// pendingIntent instead of opening a screen now.
		if (DeviceUtils.isAppRunning(this)) {
			PrefsStore prefs = PrefsStore.getInstance();
			if (prefs.isMainShowing(false)) {
				handleIntent(this, intent);
			} else {
				pendingIntent = intent;
			}
		} else {
			pendingIntent = intent;

			// If the app is not running, the app starts through its launch intent and the
			// notification waits in pendingIntent.
			Intent start = AppLauncher.getLaunchIntent(this, getPackageName());
			startActivity(start);
		}

		// Finishing here in every branch means the entrance never stays on screen.
		finish();
	}
}
