/*
 * Tests DickOnlineListActivity, a feed whose list has a header row at position 0 followed by
 * posts, newest first. Two users read it: a member seeded in setUp, and an admin added in a test
 * who can post text, pictures and voice and delete posts. The feed is opened either directly with
 * openFeed or through MessageActionsTest.forwardToTheFeed. Both store the ActivityController in
 * the feed field so tearDown can pause, stop and destroy it, which takes the activity off the
 * event bus that is shared across tests. Posts are read with text, and menus and writer screens
 * are driven with tap, which clicks the first TextView whose whole text matches.
 */
package com.ixvelor.sfim.dickonline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.common.media.video.WatchVideo2Activity;
import com.ixvelor.sfim.common.util.storage.StorageType;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.dickonline.activity.CommentWithAudioActivity;
import com.ixvelor.sfim.dickonline.activity.CommentWithPicActivity;
import com.ixvelor.sfim.dickonline.activity.DickOnlineListActivity;
import com.ixvelor.sfim.moment.activity.MomentPic;
import com.ixvelor.sfim.session.MessageActionsTest;
import com.ixvelor.sfim.session.activity.PickImageActivity;
import com.ixvelor.standin.ServerStandIn;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CultureFeedTest {

    private ServerStandIn server;
    /**
     * Set by openFeed and adminFeed; every test here calls one of them, and tearDown needs it to
     * be set.
     */
    private ActivityController<DickOnlineListActivity> feed;

    @Before
    public void setUp() {
        server = TestApp.serverWithUser("13800000061", "secret61", "Kai");
    }

    /** The feed the chat opens after a post is published (AbsMessageActivity on DickSaveContentEvent). */
    private DickOnlineListActivity openFeed(String mobile, String password) {
        // Logging in first makes the activity load the feed for that account when setup runs
        // create, start and resume.
        TestApp.logIn(mobile, password);
        feed = Robolectric.buildActivity(DickOnlineListActivity.class).setup();
        TestApp.idle(1500);
        return feed.get();
    }

    /** The admin reaches the feed from the main screen: forwarding Kai's message there publishes it and opens the feed. */
    private DickOnlineListActivity adminFeed() {
        // The admin also needs a company membership before the forward; forwardToTheFeed then
        // publishes the member's message with the given text as a post and returns the feed's
        // controller.
        server.addAdmin("13800000001", "secret01", "Admin");
        server.addMember(server.addCompany("Culture"), "13800000001", "Office", "J000");
        feed = MessageActionsTest.forwardToTheFeed("13800000001", "secret01", "13800000061", "第1期");
        return feed.get();
    }

    /** The feed leaves the (process-wide) event bus, as on leaving the screen. */
    @After
    public void tearDown() {
        feed.pause().stop().destroy();
    }

    private static String text(ListView list, int position) {
        // Position 0 is the header, so posts begin at position 1; the row is built fresh and its
        // description text returned.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.dickonline_item_description)).getText().toString();
    }

    /** Clicks the view under root that shows the text. */
    private static boolean tap(View root, String text) {
        // Matches the whole text exactly and returns what performClick returns, true only when a
        // listener ran.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        // Folding the ViewGroup check into the loop condition makes plain views end the walk with
        // no children visited; a match anywhere below stops the search.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tap(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        // Nothing matched in this subtree; the caller's later assertions then fail in its place.
        return false;
    }

    @Test
    public void adminPostsATextThatComesFirstAndDeletesAPost() {
        server.addAdmin("13800000001", "secret01", "Admin");
        server.addMember(server.addCompany("Culture"), "13800000001", "Office", "J000");
        // One post exists beforehand, so the new one has to be placed above it.
        server.services().addCulture("督学", "第1期");
        DickOnlineListActivity feed = openFeed("13800000001", "secret01");
        feed.findViewById(R.id.dickonline_camera_iv).performClick();
        // The camera icon opens a dialog of post kinds; the text entry is chosen by its label.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), feed.getString(R.string.dickonline_word));
        CommentWithPicActivity writer = Robolectric.buildActivity(CommentWithPicActivity.class,
                TestApp.nextStarted(feed)).setup().get();
        ((EditText) writer.findViewById(R.id.comment_item_text)).setText("第2期");
        tap(writer.getWindow().getDecorView(), writer.getString(R.string.dickonline_publish));
        TestApp.idle(1500);
        assertTrue(writer.isFinishing());
        ListView list = feed.findViewById(R.id.dickonline_listview);
        // Two posts plus the header row: 2 + 1 = 3.
        assertEquals(2 + 1, list.getCount());
        assertEquals("第2期", text(list, 1));

        // The row's dropdown opens a PopupWindow whose delete entry removes that post.
        list.getAdapter().getView(1, null, list).findViewById(R.id.dickonline_item_dropdown).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.dickonline_item_del).performClick();
        TestApp.idle(1500);
        // Only the seeded post remains, back at position 1 below the header.
        assertEquals(1 + 1, list.getCount());
        assertEquals("第1期", text(list, 1));
    }

    @Test
    public void adminPostsAPictureFromTheCameraThatLoads() throws Exception {
        DickOnlineListActivity feed = adminFeed();
        feed.findViewById(R.id.dickonline_camera_iv).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), feed.getString(R.string.dickonline_takephoto));
        Intent pick = TestApp.nextStarted(feed);
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class, pick).setup().get();
        // PickImageActivity asks the camera for a picture through an intent whose EXTRA_OUTPUT
        // names where it should be written.
        Intent camera = shadowOf(picker).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40 by 30 JPEG is written into the external cache directory under the last segment of
        // that URI, taking the camera's place.
        OutputStream out = new FileOutputStream(new File(picker.getExternalCacheDir(), output.getLastPathSegment()));
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The camera's result goes to the picker first, and the picker's own result code and
        // intent are then passed on to the feed, the order Android would deliver them in.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(feed).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        CommentWithPicActivity writer = Robolectric.buildActivity(CommentWithPicActivity.class,
                TestApp.nextStarted(feed)).setup().get();
        tap(writer.getWindow().getDecorView(), writer.getString(R.string.dickonline_publish));
        // A longer wait covers the picture upload as well as the post.
        TestApp.idle(3000);
        assertTrue(writer.isFinishing());
        ListView list = feed.findViewById(R.id.dickonline_listview);
        assertEquals(2 + 1, list.getCount());
        list.getAdapter().getView(1, null, list).findViewById(R.id.dickonline_item_onepic).performClick();
        Intent pictures = TestApp.nextStarted(feed);
        String shown = pictures.getStringArrayListExtra("momentPic").get(0);
        // The file name is assigned when the picture is stored, so only the address's form is
        // checked.
        assertTrue(shown, shown.matches("http://127.0.0.1:18080/KMS/culture/.+\\.jpg"));
        MomentPic viewer = Robolectric.buildActivity(MomentPic.class, pictures).setup().get();
        TestApp.idle(1500);
        assertEquals(View.GONE, viewer.findViewById(R.id.loading_layout).getVisibility()); // the picture came from its address
    }

    @Test
    public void adminPublishesAVoicePostThatPlaysInTheFeed() throws Exception {
        DickOnlineListActivity feed = adminFeed();
        feed.findViewById(R.id.dickonline_camera_iv).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), feed.getString(R.string.dickonline_speech));
        CommentWithAudioActivity writer = Robolectric.buildActivity(CommentWithAudioActivity.class,
                TestApp.nextStarted(feed)).setup().get();
        // Gives the writer time to set up before recording starts.
        TestApp.idle(300);
        // The first tap starts recording, which creates a file prefixed audio_ in the writer's
        // cache directory.
        writer.findViewById(R.id.recordModeBtn).performClick();
        // Fixed bytes written over that recording and compared byte for byte with the downloaded
        // file at the end.
        byte[] sound = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x02, 0x1F, (byte) 0xFC};
        for (File recording : writer.getCacheDir().listFiles()) { // what the microphone hears
            if (recording.getName().startsWith("audio_")) {
                try (OutputStream out = new FileOutputStream(recording)) {
                    out.write(sound);
                }
            }
        }
        // The wait sets how long the recording lasts, which the length label later reports in
        // seconds.
        TestApp.idle(2500);
        // The second tap stops recording; tv_sendrecord then attaches it to the post before
        // publishing.
        writer.findViewById(R.id.recordModeBtn).performClick();
        writer.findViewById(R.id.tv_sendrecord).performClick();
        tap(writer.getWindow().getDecorView(), writer.getString(R.string.dickonline_publish));
        TestApp.idle(1500);
        assertTrue(writer.isFinishing());
        ListView list = feed.findViewById(R.id.dickonline_listview);
        View row = list.getAdapter().getView(1, null, list);
        View voice = row.findViewById(R.id.dickonline_item_audioPlay);
        assertEquals(View.VISIBLE, voice.getVisibility());
        String length = ((TextView) row.findViewById(R.id.dickonline_item_audioLength)).getText().toString();
        assertTrue(length, length.matches("\\d\"")); // a few seconds, not the milliseconds read as seconds
        TestApp.idle(1000);
        assertTrue(voice.hasOnClickListeners()); // its recording came down from the server: a tap plays it
        // kept[0] is taken as the one file in the audio storage directory, the recording
        // downloaded for playback.
        File[] kept = new File(StorageUtils.getStorageDir(StorageType.TYPE_AUDIO)).listFiles();
        assertArrayEquals(sound, Files.readAllBytes(kept[0].toPath())); // as recorded, no boundary after it
    }

    @Test
    public void memberReadsTheFeedPageByPageAndOpensItsPicturesAndVideos() {
        // A "video:" entry carries a path and a duration in milliseconds; that 15000 is later read
        // back as VIDEO_DURATION.
        server.services().addCulture("督学", "第1期", "video:culture/v1.mp4:15000");
        // Ten plain posts plus the video post and the picture post make twelve in all, with the
        // picture post the newest.
        for (int i = 2; i <= 11; i++) {
            server.services().addCulture("督学", "第" + i + "期");
        }
        server.services().addCulture("督学", "第12期", "image:culture/p12.jpg");
        DickOnlineListActivity feed = openFeed("13800000061", "secret61");
        ListView list = feed.findViewById(R.id.dickonline_listview);
        // The camera icon, the way to post, is hidden for a plain member.
        assertEquals(View.GONE, feed.findViewById(R.id.dickonline_camera_iv).getVisibility());
        assertEquals(10 + 1, list.getCount()); // the header picture, then the first page
        assertEquals("第12期", text(list, 1));
        // The newest post has one picture; its address is built from the stored path and handed to
        // MomentPic as a one-item list.
        list.getAdapter().getView(1, null, list).findViewById(R.id.dickonline_item_onepic).performClick();
        Intent pictures = TestApp.nextStarted(feed);
        assertEquals(Collections.singletonList("http://127.0.0.1:18080/KMS/culture/p12.jpg"),
                pictures.getStringArrayListExtra("momentPic"));
        MomentPic viewer = Robolectric.buildActivity(MomentPic.class, pictures).setup().get();
        // One picture gives a pager of exactly one page.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter().getCount());
        pictures.removeExtra("momentPic"); // started without pictures, the viewer closes instead of crashing
        assertTrue(Robolectric.buildActivity(MomentPic.class, pictures).setup().get().isFinishing());

        BGARefreshLayout refresh = feed.findViewById(R.id.dickonline_refreshview);
        // The second page holds the two posts left: 10 + 2 = 12 posts plus the header, with the
        // oldest, the video post, last at position 12.
        refresh.beginLoadingMore();
        TestApp.idle(1500);
        assertEquals(12 + 1, list.getCount());
        assertEquals("第1期", text(list, 12));
        list.getAdapter().getView(12, null, list).findViewById(R.id.dickonline_video_layout).performClick();
        Intent video = TestApp.nextStarted(feed);
        assertEquals(WatchVideo2Activity.class.getName(), TestApp.target(video));
        assertEquals("http://127.0.0.1:18080/KMS/culture/v1.mp4", video.getStringExtra("VIDEO_FILE_URL"));
        // The duration comes from the seeded entry unchanged.
        assertEquals(15000L, video.getLongExtra("VIDEO_DURATION", 0));

        // The earlier load is ended in the layout before a third load, which finds nothing more.
        refresh.endLoadingMore();
        refresh.beginLoadingMore();
        TestApp.idle(500);
        assertEquals(feed.getString(R.string.dickonline_no_data), ShadowToast.getTextOfLatestToast());
        // An empty page adds no rows: still 12 + 1.
        assertEquals(12 + 1, list.getCount());

        // pulling down starts over from the first page, which now begins with the newest post
        server.services().addCulture("督学", "第13期");
        refresh.beginRefreshing();
        TestApp.idle(1500);
        // A refresh replaces the list with a first page of ten, so the count drops from 13 to 11,
        // the new post first.
        assertEquals(10 + 1, list.getCount());
        assertEquals("第13期", text(list, 1));
    }
}
