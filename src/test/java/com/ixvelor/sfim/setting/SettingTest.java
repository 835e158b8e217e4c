/*
 * Robolectric tests that walk the settings screens as a signed-in user and check what each choice
 * leaves behind: in preferences, in the IM notification config, on the server object, in files or
 * in the calendar provider. setUp creates a server holding one user, logs that user in and builds
 * a fresh SettingActivity, so every test starts by clicking one of its rows. A click only queues
 * an intent; the tests then fetch the started page with MeProfileTest.next or build it themselves
 * from that intent when they need its controller to drive pause, resume or destroy. Work that goes
 * to the server or a service runs asynchronously, so the tests call TestApp.idle before asserting
 * on its results.
 */
package com.ixvelor.sfim.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import com.ixvelor.sfim.utils.PreferenceUtil;
import com.ixvelor.sfim.login.SetPwdActivity;
import com.ixvelor.sfim.login.VerificationCodeActivity;
import com.ixvelor.sfim.setting.activity.AccountAndSafetyActivity;
import com.ixvelor.sfim.setting.activity.CertificateCurrentPwdActivity;
import com.ixvelor.sfim.setting.activity.ChangeMobileActivity;
import com.ixvelor.sfim.setting.activity.ChatBackgroundSettingActivity;
import com.ixvelor.sfim.setting.activity.ChatPicSettingActivity;
import com.ixvelor.sfim.setting.activity.ClearCacheActivity;
import com.ixvelor.sfim.setting.activity.ScheduleSettingActivity;
import com.ixvelor.sfim.setting.activity.PersonalChatBackgroundSettingActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import org.robolectric.shadows.ShadowActivity;
import java.util.Collections;
import static org.junit.Assert.assertFalse;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.me.MeProfileTest;
import com.ixvelor.sfim.meeting.MeetingReminderTest;
import com.ixvelor.sfim.me.service.impl.SfUpdateVersionServiceImpl;
import com.ixvelor.sfim.setting.activity.ChatSettingActivity;
import com.ixvelor.sfim.setting.activity.SettingActivity;
import com.ixvelor.sfim.setting.activity.SettingRemindActivity;
import com.ixvelor.sfim.setting.activity.TextSizeSettingActivity;
import com.ixvelor.sfim.setting.activity.UnbothorSettingActivity;
import com.ixvelor.sfim.setting.activity.UpdateVersionActivity;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;
import com.ixvelor.standin.CalendarStandIn;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Settings: chat text size, do-not-disturb and the app update, reached from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * The settings page built in setUp; every test starts from its views, and it also serves as
     * the Context for preference and string lookups.
     */
    private SettingActivity settings;
    /**
     * Holds the test user's account; tests read the stored password, privacy flags and SMS codes
     * back from it.
     */
    private ServerStandIn server;

    @Before
    public void setUp() {
        // The user must exist on the server before logIn, which uses the same number and password;
        // this number is the one later assertions compare against.
        server = TestApp.serverWithUser("13800000066", "pw66", "Fay");
        TestApp.logIn("13800000066", "pw66");
        // setup() runs create, start and resume, so the rows can take clicks right away.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void chatTextSizeChosenInSettingsIsShownAndUsed() {
        settings.findViewById(R.id.ll_setting_chat).performClick();
        // The settings page only records the intent, so the chat page is built from it here and
        // its controller is kept for the pause and resume below.
        ActivityController<ChatSettingActivity> chat = Robolectric.buildActivity(ChatSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        chat.get().findViewById(R.id.chat_setting_text_size_item).performClick();
        TextSizeSettingActivity size = MeProfileTest.next(TextSizeSettingActivity.class);
        size.findViewById(R.id.text_size_setting_big_item).performClick();
        // Finishing the size page and cycling the chat page through pause and resume runs its
        // onResume again, which is when the label is expected to show the new size.
        size.finish();
        chat.pause().resume();

        assertEquals(settings.getString(R.string.large),
                ((TextView) chat.get().findViewById(R.id.chat_setting_text_size)).getText().toString());
        // The big item is expected to map to a font size of exactly 20, hence the zero tolerance.
        assertEquals(20f, ChatBackgroundHelper.getFontSize(settings), 0f);
    }

    @Test
    public void doNotDisturbAndDetailSwitchesFeedTheImNotificationConfig() {
        settings.findViewById(R.id.setting_remind).performClick();
        SettingRemindActivity remind = MeProfileTest.next(SettingRemindActivity.class);
        // The switch starts with details hidden, so this first click turns hideContent off and the
        // next click turns it back on.
        remind.findViewById(R.id.remind_showDetail).performClick(); // "show message details" on
        assertFalse(AccountManager.getNotificationConfig().hideContent);
        remind.findViewById(R.id.remind_showDetail).performClick();
        assertTrue(AccountManager.getNotificationConfig().hideContent);
        remind.findViewById(R.id.remind_unBother_item).performClick();
        UnbothorSettingActivity dnd = MeProfileTest.next(UnbothorSettingActivity.class);
        // Before any change the quiet period defaults to 21:00 through 09:00.
        assertEquals("21:00", ((TextView) dnd.findViewById(R.id.unborther_from)).getText().toString());
        assertEquals("09:00", ((TextView) dnd.findViewById(R.id.unborther_to)).getText().toString());

        // Switching do-not-disturb on writes to both places: the IM config toggle and the local
        // preference read with index 0, which becomes 1, while the begin time keeps its default.
        dnd.findViewById(R.id.unborther_btn).performClick();
        assertTrue(AccountManager.getNotificationConfig().downTimeToggle);
        assertEquals(1, AppPreferences.getUnborher(0));
        assertEquals("21:00", AccountManager.getNotificationConfig().downTimeBegin);
    }

    /**
     * Opens the About page with the update service bound and taps the check button, then idles
     * three seconds so the version check can finish; returns the page so callers can look at what
     * it shows.
     */
    private UpdateVersionActivity aboutWithUpdateService() {
        Application app = RuntimeEnvironment.getApplication();
        SfUpdateVersionServiceImpl service = Robolectric.buildService(SfUpdateVersionServiceImpl.class).create().get();
        // Registering the binder makes the activity's bindService connect to this service instance
        // built by Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SfUpdateVersionServiceImpl.class),
                service.onBind(null));
        settings.findViewById(R.id.setting_about_sfim).performClick();
        UpdateVersionActivity about = MeProfileTest.next(UpdateVersionActivity.class);
        about.findViewById(R.id.update_version_btn).performClick();
        TestApp.idle(3000);
        return about;
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // 200 KiB of random bytes, seeded with 99 so the content is the same on every run, are
        // published as version 99.0.0 so the app sees a newer release.
        byte[] apk = new byte[200 * 1024];
        new java.util.Random(99).nextBytes(apk);
        server.publishApk("99.0.0", false, "Faster chats", apk);
        aboutWithUpdateService();
        // The latest dialog is the update offer, and its context view carries the release notes
        // given to publishApk.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("Faster chats", ((TextView) offer.findViewById(R.id.context)).getText().toString());

        // The download needs mounted external storage that reports free space; the stats register
        // 1000 blocks as total, free and available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        offer.findViewById(R.id.btn_ok).performClick();
        // On mobile data the download waits for a confirmation.
        AlertDialog mobileData = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation must carry the downloading_net_hint text; its positive button lets the
        // download go ahead.
        assertEquals(settings.getString(R.string.downloading_net_hint), shadowOf(mobileData).getMessage().toString());
        mobileData.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(3000);
        // After the download the app starts a VIEW intent with the APK MIME type, and the file
        // under the Download folder must match the published bytes exactly.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/sfim-release-signed-latest.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void currentVersionIsReportedAsTheLatest() {
        // With no newer APK published, the check ends with the already-latest toast.
        UpdateVersionActivity about = aboutWithUpdateService();
        assertEquals(about.getString(R.string.already_least_version), ShadowToast.getTextOfLatestToast());
    }

    private ChatSettingActivity chatSettings() {
        settings.findViewById(R.id.ll_setting_chat).performClick();
        return MeProfileTest.next(ChatSettingActivity.class);
    }

    /**
     * Applies the saved background for a session to a fresh ImageView and returns the drawable's
     * resource id, or 0 when none is set; for example peer-1 below, which picked cell 0, gives 0.
     */
    private static int background(String session) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ChatBackgroundHelper.applyBackground(view, session);
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * The grid is taken as the first child of the page's content view; the position and the id
     * passed to the click are both the cell index.
     */
    private static void pick(Activity page, int cell) {
        GridView grid = (GridView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
    }

    @Test
    public void chatBackgroundChosenForAllChatsGivesWayToAChatsOwnChoiceAndPicturesCanStayOriginal() {
        ChatSettingActivity chat = chatSettings();
        chat.findViewById(R.id.chat_setting_background_item).performClick();
        // Cell 3 of the grid for all chats is expected to map to chat_background_03.
        pick(MeProfileTest.next(ChatBackgroundSettingActivity.class), 3);
        PersonalChatBackgroundSettingActivity.start(MeProfileTest.host(), "peer-1");
        // peer-1 picks cell 0 for itself, which overrides the choice for all chats, while peer-2,
        // with no choice of its own, falls back to it.
        pick(MeProfileTest.next(PersonalChatBackgroundSettingActivity.class), 0);

        assertEquals(R.drawable.chat_background_03, background("peer-2"));
        assertEquals(0, background("peer-1"));

        chat.findViewById(R.id.chat_setting_pic).performClick();
        // Choosing the original-size option stores "off" under the chatSetting key in the settings
        // file.
        MeProfileTest.next(ChatPicSettingActivity.class).findViewById(R.id.chat_pic_origin_fl).performClick();
        assertEquals("off", PreferenceUtil.getString(settings, AppPreferences.getSettingFileName(), "chatSetting"));
    }

    @Test
    public void passwordChangeNeedsTheCurrentPasswordAndAValidNewOne() {
        settings.findViewById(R.id.account_and_safety).performClick();
        MeProfileTest.next(AccountAndSafetyActivity.class).findViewById(R.id.change_pwd_layout).performClick();
        CertificateCurrentPwdActivity current = MeProfileTest.next(CertificateCurrentPwdActivity.class);
        EditText password = current.findViewById(R.id.password);
        // A wrong current password is only rejected after the server call, hence the idle before
        // the toast is checked.
        password.setText("guess66");
        current.findViewById(R.id.next).performClick();
        TestApp.idle(1500);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

        password.setText("pw66");
        current.findViewById(R.id.next).performClick();
        TestApp.idle(1500);
        // With the right password the page opens SetPwdActivity for a result, and the test builds
        // that page from the same intent.
        ShadowActivity.IntentForResult next = shadowOf(current).getNextStartedActivityForResult();
        assertEquals(SetPwdActivity.class.getName(), TestApp.target(next.intent));
        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, next.intent).setup().get();
        ((EditText) set.findViewById(R.id.password)).setText("short");
        set.findViewById(R.id.submit).performClick();
        assertEquals(set.getString(R.string.set_pwd_pwd_format_error), ShadowToast.getTextOfLatestToast());
        ((EditText) set.findViewById(R.id.password)).setText("fresh2026");
        set.findViewById(R.id.submit).performClick();
        TestApp.idle(1500);

        // The new password must reach the server, and the page must end with RESULT_OK.
        assertEquals("fresh2026", server.password("13800000066"));
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // Passing the OK result back to the current-password page should make it finish.
        shadowOf(current).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(current.isFinishing());
    }

    @Test
    public void clearCacheEmptiesTheMediaFoldersAndTheChatHistory() throws Exception {
        // A 3000-byte file in the media image folder under the package name gives the media cache
        // something to clear.
        File cached = new File(Environment.getExternalStorageDirectory(), settings.getPackageName() + "/image/old.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[3000]);
        // An incoming P2P message from peer-3 gives the chat log one message and a recent contact.
        IMMessage message = MessageBuilder.createTextMessage("peer-3", SessionTypeEnum.P2P, "old news");
        message.setFromAccount("peer-3");
        NIMClient.deliverIncoming(message);

        settings.findViewById(R.id.setting_clear_cache).performClick();
        ClearCacheActivity clear = MeProfileTest.next(ClearCacheActivity.class);
        clear.findViewById(R.id.media_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertFalse(cached.exists());
        // Once the confirm is clicked, the file is gone and the size label reads 0K.
        assertEquals("0K", ((TextView) clear.findViewById(R.id.media_cache_size)).getText().toString());

        clear.findViewById(R.id.chat_log).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MsgService messages = NIMClient.getService(MsgService.class);
        // Clearing the chat log removes the message found by its uuid, and the first recent
        // contact is left with an unread count of zero.
        assertTrue(messages.queryMessageListByUuidBlock(Collections.singletonList(message.getUuid())).isEmpty());
        assertEquals(0, messages.queryRecentContactsBlock().get(0).getUnreadCount());
    }

    @Test
    public void privacyShowsTheMobileOnceTheServerTakesItButNoEmptyEmail() {
        settings.findViewById(R.id.privacy_layout).performClick();
        GenericFragmnetActivity privacy = MeProfileTest.next(GenericFragmnetActivity.class);
        assertEquals(privacy.getString(R.string.setting_privacy), ((TextView) privacy.findViewById(R.id.tv_nav_title)).getText().toString());
        ImageButton mobile = privacy.findViewById(R.id.mobile_toggle);
        // The mobile switch flips only after the server takes the change: the server value becomes
        // 1 and the icon becomes ios_switch_on.
        mobile.performClick();
        TestApp.idle(1500);
        assertEquals("1", server.privacy("13800000066", "mobile"));
        assertEquals(R.drawable.ios_switch_on, shadowOf(mobile.getDrawable()).getCreatedFromResId());

        // The user has no email, so this toggle only shows a dialog and the server value stays 0.
        privacy.findViewById(R.id.email_toggle).performClick();
        TestApp.idle(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", server.privacy("13800000066", "email"));
    }

    @Test
    public void mobileIsChangedWithTheCodeSentToTheNewNumber() {
        settings.findViewById(R.id.account_and_safety).performClick();
        MeProfileTest.next(AccountAndSafetyActivity.class).findViewById(R.id.change_mobile_layout).performClick();
        MeProfileTest.next(ChangeMobileActivity.class).findViewById(R.id.change_btn).performClick();
        VerificationCodeActivity code = MeProfileTest.next(VerificationCodeActivity.class);
        ((EditText) code.findViewById(R.id.phone_num)).setText("13900000066");
        code.findViewById(R.id.auth_code_btn).performClick();
        TestApp.idle(1500);
        EditText sms = code.findViewById(R.id.verification_code);
        // A wrong code is made by picking whichever of two fixed six-digit values differs from the
        // one the server sent.
        sms.setText("000000".equals(server.smsCode("13900000066", "alter")) ? "111111" : "000000");
        code.findViewById(R.id.next_action).performClick();
        TestApp.idle(1500);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The failed check leaves the old mobile number unchanged.
        assertEquals("13800000066", AccountManager.getCurrentUser().mobile);

        // The real code changes the number and finishes the page, and logging in again with the
        // new number and the old password must work.
        sms.setText(server.smsCode("13900000066", "alter"));
        code.findViewById(R.id.next_action).performClick();
        TestApp.idle(2000);
        assertEquals("13900000066", AccountManager.getCurrentUser().mobile);
        assertTrue(code.isFinishing());
        TestApp.logIn("13900000066", "pw66");
        assertEquals("13900000066", AccountManager.getCurrentUser().mobile);
    }

    /**
     * Builds the schedule page from its intent so the test holds its controller for lifecycle
     * steps, then idles one second for the page to load.
     */
    private ActivityController<ScheduleSettingActivity> scheduleSettings() {
        settings.findViewById(R.id.setting_schedule).performClick();
        ActivityController<ScheduleSettingActivity> schedule = Robolectric.buildActivity(ScheduleSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        TestApp.idle(1000);
        return schedule;
    }

    /**
     * Reads a string from the settings preference file.
     */
    private String stored(String key) {
        return PreferenceUtil.getString(settings, AppPreferences.getSettingFileName(), key);
    }

    @Test
    public void meetingRemindersSetInScheduleSettingsReachTheCalendarOnLeavingAndGoWhenSwitchedOff() {
        // The calendar writes the reminders make land in the CalendarStandIn provider registered
        // under com.android.calendar.
        Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");
        ActivityController<ScheduleSettingActivity> schedule = scheduleSettings();
        schedule.get().findViewById(R.id.remind_meeting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        // Settings are saved on leaving the page, so it is taken through pause, stop and destroy
        // before the stored values are checked; the default lead time is 15.
        schedule.pause().stop().destroy();
        assertEquals("1", stored("meeting_remind"));
        assertEquals("15", stored("meeting_remind_time"));
        // A meeting one hour ahead gets a reminder row, and rows joins the minutes column with a
        // trailing bar, giving "15|".
        MeetingReminderTest.push("m1", "Budget", System.currentTimeMillis() + 3600000, null);
        assertEquals("15|", MeetingReminderTest.rows("reminders", "minutes", null, null));

        schedule = scheduleSettings();
        schedule.get().findViewById(R.id.meeting_remind_time).performClick();
        AlertDialog times = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 3 in the time dialog is expected to mean 60 minutes, which rewrites the
        // existing reminder.
        times.getListView().performItemClick(null, 3, 3);
        schedule.pause().stop().destroy();
        assertEquals("60|", MeetingReminderTest.rows("reminders", "minutes", null, null));

        // switched off, the reminders of meetings ahead go but their events stay
        schedule = scheduleSettings();
        schedule.get().findViewById(R.id.remind_meeting).performClick();
        // Pausing is enough here to turn reminders off: the stored flag becomes 0, the reminder
        // rows are deleted and the event row stays.
        schedule.pause();
        assertEquals("0", stored("meeting_remind"));
        assertEquals("", MeetingReminderTest.rows("reminders", "minutes", null, null));
        assertEquals("Budget|", MeetingReminderTest.rows("events", "title", null, null));
    }
}
