/*
 * Exercises schedule sharing between two colleagues through ScheduleSharedActivity and its tabs:
 * following a colleague, viewing a colleague's day, and granting access on the authorisation tab.
 * Results of the contact picker are fed straight into the fragments' onActivityResult as a
 * RESULT_DATA_LIST of SelectorBean. Each step is checked both on the server's schedule and on
 * newly built screens. The second colleague owns one meeting today from 10 to 11, and the first
 * colleague is logged in.
 */
package com.ixvelor.sfim.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.meeting.activity.MeetingShareDetailActivity;
import com.ixvelor.sfim.meeting.activity.ScheduleSharedActivity;
import com.ixvelor.sfim.meeting.activity.ScheduleSharedDetailActivity;
import com.ixvelor.sfim.meeting.fragment.AuthorizationFragment;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSharingTest {

    private ServerStandIn server;
    /**
     * Server user id of the second colleague, whose schedule the tests follow, view and grant
     * access to.
     */
    private long bob;

    @Before
    public void setUp() {
        server = Screens.colleagues("138000004", "Ann", "Bob");
        bob = server.userId("13800000402");
        long today = Screens.today();
        // Seeded before logging in so the meeting already exists on the server when the screens
        // first load.
        server.schedule().addMeeting("13800000402", "Hiring sync", today + 10 * Screens.HOUR, today + 11 * Screens.HOUR);
        TestApp.logIn("13800000401", "pw");
    }

    @Test
    public void colleaguePickedOnTheFollowTabIsFollowedAndListed() {
        ScheduleSharedActivity shared = Robolectric.buildActivity(ScheduleSharedActivity.class).setup().get();
        TestApp.idle(1500);
        // The fragment in schedule_main is the follow tab that shows when the screen opens.
        Fragment follow = shared.getSupportFragmentManager().findFragmentById(R.id.schedule_main);
        // The picker returns colleagues as SelectorBean; the id is given both as the constructor
        // string and as the user id.
        SelectorBean picked = new SelectorBean(String.valueOf(bob));
        picked.setUserId(bob);
        ArrayList<SelectorBean> list = new ArrayList<>(Collections.singletonList(picked));
        // Delivers the picker's result directly with request code 7, in place of running the
        // picker.
        follow.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("RESULT_DATA_LIST", list));
        TestApp.idle(2000);

        // The server now lists exactly the second colleague among those the first colleague
        // follows.
        assertEquals(Collections.singleton(bob), server.schedule().followed("13800000401"));
        assertTrue(Screens.shows(follow.getView(), "Bob"));
    }

    @Test
    public void colleaguesDayShowsMeetingNamesOnlyOnceTheyShare() {
        // Before any sharing, the meeting shows only as the 忙碌 placeholder and its name stays
        // hidden.
        View day = openDayOf("Bob");
        assertTrue(Screens.shows(day, "忙碌"));
        assertFalse(Screens.shows(day, "Hiring sync"));

        // Tapping the placeholder shows the week_share_tips toast.
        Screens.tap(day, "忙碌");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.week_share_tips),
                ShadowToast.getTextOfLatestToast());

        // Sharing is set on the server and the day is opened again, so the new screen loads the
        // shared view.
        server.schedule().share("13800000402", "13800000401");
        day = openDayOf("Bob");
        assertTrue(Screens.shows(day, "Hiring sync"));
        Screens.tap(day, "Hiring sync");
        // Tapping a shared meeting starts MeetingShareDetailActivity, which is read from the
        // application's queue of started activities.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetingShareDetailActivity.class.getName(), TestApp.target(next));
        // Built from the captured intent so it loads the same meeting, whose name fills the title.
        MeetingShareDetailActivity meeting = Robolectric.buildActivity(MeetingShareDetailActivity.class, next)
                .setup().get();
        TestApp.idle(2000);
        assertEquals("Hiring sync",
                ((TextView) meeting.findViewById(R.id.meeting_share_detail_title)).getText().toString());
    }

    @Test
    public void colleagueGrantedOnTheAuthorisationTabStaysGrantedUntilRemoved() {
        AuthorizationFragment auth = authorisationTab();
        // Picking the logged-in user's own id is answered with the 用户不存在 toast.
        auth.onActivityResult(8, Activity.RESULT_OK, picked(server.userId("13800000401")));
        TestApp.idle(1500);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());

        auth.onActivityResult(8, Activity.RESULT_OK, picked(bob));
        TestApp.idle(1500);
        assertEquals(1, granted(auth));
        // Checked on this fragment and on a newly built screen, so the grant is held on the server
        // and not only in this list.
        assertEquals(1, granted(authorisationTab()));

        // Removal takes the user id in string form; both checks then expect an empty grid.
        auth.onDelete(String.valueOf(bob));
        TestApp.idle(1500);
        assertEquals(0, granted(auth));
        assertEquals(0, granted(authorisationTab()));
    }

    /** Colleagues shown in the grid, which shows only when there are some (two tiles follow them). */
    private static int granted(AuthorizationFragment auth) {
        View grid = auth.getView().findViewById(R.id.frag_meeting_schedule_setting_grid);
        // A hidden grid counts as zero; otherwise the two tiles that follow the colleagues are
        // subtracted, so an adapter count of 3 means one colleague.
        return grid.getVisibility() == View.VISIBLE ? ((android.widget.GridView) grid).getAdapter().getCount() - 2 : 0;
    }

    private static Intent picked(long userId) {
        SelectorBean picked = new SelectorBean(String.valueOf(userId));
        picked.setUserId(userId);
        return new Intent().putExtra("RESULT_DATA_LIST", new ArrayList<>(Collections.singletonList(picked)));
    }

    private static AuthorizationFragment authorisationTab() {
        // Each call builds a new screen, so what it shows comes from the server and not from an
        // earlier fragment.
        ScheduleSharedActivity shared = Robolectric.buildActivity(ScheduleSharedActivity.class).setup().get();
        TestApp.idle(1500);
        // The tab switch sits in the action bar's custom view; clicking rb_authorization brings up
        // the AuthorizationFragment.
        shared.getSupportActionBar().getCustomView().findViewById(R.id.rb_authorization).performClick();
        TestApp.idle(1500);
        // Found by type among the manager's fragments; the method returns null when no
        // AuthorizationFragment is attached.
        for (Fragment f : shared.getSupportFragmentManager().getFragments()) {
            if (f instanceof AuthorizationFragment) {
                return (AuthorizationFragment) f;
            }
        }
        return null;
    }

    private View openDayOf(String name) {
        // The name argument only fills the name extra; workID is always the second colleague's id,
        // whatever name is given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleSharedDetailActivity.class)
                .putExtra("name", name).putExtra("workID", String.valueOf(bob));
        ScheduleSharedDetailActivity detail = Robolectric.buildActivity(ScheduleSharedDetailActivity.class, intent)
                .setup().get();
        TestApp.idle(2000);
        return detail.getWindow().getDecorView();
    }
}
