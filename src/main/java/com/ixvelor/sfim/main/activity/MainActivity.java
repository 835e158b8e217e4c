/*
 * Hosts the app's main screen: a home fragment under a custom action bar, a side menu that is
 * revealed by shrinking and shifting the main layout, and a drop-down add menu. onCreate wires
 * everything in a fixed order: views, listeners, one-time preference defaults, home fragment,
 * action bar, analytics, scheduled tasks, update service binding and remote requests. onDestroy
 * undoes the bindings. Fragments drive the action bar through the public setters, and actionMode
 * decides what the right-hand button does. Static helpers start the screen and log out by
 * resetting module singletons and account data; a RefreshEvent relaunches the app through that
 * same logout path.
 */
package com.ixvelor.sfim.main.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldetra.core.manifest.appdb.AppDbHelper;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.ActivityHolder;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.address.activity.MyAddressActivity;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.avchat.meeting.MeetingAuthQuery;
import com.ixvelor.sfim.avchat.model.MeetingAuthBean;
import com.ixvelor.sfim.cache.ScheduleCacheDao;
import com.ixvelor.sfim.database.HonorMedalManager;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.database.NotificationClassifyManager;
import com.ixvelor.sfim.database.RecallMessageManager;
import com.ixvelor.sfim.subscription.cache.SubscriptionCache;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.activity.NotificationEntrance;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.db.PrefsStore;
import com.ixvelor.sfim.common.eventbus.MeListEvent;
import com.ixvelor.sfim.common.eventbus.RefreshEvent;
import com.ixvelor.sfim.common.eventbus.meeting.CalendarHeaderEvent;
import com.ixvelor.sfim.common.eventbus.meeting.CreateMeetingClickEvent;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleCacheEvent;
import com.ixvelor.sfim.common.handler.HandlerProvider;
import com.ixvelor.sfim.common.http.KeywordConfigRequest;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.http.request.UrgentNoticeRequest;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.task.CachedScheduleTask;
import com.ixvelor.sfim.common.task2.MicroServiceRefreshTask;
import com.ixvelor.sfim.common.task2.RedPacketRefreshTask;
import com.ixvelor.sfim.common.task2.SessionExpiryTask;
import com.ixvelor.sfim.common.task2.TaskScheduler;
import com.ixvelor.sfim.common.traffic.AppTrafficInfo;
import com.ixvelor.sfim.common.traffic.AppTrafficQuery;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.company.fragment.SwitchCompanyFragment;
import com.ixvelor.sfim.company.model.CompanyInfo;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.expression.database.ExpressionDao;
import com.ixvelor.sfim.information.activity.SubscriptionSearchActivity;
import com.ixvelor.sfim.information.dialog.ServiceInformationDao;
import com.ixvelor.sfim.location.geocode.LocationHelper;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.notice.NoticeStore;
import com.ixvelor.sfim.main.fragment.HomeFragment;
import com.ixvelor.sfim.main.fragment.TeamActivity;
import com.ixvelor.sfim.main.reminder.ReminderManager;
import com.ixvelor.sfim.main.ui.MainLinearLayout;
import com.ixvelor.sfim.me.activity.HonorMedalListActivity;
import com.ixvelor.sfim.me.fragment.PersonalInfoFragment;
import com.ixvelor.sfim.me.model.ContentBean;
import com.ixvelor.sfim.me.service.ActionCallback;
import com.ixvelor.sfim.me.service.impl.SfUpdateVersionServiceImpl;
import com.ixvelor.sfim.meeting.activity.MeetingCreateActivity;
import com.ixvelor.sfim.meeting.activity.TaskCreateActivity;
import com.ixvelor.sfim.meeting.ui.ScheduleMenuDialogManager;
import com.ixvelor.sfim.meeting.util.ScheduleDataUtil;
import com.ixvelor.sfim.microservice.MicroServiceManager;
import com.ixvelor.sfim.pattern.model.AttemptCache;
import com.ixvelor.sfim.qrcode.SFCaptureActivity;
import com.ixvelor.sfim.receiver.AlarmNotificationReceiver;
import com.ixvelor.sfim.redpacket.wallet.WalletHelper;
import com.ixvelor.sfim.schedule.bean.CalendarBean;
import com.ixvelor.sfim.search.activity.AddFriendActivity;
import com.ixvelor.sfim.search.model.SearchHistoryManager;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.setting.activity.SettingActivity;
import com.ixvelor.sfim.utils.AlarmUtil;
import com.ixvelor.sfim.utils.BadgeUtil;
import com.ixvelor.sfim.utils.PreferenceUtil;
import com.ixvelor.sfim.utils.ServiceUtils;
import com.ixvelor.sfim.utils.TrackUtil;
import com.ixvelor.sfim.xcbean.MeBean;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.StateRestorable;
import evvirel.commons.util.Logger2;

/**
 * 主界面,包含侧边菜单和操作栏
 */
public class MainActivity extends TActionBarActivity implements View.OnClickListener {

    /**
     * How far right the main layout moves when the side menu opens: three eighths of the screen
     * width, e.g. 405 px on a 1080 px wide screen. Opening and closing both animate between 0 and
     * this value, so the two stay symmetric.
     */
    private final float slideOffset = (float) (ScreenUtil.getScreenWidth() * 0.375);

    /**
     * UI
     */
    // head up
    protected RelativeLayout headSwitchLayout;
    public TextView organizationAccountView;
    public TextView subscriptionAccountView;
    protected TextView titleView;
    protected TextView moreView;
    public TextView finishedView;//消息处理已完成
    public LinearLayout scheduleLayout;
    public TextView scheduleDateView;
    private View actionBarView;

    // main slide menu
    private MainLinearLayout mainLayout;
    private RelativeLayout slideHeadInfoLayout;
    private XCRoundImageView headImageView;
    private TextView nameView;
    private TextView signatureView;
    private ImageView sexView;
    private LinearLayout myLikeCountLayout;
    private TextView myLikeCountView;
    private LinearLayout honorMedalLayout;
    private LinearLayout userInfoLayout;
    private LinearLayout favoriteLayout;
    private LinearLayout walletLayout;
    private LinearLayout sendToPcLayout;
    private LinearLayout switchCompanyLayout;
    private View switchUnreadView;
    private LinearLayout onlineServiceLayout;
    private LinearLayout evaluateLayout;
    private LinearLayout addressLayout;
    private ImageView settingView;

