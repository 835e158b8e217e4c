/*
 * Tests subscriptions against the server's information section, seeded by each test, with one user
 * logged in by setUp. Screens are built with Robolectric from the intent the previous screen
 * started (TestApp.nextStarted), and TestApp.idle waits for replies. The helpers search and detail
 * open the search screen with a keyword and the detail screen for a publicId, and texts collects
 * TextViews by their text. The tests cover searching and following, the manage screen's followed
 * and recommended lists, article lists that leave out recalled articles, a pushed article on the
 * Messages tab, unfollowing, history paging, a ban tip, and the events the information requests
 * post when a reply is not JSON.
 */
package com.ixvelor.sfim.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.common.eventbus.information.InfoCountEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoIndexEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoListEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoLoadEvent;
import com.ixvelor.sfim.common.eventbus.information.RecalledListEvent;
import com.ixvelor.sfim.common.http.information.DeletePreviewRequest;
import com.ixvelor.sfim.common.http.information.LabelSearchRequest;
import com.ixvelor.sfim.common.http.information.MenuMsgRequest;
import com.ixvelor.sfim.common.http.information.PreviewMsgRequest;
import com.ixvelor.sfim.common.http.information.RecalledArticleRequest;
import com.ixvelor.sfim.information.activity.EssayWebViewActivity;
import com.ixvelor.sfim.information.activity.InformationHistoryActivity;
import com.ixvelor.sfim.information.activity.SubscriptionDetailActivity;
import com.ixvelor.sfim.information.activity.SubscriptionFlowActivity;
import com.ixvelor.sfim.information.activity.SubscriptionInfoListActivity;
import com.ixvelor.sfim.information.activity.SubscriptionManageActivity;
import com.ixvelor.sfim.information.activity.SubscriptionSearchActivity;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.standin.ServerStandIn;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionFollowTest {

    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestApp.serverWithUser("13800000041", "secret41", "Ivy");
        TestApp.logIn("13800000041", "secret41");
    }

    private ListView search(String keyword) {
        // A keyword passed as an extra makes the screen search as it opens, so no typing is
        // needed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionSearchActivity.class)
                .putExtra("keyword", keyword);
        SubscriptionSearchActivity screen = Robolectric.buildActivity(SubscriptionSearchActivity.class, intent)
                .setup().get();
        TestApp.idle(1500);
        return (ListView) screen.findViewById(R.id.subscription_list);
    }

    @Test
    public void searchedSubscriptionIsFollowed() {
        String news = server.information().addSubscription("顺丰新闻", "Company news");
        server.information().addSubscription("Weather", "Daily weather");
        // Of the two seeded subscriptions only the first has the keyword in its name, so one row
        // is expected.
        ListView list = search("新闻");
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.information_manager_follow).performClick();
        TestApp.idle(1500);
        assertEquals(Collections.singletonList(news), server.information().followedSubscriptions("13800000041"));
        // The adapter's item is marked followed after the reply, so the row changes without a new
        // search.
        assertTrue(((InformationBean) list.getAdapter().getItem(0)).isFollowed());
    }

    @Test
    public void blankSearchAsksForANameInstead() {
        SubscriptionSearchActivity screen = Robolectric.buildActivity(SubscriptionSearchActivity.class).setup().get();
        EditText box = (EditText) screen.findViewById(R.id.subscription_search_et);
        // Input of spaces only counts as blank: a prompt toast and no search results.
        box.setText("   ");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestApp.idle(500);
        assertEquals(screen.getString(R.string.enter_subscription_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) screen.findViewById(R.id.subscription_list)).getAdapter().getCount());
    }

    /** The detail screen of a subscription, once its details have loaded. */
    private static SubscriptionDetailActivity detail(String publicId) {
        // The screen loads its details for the publicId when created; the wait lets them arrive
        // before callers read its views.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionDetailActivity.class)
                .putExtra("publicId", publicId).putExtra("type", "3");
        SubscriptionDetailActivity detail = Robolectric.buildActivity(SubscriptionDetailActivity.class, intent).setup().get();
        TestApp.idle(1500);
        return detail;
    }

    /** The views under root showing a text (all TextViews when text is null). */
    private static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<TextView>();
        // Walks depth first and includes root itself; a null text collects every TextView so
        // callers can filter by id.
        if (root instanceof TextView && (text == null || text.equals(((TextView) root).getText().toString()))) {
            found.add((TextView) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) root).getChildAt(i), text));
        }
        return found;
    }

    @Test
    public void followedSubscriptionListsItsArticlesButNotRecalledOnes() {
        String news = server.information().addSubscription("顺丰新闻", "Company news");
        server.information().follow("13800000041", news);
        server.information().publishArticle(news, "Old plan");
        String wrong = server.information().publishArticle(news, "Wrong figures");
        String latest = server.information().publishArticle(news, "New office opens");
        // The middle article is recalled after publishing, so only the first and third may be
        // listed.
        server.information().recallArticle(news, wrong);

        SubscriptionManageActivity manage = Robolectric.buildActivity(SubscriptionManageActivity.class).setup().get();
        TestApp.idle(1500);
        ListView followed = (ListView) manage.findViewById(R.id.lv_subscription_concern);
        assertEquals(1, followed.getAdapter().getCount());
        followed.performItemClick(followed.getAdapter().getView(0, null, followed), 0, 0);
        Intent opened = TestApp.nextStarted(manage);
        assertEquals(SubscriptionInfoListActivity.class.getName(), TestApp.target(opened));

        SubscriptionInfoListActivity history = Robolectric.buildActivity(SubscriptionInfoListActivity.class, opened)
                .setup().get();
        TestApp.idle(2500);
        RecyclerView rows = (RecyclerView) history.findViewById(R.id.subscription_recycler);
        List<String> titles = new ArrayList<String>();
        // Only rows attached to the RecyclerView are read; the two remaining articles both fit on
        // screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            for (TextView title : texts(rows.getChildAt(i), null)) {
                if (title.getId() == R.id.tv_information_title) {
                    titles.add(title.getText().toString());
                }
            }
        }
        // Titles are listed in the order published, with the recalled article absent.
        assertEquals(Arrays.asList("Old plan", "New office opens"), titles);

        ((View) texts(rows, "New office opens").get(0).getParent()).findViewById(R.id.ll_information_content).performClick();
        Intent article = TestApp.nextStarted(history);
        assertEquals(EssayWebViewActivity.class.getName(), TestApp.target(article));
        EssayWebViewActivity page = Robolectric.buildActivity(EssayWebViewActivity.class, article).setup().get();
        // publishArticle returns the article's id, and the page's URL must end with it.
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webview_wb)).getLastLoadedUrl().endsWith(latest));
    }

    @Test
    public void recommendedSubscriptionIsFollowedFromTheManageScreen() {
        // One subscription is followed beforehand, the other is left to be followed from the
        // recommendations.
        server.information().follow("13800000041", server.information().addSubscription("Weather", "Daily weather"));
        String news = server.information().addSubscription("顺丰新闻", "Company news");
        MainActivity main = TestApp.mainScreen("13800000041", "secret41");
        SubscriptionFlowActivity flow = Robolectric.buildActivity(SubscriptionFlowActivity.class,
                TestApp.tapMessagesRow(main, main.getString(R.string.subscriptions))).setup().get();
        flow.findViewById(R.id.iv_action_bar_right_imageview2).performClick();
        SubscriptionManageActivity manage = Robolectric.buildActivity(SubscriptionManageActivity.class,
                TestApp.nextStarted(flow)).setup().get();
        TestApp.idle(1500);
        // The manage screen's recommendations are found by their tab's label.
        TestApp.find(manage.getWindow().getDecorView(), manage.getString(R.string.subscription_best_recommend)).performClick();
        TestApp.idle(1500);
        View recommended = manage.findViewById(R.id.lv_best_recommend);
        assertNotNull(TestApp.find(recommended, "顺丰新闻"));
        // The recommended list's concern button is tapped; the news subscription is the only one
        // not yet followed.
        TestApp.find(recommended, manage.getString(R.string.concern)).performClick();
        TestApp.idle(1500);
        assertTrue(server.information().followedSubscriptions("13800000041").contains(news));
        // The button's label changes to concern_complete once the follow is done.
        assertNotNull(TestApp.find(recommended, manage.getString(R.string.concern_complete)));
    }

    @Test
    public void followedSubscriptionsArticlePushShowsOnTheMessagesTab() {
        String news = server.information().addSubscription("顺丰新闻", "Company news");
        server.information().follow("13800000041", news);
        MainActivity main = TestApp.mainScreen("13800000041", "secret41");
        server.information().publishArticle(news, "New office opens");
        JSONObject article = new JSONObject(); // its preview, as the push channel (1411) carries it
        article.put("sourceId", news);
        article.put("type", "3");
        article.put("pubtime", System.currentTimeMillis());
        article.put("title", "New office opens");
        JSONObject channel = new JSONObject();
        // The preview list is stored under data as a JSON string, not as a nested array.
        channel.put("clienttype", "1");
        channel.put("type", 1411);
        channel.put("data", JSONObject.toJSONString(Collections.singletonList(article)));
        // The outer object carries the channel as its data; the attachment returns this text as it
        // stands.
        final String wire = "{\"type\":120,\"data\":" + channel.toJSONString() + "}";
        IMMessage push = MessageBuilder.createCustomMessage("system", SessionTypeEnum.P2P, new MsgAttachment() {
            @Override
            public String toJson(boolean send) {
                return wire; // as the server sends it; the app's parser reads it
            }
        });
        push.setFromAccount("system");
        NIMClient.deliverIncoming(push);
        TestApp.idle(1500);

        // The Messages tab shows the subscription's name, a colon and the article's title.
        assertNotNull(TestApp.find(main.findViewById(R.id.pager), "顺丰新闻:New office opens"));
    }

    @Test
    public void detailScreenUnfollowsFromItsMenu() {
        String news = server.information().addSubscription("顺丰新闻", "Company news");
        server.information().follow("13800000041", news);
        SubscriptionDetailActivity detail = detail(news);
        assertEquals("Company news", ((TextView) detail.findViewById(R.id.subscribe_introduce)).getText().toString());

        // The action bar's right view is found by its tag; it opens a sheet dialog of actions.
        detail.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        texts(sheet, detail.getString(R.string.cancel_concern)).get(0).performClick();
        TestApp.idle(1500);
        assertEquals(Collections.emptyList(), server.information().followedSubscriptions("13800000041"));
        // The concern button shows again once the subscription is no longer followed.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.concernTv).getVisibility());
    }

    @Test
    public void detailScreenOpensTheHistoryOfWhatTheSubscriptionPublished() {
        String news = server.information().addSubscription("顺丰新闻", "Company news");
        server.information().publishArticle(news, "Old plan");
        server.information().publishArticle(news, "New office opens");
        MainActivity main = TestApp.mainScreen("13800000041", "secret41");
        TestApp.tab(main, MainTab.INFORMATION);
        TestApp.skipStarted(main);
        main.findViewById(R.id.actionbar_head_more).performClick(); // the information tab's subscription search
        SubscriptionSearchActivity search = Robolectric.buildActivity(SubscriptionSearchActivity.class,
                TestApp.nextStarted(main)).setup().get();
        EditText box = (EditText) search.findViewById(R.id.subscription_search_et);
        box.setText("新闻");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestApp.idle(1500);
        ListView found = (ListView) search.findViewById(R.id.subscription_list);
        // The result is not yet followed, so the tap opens its detail screen rather than its
        // article list.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0); // not followed: its detail opens
        Intent shown = TestApp.nextStarted(search);
        assertEquals(SubscriptionDetailActivity.class.getName(), TestApp.target(shown));
        SubscriptionDetailActivity detail = Robolectric.buildActivity(SubscriptionDetailActivity.class, shown).setup().get();
        TestApp.idle(1500);
        detail.findViewById(R.id.subscription_detail_history).performClick();
        Intent opened = TestApp.nextStarted(detail);
        assertEquals(InformationHistoryActivity.class.getName(), TestApp.target(opened));

        InformationHistoryActivity history = Robolectric.buildActivity(InformationHistoryActivity.class, opened)
                .setup().get();
        TestApp.idle(2500);
        View rows = history.findViewById(R.id.information_history_list);
        // Each published title appears exactly once in the history.
        assertEquals(1, texts(rows, "New office opens").size());
        assertEquals(1, texts(rows, "Old plan").size());
    }

    @Test
    public void detailOfAnUnknownSubscriptionSaysSo() {
        // An id the server does not know yields the failure toast and an empty title.
        SubscriptionDetailActivity detail = detail("sub404");
        assertEquals(detail.getString(R.string.get_data_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) detail.findViewById(R.id.subscribe_title)).getText().toString());
    }

    @Test
    public void bannedSubscriptionShowsItsBanTip() {
        String news = server.information().addSubscription("顺丰新闻", "Company news");
        server.information().follow("13800000041", news);
        server.information().publishArticle(news, "Old plan");
        // The ban comes after publishing, so the article list still has an article to show with
        // the tip.
        server.information().banSubscription(news);

        SubscriptionManageActivity manage = Robolectric.buildActivity(SubscriptionManageActivity.class).setup().get();
        TestApp.idle(1500);
        ListView followed = (ListView) manage.findViewById(R.id.lv_subscription_concern);
        followed.performItemClick(followed.getAdapter().getView(0, null, followed), 0, 0);
        SubscriptionInfoListActivity history = Robolectric.buildActivity(SubscriptionInfoListActivity.class,
                TestApp.nextStarted(manage)).setup().get();
        TestApp.idle(2500);
        TextView tip = (TextView) history.findViewById(R.id.information_ban_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(history.getString(R.string.subscribe_disabled), tip.getText().toString());
    }

    /** What the information requests post, taken as the screens waiting on them take it. */
    public static class Replies {
        /**
         * Events in the order posted; EventBus calls the public onEvent method whose parameter
         * type matches the event.
         */
        public final List<Object> got = new ArrayList<Object>();

        public void onEvent(InfoListEvent event) {
            got.add(event);
        }

        public void onEvent(InfoCountEvent event) {
            got.add(event);
        }

        public void onEvent(RecalledListEvent event) {
            got.add(event);
        }

        public void onEvent(InfoLoadEvent event) {
            got.add(event);
        }

        public void onEvent(InfoIndexEvent event) {
            got.add(event);
        }
    }

    @Test
    public void unreadableServerReplyStillAnswersAsAFailure() {
        Replies replies = new Replies();
        EventBus.getDefault().register(replies);
        byte[] page = "<html>502 Bad Gateway</html>".getBytes(); // a proxy's page, not the server's JSON
        // Each callback is given the page bytes directly on the test thread, so its event is
        // delivered before unregister; the five calls fill got in this order.
        new LabelSearchRequest("13800000041", "tag1", "0", "Safety").new LabelSearchCallback().onSuccessInAsync(page);
        new PreviewMsgRequest("sub1", RuntimeEnvironment.getApplication(), 7).new PreviewMsgCallback().onSuccessInAsync(page);
        new RecalledArticleRequest("sub1", RuntimeEnvironment.getApplication(), 7).new RecalledArticleCallback().onSuccessInAsync(page);
        new MenuMsgRequest("menu1", RuntimeEnvironment.getApplication()).new MenuMsgCallback().onSuccessInAsync(page);
        new DeletePreviewRequest("sub1", "grp1", true, 7).new DeletePreviewCallback().onSuccessInAsync(page);
        EventBus.getDefault().unregister(replies);

        assertEquals(5, replies.got.size());
        assertFalse(((InfoListEvent) replies.got.get(0)).success);
        // The 7 given to the constructors comes back in the failure event's count, page and index.
        assertEquals(7, ((InfoCountEvent) replies.got.get(1)).count);
        assertFalse(((InfoCountEvent) replies.got.get(1)).success);
        assertEquals(7, ((RecalledListEvent) replies.got.get(2)).page);
        assertFalse(((RecalledListEvent) replies.got.get(2)).success);
        assertFalse(((InfoLoadEvent) replies.got.get(3)).success);
        assertEquals(7, ((InfoIndexEvent) replies.got.get(4)).index);
        assertFalse(((InfoIndexEvent) replies.got.get(4)).success);
    }

    @Test
    public void articlePageGoesOnPastACertificateErrorOfTheInformationSite() {
        String news = server.information().addSubscription("顺丰新闻", "Company news");
        InformationItemContentBean article = new InformationItemContentBean();
        article.setDetailurl("http://127.0.0.1:" + ServerStandIn.PORT + "/mp/article/" + server.information().publishArticle(news, "New office opens"));
        InformationBean source = new InformationBean();
        source.setName("顺丰新闻");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EssayWebViewActivity.class)
                .putExtra("information_bean", source).putExtra("itemcontent_bean", article);
        EssayWebViewActivity page = Robolectric.buildActivity(EssayWebViewActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview_wb);

        final List<String> answers = new ArrayList<String>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        SslCertificate site = new SslCertificate("CN=*.parcel-portal.example, O=Sample Organization", "CN=Sample CA",
                (Date) null, (Date) null);
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, site, web.getUrl()));
        assertEquals(Collections.singletonList("proceed"), answers);
    }

    @Test
    public void historyScrolledToItsEndTwiceBeforeTheNextPageCameShowsThatPageOnce() {
        String news = server.information().addSubscription("顺丰新闻", "Company news");
        server.information().follow("13800000041", news);
        // Eleven articles fill a first page of ten and leave one for the next page.
        for (int i = 1; i <= 11; i++) {
            server.information().publishArticle(news, "Article " + i);
        }
        SubscriptionDetailActivity detail = detail(news);
        detail.findViewById(R.id.subscription_detail_history).performClick();
        InformationHistoryActivity history = Robolectric.buildActivity(InformationHistoryActivity.class,
                TestApp.nextStarted(detail)).setup().get();
        TestApp.idle(2500);
        RecyclerView rows = (RecyclerView) history.findViewById(R.id.information_history_list);
        assertEquals(10, rows.getAdapter().getItemCount());

        rows.scrollBy(0, 100000); // to the end: the next page is asked for a second later
        // Runs the next-page request that was scheduled a second after reaching the end.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        rows.scrollBy(0, -10); // and back to the end before that page came
        rows.scrollBy(0, 10);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        TestApp.idle(2500);
        // The page of one is added once: 10 + 1 = 11, where a second copy would give 12.
        assertEquals(11, rows.getAdapter().getItemCount());
    }
}
