/*
 * Shared helpers for the meeting tests: seeding two colleagues on the server, loading contacts,
 * pinning the default zone and the day, and finding or tapping shown text in a view tree. Text
 * lookup is a depth-first walk over shown views only. shows and tap build on that walk, and await
 * repeats shows between idles.
 */
package com.ixvelor.sfim.meeting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.standin.ServerStandIn;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import evvirel.commons.task.ResultCallback;

/** What the schedule, meeting and task tests share: two colleagues, today's midnight, finding shown text. */
public final class Screens {

    /**
     * 3,600,000 ms; the tests build meeting times and reminder offsets from it.
     */
    public static final long HOUR = 60L * 60 * 1000;

    private Screens() {
    }

    /** Seeds two colleagues of one company (mobiles ...01 and ...02 of the prefix, passwords "pw"). */
    public static ServerStandIn colleagues(String prefix, String first, String second) {
        // Both accounts join the same company under Office with J1 and J2, which makes them
        // colleagues.
        ServerStandIn server = TestApp.server();
        server.addAccount(prefix + "01", "pw", first);
        server.addAccount(prefix + "02", "pw", second);
        long company = server.addCompany("Ixvelor");
        server.addMember(company, prefix + "01", "Office", "J1");
        server.addMember(company, prefix + "02", "Office", "J2");
        return server;
    }

    /** Loads the colleagues into the contacts, as the main screen does once logged in. */
    public static void loadColleagues() {
        // Errors are rethrown as AssertionError so that a failed load fails the test; the idle
        // gives the request time to finish.
        new ApiRequests().getBuddyList(new ResultCallback<BaseEntity<List<Buddy>>>() {
            @Override
            public void onSuccess(BaseEntity<List<Buddy>> result) {
                BuddyManager.getInstance().addBuddies(result.obj);
            }

            @Override
            public void onError(Throwable error) {
                throw new AssertionError(error);
            }
        });
        TestApp.idle(1000);
    }

    /**
     * Puts the device in the time zone where it is now noon, so the screens' default times (the next half
     * hour, one hour long) never run past midnight; returns the zone to put back.
     */
    public static TimeZone noon() {
        TimeZone old = TimeZone.getDefault();
        // Epoch milliseconds divided by HOUR, mod 24, give the UTC hour, and the offset that turns
        // it into 12 follows from it. At UTC 20:xx, (12 − 20 + 24) % 24 = 16, which is above 12
        // and so becomes −8, and GMT-08:00 reads 12:xx. At UTC 00:xx the offset is 12 and stays
        // +12.
        int offset = (int) ((12 - System.currentTimeMillis() / HOUR % 24 + 24) % 24);
        // %+03d always writes a sign and two digits, such as +09 or -08, the form that GMT zone
        // ids use.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        return old;
    }

    public static long today() {
        // Midnight of the current day in the default zone, so the result follows whatever zone
        // noon() set.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Whether a shown text view under root holds the text. */
    public static boolean shows(View root, String text) {
        return find(root, text, false) != null;
    }

    /** Idles until a shown text view under root holds the text, ten seconds at most; whether it does. */
    public static boolean await(View root, String text) {
        // At most 100 rounds of 100 ms, which is ten seconds; the final check gives the outcome
        // after the last idle.
        for (int i = 0; i < 100 && !shows(root, text); i++) {
            TestApp.idle(100);
        }
        return shows(root, text);
    }

    /** Taps the shown text view whose text is exactly the given one, or the row around it that takes taps. */
    public static void tap(View root, String text) {
        View view = find(root, text, true);
        // Climbs from the matched text to the nearest ancestor with a click listener; if none has
        // one, the topmost view is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static TextView find(View root, String text, boolean exact) {
        // isShown also requires every ancestor to be visible, so text in hidden branches is
        // skipped.
        if (root instanceof TextView && root.isShown()) {
            String shown = ((TextView) root).getText().toString();
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return (TextView) root;
            }
        }
        // Children are searched in order and the first match wins, so when text appears twice the
        // earlier one in the tree is chosen.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text, exact);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