    // data
    private HomeFragment homeFragment;
    /**
     * Checked only by openSlideMenu. While it is false the menu cannot open, but closeSlideMenu
     * still runs.
     */
    private boolean slideEnabled = true;
    /**
     * True between openSlideMenu and closeSlideMenu. The main layout's touch listener reads it to
     * decide whether a finger lift should close the menu and be consumed.
     */
    private boolean slideOpened;
    /**
     * Created lazily by showAddPopup on the first tap of the more button and reused after that.
     * onDestroy dismisses it and sets it back to null.
     */
    private PopupWindow popupWindow = null;
    private Handler handler;
    /**
     * Chooses the right-hand action bar button: 1 opens the add popup, 2 opens subscription
     * search, 3 opens add friend and 4 hides the button. The click listener reads this field at
     * click time.
     */
    private int actionMode = 1;
    /**
     * Date the create-meeting dialog opens on. setTodayDate sets it to today; setScheduleDate
     * replaces it, and so does a CalendarHeaderEvent that carries a non-null date.
     */
    private CalendarBean calendarBean;

    LocationHelper locationManager = null;

    /**
     * Taken from AppManager.getInstance in onCreate. showAddPopup asks it whether the schedule
     * service exists before offering meeting creation.
     */
    private AppManager mainController;
    /**
     * Kept so onDestroy can stop the same update service that onCreate started and bound.
     */
    Intent serviceIntent = null;
    // 是否因为刷新重新启动
    private boolean isRefreshMode = false;


    // 应用更新相关
    private SfUpdateVersionServiceImpl.LocalBinder updateBinder = null;
    private ActionCallback updateService;
    /**
     * Receives the binder of the update service bound in onCreate. A connection triggers the
     * version check straight away, so the check runs once for each successful bind.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName cn, IBinder binder) {
            // 返回一个Service对象
            updateBinder = (SfUpdateVersionServiceImpl.LocalBinder) binder;
            // The binder is cast to the service's LocalBinder, so the service must run in this
            // process. checkUpdate needs updateService to be set, which is why it is called only
            // here.
            updateService = updateBinder.getService();
            checkUpdate();

        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {
            // Only the binder is dropped; updateService keeps its last value.
            updateBinder = null;
        }
    };
    /**
     * Created in onCreate with this activity. The delayed buddy request posted by initHomeFragment
     * relies on it already being set.
     */
    private ApiRequests buddyRequester;

    /**
     * 格式化流量大小(m)
     */
    private static String formatSize(long txBytes) {
        // Converts a byte count to megabytes with two decimals and an m suffix.
        DecimalFormat df = new DecimalFormat("0.00");
        // The first division is on longs, so any remainder below one kilobyte is dropped before
        // the float step. For example, 5,767,168 bytes become 5632 KB, then 5.5, printed as 5.50m.
        float temp_size = txBytes / 1024 / 1024.0f;
        return df.format(temp_size) + "m";
    }

    /**
     * 获取天数
     *
     * @return 至当前已使用天数
     */
    private static String formatDays(long currentTime, long firstTime) {
        // Formats the time between two millisecond timestamps as days with a day suffix.
        DecimalFormat df = new DecimalFormat("0.0");
        // Both operands are long, so the quotient is whole days before formatting. For example,
        // 388,800,000 ms (4.5 days) divides to 4 and prints as 4.0day.
        return df.format((currentTime - firstTime) / (1000 * 60 * 60 * 24)) + "day";
    }

    public static void start(Context context) {
        startWithIntent(context, null);
    }

    /**
     * 其他 Activity 返回到本 Activity 带参跳转时使用
     */
    public static void startWithIntent(Context context, Intent intent) {
        Intent i = new Intent();
        i.setClass(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance to the front and finishes the
        // activities above it. The intent is delivered through onNewIntent instead of creating a
        // new instance.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (intent != null) {
            // Only the extras of the passed intent are copied; its action, data and flags are not.
            i.putExtras(intent);
        }
        context.startActivity(i);
        // The analytics event fires on every call, including returns from other screens.
        Analytics.onEvent("entr_tap");
    }

    /**
     * 注销
     *
     * @param context
     * @param clearTask    是否清除账号和公司数据
     * @param notifyServer 是否通知服务器
     * @param finishTask   true-结束相关的Activity false-启动引导页面
     */
    public static void logout(final Context context, final boolean clearTask,
                              final boolean notifyServer, boolean finishTask) {

        // -1 marks an account with no current company. Only when a company is selected is the
        // messaging service logged out and its unread count and sync time reset to the string 0.
        if (AccountManager.getCurrentCompanyId() != -1) {
            NimServices.logout();

            AppPreferences.setNotificationUnread("0");//清空消息未读数
            AppPreferences.setSyncInformationLastTime("0");//清空同步时间
        }


        // These steps run for every logout, with or without a company: the message store instance
        // is cleared, the launcher badge is set to 0 and the module singletons are reset before
        // any account data is touched.
        MessageStore.clearInstance();

        BadgeUtil.setBadgeCount(0);
        initModules();

        // Recorded lock attempt times are cleared on every logout.
        AttemptCache.clearLockTimes();

        // Account and company data are removed only when clearTask is true. The token is read for
        // the server request before AccountManager.logout runs below, and the request's result is
        // only logged.
        if (clearTask) {
            if (notifyServer) {
                // 请求服务器删除 key
                new ApiRequests().fetchByKey(AccountManager.getToken(),
                        new ResultCallback() {

                            @Override
                            public void onSuccess(Object result) {
                                Logger2.debug(MainActivity.class, "logout success.");
                            }

                            @Override
                            public void onError(Throwable error) {
                                Logger2.error(MainActivity.class, "logout faile.", error);
                            }
                        });
            }

            // Company data is cleared first, then the account itself.
            AccountManager.clearCompanyData();
            AccountManager.logout();

        }

        // When finishTask is true, the activity held by ActivityHolder and the related activities
        // in its task are finished. When it is false, the task is left alone and the welcome
        // screen opens instead.
        if (finishTask) {
            ActivityHolder holder = ActivityHolder.getInstance();
            CommonHelper.finishAffinity(holder.getActivity()); // 任务栈中相关的Activity
        } else {
            // 启动引导页面
            CommonHelper.launchWelcome(context);
        }
    }

