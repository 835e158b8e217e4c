package com.ixvelor.sfim.dickonline;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.common.media.video.WatchVideo2Activity;
import com.ixvelor.sfim.dickonline.activity.DickOnlineListActivity;
import com.ixvelor.sfim.moment.activity.MomentPic;
import com.ixvelor.standin.ServerStandIn;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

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
    public void memberReadsTheFeedPageByPageAndOpensItsPicturesAndVideos() {
        server.services().addCulture("督学", "第1期", "video:culture/v1.mp4:15000");
        for (int i = 2; i <= 11; i++) {
            server.services().addCulture("督学", "第" + i + "期");
        }
        server.services().addCulture("督学", "第12期", "image:culture/p12.jpg");
        DickOnlineListActivity feed = openFeed();
        ListView list = feed.findViewById(R.id.dickonline_listview);
        assertEquals(View.GONE, feed.findViewById(R.id.dickonline_camera_iv).getVisibility());
        assertEquals(10 + 1, list.getCount()); // the header picture, then the first page
        assertEquals("第12期", text(list, 1));
        list.getAdapter().getView(1, null, list).findViewById(R.id.dickonline_item_onepic).performClick();
        Intent pictures = TestApp.nextStarted(feed);
        assertEquals(Collections.singletonList("http://127.0.0.1:18080/KMS/culture/p12.jpg"),
                pictures.getStringArrayListExtra("momentPic"));
        MomentPic viewer = Robolectric.buildActivity(MomentPic.class, pictures).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter().getCount());

        BGARefreshLayout refresh = feed.findViewById(R.id.dickonline_refreshview);
        refresh.beginLoadingMore();
        TestApp.idle(1500);
        assertEquals(12 + 1, list.getCount());
        assertEquals("第1期", text(list, 12));
        list.getAdapter().getView(12, null, list).findViewById(R.id.dickonline_video_layout).performClick();
        Intent video = TestApp.nextStarted(feed);
        assertEquals(WatchVideo2Activity.class.getName(), TestApp.target(video));
        assertEquals("http://127.0.0.1:18080/KMS/culture/v1.mp4", video.getStringExtra("VIDEO_FILE_URL"));
        assertEquals(15000L, video.getLongExtra("VIDEO_DURATION", 0));

        refresh.endLoadingMore();
        refresh.beginLoadingMore();
        TestApp.idle(500);
        assertEquals(feed.getString(R.string.dickonline_no_data), ShadowToast.getTextOfLatestToast());
        assertEquals(12 + 1, list.getCount());

        // pulling down starts over from the first page, which now begins with the newest post
        server.services().addCulture("督学", "第13期");
        refresh.beginRefreshing();
        TestApp.idle(1500);
        assertEquals(10 + 1, list.getCount());
        assertEquals("第13期", text(list, 1));
    }
}
