/*
 * Drives the gesture lock through the app's own screens. The tests turn the lock on in the unlock
 * settings and draw a pattern twice, fail the check five times, reset a forgotten pattern with the
 * account password, and open a locked service that then registers a screen-off receiver.
 * Robolectric only records the activities a screen starts, so each test builds the next activity
 * by hand from the recorded intent and feeds results back with receiveResult. Patterns are strings
 * of point indexes stroked by draw, and the server is checked for the MD5 hex of that string. Each
 * test gets a fresh server with one user.
 */
package com.ixvelor.sfim.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.activity.OnlineWebviewActivity;
import com.ixvelor.sfim.main.activity.ServiceCenterActivity;
import com.ixvelor.sfim.main.fragment.ServicesTabTest;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.sfim.pattern.activity.PatternModifyActivity;
import com.ixvelor.sfim.pattern.activity.PatternResetActivity;
import com.ixvelor.sfim.pattern.activity.PatternVerifyActivity;
import com.ixvelor.sfim.pattern.ui.TrackActionForPasswordView;
import com.ixvelor.sfim.setting.activity.AccountAndSafetyActivity;
import com.ixvelor.sfim.setting.activity.SettingActivity;
import com.ixvelor.sfim.setting.activity.UnlockSetupActivity;
import com.ixvelor.standin.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Gesture lock: setting the pattern from the unlock settings and checking it. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    private static final String MOBILE = "13800000067";
    /**
     * Replaced before every test by setUp, so a pattern stored by one test never carries over to
     * the next.
     */
    private ServerStandIn server;

    @After
    public void closePages() {
        TestApp.closePages();
    }

    @Before
    public void setUp() {
        server = TestApp.serverWithUser(MOBILE, "pw67", "Gus");
    }

    /** Draws the pattern (point indexes 0-8, row by row) with one finger stroke. */
    static void draw(TrackActionForPasswordView track, String pattern) {
        // The whole window is drawn once into an off-screen bitmap of its own size before any
        // touch is sent, so the track view has been through a draw pass when the stroke starts.
        View screen = track.getRootView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < pattern.length(); i++) {
            // Only the digits 0 to 8 are valid: a 9 gives row 3, which is outside the three-entry
            // arrays below and throws.
            int index = pattern.charAt(i) - '0';
            // The column is index % 3 and the row is index / 3. Each maps to 12 pixels in from the
            // near edge, the middle, or 12 pixels in from the far edge. For example, point 5 is
            // column 2, row 1, at (width - 12, height / 2).
            float x = new float[]{12, track.getWidth() / 2f, track.getWidth() - 12}[index % 3];
            float y = new float[]{12, track.getHeight() / 2f, track.getHeight() - 12}[index / 3];
            // The first point presses down and every later point moves, all with event times of
            // zero. A one-digit pattern therefore becomes a down and then an up on the same spot.
            track.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == pattern.length() - 1) {
                // The up is sent at the last point's position, so the finger lifts where the
                // stroke ended.
                track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Time is let pass after every stroke, before callers read the hint text or the server.
        TestApp.idle(1100);
    }

    static String md5(String s) throws Exception {
        // Signum 1 keeps the digest positive, and %032x pads with leading zeros. A digest starting
        // with a zero byte still gives all 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    @Test
    public void patternSetFromUnlockSettingsIsStoredOnTheServer() throws Exception {
        UnlockSetupActivity unlock = unlockSettings(TestApp.mainScreen(MOBILE, "pw67"));
        // The gesture option only becomes reachable after the service lock toggle is on and the
        // unlock-method section is visible.
        unlock.findViewById(R.id.micro_service_lock).findViewById(R.id.item_toggle).performClick();
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.unlock_method_layout).getVisibility());
        unlock.findViewById(R.id.gesture_password_button).findViewById(R.id.item_toggle).performClick();

        // The gesture toggle starts pattern setting for a result, and the test builds that screen
        // from the recorded intent.
        Intent setIntent = shadowOf(unlock).getNextStartedActivityForResult().intent;
        PatternModifyActivity set = Robolectric.buildActivity(PatternModifyActivity.class, setIntent).setup().get();
        TrackActionForPasswordView track = set.findViewById(R.id.patter_modify_track);
        draw(track, "01258");
        // One stroke only asks for the pattern again. Nothing reaches the server until the second,
        // matching stroke.
        assertEquals(set.getString(R.string.draw_pattern_again),
                ((TextView) set.findViewById(R.id.pattern_modify_hint_msg)).getText().toString());
        draw(track, "01258");
        assertEquals(md5("01258"), server.gesture(MOBILE));

        // The setting screen finishes with RESULT_OK a moment after the pattern is stored.
        TestApp.idle(1000);
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // The result is handed back by hand. Only then does the unlock screen show its
        // change-pattern button.
        shadowOf(unlock).receiveResult(setIntent, Activity.RESULT_OK, shadowOf(set).getResultIntent());
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.change_gesture_password_button).getVisibility());
    }

    @Test
    public void wrongPatternsCountDownAndThenLockTheCheck() throws Exception {
        // The stored pattern is 03678, so every 01234 stroke below is wrong.
        ServiceCenterActivity centre = lockedServiceOpened("03678");
        PatternVerifyActivity verify = Robolectric.buildActivity(PatternVerifyActivity.class, TestApp.nextStarted(centre)).setup().get();
        TrackActionForPasswordView track = verify.findViewById(R.id.patter_verify_track);
        TextView hint = verify.findViewById(R.id.pattern_modify_hint_msg);
        draw(track, "01234");
        // The first wrong stroke leaves four attempts, so five wrong strokes use them all up.
        assertEquals("Wrong pattern. Attempts left: 4", hint.getText().toString());
        for (int i = 0; i < 4; i++) {
            draw(track, "01234");
        }
        assertEquals(verify.getString(R.string.pattern_too_much_error), hint.getText().toString());
        // Once the attempts are spent, even the right pattern opens nothing.
        draw(track, "03678");
        assertNull(TestApp.nextStarted(centre)); // the check did not pass: the service stays closed
        assertFalse(verify.isFinishing());
    }

    @Test
    public void forgottenPatternIsSetAgainAfterTheAccountPassword() throws Exception {
        ServiceCenterActivity centre = lockedServiceOpened("03678");
        PatternVerifyActivity verify = Robolectric.buildActivity(PatternVerifyActivity.class, TestApp.nextStarted(centre)).setup().get();
        // The forgotten-pattern link starts the reset screen for a result.
        verify.findViewById(R.id.pattern_verify_forget_pwd).performClick();
        Intent resetIntent = shadowOf(verify).getNextStartedActivityForResult().intent;
        PatternResetActivity reset = Robolectric.buildActivity(PatternResetActivity.class, resetIntent).setup().get();
        EditText password = reset.findViewById(R.id.reset_pattern_pwd);
        // This is not the account's password, so the confirm tap ends with the check-failed toast
        // and starts nothing.
        password.setText("pw76");
        reset.findViewById(R.id.reset_pattern_confirm).performClick();
        TestApp.idle(1500);
        assertEquals(reset.getString(R.string.check_falied), ShadowToast.getTextOfLatestToast());

        password.setText("pw67");
        reset.findViewById(R.id.reset_pattern_confirm).performClick();
        TestApp.idle(1500);
        // With the right password, the reset screen starts pattern setting for a result.
        Intent setIntent = shadowOf(reset).getNextStartedActivityForResult().intent;
        PatternModifyActivity set = Robolectric.buildActivity(PatternModifyActivity.class, setIntent).setup().get();
        draw((TrackActionForPasswordView) set.findViewById(R.id.patter_modify_track), "25876");
        draw((TrackActionForPasswordView) set.findViewById(R.id.patter_modify_track), "25876");
        // The new pattern, drawn twice, replaces the stored hash.
        assertEquals(md5("25876"), server.gesture(MOBILE));

        TestApp.idle(1000);
        // Handing the setting screen's result back makes the reset screen finish with IS_RESET set
        // in its own result.
        shadowOf(reset).receiveResult(setIntent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertTrue(reset.isFinishing());
        assertTrue(shadowOf(reset).getResultIntent().getBooleanExtra("IS_RESET", false));
    }

    /** The unlock settings, reached from the main screen's Me tab: settings, account and safety, screen lock. */
    private static UnlockSetupActivity unlockSettings(MainActivity main) {
        TestApp.tab(main, MainTab.MY);
        // Called right after the tab switch, so that the intent read after the settings tap
        // belongs to the settings page.
        TestApp.skipStarted(main);
        main.findViewById(R.id.ic_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, TestApp.nextStarted(main)).setup().get();
        settings.findViewById(R.id.account_and_safety).performClick();
        AccountAndSafetyActivity safety = Robolectric.buildActivity(AccountAndSafetyActivity.class,
                TestApp.nextStarted(settings)).setup().get();
        safety.findViewById(R.id.set_lock_button).performClick();
        UnlockSetupActivity unlock = Robolectric.buildActivity(UnlockSetupActivity.class, TestApp.nextStarted(safety)).setup().get();
        // The pause comes before the caller taps any toggle, so whatever the unlock screen loads
        // on start has come back.
        TestApp.idle(1000);
        return unlock;
    }

    /** Sets the pattern in the unlock settings, then taps a locked service in the service centre, which asks for it. */
    private ServiceCenterActivity lockedServiceOpened(String pattern) {
        // Two services are added. The one the test taps carries gesture set to "1", and the other
        // carries istj set to "1".
        server.services().addService("vault", "保险箱", "2", "http://127.0.0.1:18080/vault/index.html", false).put("gesture", "1");
        server.services().addService("more", "更多", "2", "http://127.0.0.1:18080/more/index.html", true).put("istj", "1");
        MainActivity main = TestApp.mainScreen(MOBILE, "pw67");
        UnlockSetupActivity unlock = unlockSettings(main);
        unlock.findViewById(R.id.micro_service_lock).findViewById(R.id.item_toggle).performClick();
        unlock.findViewById(R.id.gesture_password_button).findViewById(R.id.item_toggle).performClick();
        PatternModifyActivity set = Robolectric.buildActivity(PatternModifyActivity.class,
                shadowOf(unlock).getNextStartedActivityForResult().intent).setup().get();
        // The pattern is drawn twice because the setting screen stores it only when a second
        // stroke matches the first.
        draw((TrackActionForPasswordView) set.findViewById(R.id.patter_modify_track), pattern);
        draw((TrackActionForPasswordView) set.findViewById(R.id.patter_modify_track), pattern);
        ServiceCenterActivity centre = ServicesTabTest.centre(main);
        // With the lock set, tapping the service starts the pattern check instead of the page.
        // Callers read that intent through nextStarted on the returned centre.
        ServicesTabTest.row(centre, "保险箱").performClick();
        return centre;
    }

    @Test
    public void lockedServiceOpenedFromTheServiceCentreWatchesForTheScreenGoingOff() throws Exception {
        ServiceCenterActivity centre = lockedServiceOpened("03678");
        PatternVerifyActivity verify = Robolectric.buildActivity(PatternVerifyActivity.class, TestApp.nextStarted(centre)).setup().get();
        // The right pattern lets the centre go on and start the service's web page.
        draw((TrackActionForPasswordView) verify.findViewById(R.id.patter_verify_track), "03678");
        Intent open = TestApp.nextStarted(centre);
        assertEquals(OnlineWebviewActivity.class.getName(), TestApp.target(open));
        // The receiver check below is on the application, so the page is built here first.
        TestApp.cordovaPage(OnlineWebviewActivity.class, open);
        // the page watches for the screen going off, to ask for the pattern again once it was off for more than five
        // minutes (by System.currentTimeMillis, which a test cannot move on)
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
    }
}
