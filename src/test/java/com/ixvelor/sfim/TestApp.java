/*
 * Helpers the Robolectric tests share. server() resets per-process singletons left over from
 * earlier tests and grants runtime permissions. serverWithUser, logIn and mainScreen then drive
 * the real login and main screens. The navigation helpers tap through lists and tabs and build
 * each started activity from the intent it left. They all rely on the paused main looper being
 * advanced by idle, and on the started-activity queue being drained in order by nextStarted.
 */
package com.ixvelor.sfim;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.location.geocode.LocationHelper;
import com.ixvelor.sfim.login.LoginActivity;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.adapter.MainPagerAdapter;
import com.ixvelor.sfim.main.fragment.TeamActivity;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.sfim.me.service.impl.SfUpdateVersionServiceImpl;
import com.ixvelor.sfim.notification.activity.NotificationClassifyActivity;
import com.ixvelor.sfim.notification.activity.NotificationClassifyDetailActivity;
import com.ixvelor.sfim.meeting.ui.ScheduleMenuDialogManager;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.team.activity.AdvancedTeamInfoActivity;
import com.ixvelor.standin.ServerStandIn;
import com.sf.gather.SfGather;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** What the tests share: the server stand-in, granted permissions, and waiting for the app's background work. */
public final class TestApp {

    /**
     * Static, so it outlives each test. It holds only what cordovaPage added since the last
     * closePages.
     */
    private static final List<ActivityController<? extends Activity>> cordovaPages = new ArrayList<>();

    private TestApp() {
    }

    /**
     * Sets up a Cordova page. Its load times out after 20 s of real time and then toasts a network error into
     * whichever test runs by then, so the test's @After closes it with closePages().
     */
    public static <T extends Activity> T cordovaPage(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the page starts loading
        // before it is returned.
        ActivityController<T> page = Robolectric.buildActivity(type, intent).setup();
        cordovaPages.add(page);
        return page.get();
    }

    /** Destroys the pages that cordovaPage set up, which stops their load timers. */
    public static void closePages() {
        // Every tracked page is destroyed even if some failed, then the list is emptied, so a
        // second call does nothing.
        for (ActivityController<? extends Activity> page : cordovaPages) {
            page.destroy();
        }
        cordovaPages.clear();
    }

