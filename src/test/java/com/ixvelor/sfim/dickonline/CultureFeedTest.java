package com.ixvelor.sfim.dickonline;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.dickonline.activity.DickOnlineListActivity;
import com.ixvelor.standin.ServerStandIn;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CultureFeedTest {

    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestApp.serverWithUser("13800000061", "secret61", "Kai");
    }

    /** The feed the chat opens after a post is published (AbsMessageActivity on DickSaveContentEvent). */
    private DickOnlineListActivity openFeed() {
        TestApp.logIn("13800000061", "secret61");
        DickOnlineListActivity feed = Robolectric.buildActivity(DickOnlineListActivity.class).setup().get();
        TestApp.idle(1500);
        return feed;
    }

    private static String text(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.dickonline_item_description)).getText().toString();
    }

    @Test
    public void memberReadsTheFeedPageByPageWithoutThePostingButton() {
        for (int i = 1; i <= 12; i++) {
            server.services().addCulture("督学", "第" + i + "期");
        }
        DickOnlineListActivity feed = openFeed();
        ListView list = feed.findViewById(R.id.dickonline_listview);
        assertEquals(View.GONE, feed.findViewById(R.id.dickonline_camera_iv).getVisibility());
        assertEquals(10 + 1, list.getCount()); // the header picture, then the first page
        assertEquals("第12期", text(list, 1));

        BGARefreshLayout refresh = feed.findViewById(R.id.dickonline_refreshview);
        refresh.beginLoadingMore();
        TestApp.idle(1500);
        assertEquals(12 + 1, list.getCount());
        assertEquals("第1期", text(list, 12));

        refresh.endLoadingMore();
        refresh.beginLoadingMore();
        TestApp.idle(500);
        assertEquals(feed.getString(R.string.dickonline_no_data), ShadowToast.getTextOfLatestToast());
        assertEquals(12 + 1, list.getCount());
    }
}
