/*
 * Bootstraps the whole app process: crash reporting, server selection, the NIM SDK with its
 * notification, push and user-info settings, and, only in the main process, storage, caches,
 * message observers and activity lifecycle tracking. Incoming SDK events arrive through observers:
 * received messages go to a thread pool, attachment completions open files, revokes recall
 * messages, and kick-outs relaunch the main screen. Activity start and stop counts detect
 * foreground and background switches. On each return to the foreground the app fetches urgent
 * notices, syncs schedule data and shows any pending company-change dialog. That dialog's state
 * lives in AppPreferences between onCorpInfoChanged, onActivityStarted and the dialog's own click
 * handler.
 */
package com.ixvelor.sfim;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStrings;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.cas.CasVerifyTask;
import com.ixvelor.sfim.cas.model.TicketStatus;
import com.ixvelor.sfim.common.activity.NotificationEntrance;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.init.CommonInitializer;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.CancelCallback;
import com.ixvelor.sfim.common.http.SwitchProtocol;
import com.ixvelor.sfim.common.http.request.UrgentNoticeRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.serveraddress.ServerAddressConfig;
import com.ixvelor.sfim.common.task.CachedScheduleTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.dialog.MessageDialog;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.storage.StorageType;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.sys.ActivityChecker;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.company.model.CompanyInfo;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.core.cache.ContactCache;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.login.LoginActivity;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.activity.WelcomeActivity;
import com.ixvelor.sfim.main.notice.NoticeStore;
import com.ixvelor.sfim.me.model.ContentBean;
import com.ixvelor.sfim.meeting.util.ScheduleDataUtil;
import com.ixvelor.sfim.pattern.model.ScreenLockMonitor;
import com.ixvelor.sfim.session.AttachmentParserRegistry;
import com.ixvelor.sfim.session.cache.ClearMsgCache;
import com.ixvelor.sfim.session.helper.MessageHelper;
import com.ixvelor.sfim.session.model.MessageHandleTask;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;
import com.ixvelor.sfim.setting.model.SettingStatusBean;
import com.ixvelor.sfim.utils.ForegroundTimer;
import com.ixvelor.sfim.utils.PushNotifier;
import com.ixvelor.sfim.xcbean.MeBean;
import com.ixvelor.sfim.mark.associate.MarkAssociateHelper;
import com.zenrinex.avchat.AvChatHelper;
import com.zenrinex.avchat.config.AvChatConfig;
import com.zenrinex.avchat.provider.AvChatTeamProvider;
import com.zenrinex.avchat.provider.AvChatUserProvider;
import com.zenrinex.baselibrary.RequestManager;
import com.zenrinex.baselibrary.request.RequestInterceptor;
import com.zenrinex.baselibrary.request.callback.FileCallback;
import com.zenrinex.timeline.bridge.ErrorHandler;
import com.zenrinex.timeline.bridge.ImBridge;
import com.zenrinex.timeline.bridge.MediaBridge;
import com.ixvelor.sfim.mark.item.MarkViewFactory;
import com.zenrinex.timeline.bridge.TimelineRegistry;
import com.tencent.bugly.crashreport.CrashReport;
import evvirel.commons.task.LifecycleTask;
import evvirel.commons.ui.GenericActivity;
import evvirel.commons.ui.async.AsyncTaskRunner;
import evvirel.commons.ui.async.Subscription;
import evvirel.commons.ui.dialog.AlertDialogs;
import evvirel.commons.util.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NimApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getInstance returns null only before the Application has been
     * created.
     */
    private static NimApplication instance;
    /**
     * Created only inside the main-process branch of onCreate, on the main thread, so its posts
     * run on the main looper; requestUrgentNotice relies on it and is only reachable through
     * callbacks registered in that same branch.
     */
    private Handler handler;
    /**
     * Set only when a token check succeeds; it holds the wall-clock millisecond time of that
     * success.
     */
    private long lastTokenCheckTime;
    private ExecutorService messageExecutor;
    private WeakReference<Dialog> corpChangeDialog;
    private Activity foregroundActivity;
    /**
     * Count of activities that are started but not yet stopped; it is 0 exactly when the app has
     * no visible activity, and the 0 transitions drive the foreground and background hooks.
     */
    private int activityCount = 0;
    /**
     * One hour in milliseconds: 1 * 60 * 60 * 1000 = 3,600,000.
     */
    private final long tokenCheckInterval = 1 * 60 * 60 * 1000;

    /**
     * Reads the process name from the kernel's per-process cmdline file, returning null on any
     * read error and passing an empty line through untrimmed.
     */
    private static String readProcessName(int pid) {
        try (BufferedReader cmdlineReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String processName = cmdlineReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // cmdline pads the name with NUL characters, and String.trim drops every char at
                // or below a space, so a line like "com.pkg" followed by NULs becomes "com.pkg".
                processName = processName.trim();
            }
            return processName;
        } catch (Exception e) {
            Logger2.error(NimApplication.class, "NimApplication.", e);
            return null;
        }
    }

    /**
     * Shows one confirmation dialog describing a company change on the given activity; confirming
     * with user data switches the account, and any click clears all pending change flags so the
     * dialog is not shown again.
     */
    private void showCorpChangedDialog(final Activity activity, final MeBean data, final CompanyInfo corpData, final int changeType) {
        if (corpData == null) return;

        String message;
        // Change type 1 means the current company changed (named), 2 means the user left (no
        // name), 3 means the company was deleted (named); any other value, including the default
        // 0, shows nothing.
        if (1 == changeType) {
            message = String.format(getString(R.string.notification_current_corp_changed),
                    corpData.name);
        } else if (2 == changeType) {
            message = getString(R.string.notification_corp_leaved);
        } else if (3 == changeType) {
            message = String.format(getString(R.string.notification_corp_delete),
                    corpData.name);
        } else {
            return;
        }

        // Dismisses a dialog still showing from an earlier call so that at most one company-change
        // dialog is on screen; dismiss can throw if its window is gone, so that is only logged.
        if (corpChangeDialog != null) {
            Dialog dialog = corpChangeDialog.get();
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Logger2.error(NimApplication.class, "NimAppliction", e);
                }
            }
        }

        Dialog dialog = AlertDialogs.showDialog(activity, null,
                message, new String[]{getString(R.string.confirm)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button starts the switch, and only when user data
                        // exists; the loading dialog is dismissed on both success and error so it
                        // cannot stay up.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            MeBean info = data;
                            if (info != null) {
                                LoadingDialog.show(activity, getString(R.string.loading));
                                AccountManager.switchAccount(activity, info, false,
                                        new AccountManager.SwitchCallback() {
                                            @Override
                                            public void onSuccess() {
                                                LoadingDialog.dismiss();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                LoadingDialog.dismiss();
                                            }
                                        });
                            }
                        }
                        // These removals run for any button, so the pending change is consumed
                        // once the user answers; until then onActivityStarted keeps re-showing it
                        // after each return to the foreground.
                        AppPreferences.removeNewMeBean();
                        AppPreferences.removeNewCorpInfo();
                        AppPreferences.removeKeyCompanyChangeType();
                        AppPreferences.removeMeetingAuth();
                    }
                }, false, false);
        // Clearing the reference on dismiss means the next call finds nothing to dismiss and
        // simply shows a fresh dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                corpChangeDialog = null;
            }
        });
        corpChangeDialog = new WeakReference<>(dialog);
    }

    /**
     * Turns a forced logout into user feedback: a password error shows the login-failed text,
     * every other code shows the kicked-out text and logs which client type caused it, then the
     * main activity is relaunched.
     */
    private void handleKickOut(StatusCode code) {
        LogUtil.info("kickOut", "错误码 " + code.toString());

        int res;
        if (code == StatusCode.PWD_ERROR) {
            LogUtil.warn("Auth", "user password error");
            res = R.string.login_failed;
        } else {
            LogUtil.info("Auth", "Kicked!");
            LogUtil.info("kickOut", "Kicked by " + NIMClient.getService(AuthService.class).getKickedClientType());
            res = R.string.kick_out;
        }
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();

        MainActivity.relaunch(this);
    }

    /**
     * A null notification is ignored; otherwise the revoked message is handed to MessageHelper to
     * be recalled locally.
     */
    Observer<RevokeMsgNotification> revokeMsgObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification info) {
            if (info == null) {
                return;
            }

            MessageHelper.recallMessage(info.getMessage());
        }
    };

    Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            // Reacts to any status that stops automatic login and to both kick statuses; the login
            // check prevents a toast and relaunch when the user has already logged out.
            if (statusCode.wontAutoLogin()
                    || StatusCode.KICKOUT == statusCode
                    || StatusCode.KICK_BY_OTHER_CLIENT == statusCode) {
                if (AccountManager.isLoggedIn()) {
                    handleKickOut(statusCode);
                }
            }
        }
    };

    /**
     * Registering also applies the current-language strings at once, so the SDK's texts are right
     * before the first locale change arrives; unregistering assumes a matching earlier register.
     */
    private void registerLocaleReceiver(boolean register) {
        if (register) {
            updateNimStrings();
            IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            registerReceiver(localeReceiver, filter);
        } else {
            unregisterReceiver(localeReceiver);
        }
    }

    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits ACTION_LOCALE_CHANGED, so this check is a guard; on a change
            // the SDK's status-bar texts are rebuilt from the new locale's resources.
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                NimApplication.this.updateNimStrings();
            }
        }
    };

    // 校验登录票据，成功时记录校验时间
    private Runnable tokenCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Builds the check URL from the operator chosen in initServerAddress, so it must run
            // after onCreate has set CurrentOperatorHolder.current; failures are only logged and
            // leave lastTokenCheckTime unchanged.
            LogUtil.info("NimApplication", "===check token start===");
            new CasVerifyTask(NimApplication.this,
                    CurrentOperatorHolder.current.getXcLoginBase() + "/sfimcaslogin/loginAES/1",
                    "back_to_front", new CasVerifyTask.Callback() {
                @Override
                public void onFailed(TicketStatus status) {
                    LogUtil.info("NimApplication", "===check token failed ticketStatus == " + status + "== ");
                }

                @Override
                public void onSuccess(String result) {
                    lastTokenCheckTime = System.currentTimeMillis();
                    LogUtil.info("NimApplication", "===check token success===");
                }
            }).execute(new Void[0]);
        }
    };

    public static NimApplication getInstance() {
        return instance;
    }

    /**
     * Wires the timeline module to this app: its event reports, error display, confirm and loading
     * dialogs, view factory and HTTP requests are all delegated to app classes.
     */
    private void initTimelineCallbacks() {
        TimelineRegistry.setImBridge(new ImBridge() {
            @Override
            public void reportEvent(String account, String message) {
                MarkAssociateHelper.sendMarkAssociateTip(account, message);
            }

            @Override
            public boolean isEnabled(String account) {
                // The enabled answer is whatever removing the account from MarkAssociateHelper's
                // tip list returns.
                return MarkAssociateHelper.removeTipAccount(account);
            }
        });
        TimelineRegistry.setErrorHandler(new ErrorHandler() {
            @Override
            public void onError(Context context, Throwable t) {
                CommonHelper.showError(context, t);
            }
        });

        TimelineRegistry.setMediaBridge(new MediaBridge() {
            @Override
            public void uploadFile(Context context, String title, String message, FileCallback callback) {
                MessageDialog.showDefaultDialog(context, title, message, new MessageDialog.DialogActionListener() {

                    @Override
                    public void onConfirm() {
                        callback.onConfirm();
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }
                });
            }

            @Override
            public void openFile(Context context, String message, boolean abortable) {
                LoadingDialog.show(context, message, abortable);
            }

            @Override
            public void cancelUpload() {
                LoadingDialog.dismiss();
            }
        });

        TimelineRegistry.setViewFactory(new MarkViewFactory(this));

        // Every request issued through RequestManager is routed through ApiRequests.callWithProxy
        // with the same URL, parameters, target type and callback.
        RequestManager.setInterceptor(new RequestInterceptor() {
            @Override
            public <T1, T2> void call(String url, T1 params, Type genericType, RequestInterceptor.RequestCallback2<T2> callback) {
                new ApiRequests().callWithProxy(url, params, genericType, callback);
            }
        });
    }

    /**
     * Tracks the current resumed activity and counts started activities to detect when the app
     * moves to the foreground or the background.
     */
    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                ActivityHolder.getInstance().setActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Android starts the next activity before stopping the previous one, so moving
                // between screens keeps the count above 0. For example, A starts (0 to 1,
                // foreground work runs), B starts (1 to 2), A stops (2 to 1) and B stops (1 to 0,
                // background work runs).
                if (activityCount == 0) {
                    foregroundActivity = activity;
                    ForegroundTimer.markForeground(System.currentTimeMillis());

                    // Login and welcome screens skip the urgent-notice fetch; the version-check
                    // broadcast goes out only when the SDK is logged in and the first visible
                    // screen is MainActivity.
                    if (!(activity instanceof LoginActivity) &&
                            !(activity instanceof WelcomeActivity)) {
                        requestUrgentNotice();
                        if (StatusCode.LOGINED == NIMClient.getStatus()) {
                            if (activity instanceof MainActivity)
                                activity.sendBroadcast(new Intent("app version check on resum"));
                        }
                    }

                    // Returning through the welcome screen discards any pending company-change
                    // user data. Otherwise a pending change saved by onCorpInfoChanged is shown
                    // again until the dialog clears it.
                    if (activity instanceof WelcomeActivity) {
                        AppPreferences.removeNewMeBean();
                    } else {
                        MeBean info = AppPreferences.getNewMeBean(null);
                        int changeType = AppPreferences.getKeyCompanyChangeType(0);
                        CompanyInfo corpInfo = AppPreferences.getNewCorpInfo(null);
                        if (info != null) {
                            showCorpChangedDialog(activity, info, corpInfo, changeType);
                        }
                    }

                    // Runs SwitchProtocol only for a logged-in account.
                    if (AccountManager.isLoggedIn()) {
                        new SwitchProtocol().execute();
                    }

                    // Refreshes cached schedule data on every return to the foreground.
                    new CachedScheduleTask(getApplicationContext(), 0, false).execute();
                    // track
                    ScheduleDataUtil.trackCacheSync("front_back_change");
                }

                // Incremented after the foreground check so that check sees 0 only for the first
                // started activity.
                activityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;

                // Reaching 0 means the last visible activity stopped: the foreground reference is
                // cleared, the background time is recorded and the screen-lock monitor is told the
                // screen went off.
                if (activityCount == 0) {
                    foregroundActivity = null;
                    ForegroundTimer.markBackground(System.currentTimeMillis());

                    ScreenLockMonitor.onScreenOff();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // doNothing
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // doNothing
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // doNothing
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // doNothing
            }
        });
    }


    /**
     * Picks the server operator: a known network country code looks one up with the operator code,
     * otherwise ServerAddressConfig chooses one. A null result from either falls back to the
     * default, so CurrentOperatorHolder.current is set on every path.
     */
    private void initServerAddress() {
        TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);
        String simCountryIso = telephonyManager.getNetworkCountryIso();
        String mccMnc = telephonyManager.getNetworkOperator();
        if (!TextUtils.isEmpty(simCountryIso)) {
            CurrentOperatorHolder.current = ServerAddressConfig.getInstance().findOperatorFor(simCountryIso, mccMnc);
        } else {
            CurrentOperatorHolder.current = ServerAddressConfig.getInstance().chooseOperator();
        }

        if (CurrentOperatorHolder.current == null) {
            CurrentOperatorHolder.current = ServerAddressConfig.getInstance().getDefaultOperator();
        }
    }

    /**
     * Returns credentials for SDK auto-login, or null when no one is logged in or the stored
     * account id or token is empty; a null result makes NIMClient.init start without logging in.
     */
    private LoginInfo buildLoginInfo() {
        if (!AccountManager.isLoggedIn()) return null;
        MeBean user = AccountManager.getCurrentUser();
        String account = user.accid;
        String token = user.token;

        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            Log.e("NimApplication", "preferences 获取accid: " + account);
            return new LoginInfo(account, token);
        }

        return null;
    }

    /**
     * Builds the SDK options from app constants and the user's saved notification settings, and
     * also publishes the notification config to AccountManager.
     */
    private SDKOptions buildSDKOptions() {
        SDKOptions options = new SDKOptions();

        // 离线推送配置
        MixPushConfig pushConfig = new MixPushConfig();
        // Certificate names and app credentials for vendor push channels, used when the SDK
        // delivers offline notifications through them.
        pushConfig.hwCertificateName = "huaweiprd";
        pushConfig.xmAppId = "YOUR_XIAOMI_APP_ID";
        pushConfig.xmAppKey = "YOUR_XIAOMI_APP_KEY";
        pushConfig.xmCertificateName = "xiaomiprd";

        options.mixPushConfig = pushConfig;

        StatusBarNotificationConfig  statusBarNotificationConfig ;
        statusBarNotificationConfig = new StatusBarNotificationConfig();
        statusBarNotificationConfig.notificationEntrance = NotificationEntrance.class; // 点击通知栏跳转到该Activity
        // Tapping an SDK notification opens NotificationEntrance with the icon PushNotifier
        // provides.
        statusBarNotificationConfig.notificationSmallIconId = PushNotifier.getSmallIconId();

        // 通知铃声的uri字符串
        statusBarNotificationConfig.notificationSound = "android.resource://" + getPackageName() + "/raw/msg";

        // 读取通知相关设置
        SettingStatusBean setting = ChatBackgroundHelper.defaultBackgroundSetting(this);
        // Each notification switch is read from a field of the default background setting: vibrate
        // from rank, ring from count, hidden content from extra being off, and do-not-disturb from depth.
        statusBarNotificationConfig.vibrate = SettingStatusBean.isEnabledFlag(setting.getRank());
        statusBarNotificationConfig.ring = SettingStatusBean.isEnabledFlag(setting.getCount()); // 是否响铃
        statusBarNotificationConfig.hideContent = !SettingStatusBean.isEnabledFlag(setting.getExtra()); // 通知消息是否显示详细内容
        statusBarNotificationConfig.downTimeToggle = SettingStatusBean.isEnabledFlag(setting.getDepth()); // 是否开启勿扰模式
        // Do-not-disturb start and end are only overridden when the saved values are non-empty;
        // otherwise the config keeps its own defaults.
        if (!TextUtils.isEmpty(setting.getTitle())) {
            statusBarNotificationConfig.downTimeBegin = setting.getTitle();
        }
        if (!TextUtils.isEmpty(setting.getSubtitle())) {
            statusBarNotificationConfig.downTimeEnd = setting.getSubtitle();
        }

        // Enables session read receipts and attaches the notification config to the options.
        options.sessionReadAck = true;
        options.statusBarNotificationConfig = statusBarNotificationConfig;

        // AccountManager gets the same notification config object the SDK options hold.
        AccountManager.setNotificationConfig(statusBarNotificationConfig);

        // 配置保存图片，文件，log等数据的目录
        options.sdkStorageRootPath = AccountManager.APP_DIR;
        // 配置数据库加密秘钥
        options.databaseEncryptKey = "YOUR_DATABASE_ENCRYPT_KEY";
        // 配置是否需要预下载附件缩略图
        options.preloadAttach = true;
        // 配置附件缩略图的尺寸大小
        options.thumbnailSize = ScreenUtil.getMinScreenSize() / 2;
        options.appKey = "YOUR_NIM_APP_KEY";
        // Resolves user display data from the local buddy cache; an account missing from the cache
        // yields null. Notifier names fall back to the raw account when no alias is stored.
        options.userInfoProvider = new UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                final Buddy buddy =
                        BuddyManager.getInstance().getBuddy(account);
                if (buddy == null) {
                    return null;
                }

                UserInfo userInfo = new UserInfo() {

                    @Override
                    public String getAccount() {
                        return account;
                    }

                    @Override
                    public String getName() {
                        return buddy.friendName;
                    }

                    @Override
                    public String getAvatar() {
                        return buddy.friendIcon;
                    }
                };

                return userInfo;
            }

            @Override
            public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
                String buddyName = BuddyManager.getInstance().getAliasName(account);
                return TextUtils.isEmpty(buddyName) ? account : buddyName;
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String sessionId) {
                // Returning null leaves the notification avatar to the SDK's default handling.
                return null;
            }
        };

        return options;
    }

    private void initAvChat() {
        initAvChatSdk();
    }

    /**
     * Configures the audio and video call module with the notification target and icon, binds it
     * to the current account if one exists, and gives it user and team lookups backed by the local
     * caches.
     */
    private void initAvChatSdk() {
        AvChatConfig config = new AvChatConfig() {
            @Override
            public void onInit(Context context) {
            }
        };
        config.notificationEntrance = NotificationEntrance.class;
        config.notificationIconId = R.drawable.ic_stat_notify_msg;
        AvChatHelper.setConfig(config);
        AvChatHelper.init(this);
        // Without a current user the module is initialised but no account is set.
        if (AccountManager.getCurrentUser() != null) {
            AvChatHelper.setAccount(AccountManager.getCurrentUser().accid);
        }

        // 设置音视频通话用户资料提供者
        AvChatHelper.setUserProvider(new AvChatUserProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                final Buddy buddy =
                        BuddyManager.getInstance().getBuddy(account);
                if (buddy == null) {
                    return null;
                }

                UserInfo userInfo = new UserInfo() {

                    @Override
                    public String getAccount() {
                        return account;
                    }

                    @Override
                    public String getName() {
                        return buddy.friendName;
                    }

                    @Override
                    public String getAvatar() {
                        return buddy.friendIcon;
                    }
                };

                return userInfo;
            }

            @Override
            public String getDisplayName(String account) {
                // Same fallback as the SDK notifier: an empty or missing alias shows the raw
                // account id.
                String buddyName = BuddyManager.getInstance().getAliasName(account);
                return TextUtils.isEmpty(buddyName) ? account : buddyName;
            }
        });

        // 设置音视频通话讨论组资料提供者
        AvChatHelper.setTeamProvider(new AvChatTeamProvider() {
            @Override
            public String getTeamName(String teamId, String currentAcc) {
                return TeamManager.getInstance().getTeamName(teamId);
            }

            @Override
            public String getTeamNickname(String teamId, String account) {
                return TeamManager.getInstance().getTeamNickname(teamId, account);
            }
        });
    }

    /**
     * Builds a full set of SDK status-bar texts from the current locale's resources and pushes
     * them to the SDK; it is called at registration and on every locale change.
     */
    private void updateNimStrings() {
        NimStrings strings = new NimStrings();
        strings.status_bar_multi_messages_incoming = getString(R.string.nim_status_bar_multi_messages_incoming);
        strings.status_bar_image_message = getString(R.string.nim_status_bar_image_message);
        strings.status_bar_audio_message = getString(R.string.nim_status_bar_audio_message);
        strings.status_bar_custom_message = getString(R.string.nim_status_bar_custom_message);
        strings.status_bar_file_message = getString(R.string.nim_status_bar_file_message);
        strings.status_bar_location_message = getString(R.string.nim_status_bar_location_message);
        strings.status_bar_notification_message = getString(R.string.nim_status_bar_notification_message);
        strings.status_bar_ticker_text = getString(R.string.nim_status_bar_ticker_text);
        strings.status_bar_unsupported_message = getString(R.string.nim_status_bar_unsupported_message);
        strings.status_bar_video_message = getString(R.string.nim_status_bar_video_message);
        strings.status_bar_hidden_message_content = getString(R.string.nim_status_bar_hidden_msg_content);
        NIMClient.updateStrings(strings);
    }

    /**
     * Fetches urgent notices for the logged-in account, stores the raw list with the server time,
     * and shows every entry that parses; it does nothing when no account is stored.
     */
    private void requestUrgentNotice() {
        if (TextUtils.isEmpty(AccountManager.getAccount()))
            return;

        UrgentNoticeRequest request = new UrgentNoticeRequest(this, false,
                new com.kymjs.rxvolley.client.HttpCallback() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                    }

                    @Override
                    public void onSuccessInAsync(byte[] t) {
                        // The body is decoded with the platform default charset; an empty body
                        // ends here without touching stored notices.
                        String str = new String(t);
                        if (TextUtils.isEmpty(str))
                            return;
                        try {
                            JSONObject dataObj = JSON.parseObject(str);
                            if (dataObj == null)
                                return;
                            // Only status 200 responses are used; any other status leaves the
                            // stored notices as they were.
                            int status = dataObj.getIntValue("status");
                            if (status != 200) {
                                return;
                            }
                            // If servertime is missing, unboxing the Long throws and the catch
                            // below logs it, so nothing is saved.
                            long serverTime = dataObj.getLong("servertime");
                            final JSONArray array = dataObj.getJSONArray("data");
                            if (array == null)
                                return;
                            // A null or empty data array returns before saving, so stored notices
                            // are replaced only when the server sends at least one.
                            if (array.size() == 0)
                                return;
                            // The whole array is saved before parsing, so entries NoticeStore
                            // cannot parse are still stored even though they are not shown.
                            NoticeStore.saveAll(NimApplication.this, array.toJSONString(), serverTime);

                            final List<ContentBean> urgentNoticeList = new ArrayList<>();
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                ContentBean bean = NoticeStore.parse(json);
                                if (bean != null) {
                                    urgentNoticeList.add(bean);
                                }
                            }
                            if (!urgentNoticeList.isEmpty()) {
                                // Parsing happens in the async callback, and display is posted to
                                // handler so it runs on the main thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        NoticeStore.showUrgentNotices(urgentNoticeList);
                                    }
                                });
                            }

                        } catch (Exception e) {
                            LogUtil.warn("requestUrgentNoticeWithCallBack", Log.getStackTraceString(e));
                        }
                    }
                });
        request.execute();
    }

    /**
     * True when this process's name equals the package name, which is how the default app process
     * is named.
     */
    public boolean isMainProcess() {
        String pkgName = this.getPackageName();
        String procName = ActivityChecker.getProcessName(this);
        return pkgName.equals(procName);
    }

    @Override
    public void onCreate() {
        // The order matters: base components and crash reporting come first, the server config
        // needs its context before initServerAddress, and NIMClient.init must precede every
        // NIMClient.getService call. Main-process-only setup follows, then the shared request,
        // cancellation and timeline wiring that every process gets.
        super.onCreate();
        instance = this;
        CommonInitializer.getInstance().init();    // 基本组件初始化

        // 崩溃监控
        String processName = readProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Crash reports are uploaded from the main process, or when the process name could not be
        // read.
        strategy.setUploadProcess(processName == null || processName.equals(getPackageName()));
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
        Logger2.buglyEnabled = true;
        Logger2.level = 5;
        ServerAddressConfig.setAppContext(this);    // 初始化服务器配置需要

        ClearMsgCache.init(this);

        initServerAddress();    // 根据运营商选择服务器地址

        // Handles clicks on vendor push notifications by copying the string payload into a Bundle
        // (null when there is no payload) and opening NotificationEntrance. Returning true marks
        // the click as handled; returning false from the clean method leaves notification cleanup
        // to the SDK.
        NIMPushClient.registerMixPushMessageHandler(new MixPushMessageHandler() {
            @Override
            public boolean cleanMixPushNotifications(int pushType) {
            return false;
        }


            @Override
            public boolean onNotificationClicked(Context context, Map<String, String> payload) {
                Bundle bundle = null;
                if (payload != null) {
                    bundle = new Bundle();
                    for (Map.Entry<String, String> entry : payload.entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                }
                NotificationEntrance.start(context, bundle);
                return true;
            }
        });

        // SDK初始化（启动后台服务，若已经存在用户登录信息， SDK 将完成自动登录）
        NIMClient.init(this, buildLoginInfo(), buildSDKOptions());
        // NIMClient.init above receives the result of buildLoginInfo, which is null when no
        // account is stored.
        File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(this); // 网络请求缓存目录

        // Everything in this block runs only in the main process: secondary processes get the SDK,
        // request manager and timeline callbacks but no observers, caches, executor or handler.
        if (isMainProcess()) {
            try {
                if (!TextUtils.equals(Build.CPU_ABI, "x86")) {
                    Thread.setDefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
                }

                File cache = new File(cacheDir, "volley");
                // The volley cache folder is created if absent, and any failure in setting up the
                // request queue is logged without stopping startup.
                if (!cache.exists()) cache.mkdir();
                com.kymjs.rxvolley.RxVolley.setRequestQueue(com.kymjs.rxvolley.http.RequestQueue.newRequestQueue(cache, new com.kymjs.rxvolley.http.HttpConnectStack()));
            } catch (Exception e) {
                Logger2.error(NimApplication.class, "NimApplication.", e);
            }

            // 初始化存储
            StorageUtils.init(this, null);
            // Logging needs the storage directories, so StorageUtils.init must come first.
            LogUtil.init(StorageUtils.getStorageDir(StorageType.TYPE_LOG), android.util.Log.DEBUG);

            // 初始化屏幕尺寸相关
            ScreenUtil.init(this);
            // The contact cache is loaded eagerly because the SDK user-info providers read
            // BuddyManager data.
            ContactCache.init(NimApplication.this);
            ContactCache.load();

            // 注册自定义消息附件解析器
            AttachmentParserRegistry.registerAttachmentParser();

            // 初始化音视频模块全局管理
            initAvChat();

            // 注册语言变化监听
            registerLocaleReceiver(true);

            // 监听聊天消息已被撤回
            NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeMsgObserver, true);
            // 监听在线状态的变化
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, true);
            com.kymjs.rxvolley.http.CookieHolder.init(this);

            // 根据设置开关消息通知
            if (SettingStatusBean.isEnabledFlag(
                    ChatBackgroundHelper.defaultBackgroundSetting(this).getLevel())) {
                // The saved level flag decides whether SDK message notifications are on.
                NIMClient.toggleNotification(true);
            } else {
                NIMClient.toggleNotification(false);
            }

            // The handler is created here on the main thread, before registerActivityCallbacks, so
            // requestUrgentNotice can post to it.
            handler = new Handler();

            // 注册消息过滤器
            registerMessageFilter();
            // The executor must exist before messagesObserver is registered, because that observer
            // submits every received message to it; five threads let up to five messages be
            // handled at once.
            messageExecutor = Executors.newFixedThreadPool(5);
            // 注册接收消息通知的观察者
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage
                    (messagesObserver, true);
            NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, true);
            // 监听系统消息（入群申请等）
            NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(new Observer<SystemMessage>() {
                @Override
                public void onEvent(SystemMessage message) {
                    // System messages are passed with the current activity from ActivityHolder,
                    // which may be null before any activity has resumed.
                    MessageStore.getInstance(NimApplication.this).handleSystemMessage(ActivityHolder.getInstance().getActivity(), message);
                }
            }, true);

            // APP生命周期
            registerActivityCallbacks();

            // Matches the foreground hook: a stored login at cold start also triggers
            // SwitchProtocol.
            if (AccountManager.isLoggedIn()) {
                new SwitchProtocol().execute();
            }
        }

        // 初始化请求类
        RequestManager.init(this);
        // 设置取消异步任务的处理方式
        AsyncTaskRunner.init(new AsyncTaskRunner.ObjectConsumer() {
            // Cancels whatever object a task runner hands in, checking in order: CancelCallback,
            // AsyncTask (interrupting if running), Rx Disposable, then Subscription. Anything else
            // goes to the fallback consumer created by LifecycleTask.
            private AsyncTaskRunner.ObjectConsumer fallbackConsumer = LifecycleTask.createCancelCallback();

            @Override
            public void accept(Object callback) {
                if (callback instanceof CancelCallback) {
                    CancelCallback cancelCallback = (CancelCallback) callback;
                    cancelCallback.cancelled();
                } else if (callback instanceof AsyncTask) {
                    AsyncTask task = (AsyncTask) callback;
                    task.cancel(true);
                } else if (callback instanceof io.reactivex.disposables.Disposable) {
                    io.reactivex.disposables.Disposable disposable = (io.reactivex.disposables.Disposable) callback;
                    disposable.dispose();
                } else if (callback instanceof Subscription) {
                    Subscription task = (Subscription) callback;
                    task.cancel();

                } else {
                    fallbackConsumer.accept(callback);
                }
            }
        });

        // 初始化时间线模块回调
        initTimelineCallbacks();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    /**
     * 消息过滤器
     */
    private void registerMessageFilter() {
        // 系统消息过滤器
        NIMClient.getService(MsgService.class).registerIMMessageFilter(new IMMessageFilter() {
            // Hides three kinds of team notifications from the message stream: member kicks,
            // members leaving, and team updates whose changed fields include the announcement;
            // every other message is kept.
            @Override
            public boolean shouldIgnore(IMMessage message) {
                MsgAttachment attachment = message.getAttachment();
                if (attachment instanceof NotificationAttachment) {
                    NotificationAttachment notification = (NotificationAttachment) attachment;
                    // 踢群成员
                    if (notification.getType() == NotificationType.KickMember) {
                        return true;
                    }

                    // 退群
                    if (notification.getType() == NotificationType.LeaveTeam) {
                        return true;
                    }

                    // 群公告changed
                    if (notification instanceof UpdateTeamAttachment) {
                        // One announcement key among the updated fields is enough to drop the
                        // whole update, even if other fields changed with it.
                        Map<TeamFieldEnum, Object> fields = ((UpdateTeamAttachment) notification)
                                .getUpdatedFields();
                        for (Map.Entry<TeamFieldEnum, Object> field : fields.entrySet()) {
                            if (field.getKey() == TeamFieldEnum.Announcement) {
                                return true;
                            }
                        }
                    }
                }

                return false;
            }
        });
    }

    Observer<List<IMMessage>> messagesObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            // A null or empty batch is ignored.
            if (messages == null || messages.isEmpty()) {
                return;
            }
            int size = messages.size();
            for (int i = 0; i < size; i++) {
                // Each message runs as its own task on the shared pool, so messages in one batch
                // can finish in any order.
                messageExecutor.execute(new MessageHandleTask(messages.get(i), NimApplication.this));
            }
        }
    };

    Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(final IMMessage msg) {
            if (msg == null) {
                return;
            }

            // Status events are ignored while no user is logged in.
            if (AccountManager.getCurrentUser() == null) {
                return;
            }

            // Only a completed attachment transfer acts: for file messages the downloaded file is
            // opened, while image and audio messages do nothing.
            if (msg.getAttachStatus() == AttachStatusEnum.transferred) {
                switch (msg.getMsgType()) {
                    case file:
                        CommonHelper.openAttachment((FileAttachment) msg.getAttachment());
                        break;
                    case image:
                        break;
                    case audio:
                        break;
                }
            }
        }
    };

    /**
     * 监听企业变化
     */
    public void onCorpInfoChanged(final MeBean newUserInfo,
                                  final CompanyInfo newCorpInfo,
                                  final int changeType) {
        // Records or shows a company change for the logged-in user; with no current user or no
        // login it does nothing, not even the final broadcast.
        MeBean oldUserInfo = AccountManager.getCurrentUser();
        if (oldUserInfo == null) {
            return;
        }

        if (!AccountManager.isLoggedIn()) {
            return;
        }

        // Type 1 without new user data only flags a newly added company: a company id different
        // from the current one is stored as new, otherwise any stored flag is cleared. For
        // example, with current id "A", an id of "B" stores the new-company flag, while "A" or a
        // null id clears it.
        if (1 == changeType && newUserInfo == null) {
            // 没有新的用户信息时只更新新企业标记
            String action;
            if (newCorpInfo.companyId != null && !newCorpInfo.companyId.equals(oldUserInfo
                    .currentCompanyId)) {
                AppPreferences.setNewCorpInfo(newCorpInfo);
                action = "corp_new_added";
            } else {
                AppPreferences.removeNewCorpInfo();
                action = "corp_new_clear";
            }
            GenericActivity.sendRefreshBroadcast(this, action, null);
        } else {
            // The change is saved before the dialog is shown, so if no activity is resumed, or the
            // app goes to the background first, onActivityStarted shows it on the next return to
            // the foreground.
            AppPreferences.setNewMeBean(newUserInfo);
            AppPreferences.setNewCorpInfo(newCorpInfo);
            AppPreferences.setKeyCompanyChangeType(changeType);

            // 显示对话框
            final Activity currentActivity = ActivityHolder.getInstance().getActivity();
            if (currentActivity != null) {
                showCorpChangedDialog(currentActivity, newUserInfo, newCorpInfo, changeType);
            }
        }

        // Both branches end with a size-change refresh broadcast so open screens can reload their
        // company data.
        GenericActivity.sendRefreshBroadcast(this,
                "corp_size_change", null);
    }
}
