/*
 * Walks the app at phone size with real drawing, from sign-in to the "+" menu, using TestApp.touch
 * instead of performClick so that each control must be laid out and reachable. The intent started
 * by sign-in is handed to TestApp.mainScreen. Then every tab title in the strip is touched,
 * followed by the menu entry that starts TaskCreateActivity.
 */
package com.ixvelor.sfim.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.common.ui.viewpager.PagerSlidingTabStrip;
import com.ixvelor.sfim.login.LoginActivity;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.meeting.activity.TaskCreateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * On a phone of 360 x 740 dp, drawn with native graphics: a user signs in, goes through the tabs and opens the "+"
 * menu's new task entry by touches alone, each on a control that has a size and lies in its window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    @Test
    public void signInTabsAndPlusMenuTakeTouches() {
        TestApp.serverWithUser("13800000003", "secret3", "Cy");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mobile = login.findViewById(R.id.mobile_num);
        TestApp.touch(mobile);
        mobile.setText("13800000003");
        EditText password = login.findViewById(R.id.password);
        TestApp.touch(password);
        password.setText("secret3");
        TestApp.touch(login.findViewById(R.id.login));
        // The 2500 ms idle lets the login round trip finish before the started intent is read.
        TestApp.idle(2500);
        MainActivity main = TestApp.mainScreen(TestApp.nextStarted(login));

        ViewPager pager = main.findViewById(R.id.pager);
        // The tab strip is found by its type under the fragment container rather than by an id.
        View strip = TestApp.first(main.findViewById(R.id.fl_main_fragment_layout), PagerSlidingTabStrip.class);
        // Tabs are touched from last to first. The pager starts on page 0, so each touch moves it
        // away from the page it was on, and a touch that did nothing would fail the check.
        for (int i = pager.getAdapter().getCount() - 1; i >= 0; i--) {
            String title = pager.getAdapter().getPageTitle(i).toString();
            TestApp.touch(TestApp.find(strip, title));
            assertEquals(title, i, pager.getCurrentItem());
        }

        TestApp.touch(main.findViewById(R.id.actionbar_head_more));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Intents started earlier in the walk are skipped, so the next one read is the one from
        // the menu touch.
        TestApp.skipStarted(main);
        TestApp.touch(menu.getContentView().findViewById(R.id.tr_create_task));
        assertEquals(TaskCreateActivity.class.getName(), TestApp.target(TestApp.nextStarted(main)));
    }
}
