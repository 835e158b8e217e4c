/*
 * Robolectric tests of the services tab, the service pages it opens and the service centre. setUp
 * registers seven services on the server, each with a key, label, type code, URL and a boolean,
 * some with extra flags, and then logs the user in. Tests show the tab either alone in a
 * GenericFragmnetActivity through open() or inside a MainActivity. They tap tiles by label through
 * tap() and check which activity the resulting intent targets. Other tests drive the opened pages'
 * WebViewClient by hand, or add a service in the centre and pull its list to sync.
 */
package com.ixvelor.sfim.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.activity.OnlineWebviewActivity;
import com.ixvelor.sfim.main.activity.OnlineWebviewWithCasActivity;
import com.ixvelor.sfim.main.activity.ServiceCenterActivity;
import com.ixvelor.sfim.main.activity.WebviewCacheActivity;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.sfim.notice.view.SwipeRefreshLayout;
import com.ixvelor.sfim.pattern.activity.PatternVerifyActivity;
import com.ixvelor.sfim.report.CrashReporter;
import com.ixvelor.standin.ServerStandIn;

import evvirel.commons.ui.UILoadingConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ServicesTabTest {

    /**
     * CRM and SSO are the URLs the tests compare with intent extras and with what the web view
     * loads; PKG is the asset URL of the offline package.
     */
    private static final String CRM = "http://127.0.0.1:18080/crm/index.html";
    private static final String SSO = "http://127.0.0.1:18080/sso/index.html";
    private static final String PKG = "file:///android_asset/webcache/pkg/index.html";

    private ServerStandIn server;

    @After
    public void closePages() {
        TestApp.closePages();
    }

    @Before
    public void setUp() {
        server = TestApp.serverWithUser("13800000051", "secret51", "Eve");
        // By what the tests assert, type "2" opens OnlineWebviewActivity, "1" WebviewCacheActivity
        // and "4" OnlineWebviewWithCasActivity.
        server.services().addService("crm", "客户管理", "2", CRM, true);
        // The URL literal equals PKG, so assertions against PKG hold for this service.
        server.services().addService("pkg", "离线应用", "1", "file:///android_asset/webcache/pkg/index.html", true);
        server.services().addService("sso", "单点应用", "4", SSO, true);
        // The gesture flag sends the tap to PatternVerifyActivity instead of a web page; with istj
        // the "更多" tile opens ServiceCenterActivity.
        server.services().addService("vault", "保险箱", "2", "http://127.0.0.1:18080/vault/index.html", true).put("gesture", "1");
        server.services().addService("more", "更多", "2", "http://127.0.0.1:18080/more/index.html", true).put("istj", "1");
        // Permission "0" keeps this service off the tab, as the first test asserts.
        server.services().addService("hidden", "无权应用", "2", "http://127.0.0.1:18080/hidden/index.html", true).put("permission", "0");
        // Added with false, this service is not on the tab until the service centre adds it.
        JSONObject report = server.services().addService("report", "报表", "2", "http://127.0.0.1:18080/report/index.html", false);
        // The rating 3.8 and count 120 show up in the centre test: the rating bar is visible, and
        // after one add the count reads 121.
        report.put("evalAvg", "3.8");
        report.put("usercount", "120");
        TestApp.logIn("13800000051", "secret51");
    }

    private static GenericFragmnetActivity open(Class<? extends Fragment> fragment) {
        // A plain activity is built only to start the fragment screen from; the intent it starts
        // is then used to build the GenericFragmnetActivity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GenericFragmnetActivity.startFromActivity(from, fragment, null);
        Intent intent = TestApp.nextStarted(from);
        GenericFragmnetActivity screen = Robolectric.buildActivity(GenericFragmnetActivity.class, intent).setup().get();
        // Gives the fragment time to load the service list before callers look for tiles.
        TestApp.idle(2000);
        return screen;
    }

    private static Intent tap(Activity screen, String name) {
        // Earlier started intents are cleared first, so the intent returned below is the one this
        // click caused.
        TestApp.skipStarted(screen);
        ((View) TestApp.find(screen.getWindow().getDecorView(), name).getParent()).performClick();
        TestApp.idle(300);
        return TestApp.nextStarted(screen);
    }

    @Test
    public void servicesTabOpensEachServiceByItsType() {
        GenericFragmnetActivity tab = open(ServiceFragmentNew.class);
        assertNull(TestApp.find(tab.getWindow().getDecorView(), "无权应用"));
        assertNull(TestApp.find(tab.getWindow().getDecorView(), "报表"));

        Intent online = tap(tab, "客户管理");
        assertEquals(OnlineWebviewActivity.class.getName(), TestApp.target(online));
        assertEquals(CRM, online.getStringExtra("loadurl"));
        assertEquals("crm", online.getStringExtra("syskey"));
        Intent offline = tap(tab, "离线应用");
        assertEquals(WebviewCacheActivity.class.getName(), TestApp.target(offline));
        assertEquals("file:///android_asset/webcache/pkg/index.html", offline.getStringExtra("loadurl"));
        assertEquals(OnlineWebviewWithCasActivity.class.getName(), TestApp.target(tap(tab, "单点应用")));
    }

    @Test
    public void tilesOpenTheServiceCentreOrAPageWithTitleBarAsTheServiceSays() {
        // Added before mainScreen builds the main screen, so the tab includes it; titleBar "1" is
        // the only difference from "离线应用", whose page must lack the title bar.
        server.services().addService("budget", "预算", "1", PKG, true).put("titleBar", "1");
        MainActivity main = TestApp.mainScreen("13800000051", "secret51");
        TestApp.tab(main, MainTab.SERVICE);
        assertEquals(ServiceCenterActivity.class.getName(), TestApp.target(tap(main, "更多")));
        WebviewCacheActivity page = TestApp.cordovaPage(WebviewCacheActivity.class, tap(main, "预算"));
        assertNotNull(page.findViewById(R.id.tv_title_bar_title));
        assertNull(TestApp.cordovaPage(WebviewCacheActivity.class, tap(main, "离线应用"))
                .findViewById(R.id.tv_title_bar_title));
    }

    /** The first view of this type under view, or null. */
    private static <T extends View> T first(View view, Class<T> type) {
        // Depth-first, in child order: descent stops once the view itself matches or has no more
        // children. A WebView three layouts down is returned from the first branch holding one.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        // Reached when no child matched, so the view itself is returned if it has the type, else
        // null.
        return type.isInstance(view) ? type.cast(view) : null;
    }

    @Test
    public void offlinePackageRunsInItsCordovaPageWhichLogsLoadErrors() {
        Intent offline = tap(open(ServiceFragmentNew.class), "离线应用");
        WebviewCacheActivity page = TestApp.cordovaPage(WebviewCacheActivity.class, offline);
        WebView web = first(page.getWindow().getDecorView(), WebView.class);
        assertEquals(PKG, shadowOf(web).getLastLoadedUrl());

        // the web view reports a failed load: the page keeps it as a crash log and tells the user
        shadowOf(web).getWebViewClient().onPageStarted(web, PKG, null);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_FILE_NOT_FOUND", PKG);
        TestApp.idle(300);
        assertEquals("亲，网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
        CrashReporter crashes = new CrashReporter(page);
        String log = crashes.readLogFile(crashes.listCrashLogs().get(0));
        // The log joins the code -2, the description and the failing URL in one line, in that
        // order.
        assertTrue(log, log.contains("错误码:-2,描述:net::ERR_FILE_NOT_FOUND错误地址:" + PKG));
    }

    @Test
    public void casPageSendsTheUsersTokenWithEachRequest() {
        Intent sso = tap(open(ServiceFragmentNew.class), "单点应用");
        OnlineWebviewWithCasActivity page = TestApp.cordovaPage(OnlineWebviewWithCasActivity.class, sso);
        WebView web = first(page.getWindow().getDecorView(), WebView.class);
        assertEquals(SSO, shadowOf(web).getLastLoadedUrl());

        String script = "http://127.0.0.1:18080/sso/app.js";
        // A request to the same host as the page gets a cookie holding the user's token, set for
        // that URL.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, script);
        assertEquals("token=" + AccountManager.getToken(), CookieManager.getInstance().getCookie(script));

        String foreign = "http://other.example/lib.js";
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, foreign);
        // A request to another host gets no cookie, so the token stays with the service's own
        // host.
        assertNull(CookieManager.getInstance().getCookie(foreign));
    }

    @Test
    public void lockedServiceAsksForThePatternFirst() {
        GenericFragmnetActivity tab = open(ServiceFragmentNew.class);
        assertEquals(PatternVerifyActivity.class.getName(), TestApp.target(tap(tab, "保险箱")));
    }

    @Test
    public void companyNewsServiceListsTheCompanysNewsAndOpensItsSettings() {
        // Type "3" with an empty URL opens a GenericFragmnetActivity listing the company's news
        // rather than a web page.
        server.services().addService("qyzx", "Company news", "3", "", true);
        server.information().publishNews("13800000051", "Office moves to the new tower", "From Monday we work on floor 12");
        MainActivity main = TestApp.mainScreen("13800000051", "secret51");
        TestApp.tab(main, MainTab.SERVICE);
        // The tapped tile's intent is built into its own activity, and the wait lets the news
        // load.
        GenericFragmnetActivity news = Robolectric.buildActivity(GenericFragmnetActivity.class, tap(main, "Company news")).setup().get();
        TestApp.idle(1500);
        assertNotNull(TestApp.find(news.getWindow().getDecorView(), "Office moves to the new tower"));
        assertNotNull(TestApp.find(news.getWindow().getDecorView(), "From Monday we work on floor 12"));
        // one item is less than a page, so all is loaded: the footer says so and stops spinning
        View shown = TestApp.first(news.getWindow().getDecorView(), UILoadingConfig.LoadingViewFooter.class).getCurrentView();
        assertFalse("the footer spins on: " + shown, shown instanceof ProgressBar);
        assertEquals(news.getString(R.string.nomore_datas), ((TextView) shown).getText().toString());
        // Visible and with nonzero height, so the "no more" text is actually laid out, not just
        // set.
        assertTrue(shown.isShown() && shown.getHeight() > 0);

        // The right action bar icon starts the settings screen, built from the news screen's next
        // started intent.
        news.findViewById(R.id.action_bar_right_clickable_imageview).performClick();
        GenericFragmnetActivity settings = Robolectric.buildActivity(GenericFragmnetActivity.class, TestApp.nextStarted(news))
                .setup().get();
        assertNotNull(TestApp.find(settings.getWindow().getDecorView(), "Pin to top"));
    }

    /** The service centre, reached from the main screen's services tab through its tile that opens the centre (a service the server marks istj). */
    public static ServiceCenterActivity centre(MainActivity main) {
        TestApp.tab(main, MainTab.SERVICE);
        // The tile for the istj service opens the centre; the wait lets its lists load.
        ServiceCenterActivity centre = Robolectric.buildActivity(ServiceCenterActivity.class, tap(main, "更多")).setup().get();
        TestApp.idle(1000);
        return centre;
    }

    /** The service centre's row of the service of that name. */
    public static View row(ServiceCenterActivity centre, String name) {
        // Climbs from the label's parent to the view with id root, the row's top; the name must be
        // on screen in the centre.
        View row = (View) TestApp.find(centre.getWindow().getDecorView(), name).getParent();
        while (row.getId() != R.id.root) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void serviceCentreAddsAServiceWithItsRatingAndTheTabShowsIt() {
        MainActivity main = TestApp.mainScreen("13800000051", "secret51");
        ServiceCenterActivity centre = centre(main);
        assertEquals(centre.getString(R.string.service_center_title), ((TextView) centre.findViewById(R.id.tv_nav_title)).getText().toString());
        assertNotNull(TestApp.find(centre.getWindow().getDecorView(), centre.getString(R.string.hot_serivce)));
        // the hot list ranks by users: 报表 (120) comes first, rated 3.8 (four stars)
        View row = row(centre, "报表");
        // The rating bar shows for a service that has a rating.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rb_service).getVisibility());
        TextView add = (TextView) row.findViewById(R.id.service_status);
        assertEquals(centre.getString(R.string.add_attendee), add.getText().toString());

        // Adding records the service key on the server for this user and shows the add_success
        // toast.
        add.performClick();
        TestApp.idle(1500);
        assertEquals(Collections.singletonList("report"), server.services().addedServices("13800000051"));
        assertTrue(ShadowToast.showedToast(centre.getString(R.string.add_success)));
        // the services tab behind shows the added service without being pulled
        assertNotNull(TestApp.find(main.getWindow().getDecorView(), "报表"));
        // a pull of the list counts the add
        pull(row(centre, "报表"));
        // The pull fetches counts again: 120 users plus this add gives "121" in the
        // service_add_amount text.
        assertNotNull(TestApp.find(row(centre, "报表"), String.format(centre.getString(R.string.service_add_amount), "121")));
    }

    /** Pulls down the list that holds the view, as a finger does, and waits for the services to sync. */
    private static void pull(View inList) {
        View layout = inList;
        // Climbs up to the SwipeRefreshLayout that holds the view, since only it handles the pull.
        while (!(layout instanceof SwipeRefreshLayout)) {
            layout = (View) layout.getParent();
        }
        // A down at y=10, moves to 300 and 600 and an up at 600, all at x=10, form a 590 px
        // downward drag.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
        for (int[] step : steps) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 10, step[1], 0));
        }
        // Waits for the refresh to sync the services before callers read the list.
        TestApp.idle(1500);
    }
}
