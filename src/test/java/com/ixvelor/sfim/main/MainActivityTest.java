package com.ixvelor.sfim.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.activity.WelcomeActivity;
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
        assertTrue(String.valueOf(first), first instanceof RecentContactsFragment);
    }

    @Test
    public void plusPopupCreatesAMeeting() {
        main.findViewById(R.id.actionbar_head_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.add_create_meeting).performClick();
        assertEquals(MeetingCreateActivity.class.getName(), TestApp.target(TestApp.nextStarted(main)));
    }

    @Test
    public void logoutReturnsToTheLauncher() {
        MainActivity.relaunch(main);
        TestApp.idle(500);
        assertFalse(AccountManager.isLoggedIn());
        assertEquals(WelcomeActivity.class.getName(), TestApp.target(TestApp.nextStarted(main)));
    }
}