    /** Starts the server stand-in empty and grants the permissions the app asks for at run time. */
    public static ServerStandIn server() {
        ServerStandIn server = ServerStandIn.start();
        server.reset();
        try { // one per process, but each test has its own application, directories and system services
            // FileProvider caches its path roots per authority in a static map. Clearing it makes
            // the next lookup build roots from this test's application directories.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // Setting the singleton to null makes LocationHelper build a new instance with this
            // test's context the next time it is needed.
            Field location = LocationHelper.class.getDeclaredField("instance");
            location.setAccessible(true);
            location.set(null, null);
            Field menu = ScheduleMenuDialogManager.class.getDeclaredField("sharedDialog"); // else it opens on an earlier main screen
            menu.setAccessible(true);
            menu.set(null, null);
            // The three fields of the shared SfGather instance are set to null so they are created
            // again for this test's application.
            for (String name : new String[] {"gather", "eventMaker", "closer"}) { // with its background looper
                Field gather = SfGather.class.getDeclaredField(name);
                gather.setAccessible(true);
                gather.set(SfGather.sharedInstance(), null);
            }
            // one bus per process: the screens of earlier tests, never destroyed, would still take this test's events
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            // The subscriber keys are copied first, because unregistering while iterating the live
            // map would throw ConcurrentModificationException.
            for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
                // A fragment subscriber is judged by its activity and any other subscriber by
                // itself. A fragment with no activity gives null and is unregistered too.
                Object host = subscriber instanceof Fragment ? ((Fragment) subscriber).getActivity()
                        : subscriber instanceof android.app.Fragment ? ((android.app.Fragment) subscriber).getActivity() : subscriber;
                // Only detached fragments and activities of another application are dropped.
                // Subscribers of this test's application and subscribers that are not activities
                // stay registered.
                if (host == null || host instanceof Activity && ((Activity) host).getApplication() != RuntimeEnvironment.getApplication()) {
                    EventBus.getDefault().unregister(subscriber);
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing field or refused access fails the test at once instead of letting it run
            // with stale state.
            throw new AssertionError(e);
        }
        // Granted on the current application, so the app's permission checks pass without a system
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        return server;
    }

    /** The first text view under root, depth first, that shows exactly the text; null if none. */
    public static TextView find(View root, String text) {
        // Compares the plain string of the shown text, so styled text matches by its characters
        // only. A null text throws NullPointerException.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // Pre-order search: the root is checked before its children and children in index order,
        // so the topmost, earliest match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view under root, depth first, of the type; null if none. */
    public static <T extends View> T first(View root, Class<T> type) {
        // Same depth-first order as find. A type the root already is returns the root itself.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper for about the given time while the app's requests come back from their threads. */
    public static void idle(long millis) {
        // Runs about millis / 50 steps. idle(3000) makes 60 steps: 3 s of virtual time on the main
        // looper and about 1.5 s of real sleep for worker threads to finish and post back.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and waiting stops early, leaving the looper short
                // of the full time.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The next activity the app started by class, passing over system intents (permission requests ...). */
    public static Intent nextStarted(Activity activity) {
        Intent intent;
        do {
            // Each call removes intents from the shadow queue. Implicit intents skipped here are
            // lost, and null means nothing is left.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Seeds a user of a company on the server stand-in. */
    public static ServerStandIn serverWithUser(String mobile, String password, String name) {
        ServerStandIn server = server();
        // The account is created first, then the company, whose result ties the membership to that
        // company.
        server.addAccount(mobile, password, name);
        server.addMember(server.addCompany("Ixvelor"), mobile, "Office", "J001");
        return server;
    }

    /** Logs in through the login screen as a person would; returns the activity the login screen opens. */
    public static Intent logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile_num)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The click alone only sends the request. idle lets the reply come back and the login
        // screen start its next activity.
        login.findViewById(R.id.login).performClick();
        idle(3000);
        // null when the login screen started no explicit activity, for example after a rejected
        // password.
        return nextStarted(login);
    }

    /** Logs a seeded user in and shows the main screen. */
    public static MainActivity mainScreen(String mobile, String password) {
        return mainScreen(logIn(mobile, password));
    }

    /** Shows the main screen that the login screen started with the intent. */
    public static MainActivity mainScreen(Intent intent) {
        // Robolectric binds no service by itself: hand MainActivity the update service's binder as the system would.
        SfUpdateVersionServiceImpl update = Robolectric.setupService(SfUpdateVersionServiceImpl.class);
        // Registered before MainActivity is set up, so any bind made during its setup receives the
        // service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SfUpdateVersionServiceImpl.class), update.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Gives the main screen's first requests two seconds of looper time to finish before tests
        // read its views.
        idle(2000);
        return main;
    }

    /**
     * Touches the view's centre through its window as a finger does, once it is shown, has a size and lies whole in
     * its window; fails otherwise.
     */
    public static void touch(View view) {
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String where = view + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight()
                + " in a window of " + window.getWidth() + "x" + window.getHeight();
        // Each check would make a real finger miss or hit another view: the view must be shown,
        // non-empty and lie whole inside the root view's bounds.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || at[0] < 0 || at[1] < 0
                || at[0] + view.getWidth() > window.getWidth() || at[1] + view.getHeight() > window.getHeight()) {
            throw new AssertionError("not to be touched: " + where);
        }
        // The centre in window coordinates: a 40 x 20 view at 100,200 is touched at 120,210.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sent to the root view, so parents can intercept and hit-testing runs as for a real
        // touch. Both events share the down time t, and the up event comes 50 ms later.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // View posts its click to the looper when the finger lifts, so idle is needed for the
        // click handler to run.
        idle(500);
    }

    /** Passes over the activities the screen started by itself so far, so that the next one is what a tap starts. */
    public static void skipStarted(Activity screen) {
        // Drains the started-activity queue until nextStarted returns null.
        while (nextStarted(screen) != null) {
            // what the screen started by itself
        }
    }

    /** Taps the row of the main screen's Messages tab that shows the text; returns the screen it starts. */
    public static Intent tapMessagesRow(MainActivity main, String text) {
        // The Messages tab is fragment 0, and its root view is the ListView itself.
        ListView rows = (ListView) ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getFragment(0).getView();
        return tapRow(main, rows, text);
    }

    /** Opens the category of that name from the main screen's notifications row: the category's messages. */
    public static NotificationClassifyDetailActivity notificationCategory(MainActivity main, String name) {
        NotificationClassifyActivity center = Robolectric.buildActivity(NotificationClassifyActivity.class,
                tapMessagesRow(main, main.getString(R.string.message_notify))).setup().get();
        idle(1000);
        RecyclerView categories = (RecyclerView) center.findViewById(R.id.rv_notification_classify);
        // findContainingItemView turns the matching TextView into its row view, whose click opens
        // the category.
        categories.findContainingItemView(find(categories, name)).performClick();
        return Robolectric.buildActivity(NotificationClassifyDetailActivity.class, nextStarted(center)).setup().get();
    }

    /** Taps the row of the screen's list that shows the text; returns the screen it starts. */
    public static Intent tapRow(Activity screen, ListView rows, String text) {
        // The match may be a TextView inside the row. getPositionForView also accepts a descendant
        // of a row, so the position is still that of the row.
        View row = find(rows, text);
        // Drained before the click, so the intent returned below is the one this tap started.
        skipStarted(screen);
        // Item id 0 is passed, so the screen's click listener receives the TextView and the
        // position, not the row id.
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        return nextStarted(screen);
    }

    /** Shows the main screen's tab; returns the tab's view. */
    public static View tab(MainActivity main, MainTab tab) {
        ViewPager pager = main.findViewById(R.id.pager);
        // setCurrentItem followed by idle lets the pager create and lay out the tab's fragment
        // before its view is read.
        pager.setCurrentItem(tab.tabIndex);
        idle(1000);
        return ((MainPagerAdapter) pager.getAdapter()).getFragment(tab.tabIndex).getView();
    }

    /** Main screen, Contacts tab, the Groups row: the list of the user's groups. */
    public static TeamActivity groups(MainActivity main) {
        ListView rows = tab(main, MainTab.TABCONTACT).findViewById(R.id.lvContacts);
        TeamActivity groups = Robolectric.buildActivity(TeamActivity.class,
                tapRow(main, rows, main.getString(R.string.main_tab_group))).setup().get();
        idle(1000);
        return groups;
    }

    /** The chat of the group of that name, opened from the main screen's group list. */
    public static TeamMessageActivity groupChat(MainActivity main, String name) {
        TeamActivity groups = groups(main);
        TeamMessageActivity chat = Robolectric.buildActivity(TeamMessageActivity.class,
                tapRow(groups, (ListView) groups.findViewById(R.id.lv_team).findViewById(android.R.id.list), name)).setup().get();
        idle(1000);
        return chat;
    }

    /** The info screen of the group of that name, opened by its chat's title button. */
    public static AdvancedTeamInfoActivity groupInfo(MainActivity main, String name) {
        TeamMessageActivity chat = groupChat(main, name);
        // The second image button on the right of the chat's action bar opens the group info
        // screen.
        chat.findViewById(R.id.iv_action_bar_right_imageview2).performClick();
        AdvancedTeamInfoActivity info = Robolectric.buildActivity(AdvancedTeamInfoActivity.class, nextStarted(chat)).setup().get();
        idle(1500);
        return info;
    }

    /** The class name the intent starts, or null. */
    public static String target(Intent intent) {
        // null only for a null intent. An intent without a component would throw.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
