/*
 * Exercises the Me tab against a server seeded with one logged-in user per test. It covers the
 * profile and QR card, the editors behind the personal info page, medals, feedback, the customer
 * service page and avatar upload. Screens are chained with next, which takes the next intent the
 * application saw started, checks its target and builds that activity. Every step must therefore
 * follow the click that started it. Where the code allows, each edit is checked on the server, in
 * AccountManager's stored user and on screen.
 */
package com.ixvelor.sfim.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.database.HonorMedalManager;
import com.ixvelor.sfim.honor.model.HonorMedalBean;
import com.ixvelor.sfim.main.activity.CustomerServicesActivity;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.activity.UserFeedbackActivity;
import com.ixvelor.sfim.main.activity.WebViewActivity;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.sfim.me.activity.HonorMedalListActivity;
import com.ixvelor.sfim.me.activity.ScheduleHonorMedalDetailActivity;
import com.ixvelor.sfim.session.activity.RobotActivity;
import com.ixvelor.sfim.setting.activity.HelpAndFeedbackWebViewActivity;
import com.ixvelor.sfim.xcbean.MeBean;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The Me tab: profile and QR card, profile editors, honor medals, online service. */
@RunWith(RobolectricTestRunner.class)
public class MeProfileTest {

    private static final String MOBILE = "13800000061";
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestApp.serverWithUser(MOBILE, "pw61", "Ada");
        TestApp.logIn(MOBILE, "pw61");
    }

    /** A plain screen to start others from, as the app's own screens do. */
    public static Activity host() {
        // The bare Activity has no layout and serves only as a Context for start calls.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens a page the way the app does (GenericFragmnetActivity hosting the fragment). */
    public static GenericFragmnetActivity page(Class<? extends Fragment> fragment) {
        // page reads the started intent through next, so this must be the next start the
        // application records.
        GenericFragmnetActivity.startFromContext(host(), fragment, null);
        return next(GenericFragmnetActivity.class);
    }

    public static <T extends Activity> T next(Class<T> type) {
        // The intent comes from the application's shadow, so starts made from any activity or
        // context are seen, not only those of one screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), TestApp.target(intent));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // One second of idle lets the new screen's own loads settle before callers query it.
        TestApp.idle(1000);
        return activity;
    }

    /** The personal information page, opened by a tap on the Me tab's header. */
    private static GenericFragmnetActivity personalInfo() {
        // Builds a fresh main screen, switches to MY and taps the header, so the page is the next
        // GenericFragmnetActivity.
        TestApp.tab(TestApp.mainScreen(MOBILE, "pw61"), MainTab.MY).findViewById(R.id.ic_header).performClick();
        return next(GenericFragmnetActivity.class);
    }

    /** Reads the QR code the image view shows (drawn on white with a quiet zone, as a screen shows it). */
    static String scan(ImageView view) throws Exception {
        // This works only on a BitmapDrawable. Its pixels are copied out row by row into one int
        // array of w * h.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The code is copied onto a white page 80 px larger each way, a 40 px border that gives
        // the reader a quiet zone. For example, a 200 x 200 bitmap gives a 280 x 280 page, and
        // pixel i = 205 (row 1, column 5) lands at (1 + 40) * 280 + 5 + 40 = 11525.
        int[] page = new int[(w + 80) * (h + 80)];
        java.util.Arrays.fill(page, 0xFFFFFFFF);
        for (int i = 0; i < pixels.length; i++) {
            // Pixels with alpha 0 are skipped so transparent areas stay white on the page.
            if ((pixels[i] >>> 24) != 0) {
                page[(i / w + 40) * (w + 80) + i % w + 40] = pixels[i];
            }
        }
        // The decode throws if no code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w + 80, h + 80, page)))).getText();
    }

    @Test
    public void personalQrCardAndSignatureEditFromTheMeTab() throws Exception {
        View me = TestApp.tab(TestApp.mainScreen(MOBILE, "pw61"), MainTab.MY);
        assertEquals("Ada", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        me.findViewById(R.id.iv_qrcode).performClick();
        String card = scan(ShadowDialog.getLatestDialog().findViewById(R.id.qrcode_alert));
        // The card is a link whose last path segment decrypts with AesHelper to the company id and
        // the accid, joined by "/".
        assertTrue(card, card.startsWith("http://127.0.0.1:18080/p/"));
        MeBean self = AccountManager.getCurrentUser();
        assertEquals(self.currentCompanyId + "/" + self.accid, AesHelper.decrypt(card.substring(card.lastIndexOf('/') + 1)));

        me.findViewById(R.id.ic_header).performClick();
        GenericFragmnetActivity info = next(GenericFragmnetActivity.class);
        assertEquals(MOBILE, ((TextView) info.findViewById(R.id.mobile)).getText().toString());

        info.findViewById(R.id.layout_signature).performClick();
        GenericFragmnetActivity signature = next(GenericFragmnetActivity.class);
        ((EditText) signature.findViewById(androidx.work.R.id.text)).setText("Ship it");
        // The counter shows the typed length over the limit: "Ship it" is 7 characters of 50. The
        // edit field's id is text, reached through androidx.work.R, and the other editors use the
        // same id.
        assertEquals("7/50", ((TextView) signature.findViewById(R.id.count)).getText().toString());
        signature.findViewById(R.id.ok).performClick();
        TestApp.idle(2000);

        assertEquals("Ship it", server.profile(MOBILE, "remark"));
        assertEquals("Ship it", AccountManager.getCurrentUser().remark);
        // After a successful save, the editor finishes.
        assertTrue(signature.isFinishing());
    }

    @Test
    public void malformedEmailIsRefusedAndTheEditorStaysOpen() {
        personalInfo().findViewById(R.id.layout_email).performClick();
        GenericFragmnetActivity email = next(GenericFragmnetActivity.class);
        ((EditText) email.findViewById(androidx.work.R.id.text)).setText("ada-at-example");
        email.findViewById(R.id.ok).performClick();
        TestApp.idle(2000);

        // The refusal shows a toast, keeps the editor open and leaves the server's email unset.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());
        assertNull(server.profile(MOBILE, "email"));
    }

    @Test
    public void medalsComeFromServerAndOpenTheirDetail() {
        server.addMedal(MOBILE, "MEDAL_BAMS_1", "有条不紊", 3, "Lv3");
        HonorMedalListActivity.start(host()); // no user path: MainActivity hides its slide menu's medals row
        // The list screen is built from the started intent. One seeded medal gives one grid cell
        // and a count text formatted with 1.
        HonorMedalListActivity list = next(HonorMedalListActivity.class);
        GridView grid = list.findViewById(R.id.ll_medal_list);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(list.getString(R.string.medal_count_tip, 1),
                ((TextView) list.findViewById(R.id.tv_count)).getText().toString());

        // The item click needs a view, so the adapter's first cell is built and passed with
        // position 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        next(ScheduleHonorMedalDetailActivity.class);
    }

    @Test
    public void newerMedalLevelShowsTheHonorDialogOnce() {
        // The main screen is opened first, and the honor dialog is expected while it is up.
        TestApp.mainScreen(MOBILE, "pw61");
        HonorMedalBean medal = new HonorMedalBean();
        medal.setMedalKey("MEDAL_BAMS_1");
        medal.setMedalName("有条不紊");
        medal.setLevelOrder("2");
        medal.setGetTime(System.currentTimeMillis());
        medal.setMsgId("msg-1");
        // Saving level 2 of the medal is what raises the dialog, which is read as Robolectric's
        // latest dialog after the idle.
        HonorMedalManager.getInstance().saveMedal(medal);
        TestApp.idle(500);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown != null && shown.isShowing());
        // The text joins the medal name and level as "name · Lv2".
        assertEquals("有条不紊 · Lv2", ((TextView) shown.findViewById(R.id.tv_dialog_honor_level)).getText().toString());

        shown.dismiss();
        // Saving the same medal at the same level again must not show a new dialog, so the latest
        // dialog stays the dismissed one.
        HonorMedalManager.getInstance().saveMedal(medal);
        TestApp.idle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void helpQuestionsShowFiveThenAllAndTheRobotChatOpens() {
        // Seven questions are seeded so that the first list can be capped at five and the more
        // button can grow it to all seven.
        for (int i = 1; i <= 7; i++) {
            server.addHelpQuestion("Question " + i, "http://127.0.0.1:18080/help/q" + i + ".html");
        }
        server.addRobot("13800000069", "Helper");
        TestApp.tab(TestApp.mainScreen(MOBILE, "pw61"), MainTab.MY).findViewById(R.id.ic_robot).performClick();
        CustomerServicesActivity service = next(CustomerServicesActivity.class);
        View page = service.getWindow().getDecorView();
        // The RecyclerView is taken as the parent of the first question's row.
        RecyclerView questions = (RecyclerView) TestApp.find(page, "Question 1").getParent();
        assertEquals(5, questions.getAdapter().getItemCount());

        View more = TestApp.find(page, service.getString(R.string.services_more));
        more.performClick();
        TestApp.idle(500);
        assertEquals(7, questions.getAdapter().getItemCount());
        // Once every question is listed, the more button is hidden.
        assertEquals(View.GONE, more.getVisibility());

        TestApp.find(page, service.getString(R.string.services_robot)).performClick();
        TestApp.idle(1500);
        Intent robot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RobotActivity.class.getName(), TestApp.target(robot));
        // The robot chat intent carries the robot's account id under "account".
        assertEquals(server.accid("13800000069"), robot.getStringExtra("account"));
        RobotActivity chat = Robolectric.buildActivity(RobotActivity.class, robot).setup().get();
        TestApp.idle(500);
        TextView label = TestApp.find(chat.findViewById(R.id.ll_labels), chat.getString(R.string.create_dissolve_company));
        // The label must be shown and laid out with a width, not just present.
        assertTrue(label.isShown() && label.getWidth() > 0);
    }

    /**
     * Writes a blank size x size ARGB bitmap, compressed at quality 90 in the given format, after
     * creating the parent folders.
     */
    private static File picture(File file, int size, Bitmap.CompressFormat format) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file;
    }

    @Test
    public void avatarPickedFromTheGalleryIsCroppedAndUploadedAsTheNewIcon() throws Exception {
        GenericFragmnetActivity info = personalInfo();
        info.findViewById(R.id.layout_avatar).performClick();
        // Item 1 of the avatar dialog, the second choice, leads to a gallery pick, as the
        // GET_CONTENT check below confirms.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        File photo = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/me.png"), 400, Bitmap.CompressFormat.PNG);
        // The gallery's answer is fed back as a file Uri to the 400 px PNG, which makes the page
        // ask for a crop.
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request carries a content Uri for the picture, not the file Uri it received.
        assertEquals("content", crop.intent.getData().getScheme());
        Uri output = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The crop result is written to the crop's EXTRA_OUTPUT path as a 200 px JPEG, the picture
        // the upload must use.
        picture(new File(output.getPath()), 200, Bitmap.CompressFormat.JPEG);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        TestApp.idle(3000);

        // The app keeps the uploaded picture as image/head.png under a folder named after the
        // package, and its bytes must equal what the server received.
        File head = new File(Environment.getExternalStorageDirectory(), info.getPackageName() + "/image/head.png");
        assertArrayEquals(Files.readAllBytes(head.toPath()), server.avatar(MOBILE));
        // A width of 200 shows that the cropped picture was sent, not the 400 px original.
        assertEquals(200, BitmapFactory.decodeByteArray(server.avatar(MOBILE), 0, server.avatar(MOBILE).length).getWidth());
        assertTrue(AccountManager.getCurrentUser().icon, AccountManager.getCurrentUser().icon.contains("/avatar/"));
    }

    @Test
    public void genderAndOfficePhoneEditsReachTheServerAndTheStoredUser() {
        GenericFragmnetActivity info = personalInfo();
        // This opens the gender dialog, and the female choice is then clicked through its label's
        // parent.
        info.findViewById(R.id.layout_sex).performClick();
        ((View) TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), info.getString(R.string.female))
                .getParent()).performClick();
        TestApp.idle(2000);
        // The server stores female as "1", and the stored user's gender becomes the Integer 1.
        assertEquals("1", server.profile(MOBILE, "gender"));
        assertEquals(info.getString(R.string.female), ((TextView) info.findViewById(R.id.sex)).getText().toString());
        assertEquals(Integer.valueOf(1), AccountManager.getCurrentUser().gender);

        info.findViewById(R.id.layout_phone).performClick();
        GenericFragmnetActivity phone = next(GenericFragmnetActivity.class);
        ((EditText) phone.findViewById(androidx.work.R.id.text)).setText("010-6123456");
        phone.findViewById(R.id.ok).performClick();
        TestApp.idle(2000);
        assertEquals("010-6123456", server.profile(MOBILE, "phone"));
        assertEquals("010-6123456", AccountManager.getCurrentUser().phone);
        assertTrue(phone.isFinishing());
    }

    @Test
    public void feedbackIsRefusedWhenBlankCutAt500CharactersAndSubmitted() {
        // No screen starts the feedback form; it is opened by its intent.
        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        EditText text = feedback.findViewById(R.id.up_load_data);
        text.setText("   ");
        // Text made only of spaces is refused with a toast, and the same button submits the real
        // text below.
        feedback.findViewById(R.id.check_button_scan).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

        // 520 x's are typed, but the field keeps 500 of them and the counter shows 500/500.
        text.setText(new String(new char[520]).replace('\0', 'x'));
        assertEquals(500, text.length());
        assertEquals("500/500", ((TextView) feedback.findViewById(R.id.count)).getText().toString());

        // The text is sent trimmed, so " Search is slow " reaches the server as "Search is slow",
        // together with the current account.
        text.setText(" Search is slow ");
        feedback.findViewById(R.id.check_button_scan).performClick();
        TestApp.idle(2000);
        assertEquals(1, server.feedbacks().size());
        assertEquals("Search is slow", server.feedbacks().get(0).getString("feedback"));
        assertEquals(AccountManager.getAccount(), server.feedbacks().get(0).getString("account"));
        assertEquals("反馈已提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void handbookSuggestionsAndTheHotlineComeFromTheServiceConfig() {
        server.setHotline("95338");
        // CALL_PHONE is granted first because the hotline's call is an ACTION_CALL, which needs
        // that permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        TestApp.tab(TestApp.mainScreen(MOBILE, "pw61"), MainTab.MY).findViewById(R.id.ic_robot).performClick();
        CustomerServicesActivity service = next(CustomerServicesActivity.class);
        View page = service.getWindow().getDecorView();
        TestApp.find(page, service.getString(R.string.services_handbook)).performClick();
        Intent handbook = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), TestApp.target(handbook));
        // The handbook URL is carried under the "URL" extra, and the suggestion page below takes
        // its URL under "loadurl".
        assertEquals("http://127.0.0.1:18080/help/handbook.html", handbook.getStringExtra("URL"));
        TestApp.find(page, service.getString(R.string.services_suggestion)).performClick();
        Intent suggest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelpAndFeedbackWebViewActivity.class.getName(), TestApp.target(suggest));
        assertEquals("http://127.0.0.1:18080/help/suggest.html", suggest.getStringExtra("loadurl"));

        TestApp.find(page, service.getString(R.string.services_hotline)).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tvCall).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel Uri holds the hotline that setHotline set.
        assertEquals("tel:95338", call.getDataString());
    }
}
