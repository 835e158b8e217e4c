package com.ixvelor.sfim.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.me.MeProfileTest;
import com.ixvelor.sfim.me.service.impl.SfUpdateVersionServiceImpl;
import com.ixvelor.sfim.setting.activity.ChatSettingActivity;
import com.ixvelor.sfim.setting.activity.SettingActivity;
import com.ixvelor.sfim.setting.activity.SettingRemindActivity;
import com.ixvelor.sfim.setting.activity.TextSizeSettingActivity;
import com.ixvelor.sfim.setting.activity.UnbothorSettingActivity;
import com.ixvelor.sfim.setting.activity.UpdateVersionActivity;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;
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

    private SettingActivity settings;
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestApp.serverWithUser("13800000066", "pw66", "Fay");
        TestApp.logIn("13800000066", "pw66");
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void chatTextSizeChosenInSettingsIsShownAndUsed() {
        settings.findViewById(R.id.ll_setting_chat).performClick();
        ActivityController<ChatSettingActivity> chat = Robolectric.buildActivity(ChatSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        chat.get().findViewById(R.id.chat_setting_text_size_item).performClick();
        TextSizeSettingActivity size = MeProfileTest.next(TextSizeSettingActivity.class);
        size.findViewById(R.id.text_size_setting_big_item).performClick();
        size.finish();
        chat.pause().resume();

        assertEquals(settings.getString(R.string.large),
                ((TextView) chat.get().findViewById(R.id.chat_setting_text_size)).getText().toString());
        assertEquals(20f, ChatBackgroundHelper.getFontSize(settings), 0f);
    }

    @Test
    public void doNotDisturbSwitchFeedsTheImNotificationConfig() {
        settings.findViewById(R.id.setting_remind).performClick();
        SettingRemindActivity remind = MeProfileTest.next(SettingRemindActivity.class);
        remind.findViewById(R.id.remind_unBother_item).performClick();
        UnbothorSettingActivity dnd = MeProfileTest.next(UnbothorSettingActivity.class);
        assertEquals("21:00", ((TextView) dnd.findViewById(R.id.unborther_from)).getText().toString());
        assertEquals("09:00", ((TextView) dnd.findViewById(R.id.unborther_to)).getText().toString());

        dnd.findViewById(R.id.unborther_btn).performClick();
        assertTrue(AccountManager.getNotificationConfig().downTimeToggle);
        assertEquals(1, AppPreferences.getUnborher(0));
        assertEquals("21:00", AccountManager.getNotificationConfig().downTimeBegin);
    }

    private UpdateVersionActivity aboutWithUpdateService() {
        Application app = RuntimeEnvironment.getApplication();
        SfUpdateVersionServiceImpl service = Robolectric.buildService(SfUpdateVersionServiceImpl.class).create().get();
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
        byte[] apk = new byte[200 * 1024];
        new java.util.Random(99).nextBytes(apk);
        server.publishApk("99.0.0", false, "Faster chats", apk);
        aboutWithUpdateService();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("Faster chats", ((TextView) offer.findViewById(R.id.context)).getText().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        offer.findViewById(R.id.btn_ok).performClick();
        // On mobile data the download waits for a confirmation.
        AlertDialog mobileData = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.downloading_net_hint), shadowOf(mobileData).getMessage().toString());
        mobileData.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(3000);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/sfim-release-signed-latest.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void currentVersionIsReportedAsTheLatest() {
        UpdateVersionActivity about = aboutWithUpdateService();
        assertEquals(about.getString(R.string.already_least_version), ShadowToast.getTextOfLatestToast());
    }
}