    private void setRightDrawable(TextView textView, Drawable drawable) {
        // The existing left, top and bottom drawables are kept; only the right slot is replaced.
        Drawable[] drawables = textView.getCompoundDrawables();
        if (drawable != null) {
            // setCompoundDrawables does not size drawables itself, so the bounds are set to the
            // drawable's minimum size. Without this the arrow would have empty bounds and would
            // not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        // A null drawable clears the right slot; this is how setTitleArrowDown and setTitleArrowUp
        // remove the arrow.
        textView.setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
    }

    /**
     * Replaces the buddy cache with the server's list, then adds the current user as a buddy.
     */
    private void saveBuddies(BaseEntity<List<Buddy>> model) {
        List<Buddy> items = model.obj;

        // A missing or empty list returns early and leaves the existing cache untouched.
        if (items == null || items.isEmpty()) {
            return;
        }

        // Clearing before adding means buddies missing from the new list disappear from the cache.
        BuddyManager.getInstance().clearCache();
        BuddyManager.getInstance().addBuddies(items);
        // 不要忘记自己
        Buddy me = AccountManager.getCurrentUser().toBuddy();
        BuddyManager.getInstance().addBuddy(me);
        Log.i(MainActivity.class.getSimpleName(), "request buddies data completed, data size =" + items.size());
    }

    private void openSlideMenu(long duration) {
        // Does nothing while slideEnabled is false; slideOpened and touch interception stay
        // unchanged.
        if (!slideEnabled) {
            return;
        }
        // modify state
        slideOpened = true;
        // While the menu is open the main layout takes every touch, so a tap on it closes the menu.
        mainLayout.setInterceptTouchEvent(true);

        // start animation
        ObjectAnimator animX = ObjectAnimator.ofFloat(mainLayout, "translationX", 0f, slideOffset);
        // The main layout shifts right by slideOffset and shrinks to 75 percent in both
        // directions, uncovering the side menu on the left. closeSlideMenu plays the exact
        // reverse.
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(mainLayout, "scaleX", 1f, 0.75f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(mainLayout, "scaleY", 1f, 0.75f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animX, animScaleX, animScaleY);
        // The three animators share this duration and run together. Gestures and taps pass 200 ms.
        set.setDuration(duration);
        set.start();
    }

    /**
     * Runs whether or not the menu is open and always animates from the open position back to
     * normal size.
     */
    private void closeSlideMenu(long duration) {
        // modify state
        slideOpened = false;
        // Turns touch interception off so taps reach the home fragment again.
        mainLayout.setInterceptTouchEvent(false);

        // start animation
        ObjectAnimator animX = ObjectAnimator.ofFloat(mainLayout, "translationX", slideOffset, 0f);
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(mainLayout, "scaleX", 0.75f, 1f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(mainLayout, "scaleY", 0.75f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animX, animScaleX, animScaleY);
        set.setDuration(duration);
        set.start();
    }

    /**
     * A full logout: it clears account and company data, notifies the server and opens the welcome
     * screen instead of finishing activities.
     */
    public static void relaunch(Context context) {
        logout(context, true, true, false);
    }

    /**
     * Called by logout after the message store is cleared. It resets or releases the shared
     * instances held by each of these classes.
     */
    private static void initModules() {
        ExpressionDao.resetInstance();
        RecallMessageManager.resetInstance();
        SubscriptionCache.clearInstance();
        MessageStore.resetInstance();
        ServiceInformationDao.clearInstance();
        NotificationClassifyManager.resetInstance();
        HonorMedalManager.resetInstance();
        AppDbHelper.clearInstance();
        AppManager.release();
        ScheduleCacheDao.release();
        MicroServiceManager.reset();
    }

    private void bindViews() {
        // -1 means the user has no current company. In that case the favorites and switch-company
        // entries are hidden below.
        boolean noCompany = AccountManager.getCurrentCompanyId() == -1L;

        mainLayout = findViewById(R.id.ll_main_layout);

        slideHeadInfoLayout = findViewById(R.id.rl_slide_head_info_layout);
        headImageView = findViewById(R.id.iv_slide_head);
        nameView = findViewById(R.id.tv_slide_name);
        sexView = findViewById(R.id.iv_slide_sex);
        myLikeCountLayout = findViewById(R.id.ll_my_like_count);
        // The likes, honor medal, send-to-PC, online service and evaluation entries are hidden
        // without any condition. setClickListeners still attaches listeners to them, so making one
        // visible is enough for it to respond.
        myLikeCountLayout.setVisibility(View.GONE);// 隐藏我的赞
        myLikeCountView = findViewById(R.id.tv_my_like_count);
        signatureView = findViewById(R.id.tv_slide_signature);

        // 荣誉勋章
        honorMedalLayout = findViewById(R.id.ll_slide_honor_medal);
        honorMedalLayout.setVisibility(View.GONE);// 隐藏荣誉勋章
        userInfoLayout = findViewById(R.id.ll_slide_userinfo);
        favoriteLayout = findViewById(R.id.ll_slide_favorite);

        // 超管账户下隐藏收藏和切换公司选项
        if (noCompany) {
            favoriteLayout.setVisibility(View.GONE);
        }
        walletLayout = findViewById(R.id.ll_slide_wallet);
        sendToPcLayout = findViewById(R.id.ll_slide_send_to_pc);
        sendToPcLayout.setVisibility(View.GONE);
        switchCompanyLayout = findViewById(R.id.ll_slide_switch);
        if (noCompany) {
            switchCompanyLayout.setVisibility(View.GONE);
        }

        switchUnreadView = findViewById(R.id.slide_switch_unread);
        // A stored new-company record, read with a null default, shows the red dot on the
        // switch-company entry. The corp_new_added and corp_new_clear handlers later toggle the
        // same view.
        CompanyInfo companyInfo = AppPreferences.getNewCorpInfo(null);
        if (companyInfo == null) {
            switchUnreadView.setVisibility(View.GONE);
        } else {
            switchUnreadView.setVisibility(View.VISIBLE);
        }
        onlineServiceLayout = findViewById(R.id.ll_slide_online_service);
        onlineServiceLayout.setVisibility(View.GONE);// 隐藏在线服务
        evaluateLayout = findViewById(R.id.ll_slide_evaluate);
        evaluateLayout.setVisibility(View.GONE);
        addressLayout = findViewById(R.id.ll_slide_address);

        // 设置
        settingView = findViewById(R.id.tv_slide_setting);

        // 调整侧边栏的宽度
        ScrollView sv_main_slide_menu = findViewById(R.id.sv_main_slide_menu);
        ViewGroup.LayoutParams l = sv_main_slide_menu.getLayoutParams();
        // The menu gets half the screen width. If the main layout spans the screen, scaling it to
        // 0.75 about its centre moves its left edge in by 0.125 of the width, and the slide adds
        // 0.375. On a 1080 px screen that is 135 + 405 = 540 px, exactly the menu width.
        l.width = ScreenUtil.getScreenWidth() / 2;
        sv_main_slide_menu.setLayoutParams(l);

        // Loads the contact search history once for each creation of this activity.
        SearchHistoryManager.getInstance(this).load(); // 加载搜索联系人搜索历史记录
    }

    private void setClickListeners() {
        // While the menu is open, interception routes touches to the main layout. A finger lift
        // there closes the menu in 200 ms and is consumed; every other touch passes on.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && slideOpened) {
                    closeSlideMenu(200);
                    return true;
                }

                return false;
            }
        });

