package com.ixvelor.sfim.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.meeting.activity.ScheduleSharedActivity;
import com.ixvelor.sfim.meeting.activity.ScheduleSharedDetailActivity;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSharingTest {

    private ServerStandIn server;
    private long bob;

    @Before
    public void setUp() {
        server = Screens.colleagues("138000004", "Ann", "Bob");
        bob = server.userId("13800000402");
        long today = Screens.today();
        server.schedule().addMeeting("13800000402", "Hiring sync", today + 10 * Screens.HOUR, today + 11 * Screens.HOUR);
        TestApp.logIn("13800000401", "pw");
    }

    @Test
    public void colleaguePickedOnTheFollowTabIsFollowedAndListed() {
        ScheduleSharedActivity shared = Robolectric.buildActivity(ScheduleSharedActivity.class).setup().get();
        TestApp.idle(1500);
        Fragment follow = shared.getSupportFragmentManager().findFragmentById(R.id.schedule_main);
        SelectorBean picked = new SelectorBean(String.valueOf(bob));
        picked.setUserId(bob);
        ArrayList<SelectorBean> list = new ArrayList<>(Collections.singletonList(picked));
        follow.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("RESULT_DATA_LIST", list));
        TestApp.idle(2000);

        assertEquals(Collections.singleton(bob), server.schedule().followed("13800000401"));
        assertTrue(Screens.shows(follow.getView(), "Bob"));
    }

    @Test
    public void colleaguesDayShowsMeetingNamesOnlyOnceTheyShare() {
        View day = openDayOf("Bob");
        assertTrue(Screens.shows(day, "忙碌"));
        assertFalse(Screens.shows(day, "Hiring sync"));

        server.schedule().share("13800000402", "13800000401");
        assertTrue(Screens.shows(openDayOf("Bob"), "Hiring sync"));
    }

    private View openDayOf(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleSharedDetailActivity.class)
                .putExtra("name", name).putExtra("workID", String.valueOf(bob));
        ScheduleSharedDetailActivity detail = Robolectric.buildActivity(ScheduleSharedDetailActivity.class, intent)
                .setup().get();
        TestApp.idle(2000);
        return detail.getWindow().getDecorView();
    }
}
