package com.ixvelor.sfim.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.information.activity.SubscriptionSearchActivity;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionFollowTest {

    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestApp.serverWithUser("13800000041", "secret41", "Ivy");
        TestApp.logIn("13800000041", "secret41");
    }

    private ListView search(String keyword) {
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
        ListView list = search("新闻");
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.information_manager_follow).performClick();
        TestApp.idle(1500);
        assertEquals(Collections.singletonList(news), server.information().followedSubscriptions("13800000041"));
        assertTrue(((InformationBean) list.getAdapter().getItem(0)).isFollowed());
    }

    @Test
    public void blankSearchAsksForANameInstead() {
        SubscriptionSearchActivity screen = Robolectric.buildActivity(SubscriptionSearchActivity.class).setup().get();
        EditText box = (EditText) screen.findViewById(R.id.subscription_search_et);
        box.setText("   ");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestApp.idle(500);
        assertEquals(screen.getString(R.string.enter_subscription_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) screen.findViewById(R.id.subscription_list)).getAdapter().getCount());
    }
}
