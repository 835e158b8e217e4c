/*
 * Robolectric tests of the general search screen, opened directly or from the groups screen, the
 * Schedule tab and the contacts tab. setUp seeds one company with three member accounts on the
 * server from TestApp, logs the first one in and fills BuddyManager from the buddy-list request,
 * so every test starts with colleagues loaded. Each test builds GeneralSearchActivity and drives
 * its keyword box in one of two ways: it sets the text alone, or it calls submit, which also
 * presses enter. It then idles so results can arrive before it reads the result ListViews. Row
 * counts subtract header and footer views, because these lists carry both around their results.
 */
package com.ixvelor.sfim.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.search.activity.GeneralSearchActivity;
import com.ixvelor.sfim.search.fragment.ContactSearchFragment;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.fragment.TeamActivity;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.sfim.search.model.ScheduleItem;
import com.ixvelor.sfim.search.model.SearchItem;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.standin.ServerStandIn;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import evvirel.commons.task.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class GeneralSearchTest {

    @Before
    public void setUp() {
        // All three accounts join the same company, so each one is a colleague of the account
        // logged in below.
        ServerStandIn server = TestApp.server();
        long company = server.addCompany("Ixvelor");
        String[][] people = {{"13800000046", "Olga"}, {"13800000047", "倪娅"}, {"13800000048", "Pia"}};
        for (String[] p : people) {
            server.addAccount(p[0], "secret", p[1]);
            // The job number is "J" plus everything from index 9 of the login; for an 11-digit
            // login this keeps the last two digits, so a login ending in 46 gets "J46".
            server.addMember(company, p[0], "Office", "J" + p[0].substring(9));
        }
        TestApp.logIn("13800000046", "secret");
        // the main screen loads the colleagues once logged in
        new ApiRequests().getBuddyList(new ResultCallback<BaseEntity<List<Buddy>>>() {
            @Override
            public void onSuccess(BaseEntity<List<Buddy>> result) {
                // Stores the returned colleagues in BuddyManager, doing here what the main screen
                // does, so the search has colleagues to match.
                BuddyManager.getInstance().addBuddies(result.obj);
            }

            @Override
            public void onError(Throwable error) {
                // A failed request throws an AssertionError rather than quietly leaving
                // BuddyManager empty.
                throw new AssertionError(error);
            }
        });
        // Idles for 1000 ms so the request can call back before any test runs.
        TestApp.idle(1000);
    }

    @Test
    public void typedPinyinFindsColleague() {
        GeneralSearchActivity search = Robolectric.buildActivity(GeneralSearchActivity.class).setup().get();
        TestApp.idle(1000);
        ((EditText) search.findViewById(R.id.et_general_search)).setText("niya");
        TestApp.idle(1000);
        ListView contacts = (ListView) search.findViewById(R.id.lv_search_contact);
        int first = contacts.getHeaderViewsCount();
        // Data rows are the adapter count minus headers and footers; for example, 4 items with one
        // header and two footers leave 1 row, and exactly one colleague must match.
        assertEquals(1, contacts.getAdapter().getCount() - first - contacts.getFooterViewsCount());
        // The first data row sits at index first, just past the headers, and must be the second
        // seeded account.
        assertEquals("倪娅", ((SearchItem) contacts.getAdapter().getItem(first)).getBuddy().friendName);
    }

    @Test
    public void tapOnAllContactsHeaderKeepsTheResults() {
        GeneralSearchActivity search = Robolectric.buildActivity(GeneralSearchActivity.class).setup().get();
        TestApp.idle(1000);
        submit(search, "niya");
        ListView contacts = (ListView) search.findViewById(R.id.lv_search_contact);
        // Clicks the row with the search_enterprice_contact label inside the contact results; the
        // full contact list then shows in a ContactSearchFragment.
        TestApp.find(contacts, search.getString(R.string.search_enterprice_contact)).performClick();
        TestApp.idle(1000);

        View page = null;
        // Takes the view of the ContactSearchFragment among the shown fragments; if several are
        // present, the last one wins.
        for (Fragment shown : search.getSupportFragmentManager().getFragments()) {
            if (shown instanceof ContactSearchFragment) {
                page = shown.getView();
            }
        }
        ListView all = (ListView) page.findViewById(R.id.contact_list);
        // Position 0 of the full list is clicked; it must start no activity, and the colleague row
        // at child 1 must still be drawn afterwards.
        all.performItemClick(all.getChildAt(0), 0, 0);
        assertNull(TestApp.nextStarted(search));
        assertEquals("倪娅", ((TextView) all.getChildAt(1).findViewById(R.id.commonContact_search_name)).getText().toString());
    }

    @Test
    public void groupsSearchBarFindsMyTeam() {
        String me = AccountManager.getCurrentUser().accid;
        // The team is created with the current user's accid as creator and as its only member,
        // typed Owner, so it belongs to the logged-in user.
        NIMClient.deliverTeam(new Team("team-s1", "Ops crew", TeamTypeEnum.Advanced, me),
                Collections.singletonList(new TeamMember("team-s1", me, TeamMemberType.Owner)));
        TeamActivity groups = Robolectric.buildActivity(TeamActivity.class).setup().get();
        groups.findViewById(R.id.tv_search).performClick();
        Intent opened = TestApp.nextStarted(groups);
        // The search screen is built from the exact intent the groups screen started, so any
        // extras that screen passes take part in the search.
        GeneralSearchActivity search = Robolectric.buildActivity(GeneralSearchActivity.class, opened).setup().get();
        TestApp.idle(500);
        submit(search, "Ops");

        ListView found = (ListView) search.findViewById(R.id.lv_search_group);
        int first = found.getHeaderViewsCount();
        // The same data-row count as above, here over the group results, where exactly one team
        // must match.
        assertEquals(1, found.getAdapter().getCount() - first - found.getFooterViewsCount());
        // Clicking the first data row must open TeamMessageActivity.
        found.performItemClick(null, first, first);
        assertEquals(TeamMessageActivity.class.getName(), TestApp.target(TestApp.nextStarted(search)));
    }

    @Test
    public void scheduleSearchAfterOneWithNoMatchCountsAndDatesItsMeetingAndMemo() {
        // The meeting and the memo both start one hour after now and, below, last one hour.
        long start = System.currentTimeMillis() + 3600000L;
        ServerStandIn.start().schedule().addMeeting("13800000046", "Budget review", start, start + 3600000L,
                "13800000046");
        ServerStandIn.start().schedule().addMemo("13800000046", "Budget memo", start, start + 3600000L);
        GeneralSearchActivity search = scheduleSearch();
        // The first keyword is meant to match nothing, so the rows and count checked below must
        // come from the second search and not from state the first left behind.
        submit(search, "Nothing");
        submit(search, "Budget");

        ListView found = (ListView) search.findViewById(R.id.lv_search_schedule);
        int first = found.getHeaderViewsCount();
        for (int i = first; i < first + 2; i++) {
            // Both rows show the same time because the meeting and the memo share a start; the
            // expected value drops the milliseconds, so for example 5123 becomes 5000.
            assertEquals(TimeUtils.formatTime(start / 1000 * 1000), ((ScheduleItem) found.getAdapter().getItem(i)).getTime());
        }
        TextView count = (TextView) search.findViewById(R.id.tv_search_count_tips);
        assertEquals(View.VISIBLE, count.getVisibility());
        // The tip formats search_team_remind_count with 2: one meeting plus one memo.
        assertEquals(String.format(search.getString(R.string.search_team_remind_count), 2), count.getText().toString());
    }

    /** Opens the search from the Schedule tab's search button. */
    private static GeneralSearchActivity scheduleSearch() {
        MainActivity main = TestApp.mainScreen("13800000046", "secret");
        // Switches to the Schedule tab, whose layout holds the search button clicked below.
        TestApp.tab(main, MainTab.SCHEULE);
        // Drops the activities main started while loading, so the nextStarted call below returns
        // the one the search button opens.
        TestApp.skipStarted(main);
        main.scheduleLayout.findViewById(R.id.iv_schedule_search).performClick();
        // GeneralSearchActivity is built from that intent, keeping whatever extras the Schedule
        // tab put in it.
        return Robolectric.buildActivity(GeneralSearchActivity.class, TestApp.nextStarted(main)).setup().get();
    }

    /** Types the keyword into the search box and presses enter. */
    private static void submit(GeneralSearchActivity search, String keyword) {
        EditText box = (EditText) search.findViewById(R.id.et_general_search);
        box.setText(keyword);
        // Only a single ACTION_DOWN of enter is sent; no ACTION_UP follows.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Idles 1500 ms, longer than the tests that only type, so the submitted search's results
        // are in the lists before the caller reads them.
        TestApp.idle(1500);
    }

    /** The text of the first row the result list draws on the screen. */
    static String firstRow(Activity screen, int list, int text) {
        ListView rows = (ListView) screen.findViewById(list);
        // getChildAt counts drawn children with the headers first, so index headerCount is the
        // first result row while the list sits at the top.
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        // Returns null when no result row is drawn, so the caller's assertEquals reports null
        // instead of throwing.
        return row == null ? null : ((TextView) row.findViewById(text)).getText().toString();
    }

    @Test
    public void contactsTabSearchDrawsColleagueAndServiceRows() {
        // Adds a service whose name contains the character typed below, so that it appears in the
        // service results.
        ServerStandIn.start().services().addService("ni", "倪氏工单", "2", "http://127.0.0.1:18080/pipe/index.html", true);
        MainActivity main = TestApp.mainScreen("13800000046", "secret");
        TestApp.tab(main, MainTab.TABCONTACT);
        TestApp.skipStarted(main);
        // Opens search from the contacts tab's search bar, and the intent it starts is handed to
        // the search screen.
        main.findViewById(R.id.ll_contact_search_layout).performClick();
        Intent opened = TestApp.nextStarted(main);
        GeneralSearchActivity search = Robolectric.buildActivity(GeneralSearchActivity.class, opened).setup().get();
        ((EditText) search.findViewById(R.id.et_general_search)).setText("倪");
        // No enter is pressed; after 1000 ms, both the colleague result list and the service
        // result list are expected to be drawn.
        TestApp.idle(1000);

        assertEquals("倪娅", firstRow(search, R.id.lv_search_contact, R.id.commonContact_search_name));
        assertEquals("倪氏工单", firstRow(search, R.id.lv_search_micro_service, R.id.service_name));
    }
}
