package com.ixvelor.sfim.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.information.activity.EssayWebViewActivity;
import com.ixvelor.sfim.information.activity.GroupInformationActivity;
import com.ixvelor.sfim.information.activity.SubscriptionFlowActivity;
import com.ixvelor.sfim.information.activity.SubscriptionManageActivity;
import com.ixvelor.sfim.information.model.GroupInformationBean;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemWrapper;
import com.ixvelor.sfim.information.model.SubscriptionBean;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.fragment.InformationMainFragment;
import com.ixvelor.sfim.search.activity.GeneralSearchActivity;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationTabTest {

    @Test
    public void informationTabOpensGroupAccountsAndSubscriptions() {
        ServerStandIn server = TestApp.serverWithUser("13800000049", "secret49", "Quin");
        // Only an office account is seeded and no subscription, so the group list must hold
        // exactly that one row and hide the add-subscriptions entry.
        server.information().addOfficeAccount("Ixvelor News", "Group news");
        TestApp.logIn("13800000049", "secret49");

        GroupInformationActivity group = Robolectric.buildActivity(GroupInformationActivity.class).setup().get();
        TestApp.idle(1500);
        ListView accounts = (ListView) group.findViewById(R.id.information_main_list);
        assertEquals(1, accounts.getAdapter().getCount());
        // Rows are wrapped: the bean itself sits inside the wrapper's getItem.
        InformationBean news = (InformationBean) ((InformationItemWrapper) accounts.getAdapter().getItem(0)).getItem();
        assertEquals("Ixvelor News", news.getName());
        assertEquals(View.GONE, group.findViewById(R.id.information_add_subscriptions).getVisibility());

        // A bare activity serves only as the context for startFromContext; the tab's own activity
        // is then built from the intent that call started.
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        GenericFragmnetActivity.startFromContext(host, InformationMainFragment.class, null);
        GenericFragmnetActivity tab = Robolectric.buildActivity(GenericFragmnetActivity.class, TestApp.nextStarted(host))
                .setup().get();
        TestApp.idle(1500);
        ListView rows = (ListView) tab.findViewById(R.id.lv_information_other_list);
        // Rows are found by the bean type they wrap rather than by a fixed position, since the tab
        // decides the row order; each index keeps the last match and stays -1 if no row has that
        // type.
        int groupRow = -1;
        int subscriptionRow = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = ((InformationItemWrapper) rows.getAdapter().getItem(i)).getItem();
            groupRow = item instanceof GroupInformationBean ? i : groupRow;
            subscriptionRow = item instanceof SubscriptionBean ? i : subscriptionRow;
        }
        // Each click's intent is read before the next click, so the second read sees the
        // subscription flow and not the group screen.
        rows.performItemClick(null, groupRow, groupRow);
        assertEquals(GroupInformationActivity.class.getName(), TestApp.target(TestApp.nextStarted(tab)));
        rows.performItemClick(null, subscriptionRow, subscriptionRow);
        Intent flow = TestApp.nextStarted(tab);
        assertEquals(SubscriptionFlowActivity.class.getName(), TestApp.target(flow));

        SubscriptionFlowActivity subscriptions = Robolectric.buildActivity(SubscriptionFlowActivity.class, flow).setup().get();
        // The second right-hand action bar icon opens subscription management; the first one opens
        // search, as the next test uses.
        subscriptions.findViewById(R.id.iv_action_bar_right_imageview2).performClick();
        assertEquals(SubscriptionManageActivity.class.getName(), TestApp.target(TestApp.nextStarted(subscriptions)));
    }

    @Test
    public void subscriptionFlowSearchFindsPublishedArticles() {
        ServerStandIn server = TestApp.serverWithUser("13800000051", "secret51", "Sol");
        String news = server.information().addSubscription("顺丰新闻", "Company news");
        server.information().publishArticle(news, "Canteen menu for May");
        // Two articles mention "Canteen" and the second is recalled at once, so the search may
        // find only the first.
        server.information().recallArticle(news, server.information().publishArticle(news, "Canteen closed"));
        TestApp.logIn("13800000051", "secret51");

        SubscriptionFlowActivity flow = Robolectric.buildActivity(SubscriptionFlowActivity.class).setup().get();
        flow.findViewById(R.id.iv_action_bar_right_imageview1).performClick();
        GeneralSearchActivity search = Robolectric.buildActivity(GeneralSearchActivity.class, TestApp.nextStarted(flow))
                .setup().get();
        EditText box = (EditText) search.findViewById(R.id.et_general_search);
        box.setText("Canteen");
        // The search runs on the Enter key; typing alone does not submit it.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestApp.idle(1500);

        ListView found = (ListView) search.findViewById(R.id.lv_information_search);
        int first = found.getHeaderViewsCount();
        // Counts only data rows by subtracting any header and footer views the list adds; exactly
        // one must remain, with "Canteen closed" left out as recalled.
        assertEquals(1, found.getAdapter().getCount() - first - found.getFooterViewsCount());
        // Position first is the first data row, just past the headers.
        found.performItemClick(null, first, first);
        Intent article = TestApp.nextStarted(search);
        assertEquals(EssayWebViewActivity.class.getName(), TestApp.target(article));
        // Building the article screen from its intent only checks that it sets up without
        // throwing.
        Robolectric.buildActivity(EssayWebViewActivity.class, article).setup();
    }

    @Test
    public void subscriptionsRowOpensTheFeedOfTheFollowedSubscriptionsArticles() {
        ServerStandIn server = TestApp.serverWithUser("13800000057", "secret57", "Tia");
        String news = server.information().addSubscription("顺丰新闻", "Company news");
        // The follow and the article are both in place before the main screen is built, so the
        // feed finds the article on its first load.
        server.information().follow("13800000057", news);
        server.information().publishArticle(news, "New office opens");
        MainActivity main = TestApp.mainScreen("13800000057", "secret57");

        SubscriptionFlowActivity feed = Robolectric.buildActivity(SubscriptionFlowActivity.class,
                TestApp.tapMessagesRow(main, main.getString(R.string.subscriptions))).setup().get();
        TestApp.idle(1500);
        // TestApp.find searches under the recycler for a view showing the article title.
        assertNotNull(TestApp.find(feed.findViewById(R.id.rv_office_account_flow), "New office opens"));
    }
}
