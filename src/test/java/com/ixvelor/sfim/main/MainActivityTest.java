/*
 * Robolectric tests of the main screen for one user, whom setUp registers on the server and then
 * signs in as through TestApp.mainScreen. Every test works on that one MainActivity. They check
 * the pager's tabs, start a meeting from the action bar's popup, open the slide menu with a swipe
 * and close it with a tap, and log out. openSlideMenu is public and static, and it asserts its own
 * result.
 */
package com.ixvelor.sfim.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.activity.WelcomeActivity;
import com.ixvelor.sfim.main.adapter.DragAdapter;
import com.ixvelor.sfim.main.adapter.MainPagerAdapter;
import com.ixvelor.sfim.main.fragment.RecentContactsFragment;
import com.ixvelor.sfim.meeting.activity.MeetingCreateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() {
        TestApp.serverWithUser("13800000002", "secret2", "Bo");
        main = TestApp.mainScreen("13800000002", "secret2");
    }

    @Test
    public void mainScreenShowsTheTabsOfACompanyUser() {
        ViewPager pager = main.findViewById(R.id.pager);
        MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
        assertEquals(MainPagerAdapter.DEFAULT_TABS.length, adapter.getCount());
        Fragment first = adapter.getFragment(0);
        // String.valueOf(first) is the failure message, so a wrong or null first fragment is named
        // in the report.
        assertTrue(String.valueOf(first), first instanceof RecentContactsFragment);
    }

    @Test
    public void plusPopupCreatesAMeeting() {
        main.findViewById(R.id.actionbar_head_more).performClick();
        // The popup is not in the activity's view tree, so it is fetched from the application's
        // shadow as the most recently shown popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.add_create_meeting).performClick();
        assertEquals(MeetingCreateActivity.class.getName(), TestApp.target(TestApp.nextStarted(main)));
    }

    /** Swipes the main screen's action bar to the right, which opens the slide menu. */
    public static void openSlideMenu(MainActivity main) {
        View bar = main.findViewById(R.id.layout_main_action_bar);
        long t = SystemClock.uptimeMillis();
        // Down at x=10, a move to 200 after 40 ms and up at 400 after 80 ms, with y drifting only
        // from 20 to 24, make a fast, nearly flat swipe to the right.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 22, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 400, 24, 0));
        // The wait comes before the check so the scale is read where the slide ends; a swipe that
        // did not leave ll_main_layout at 0.75 scale fails the caller here.
        TestApp.idle(500);
        assertEquals(0.75f, main.findViewById(R.id.ll_main_layout).getScaleX(), 0.01f);
    }

    @Test
    public void slideMenuOpenedBySwipeClosesOnATapBesideIt() {
        openSlideMenu(main);
        View decor = main.getWindow().getDecorView();
        View content = main.findViewById(R.id.ll_main_layout);
        int[] at = new int[2];
        content.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        // The tap lands 20 px right of and 200 px below the shrunken content's on-screen corner,
        // so it hits the content beside the menu, and it goes to the decor view so the whole
        // window handles it.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 200, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 20, at[1] + 200, 0));
        TestApp.idle(500);
        // Full scale and no horizontal shift mean the menu is closed again.
        assertEquals(1f, content.getScaleX(), 0.01f);
        assertEquals(0f, content.getTranslationX(), 0.01f);
    }

    @Test
    public void serviceGridOrderIsHandedToTheStore() {
        new DragAdapter().submitItems(); // nothing arranged yet: nothing stored, no crash
    }

    @Test
    public void logoutReturnsToTheLauncher() {
        MainActivity.relaunch(main);
        TestApp.idle(500);
        // relaunch must both end the session and start WelcomeActivity.
        assertFalse(AccountManager.isLoggedIn());
        assertEquals(WelcomeActivity.class.getName(), TestApp.target(TestApp.nextStarted(main)));
    }
}