        // Every side-menu entry, hidden or not, is routed to this activity's onClick.
        slideHeadInfoLayout.setOnClickListener(this);
        myLikeCountLayout.setOnClickListener(this);
        honorMedalLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        sendToPcLayout.setOnClickListener(this);
        switchCompanyLayout.setOnClickListener(this);
        onlineServiceLayout.setOnClickListener(this);
        evaluateLayout.setOnClickListener(this);
        settingView.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
    }

    private void updateUserInfo() {
        // Called on every onResume and by the update_personal_info refresh handler, so the
        // side-menu header follows the current user.
        MeBean user = AccountManager.getCurrentUser();// 本人账号信息

        nameView.setText(user.name);
        myLikeCountView.setVisibility(View.GONE);// 隐藏我的赞

        PickerImageLoader.loadCachedAvatar(user.accid, headImageView);
        String remark = user.remark;
        if (TextUtils.isEmpty(remark)) {
            signatureView.setText(R.string.signature_tip); // 签名默认先用它来占位
        } else {
            signatureView.setText(remark);
        }
        // A null gender hides the icon; 1 selects the female icon and any other value selects the
        // male one.
        Integer gender = user.gender;
        if (gender == null) {
            sexView.setVisibility(View.GONE);
        } else if (gender == 1) {
            sexView.setImageResource(R.drawable.icon_slide_female); // 1：女
        } else {
            sexView.setImageResource(R.drawable.icon_slide_male);
        }
    }

    /**
     * 通过网络获取一些远程数据
     */
    private void loadRemoteData() {
        // Returns early when no account name is stored, so these requests run only for a logged-in
        // account.
        if (TextUtils.isEmpty(AccountManager.getAccount())) {
            return;
        }

        // 紧急通知
        UrgentNoticeRequest request = new UrgentNoticeRequest(this, true);
        request.execute();

        // Video meeting authorisation: any record lets the team chat offer the conference.
        new MeetingAuthQuery().queryAuth(1, 1, new ResultCallback<BaseEntity<List<MeetingAuthBean>>>() {
            @Override
            public void onSuccess(BaseEntity<List<MeetingAuthBean>> result) {
                // Authorisation is true only for a non-null, non-empty list. A failed request
                // leaves the stored flag as it was.
                AppPreferences.setMeetingAuth(result.obj != null && !result.obj.isEmpty());
            }

            @Override
            public void onError(Throwable error) {
                Logger2.error(MainActivity.class, "query meeting auth failed.", error);
            }
        });
    }

    /**
     * 流量统计
     */
    private void reportFlowStatistics() {
        // Compares this package's total bytes sent and received with a baseline saved in settings,
        // and reports usage at most once every three days.
        AppTrafficQuery mobileMonitor = new AppTrafficQuery(this);
        AppTrafficInfo netInfo = mobileMonitor.queryTraffic(getPackageName());

        String oldTime = PreferenceUtil.getString(this, AppPreferences.getSettingFileName(),
                "flow_time");
        String oldFlow = PreferenceUtil.getString(this, AppPreferences.getSettingFileName(),
                "flow_statistics");
        long nowTime = System.currentTimeMillis();
        long nowFlow = (netInfo.getTxBytes() + netInfo.getRxBytes());
        // With no saved time this is the first run. Nothing is reported, and the current values
        // only become the baseline.
        if (!TextUtils.isEmpty(oldTime)) {
            long newFlow = System.currentTimeMillis();//获取当前时间戳

            long time = Long.parseLong(oldTime);
            // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms. Within that window the method returns
            // before the baseline is rewritten, so the interval keeps counting from the last
            // report.
            if ((newFlow - time) < 3 * 24 * 60 * 60 * 1000) {
                return;
            }
            // If the current total is below the saved value, the baseline is treated as 0 and the
            // whole current total is reported.
            if (nowFlow < Long.parseLong(oldFlow)) {
                oldFlow = "0";
            }
            // Sent as size:days. For example, a baseline of 10,485,760 bytes, a current total of
            // 15,728,640 bytes and 4.5 days elapsed produce 5.00m:4.0day.
            Analytics.onEventParam("sfim_property_statistics", "sfim_property_flow",
                    formatSize(nowFlow - Long.parseLong(oldFlow)) + ":" + formatDays(nowTime, time));
        }
        // Reached on the first run and after each report, so the next interval starts from now and
        // from the current total.
        PreferenceUtil.putString(this, AppPreferences.getSettingFileName(), "flow_time",
                String.valueOf(nowTime));
        PreferenceUtil.putString(this, AppPreferences.getSettingFileName(), "flow_statistics",
                String.valueOf(nowFlow));
    }

    /**
     * Writes notification_top = 1 once. The notification_default_top marker records that the
     * default was applied, so later launches leave notification_top as it is.
     */
    private void initDefaultNotification() {
        String notificationTopKey = PreferenceUtil.getString(this,
                AppPreferences.getSettingFileName(), "notification_default_top");
        if (TextUtils.isEmpty(notificationTopKey)) {
            // 先设置默认值
            PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(),
                    "notification_top", "1");
            PreferenceUtil.putString(this, AppPreferences.getSettingFileName(),
                    "notification_default_top", "1");
        }
    }

    /**
     * Same one-time pattern for ecpremind, guarded by the default_ecp_remind marker.
     */
    private void initDefaultEcpRemind() {
        String ecpRemind = PreferenceUtil.getString(this,
                AppPreferences.getSettingFileName(), "default_ecp_remind");
        if (TextUtils.isEmpty(ecpRemind)) {
            PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(),
                    "ecpremind", "1");
            PreferenceUtil.putString(this, AppPreferences.getSettingFileName(),
                    "default_ecp_remind", "1");
        }
    }

    /**
     * Passes the installed version name to the update service. It is reached only from
     * onServiceConnected, after updateService has been set.
     */
    private void checkUpdate() {
        try {
            updateService
                    .onAction(this, this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);

            // The package info is looked up a second time for this record. If either lookup fails,
            // the rest of the block is skipped and the failure is logged.
            AccountManager.recordEvent("检查更新", "=================" + this.getPackageManager().getPackageInfo(this.getPackageName(),
                    0).versionName);


            Log.i(MainActivity.class.getSimpleName(), "检查更新");
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(MainActivity.class, "Check version update failed!", e);
        }
    }

    /**
     * On the first launch, marked by firstSettingRemindTime, meeting reminders are switched on and
     * the reminder time value is set to 15.
     */
    private void initFirstSettings() {
        String notificationName = AppPreferences.getSettingFileName();
        String firstRemindTime = PreferenceUtil.getString(this, notificationName, "firstSettingRemindTime");
        if (TextUtils.isEmpty(firstRemindTime)) {
            PreferenceUtil.putString(this, notificationName, "firstSettingRemindTime", "1");
            PreferenceUtil.putString(this, notificationName, "meeting_remind", "1");
            PreferenceUtil.putString(this, notificationName, "meeting_remind_time", "15");

        }
    }

    /**
     * Adds a detector to the action bar that reacts to double taps and rightward flings. It is
     * called from initActionBar once actionBarView has been found.
     */
    private void setupGestures() {
        final GestureDetector detector = new GestureDetector(actionBarView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {

                    /**
                     * 双击操作栏时通知当前页签
                     */
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        homeFragment.onCurrentTabDoubleTap();

                        return true;
                    }

                    /**
                     * 向右滑动操作栏时打开左侧菜单
                     */
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // The menu opens only when the horizontal speed is larger than the
                        // absolute vertical speed. A leftward fling has a negative velocityX and
                        // never passes: velocityX -900 with velocityY 100 returns false, while 900
                        // with 100 opens the menu.
                        if (velocityX <= Math.abs(velocityY)) {
                            return false;
                        }
                        openSlideMenu(200);
                        return true;
                    }

                });

        // The view is made long-clickable so it keeps receiving the touch stream and the detector
        // can see double taps and flings. homeFragment must already exist, which initHomeFragment
        // guarantees before initActionBar.
        actionBarView.setLongClickable(true);
        actionBarView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned, so touches it does not handle stay
                // unconsumed.
                return detector.onTouchEvent(event);
            }
        });
    }

    private void initSession() {
        String userName = AccountManager.getAccount();
        // Sets up analytics with the stored account name. onStart and onStop then track and flush
        // through the same instance.
        Analytics.getInstance().init(this, userName);
    }

    /**
     * ******************** 定时任务 **********************
     */
    private void registerEventHandlers() {
        // Adds the red packet, session expiry and micro-service refresh tasks to the shared
        // scheduler queue on each onCreate.
        TaskScheduler scheduler = TaskScheduler.getInstance();
        scheduler.getQueue().addTask(new RedPacketRefreshTask());
        scheduler.getQueue().addTask(new SessionExpiryTask());
        scheduler.getQueue().addTask(new MicroServiceRefreshTask());
    }

    /**
     * ******************************** 菜单弹窗 ***************************************
     */
    private void toggleMorePopup() {
        // The first call builds and shows the popup through showAddPopup. Later calls either
        // dismiss it or show the same window again, so the entries it hides stay as they were
        // decided on that first build.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                // 收回弹窗
                popupWindow.dismiss();
            } else {
                // 展开弹窗,解决安卓7.0bug适配
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Below Android 7.0 the popup drops down under the more button.
                    popupWindow.showAsDropDown(findViewById(R.id.actionbar_head_more));
                } else {
                    // From 7.0 on, the popup is placed at the more button's screen position, moved
                    // down by the button's height inside welcome_container, which gives the same
                    // spot as a drop-down.
                    View anchor = findViewById(R.id.actionbar_head_more);
                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);
                    popupWindow.showAtLocation((View) findViewById(R.id.welcome_container), Gravity.NO_GRAVITY,
                            location[0],
                            location[1] + anchor.getHeight());
                }
            }
        } else {
            showAddPopup();
        }
    }

    /*************************
     * 各种初始化入口
     *******************************/
    private void initHomeFragment() {
        // 仅在第一次创建的时候进入主页面
        if (homeFragment == null) {
            // homeFragment is null only for a fresh activity instance, so the fragment is created
            // and added once per instance.
            homeFragment = new HomeFragment();

            // A tab index in the start intent becomes the SELECTED_ITEM argument; this includes
            // the index that refresh stores. The default of -1 means none, and the fragment keeps
            // its own default tab.
            int selectedItem = getIntent().getIntExtra("INTENT_KEY_SELECTED_ITEM", -1);

            if (selectedItem != -1) {
                Bundle bundle = new Bundle();
                bundle.putInt("SELECTED_ITEM", selectedItem);
                homeFragment.setArguments(bundle);
            }
            switchContent(R.id.fl_main_fragment_layout, homeFragment);
        }

        // 延迟获取人员列表
        Handler tHandler = new Handler(getMainLooper());
        // Posted on the main looper 500 ms later. It runs on every call, not only when the
        // fragment is first created.
        tHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestBuddies();
            }
        }, 500);
    }

    private void requestBuddies() {
        Log.i(MainActivity.class.getSimpleName(), "request buddies data...");
        // A successful result goes to saveBuddies. Failures are only logged, and the cache stays
        // as it was.
        buddyRequester.getBuddyList(new ResultCallback<BaseEntity<List<Buddy>>>() {
            @Override
            public void onSuccess(BaseEntity<List<Buddy>> result) {
                saveBuddies(result);
            }

            @Override
            public void onError(Throwable error) {
                Logger2.error(MainActivity.class, "requesting buddies failed.", error);
            }
        });
    }

    /**
     * 安排闹钟
     */
    private void scheduleAlarm() {
        Intent intent = new Intent(this, AlarmNotificationReceiver.class);
        // The alarm targets AlarmNotificationReceiver with an action built from the package name.
        intent.setAction(getPackageName() + ".ACTION.ALARMNOTIFICATION");
        Calendar c = Calendar.getInstance();
        int i = c.get(Calendar.HOUR_OF_DAY);
        int delayTime;
        // Derives a delay in hours from the current hour: at 7 it is 9 - 7 = 2, and at any hour
        // from 9 through 21 it is 0.
        if (i >= 9) {
            if (i <= 21) {
                delayTime = 0;
            } else {
                delayTime = 21 - i;
            }
        } else {
            delayTime = 9 - i;
        }

        AlarmUtil.setAlarm(this, intent, 10, delayTime);
    }

    /**
     * Switches the action bar to the schedule header: the title, finished and more views are
     * hidden, and the month label and its layout are shown.
     */
    public void showScheduleHeader() {
        if (moreView.getVisibility() == View.VISIBLE) {
            moreView.setVisibility(View.GONE);
        }
        finishedView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);

        scheduleDateView.setVisibility(View.VISIBLE);
        scheduleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Every mode first shows the more button, hides the finished view and then hides the schedule
     * views. Mode 4 also hides the more button again through hideActionBarItems.
     */
    public void setActionMode(int actionMode) {
        this.actionMode = actionMode;
        moreView.setVisibility(View.VISIBLE);
        if (finishedView.getVisibility() == View.VISIBLE) {
            finishedView.setVisibility(View.GONE);
        }
        if (this.actionMode == 1 ||
                this.actionMode == 2) {
            moreView.setBackgroundResource(R.drawable.actionbar_add_selector);
        } else if (this.actionMode == 3) {
            moreView.setBackgroundResource(R.drawable.icon_add_friend);
        } else if (this.actionMode == 4) {
            //日历状态下，右上角图标隐藏
            hideActionBarItems();
        }
        scheduleLayout.setVisibility(View.GONE);
        scheduleDateView.setVisibility(View.GONE);
        // Each call replaces the previous listener. The listener reads actionMode at click time,
        // and mode 4 or any unknown mode does nothing.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.this.actionMode == 1) {
                    toggleMorePopup();
                } else if (MainActivity.this.actionMode == 2) {
                    SubscriptionSearchActivity.start(MainActivity.this);
                } else if (MainActivity.this.actionMode == 3) {
                    startActivity(new Intent(MainActivity.this, AddFriendActivity.class));
                }
            }

        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setTitleClickListener(View.OnClickListener listener) {
        titleView.setOnClickListener(listener);

        // The down arrow appears only when a listener is set; passing null removes both the
        // listener and the arrow.
        setTitleArrowDown(listener != null);
    }

    public void setScheduleDate(CalendarBean calendarBean) {
        this.calendarBean = calendarBean;
        // The month is zero-padded to two digits: month 3 shows as year-03 and month 11 as
        // year-11. The day stored in the bean is not shown.
        scheduleDateView.setText(calendarBean.year + "-" +
                (calendarBean.month < 10 ? "0" + calendarBean.month : calendarBean.month));
    }

    public void setTitleArrowDown(boolean show) {
        Drawable arrowDown = null;
        if (show) {
            arrowDown = ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_gray);
        }

        setRightDrawable(titleView, arrowDown);
    }

    /**
     * Hides every right-hand item, including the schedule header, but leaves the title as it is.
     */
    public void hideActionBarItems() {
        finishedView.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);

        scheduleLayout.setVisibility(View.GONE);
        scheduleDateView.setVisibility(View.GONE);
    }

    public void setTitleArrowUp(boolean show) {
        Drawable arrowUp = null;
        if (show) {
            arrowUp = ContextCompat.getDrawable(this, R.drawable.ic_arrow_up_gray);
        }

        setRightDrawable(titleView, arrowUp);
    }

    /**
     * Adds this screen's handlers to the map filled by the base class, one handler per refresh
     * type key.
     */
    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> handlerMap) {
        super.bindRefreshTypes(handlerMap);

        // 个人信息变更
        handlerMap.put("update_personal_info", new StateRestorable() {

            @Override
            public void restoreState(Bundle state) {
                updateUserInfo();
            }
        });

        // 有新公司加入
        handlerMap.put("corp_new_added", new StateRestorable() {

            @Override
            public void restoreState(Bundle savedInstanceState) {
                // A new company shows the red dot on the switch entry and sets the type 5
                // indicator to 1. corp_new_clear hides the dot and sets the indicator to -1.
                switchUnreadView.setVisibility(View.VISIBLE);
                // 切换公司增加小红点提示
                ReminderManager.getInstance().setType5Indicator(1);
            }
        });

        // 清空新公司加入标志
        handlerMap.put("corp_new_clear", new StateRestorable() {

            @Override
            public void restoreState(Bundle savedInstanceState) {
                switchUnreadView.setVisibility(View.GONE);
                // 去除切换公司的小红点提示
                ReminderManager.getInstance().setType5Indicator(-1);
            }
        });
    }

    public void hideMoreButton() {
        moreView.setVisibility(View.GONE);
    }

    /**
     * Must run before setTitle or any other setter that touches these views, because they are only
     * looked up here.
     */
    public void initActionBar() {
        actionBarView = findViewById(R.id.layout_main_action_bar);
        titleView = (TextView) findViewById(R.id.actionbar_head_title);
        moreView = (TextView) findViewById(R.id.actionbar_head_more);
        finishedView = (TextView) findViewById(R.id.actionbar_head_finished);
        headSwitchLayout = (RelativeLayout) findViewById(R.id.information_head_switch);
        organizationAccountView = (TextView) findViewById(R.id.organization_account);
        subscriptionAccountView = (TextView) findViewById(R.id.subscription_account);
        scheduleLayout = (LinearLayout) findViewById(R.id.ll_actionbar_schedule);
        scheduleDateView = (TextView) findViewById(R.id.tv_actionbar_schedule_date);

        // Today's date fills the schedule label and calendarBean. Then the current actionMode (1
        // unless it was changed) sets up the more button, and the title defaults to the session
        // tab.
        setTodayDate();
        setActionMode(actionMode);
        setTitle(R.string.main_tab_session);
        setupGestures();
    }

    @Override
    protected boolean displayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        Analytics.getInstance().trackActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Analytics.getInstance().flush();
    }

    protected void showAddPopup() {
        final LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent. The last constructor argument makes the window focusable, so
        // back key events reach popupView.
        View popupView = inflater.inflate(R.layout.add_popwindow_2, null, false);
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        // Any touch on the popup's own view dismisses it. Returning false leaves the event
        // unconsumed.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }

        });
        // Back on key down dismisses the popup. Returning true consumes every key event while the
        // popup has focus.
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                }

                return true;
            }
        });
        // 解决安卓7.0bug适配
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(findViewById(R.id.actionbar_head_more));
        } else {
            View anchor = findViewById(R.id.actionbar_head_more);
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            popupWindow.showAtLocation((View) findViewById(R.id.welcome_container), Gravity.NO_GRAVITY, location[0]
                    , location[1] + anchor.getHeight());
        }

        // The task, meeting, group chat and add friend entries are hidden when there is no current
        // company; scan and feedback stay available.
        boolean hasCompany = AccountManager.getCurrentCompanyId() != -1;

        View createTask = popupView.findViewById(R.id.tr_create_task);
        createTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Analytics.onEventParam("add_meeting_view", "src", "Meadd");
                TaskCreateActivity.start(MainActivity.this, "1");
            }
        });
        if (!hasCompany) {
            createTask.setVisibility(View.GONE);
        }

        View createMeeting = popupView.findViewById(R.id.add_create_meeting);
        createMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A loading dialog is shown before the meeting screen starts, and it is not
                // dismissed here.
                LoadingDialog.show(MainActivity.this, getString(R.string.loading), false);

                popupWindow.dismiss();
                Analytics.onEventParam("add_meeting_view", "src", "Meadd");
                MeetingCreateActivity.start(MainActivity.this);

                TrackUtil.trackEvent(MainActivity.this, "news-create-meeting", "");
                Analytics.onEventParam("msg_meeting_add", "src", "msg_meeting");
            }
        });
        // Meeting creation also needs the schedule service; failing either condition alone hides
        // the entry.
        if (!mainController.hasService("schedule")) {
            createMeeting.setVisibility(View.GONE);
        }
        if (!hasCompany) {
            createMeeting.setVisibility(View.GONE);
        }

        View addGroupChat = popupView.findViewById(R.id.add_pop_chatting);
        addGroupChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TeamActivity.openCreateTeam(MainActivity.this);
                popupWindow.dismiss();
                Analytics.onEventParam("cre_grp_view","way","msg_view");
            }
        });
        if (!hasCompany) {
            addGroupChat.setVisibility(View.GONE);
        }

        popupView.findViewById(R.id.add_pop_scan).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                // If the camera permission is already held, the grant handler runs directly and
                // opens the scanner; otherwise the permission is requested.
                if (hasSysPermission(Manifest.permission.CAMERA)) {
                    onPermissionGranted(Manifest.permission.CAMERA);
                } else {
                    requestSysPermissions(Manifest.permission.CAMERA);
                }
            }
        });

        View addFriend = popupView.findViewById(R.id.add_pop_add_friend);
        addFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AddFriendActivity.class));
                popupWindow.dismiss();
                Analytics.onEvent("add_fri_tap");
            }
        });
        if (!hasCompany) {
            addFriend.setVisibility(View.GONE);
        }

        popupView.findViewById(R.id.help_and_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ServiceUtils.openFeedback(MainActivity.this);
                Analytics.onEventParam("help_view","src","+_help_view");
            }
        });
    }


    /**
     * Reloads only the avatar, through the cached image for the current user's accid.
     */
    public void refreshHeadImage() {
        MeBean user = AccountManager.getCurrentUser();

        PickerImageLoader.loadCachedAvatar(user.accid, headImageView);
    }

    public void setTodayDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get a month from 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        setScheduleDate(new CalendarBean(year, month, today));
    }

    public View getActionBarView() {
        return actionBarView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 4 with RESULT_OK is handled here; every other result only reaches the
        // base class.
        if (requestCode == 4
                && resultCode == Activity.RESULT_OK) {
            // 从搜索 Activity 返回过来了
            String reason = data.getStringExtra("RESULT_EXTRA_REASON");
            if (reason == null) {
                return;
            }
            // Only the create reason is acted on. A non-empty data string is passed to
            // TeamMessageActivity.start, and any other reason is ignored.
            if (reason.equals("RESULT_EXTRA_REASON_CREATE")) { // 跳转到创建群
                String dataStr = data.getStringExtra("RESULET_EXTRA_DATA");
                if (TextUtils.isEmpty(dataStr)) {
                    return;
                }
                TeamMessageActivity.start(this, dataStr);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup, then lets the home fragment try to handle it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (homeFragment == null || !homeFragment.handleBackPressed()) {
            // If the fragment does not handle it, the task moves to the background instead of
            // finishing, so this activity stays alive.
            moveTaskToBack(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Each side-menu entry opens its own screen. Ids without a case, such as the hidden likes
        // and online service entries, only close the menu.
        switch (v.getId()) {
            case R.id.ll_slide_userinfo: // 个人信息
                WebViewActivity.startWebView(this, AccountManager.getCurrentUser().h5Url, true);
                break;
            case R.id.rl_slide_head_info_layout:
                GenericFragmnetActivity.startFromContext(this, PersonalInfoFragment.class, null);
                break;
            case R.id.ll_slide_honor_medal: // 荣誉勋章
                HonorMedalListActivity.start(this);
                break;
            case R.id.ll_slide_favorite: // 我的收藏
                MyFavoriteActivity.start(this);
                Analytics.onEvent("myclt_view");
                break;
            case R.id.ll_slide_send_to_pc: // 发送到PC客户端
                P2PMessageActivity.start(this, AccountManager.getAccount());
                Analytics.onEvent("file2pc_tap");
                break;
            case R.id.ll_slide_wallet: // 钱包
                WalletHelper.openWallet(this);
                break;
            case R.id.ll_slide_switch: // 切换公司
                Analytics.onEventParam("change_cmpny","src", "click_tx_change" );
                GenericFragmnetActivity.startFromContext(this, SwitchCompanyFragment.class, null);
                break;
            case R.id.ll_slide_evaluate: // 评价服务
                ServiceUtils.openServiceByCode(this, "ESG-UEP-CORE");
                break;
            case R.id.ll_slide_address: // 我的地址
                MyAddressActivity.start(this);
                break;
            case R.id.tv_slide_setting: // 设置
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
        }

        // 关闭左侧滑动界面
        HandlerProvider.getHandler(this).postDelayed(new Runnable() {

            @Override
            public void run() {
                // After any side-menu click, the menu closes without animation 300 ms later,
                // behind the screen that was just opened.
                closeSlideMenu(0);
            }
        }, 300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks the main screen as showing before anything else. onDestroy clears the mark only
        // when the screen is not refreshing.
        PrefsStore.getInstance().setMainShowing(true);
        // Registered here and unregistered in onDestroy; the onEventMainThread methods below
        // receive their events on the main thread.
        EventBus.getDefault().register(this);


        setContentView(R.layout.activity_main_tab);

        buddyRequester = new ApiRequests(this);
        mainController = AppManager.getInstance();
        // Clears the load callbacks on both managers; the casts pick the right overload for null.
        BuddyManager.getInstance().setLoadCallback((BuddyManager.BuddyLoadCallback) null);
        TeamManager.getInstance().setLoadCallback((TeamManager.TeamLoadCallback) null);

        // 可能是通过点击通知过来的
        Intent intent = NotificationEntrance.getPendingIntent();
        // A notification tap saved before this screen existed is cleared before it is handled, so
        // it is processed only once.
        if (intent != null) {
            NotificationEntrance.clearPendingIntent();
            NotificationEntrance.handleIntent(this, intent);
        }

        // bindViews must come before setClickListeners, which attaches listeners to the views that
        // bindViews finds.
        bindViews();
        setClickListeners();
        // The three one-time preference defaults are written before the home fragment is created.
        initFirstSettings();
        initDefaultNotification();
        initDefaultEcpRemind();

        initHomeFragment();

        // 请求申请数量
        AccountManager.refreshUserApplyCount();

        scheduleAlarm();

        initActionBar(); // 初始化 actionbar

        initSession(); // 初始化埋点sdk
        registerEventHandlers(); // 事件注册

        reportFlowStatistics();// 自定义埋点->流量统计

        locationManager = LocationHelper.getInstance();
        locationManager.register(this);
        serviceIntent = new Intent(getApplicationContext(), SfUpdateVersionServiceImpl.class);
        // The update service is both started and bound. The bind's connection callback runs the
        // version check, and onDestroy unbinds the service and then stops it.
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        // Urgent notices and meeting authorisation are requested only when an account is stored.
        loadRemoteData();

        // 同步日程缓存
        CachedScheduleTask task = new CachedScheduleTask(this, 0, false);
        task.execute();

        // 上报应用启动
        ScheduleDataUtil.trackCacheSync("app_boot");

        // 请求关键词配置
        KeywordConfigRequest configRequest = new KeywordConfigRequest(this);
        configRequest.execute();

        // 申请运行时权限
        requestSysPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,// 定位权限
                Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Unbinding and stopping are wrapped so that an exception here is logged and the rest of
        // onDestroy still runs.
        try {
            unbindService(serviceConnection);// 取消绑定
            stopService(serviceIntent);
            serviceConnection = null;
            serviceIntent = null;
        } catch (Exception e) {
            Logger2.error(MainActivity.class, "Exception.", e);
        }
        // A showing popup is dismissed so it does not outlive the activity window, and then the
        // reference is dropped.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
        // Any schedule menu dialog opened through CreateMeetingClickEvent is dismissed as well.
        ScheduleMenuDialogManager.dismissDialog();

        // refresh sets isRefreshMode before the base class restarts the screen. In that case
        // location stays registered and the showing mark stays true.
        if (!isRefreshMode) { // 非刷新因素，才调用反注册的方法
            locationManager.unregister();
            // A refresh starts the next instance first, which sets the flag again itself.
            PrefsStore.getInstance().setMainShowing(false);
        }
    }

    /**
     * Only an event with clicked true opens the schedule menu dialog, which starts on the latest
     * header date or on today.
     */
    public void onEventMainThread(CreateMeetingClickEvent event) {
        if (event.clicked) {
            Analytics.onEvent("Sc_add_tap");
            ScheduleMenuDialogManager.showDialog(MainActivity.this, calendarBean);
        }
    }

    public void onEventMainThread(ScheduleCacheEvent event) {
        if (event.success) {
            Log.d("MainActivity", "ScheduleSynchronizedEvent success");
        }
    }

    /**
     * A null date in the event keeps the previous calendarBean.
     */
    public void onEventMainThread(CalendarHeaderEvent e) {
        if (e.calendarBean != null) {
            calendarBean = e.calendarBean;
        }
    }

    /**
     * Any RefreshEvent fully logs out and returns to the welcome screen through relaunch.
     */
    public void onEventMainThread(RefreshEvent e) {
        relaunch(MainActivity.this);
    }

    /**
     * Urgent notices are shown only for a successful event with a non-empty list.
     */
    public void onEventMainThread(MeListEvent e) {
        if (e.success) {
            List<ContentBean> data = e.items;
            if (data != null && !data.isEmpty()) {
                NoticeStore.showUrgentNotices(data);
            }
        }
    }

    /**
     * Cancelling the permission alert and choosing settings from it both end in
     * onRejectForcePermissions with the same request code.
     */
    @Override
    public void onPermissionAlertCancel(int requestCode) {
        onRejectForcePermissions(requestCode);
    }

    @Override
    public void onPermissionAlertSet(int requestCode) {
        onRejectForcePermissions(requestCode);
    }

    /**
     * Only camera grants are handled; the other permissions requested in onCreate need no action
     * here.
     */
    @Override
    public void onPermissionGranted(String permission) {
        if (Manifest.permission.CAMERA.equalsIgnoreCase(permission)) {
            // 重新确认是否真正拥有相机权限
            boolean granted = hasSysPermission(Manifest.permission.CAMERA);

            if (granted) {
                SFCaptureActivity.start(this);
                Analytics.onEventParam("scan_tap","src","msg_scan");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The side-menu header is refreshed every time the screen comes back to the foreground.
        updateUserInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The bundle is emptied after the base class has saved into it, so a recreated activity
        // gets no saved fragment state and initHomeFragment builds the home fragment again.
        super.onSaveInstanceState(outState);
        // 清除Bundle数据
        outState.clear();
    }

    @Override
    public void refresh() {
        // This flag tells this instance's onDestroy to keep location registered and the showing
        // mark set.
        isRefreshMode = true;

        // The current intent carries the refresh flag and the current tab, and initHomeFragment
        // reads the tab back from INTENT_KEY_SELECTED_ITEM. homeFragment must already exist at
        // this point.
        Intent intent = getIntent();
        intent.putExtra("INTENT_KEY_IS_REFRESH_MODE", isRefreshMode);
        // 记录当前页签
        intent.putExtra("INTENT_KEY_SELECTED_ITEM", homeFragment.getCurrentTab());
        super.refresh();
    }

    @Override
    public void setTitle(int resId) {
        // Both setTitle variants hide the switch header and show the plain title. They rely on
        // initActionBar having found these views first.
        headSwitchLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(resId);
    }

    @Override
    public void setTitle(String title) {
        headSwitchLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }
}
