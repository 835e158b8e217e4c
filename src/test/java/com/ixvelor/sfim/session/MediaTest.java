/*
 * Robolectric tests for media messages in chats: pictures, files, stickers and videos, plus a
 * video marked onto a team timeline. Each test makes a real file in the app cache and builds a
 * message for it with MessageBuilder. It delivers the message as incoming from the peer before the
 * chat opens, then taps its row and builds the started screen from the intent. The final assertion
 * reads a drawable, a download state, the sticker store, the video player's source or the server's
 * favorites. picture() is package-visible so other tests can reuse it, and markFromBo drives the
 * mark screen that the timeline test needs first.
 */
package com.ixvelor.sfim.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.media.video.WatchSmallVideoActivity;
import com.ixvelor.sfim.common.media.watch.image.WatchMessagePictureActivity;
import com.ixvelor.sfim.common.util.convert.FileListParser;
import com.ixvelor.sfim.expression.activity.ExpressionManageActivity;
import com.ixvelor.sfim.expression.database.ExpressionDao;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.session.model.extension.CustomAttachParser;
import com.ixvelor.sfim.tabcontact.MyContactFragmentTest;
import com.ixvelor.standin.ServerStandIn;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenrinex.timeline.ui.fragment.DoMarkFragment;
import com.zenrinex.timeline.ui.fragment.TimeLineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** A picture file as the peer's phone would hold it. */
    static File picture(String name) throws Exception {
        // The file goes in the app's cache directory; a second call with the same name overwrites
        // it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // A 60×40 bitmap compressed as JPEG at quality 90 gives a file that image loaders can
        // decode.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed before the file is returned, so all bytes are on disk when a
        // message builder reads it.
        out.close();
        return file;
    }

    /** A picture the peer sends to the logged-in account. */
    private static IMMessage incomingPicture(String from, String name) throws Exception {
        // The session id is the sender's account, so the message belongs to the one-to-one chat
        // with that peer.
        IMMessage photo = MessageBuilder.createImageMessage(from, SessionTypeEnum.P2P, picture(name));
        // The from account makes the message count as received from the peer rather than sent by
        // the logged-in user.
        photo.setFromAccount(from);
        // Delivering before the chat opens puts the message in the history the chat loads.
        NIMClient.deliverIncoming(photo);
        return photo;
    }

    @Test
    public void aTappedPictureOpensFullScreen() throws Exception {
        // loggedInWithPeer returns the peer's account, which serves as both sender and session id
        // below.
        String bo = ChatTests.loggedInWithPeer();
        incomingPicture(bo, "bo.jpg");
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        TestApp.idle(500);
        // With one picture in the chat, the first thumbnail found is that picture's.
        chat.findViewById(R.id.imageViewThumbnail).performClick();
        Intent watch = TestApp.nextStarted(chat);
        assertEquals(WatchMessagePictureActivity.class.getName(), TestApp.target(watch));

        WatchMessagePictureActivity screen = Robolectric.buildActivity(WatchMessagePictureActivity.class, watch).setup().get();
        TestApp.idle(1000);
        // A non-null drawable shows that the full-size image was loaded into the view.
        assertNotNull(((ImageView) screen.findViewById(R.id.watch_image_view)).getDrawable());
    }

    @Test
    public void collectingAfterSwipingToAnotherPictureCollectsTheShownOne() throws Exception {
        String bo = ChatTests.loggedInWithPeer();
        incomingPicture(bo, "bo1.jpg");
        IMMessage second = incomingPicture(bo, "bo2.jpg");
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        TestApp.idle(500);
        chat.findViewById(R.id.imageViewThumbnail).performClick(); // the first picture's row
        WatchMessagePictureActivity screen = Robolectric.buildActivity(WatchMessagePictureActivity.class, TestApp.nextStarted(chat)).setup().get();
        TestApp.idle(1000);
        ViewPager pager = screen.findViewById(R.id.view_pager_image);
        pager.setCurrentItem(1, false); // swiped to the second picture
        TestApp.idle(500);
        // Pager pages are looked up by their position tag, so tag 1 is the second picture's page.
        View shown = pager.findViewWithTag(1).findViewById(R.id.watch_image_view);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the press stays held. The following idle
        // lets the long-press delay pass and open the menu.
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)); // held down
        TestApp.idle(1000);
        ChatTests.choose(screen.getString(R.string.collect_has_blank));
        TestApp.idle(1500);
        // The first favorite's params JSON must carry the second message's uuid, proving the
        // collect used the shown picture and not the one first tapped.
        assertEquals(second.getUuid(), JSON.parseObject(ServerStandIn.start().favorites(ChatTests.ME).get(0).getString("params")).getString("msgId"));
    }

    @Test
    public void aReceivedFileIsDownloadedFromItsPage() throws Exception {
        String bo = ChatTests.loggedInWithPeer();
        // The JPEG is sent as a plain file message named scan.jpg, so the chat shows a file row
        // instead of a thumbnail.
        IMMessage file = MessageBuilder.createFileMessage(bo, SessionTypeEnum.P2P, picture("scan.jpg"), "scan.jpg");
        file.setFromAccount(bo);
        NIMClient.deliverIncoming(file);
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        // The file row opens a page hosted by GenericFragmnetActivity, built from the started
        // intent.
        chat.findViewById(R.id.file_detail_layout).performClick();
        Intent page = TestApp.nextStarted(chat);
        Activity download = Robolectric.buildActivity(GenericFragmnetActivity.class, page).setup().get();
        TestApp.idle(300);
        ChatTests.tap(download.getWindow().getDecorView(), download.getString(R.string.download_btn_ok));
        TestApp.idle(300);
        // After the download tap, the page must show the downloaded-state text.
        assertNotNull(TestApp.find(download.getWindow().getDecorView(), download.getString(R.string.file_transfer_state_downloaded)));
    }

    @Test
    public void aReceivedStickerIsAddedToMineAndRemovedInTheManager() throws Exception {
        String bo = ChatTests.loggedInWithPeer();
        // nanoTime makes the file name, and so the url, unique. existsByUrl therefore cannot be
        // true from a sticker stored earlier in the same run.
        String url = "file://" + picture("smile" + System.nanoTime() + ".jpg").getAbsolutePath();
        IMMessage sticker = MessageBuilder.createCustomMessage(bo, SessionTypeEnum.P2P, new CustomAttachParser()
                .parse("{\"type\":108,\"data\":{\"url\":\"" + url + "\",\"width\":60,\"height\":40}}"));
        sticker.setFromAccount(bo);
        NIMClient.deliverIncoming(sticker);
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        TestApp.idle(500);
        // A long click on the sticker image opens the message menu that holds the add-to-stickers
        // item.
        chat.findViewById(R.id.expression_message_img).performLongClick();
        TestApp.idle(300);
        ChatTests.choose(chat.getString(R.string.add_to_expression));
        ExpressionDao stickers = ExpressionDao.getInstance(chat);
        assertTrue(stickers.existsByUrl(url));

        ExpressionManageActivity manage = Robolectric.buildActivity(ExpressionManageActivity.class).setup().get();
        GridView grid = manage.findViewById(R.id.expression_manage_grid);
        // The grid shows one cell more than the stored stickers.
        assertEquals(stickers.count() + 1, grid.getAdapter().getCount());
        android.view.View edit = manage.getWindow().getDecorView().findViewWithTag("action_bar_right_view");
        // The first edit click turns on edit mode. The item click then picks the last cell, and
        // the second edit click leaves edit mode, after which the sticker must be gone from the
        // store.
        edit.performClick();
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        edit.performClick();
        assertFalse(stickers.existsByUrl(url));
    }
    @Test
    public void aReceivedVideoIsFetchedAndPlayed() throws Exception {
        String bo = ChatTests.loggedInWithPeer();
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bo.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        // 4096 zero bytes are enough for the message and player paths; the file is never decoded.
        out.write(new byte[4096]);
        out.close();
        // The builder takes a 3000 duration, a 1280×720 size and a display name.
        IMMessage video = MessageBuilder.createVideoMessage(bo, SessionTypeEnum.P2P, clip, 3000, 1280, 720, "bo");
        video.setFromAccount(bo);
        NIMClient.deliverIncoming(video);
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        chat.findViewById(R.id.imageViewThumbnail).performClick();
        Intent play = TestApp.nextStarted(chat);
        Activity player = Robolectric.buildActivity(GenericFragmnetActivity.class, play).setup().get();
        TestApp.idle(500);
        // The progress wrapper is hidden, because the clip is already a local file.
        assertEquals(View.GONE, player.findViewById(R.id.percent_wrapper).getVisibility());
        VideoView screen = (VideoView) ((ViewGroup) player.findViewById(R.id.player)).getChildAt(0);
        // The player view is the first child of the player container, and its source must be the
        // clip's file URI.
        assertEquals("file://" + clip.getAbsolutePath(), shadowOf(screen).getVideoURIString());
    }

    /** The team chat's "mark" action on a message Bo sent to the team, as TimelineMarkTest does it. */
    private static void markFromBo(String tid, IMMessage message) {
        // The sender is set to the peer's IM account, looked up on the server by the peer's login.
        message.setFromAccount(ServerStandIn.start().accid(ChatTests.PEER));
        NIMClient.deliverIncoming(message);
        TestApp.idle(300);
        Bundle mark = new Bundle();
        mark.putString("tid", tid);
        // The bundle keys mirror the mark screen's arguments; the message time is passed as a
        // string.
        mark.putInt("msg_type", message.getMsgType().getValue());
        mark.putString("account", message.getFromAccount());
        mark.putString("msgid", message.getUuid());
        mark.putString("msgtime", String.valueOf(message.getTime()));
        mark.putString("groupType", "0");
        // FileListParser turns the whole message into the JSON text the mark screen stores as
        // content.
        mark.putString("content", FileListParser.toMessageJson(message));
        // MyContactFragmentTest.open hosts DoMarkFragment in an activity built with these
        // arguments.
        Activity marking = MyContactFragmentTest.open(DoMarkFragment.class, mark);
        ((EditText) marking.findViewById(R.id.et_personal_label)).setText("demo");
        ChatTests.tap(marking.getWindow().getDecorView(), marking.getString(R.string.time_line_save));
        // The idle lets the save request reach the server before the timeline reads marks.
        TestApp.idle(1500);
    }

    @Test
    public void aMarkedVideoPlaysFromTheTeamTimeline() throws Exception {
        ChatTests.loggedInWithColleague();
        // addTeam returns the team id that the message and the timeline arguments use.
        String tid = ServerStandIn.start().addTeam("Design", ChatTests.ME, ChatTests.PEER);
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "demo.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[4096]);
        out.close();
        // The video is addressed to the team session, so the mark is recorded against that team.
        markFromBo(tid, MessageBuilder.createVideoMessage(tid, SessionTypeEnum.Team, clip, 3000, 1280, 720, "demo"));
        // the team settings' "timeline" entry
        HashMap<String, String> option = new HashMap<String, String>();
        // The option map and the flags below are the arguments the timeline fragment reads, with
        // the team's own marks turned on.
        option.put("myMark", "Y");
        Bundle args = new Bundle();
        args.putString("tid", tid);
        args.putString("allflag", "Y");
        args.putString("optionType", "1");
        args.putSerializable("option", option);
        args.putString("groupType", "0");
        args.putBoolean("hasPermission", true);
        Activity timeline = MyContactFragmentTest.open(TimeLineFragment.class, args);
        ExpandableListView list = TestApp.first(timeline.getWindow().getDecorView(), ExpandableListView.class);

        // The child view for group 0, child 0 is built straight from the adapter rather than found
        // in the laid-out list; its content area starts the player.
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.ll_content).performClick();
        Intent watch = TestApp.nextStarted(timeline);
        assertEquals(WatchSmallVideoActivity.class.getName(), TestApp.target(watch));
        WatchSmallVideoActivity player = Robolectric.buildActivity(WatchSmallVideoActivity.class, watch).setup().get();
        TestApp.idle(500);
        String played = shadowOf((VideoView) player.findViewById(R.id.video_view_watch_small_video)).getVideoPath();
        // A played file of 4096 bytes shows that the player got the same bytes the clip holds.
        assertEquals(4096, new File(played).length());
    }
}
