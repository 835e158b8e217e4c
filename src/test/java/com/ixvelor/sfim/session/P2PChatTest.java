/*
 * Robolectric tests of a one-to-one chat from the sender's side: text and drafts, the plus-panel
 * actions (red packet, camera, album, file, location, card), voice messages by holding the talk
 * button or on the record page, a keyword that offers a task, and the chat info page. Most tests
 * follow one pattern: the chat starts another screen, the test takes that intent from
 * TestApp.nextStarted, builds the screen with Robolectric, acts on it, then hands its result code
 * and intent back to the chat with receiveResult. The speak helper plays the microphone by filling
 * the recorder's file, and info opens the info page through the action bar button. Outcomes are
 * read from the chat's shown messages, ChatTests.recent for the peer, or ServerStandIn.
 */
package com.ixvelor.sfim.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.filepicker.activity.FilePickerActivity;
import com.ixvelor.sfim.location.activity.NavigationAmapActivity;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.redpacket.activity.RedPacketWebViewActivity;
import com.ixvelor.sfim.session.activity.P2PInfoActivity;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.session.activity.PickImageActivity;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.session.model.extension.GuessAttachment;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.session.search.SearchChatActivity;
import com.ixvelor.sfim.utils.FileUriUtil;
import com.ixvelor.standin.ServerStandIn;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * RobolectricTestRunner records every started activity instead of launching it, which is why each
 * test fetches and builds the next screen on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PChatTest {

    @Test
    public void typedTextGoesToThePeerAndTheirAnswerShows() {
        String bo = ChatTests.loggedInWithPeer();
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("hello Bo");
        chat.findViewById(R.id.buttonSendMessage).performClick();
        TestApp.idle(300);
        IMMessage sent = ChatTests.last(chat);
        assertEquals("hello Bo", sent.getContent());
        assertEquals(MsgStatusEnum.success, sent.getStatus());
        assertEquals("hello Bo", ChatTests.recent(bo).getContent());
        assertEquals("", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());

        ChatTests.incomingText(bo, "hi Ada");
        TestApp.idle(300);
        assertEquals("hi Ada", ChatTests.last(chat).getContent());
        assertEquals(MsgDirectionEnum.In, ChatTests.last(chat).getDirect());
        // The reply leaves no unread count because it arrived while the chat was open.
        assertEquals(0, ChatTests.recent(bo).getUnreadCount());
    }

    @Test
    public void aRedPacketFromThePanelOpensTheServersPageForSendingToThePeer() throws Exception {
        String bo = ChatTests.loggedInWithPeer();
        MainActivity main = TestApp.mainScreen(ChatTests.ME, "pw1");
        ChatTests.incomingText(bo, "hi Ada");
        TestApp.idle(300);
        P2PMessageActivity chat = ChatTests.fromMessagesTab(main, P2PMessageActivity.class, bo);
        ChatTests.plus(chat, R.string.redpacket);
        TestApp.idle(1500);
        Intent web = TestApp.nextStarted(chat);
        assertEquals(RedPacketWebViewActivity.class.getName(), TestApp.target(web));
        // A Scanner with the "\\A" delimiter returns the whole stream as one token, so the full
        // page is read in one call.
        String page = new Scanner(new URL(web.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The page must name sender and receiver joined by an HTML arrow entity; the page text
        // doubles as the failure message.
        assertTrue(page, page.contains("Ada &#8594; Bo"));
    }

    @Test
    public void aTextWithATaskKeywordOffersToTaskAndTheTaskListsThePeer() {
        String bo = ChatTests.loggedInWithColleague();
        ServerStandIn server = ServerStandIn.start();
        // The keyword is registered on the schedule before the text arrives, so the incoming
        // message contains it and its row offers the transform-to-task entry tapped below.
        server.schedule().addKeyword("deadline");
        MainActivity main = TestApp.mainScreen(ChatTests.ME, "pw1");
        ChatTests.incomingText(bo, "the deadline is Friday");
        TestApp.idle(300);
        P2PMessageActivity chat = ChatTests.fromMessagesTab(main, P2PMessageActivity.class, bo);
        ChatTests.tap(chat.findViewById(R.id.messageListView), chat.getString(R.string.transform_task));

        JSONObject saved = ChatTests.taskFromChat(chat, "the deadline is Friday");
        // The saved task's participators must include the peer's server user id, compared as a
        // string.
        assertTrue(saved.getJSONArray("participators").contains(String.valueOf(server.userId(ChatTests.PEER))));
    }

    @Test
    public void anUnsentTextStaysAsDraft() {
        String bo = ChatTests.loggedInWithPeer();
        ActivityController<P2PMessageActivity> first = ChatTests.open(P2PMessageActivity.class, bo);
        ((EditText) first.get().findViewById(R.id.editTextMessage)).setText("half written");
        // The chat is destroyed with the text still unsent, and a fresh chat for the same peer
        // must show it again in the input.
        first.pause().stop().destroy();
        P2PMessageActivity again = ChatTests.open(P2PMessageActivity.class, bo).get();
        assertEquals("half written", ((EditText) again.findViewById(R.id.editTextMessage)).getText().toString());
    }

    @Test
    public void aPictureFromTheCameraIsSent() throws Exception {
        String bo = ChatTests.loggedInWithPeer();
        ActivityController<P2PMessageActivity> chat = ChatTests.open(P2PMessageActivity.class, bo);
        ChatTests.plus(chat.get(), R.string.input_panel_take);
        Intent pick = TestApp.nextStarted(chat.get());
        assertEquals(PickImageActivity.class.getName(), TestApp.target(pick));

        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class, pick).setup().get();
        // The picker starts the camera at once with an EXTRA_OUTPUT file URI.
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the picture where the picker's file URI points
        OutputStream out = new FileOutputStream(new File(picker.getExternalCacheDir(), output.getLastPathSegment()));
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The camera result carries no data intent, because the picture is already in the output
        // file.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

        // The result is delivered while the chat is paused and it resumes afterwards, the order
        // Android uses on returning from another screen.
        chat.pause();
        shadowOf(chat.get()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        chat.resume();
        TestApp.idle(1000);
        IMMessage sent = ChatTests.last(chat.get());
        assertEquals(MsgTypeEnum.image, sent.getMsgType());
        assertTrue(((ImageAttachment) sent.getAttachment()).getUrl().startsWith("file://"));
    }

    @Test
    public void aFileChosenInThePickerIsSent() throws Exception {
        String bo = ChatTests.loggedInWithPeer();
        // The nanoTime in the name makes the file unique, so tapping by name below hits only this
        // file.
        File plan = new File(Environment.getExternalStorageDirectory(), "plan" + System.nanoTime() + ".txt");
        FileOutputStream out = new FileOutputStream(plan);
        out.write("the plan".getBytes("UTF-8"));
        out.close();
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        ChatTests.plus(chat, R.string.sfcloud);
        Intent pick = TestApp.nextStarted(chat);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        TestApp.idle(300);
        ChatTests.tap(picker.getWindow().getDecorView(), plan.getName());
        // Tapping the file ends the picker straight away with the file as its result.
        assertTrue(picker.isFinishing());

        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.idle(300);
        // The chat asks before sending a file; the dialog's send button is what sends it.
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        TestApp.idle(300);
        IMMessage sent = ChatTests.last(chat);
        assertEquals(MsgTypeEnum.file, sent.getMsgType());
        assertEquals(plan.getName(), ((FileAttachment) sent.getAttachment()).getDisplayName());
    }

    /** The microphone fills the file the recorder opened. */
    private static void speak(Activity chat) throws Exception {
        for (File file : chat.getCacheDir().listFiles()) {
            if (file.getName().startsWith("audio_")) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(new byte[] { 1, 2, 3 });
                out.close();
            }
        }
    }

    @Test
    public void aVoiceHeldOnTheTalkButtonIsSentWhenReleased() throws Exception {
        String bo = ChatTests.loggedInWithPeer();
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        chat.findViewById(R.id.buttonAudioMessage).performClick();
        TestApp.idle(300);
        View talk = chat.findViewById(R.id.communication_mode);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the press
        // starts at time 0.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        speak(chat);
        // The release carries event time 900, so the button counts as held for 900 ms.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 1, 1, 0));
        TestApp.idle(300);
        IMMessage sent = ChatTests.last(chat);
        assertEquals(MsgTypeEnum.audio, sent.getMsgType());
        // The attachment size is the 3 bytes that speak wrote.
        assertEquals(3, ((AudioAttachment) sent.getAttachment()).getSize());
        assertEquals(MsgTypeEnum.audio, ChatTests.recent(bo).getMsgType());
    }

    @Test
    public void aVoiceHeldWhileTheChatIsLeftIsDropped() throws Exception {
        String bo = ChatTests.loggedInWithPeer();
        ActivityController<P2PMessageActivity> screen = ChatTests.open(P2PMessageActivity.class, bo);
        P2PMessageActivity chat = screen.get();
        chat.findViewById(R.id.buttonAudioMessage).performClick();
        TestApp.idle(300);
        View talk = chat.findViewById(R.id.communication_mode);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        speak(chat);
        // Pausing and resuming while the button is still held stands for leaving the chat; the
        // later release must then send nothing.
        screen.pause().resume(); // a call comes in while the button is held
        TestApp.idle(300);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 1, 1, 0));
        TestApp.idle(300);
        assertTrue(ChatTests.shown(chat).isEmpty());
    }

    @Test
    public void aRecordingIsSentFromTheRecordPageOnlyWhenChosen() throws Exception {
        String bo = ChatTests.loggedInWithPeer();
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        chat.findViewById(R.id.buttonAudioMessage).performClick();
        // The record-mode page replaces holding: each click on the record button starts or stops
        // recording.
        chat.findViewById(R.id.recordmode).performClick();
        TestApp.idle(300);
        View record = chat.findViewById(R.id.recordModeBtn);
        record.performClick();
        speak(chat);
        record.performClick();
        // Cancelling after stopping discards the recording, so the chat stays empty.
        chat.findViewById(R.id.cancelRecordTv).performClick();
        TestApp.idle(300);
        assertTrue(ChatTests.shown(chat).isEmpty());

        record.performClick();
        speak(chat);
        record.performClick();
        chat.findViewById(R.id.sendRecordTv).performClick();
        TestApp.idle(300);
        assertEquals(MsgTypeEnum.audio, ChatTests.last(chat).getMsgType());
        // Exactly one row proves that only the second, sent recording was kept.
        assertEquals(1, ChatTests.shown(chat).size());
    }

    @Test
    public void aPictureAndAVideoFromTheAlbumAreSent() throws Exception {
        String bo = ChatTests.loggedInWithPeer();
        ActivityController<P2PMessageActivity> chat = ChatTests.open(P2PMessageActivity.class, bo);
        ChatTests.plus(chat.get(), R.string.input_panel_photo);
        Intent pick = TestApp.nextStarted(chat.get());
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class, pick).setup().get();
        Intent album = shadowOf(picker).getNextStartedActivity();
        // The picker opens the album through ACTION_GET_CONTENT, whose multiple choices come back
        // as ClipData.
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Uri photo = FileUriUtil.getFileUri(MediaTest.picture("album.jpg"));
        File clip = new File(picker.getCacheDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        // A 2048-byte file stands in for the chosen video, and its size is checked on the sent
        // attachment.
        out.write(new byte[2048]);
        out.close();
        // The ClipData holds the photo first and the clip second, so the image is shown next to
        // last and the video last.
        ClipData chosen = ClipData.newRawUri(null, photo);
        chosen.addItem(new ClipData.Item(FileUriUtil.getFileUri(clip)));
        Intent result = new Intent();
        result.setClipData(chosen);
        shadowOf(picker).receiveResult(album, Activity.RESULT_OK, result);
        TestApp.idle(1000);
        assertTrue(picker.isFinishing());

        chat.pause();
        shadowOf(chat.get()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        chat.resume();
        // The longer wait lets both messages be built and the video reach success status.
        TestApp.idle(2000);
        List<IMMessage> shown = ChatTests.shown(chat.get());
        IMMessage video = shown.get(shown.size() - 1);
        assertEquals(MsgTypeEnum.image, shown.get(shown.size() - 2).getMsgType());
        assertEquals(MsgTypeEnum.video, video.getMsgType());
        assertEquals(2048, ((VideoAttachment) video.getAttachment()).getSize());
        assertEquals(MsgStatusEnum.success, video.getStatus());
    }

    @Test
    public void theCurrentPlaceIsSentAsLocationAndShownWhenTapped() {
        String bo = ChatTests.loggedInWithPeer();
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        ChatTests.plus(chat, R.string.input_panel_location);
        Intent pick = TestApp.nextStarted(chat);
        assertEquals(NavigationAmapActivity.class.getName(), TestApp.target(pick));
        NavigationAmapActivity place = Robolectric.buildActivity(NavigationAmapActivity.class, pick).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.05);
        // The simulated fix is 22.54, 114.05, and the location screen waits 1500 ms to receive it
        // before OK is tapped.
        shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TestApp.idle(1500);
        ChatTests.tap(place.getWindow().getDecorView(), place.getString(R.string.ok));

        shadowOf(chat).receiveResult(pick, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        TestApp.idle(300);
        LocationAttachment sent = (LocationAttachment) ChatTests.last(chat).getAttachment();
        // Coordinates are compared with a tolerance of 1e-6, as doubles.
        assertEquals(22.54, sent.getLatitude(), 1e-6);
        assertEquals(114.05, sent.getLongitude(), 1e-6);

        chat.findViewById(R.id.asynMapLayout).performClick();
        NavigationAmapActivity shown = Robolectric.buildActivity(NavigationAmapActivity.class, TestApp.nextStarted(chat)).setup().get();
        // Tapping the map row reopens the location screen, which shows the coordinates with six
        // decimals, for example 22.54 as 22.540000.
        assertNotNull(TestApp.find(shown.getWindow().getDecorView(), "22.540000, 114.050000"));
    }

    @Test
    public void withLocationOffTheChatOffersTheLocationSettings() {
        String bo = ChatTests.loggedInWithPeer();
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        // With location turned off, the panel entry starts no screen and shows a dialog instead.
        shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        ChatTests.plus(chat, R.string.input_panel_location);
        assertEquals(null, TestApp.nextStarted(chat));
        ChatTests.tapInDialog(chat.getString(R.string.set));
        // The settings screen is matched by action, read straight from the shadow because the
        // intent names no class.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(chat).getNextStartedActivity().getAction());
    }

    @Test
    public void aColleaguesCardIsSentOnlyWhenConfirmedAndOpensTheirPage() {
        String bo = ChatTests.loggedInWithColleague();
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        // The card flow runs twice, cancelling the first confirm dialog and confirming the second,
        // so only one card may be sent.
        for (int id : new int[] { R.id.cancel, R.id.confirm }) {
            ChatTests.plus(chat, R.string.input_panel_card);
            Intent selector = TestApp.nextStarted(chat);
            assertEquals(ContactFrameActivity.class.getName(), TestApp.target(selector));
            shadowOf(chat).receiveResult(selector, Activity.RESULT_OK,
                    new Intent().putExtra("RESULT_ACCOUNT_DATA", new SelectorBean(bo)));
            TestApp.idle(300);
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            TestApp.idle(300);
        }
        assertEquals(1, ChatTests.shown(chat).size());
        GuessAttachment card = (GuessAttachment) ChatTests.last(chat).getAttachment();
        // The card carries the colleague's display name, "Bo", as set up by loggedInWithColleague.
        assertEquals("Bo", card.getValue().getDisplayname());
        assertTrue(ChatTests.recent(bo).getAttachment() instanceof GuessAttachment);
        chat.findViewById(R.id.card_view).performClick();
        assertEquals(MyContactDetail.class.getName(), TestApp.target(TestApp.nextStarted(chat)));
    }

    @Test
    public void theInfoButtonOpensTheChatInfo() {
        String bo = ChatTests.loggedInWithPeer();
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        // The action bar's right button is found by its tag and opens the info page.
        chat.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
        Intent info = TestApp.nextStarted(chat);
        assertEquals(P2PInfoActivity.class.getName(), TestApp.target(info));
        P2PInfoActivity screen = Robolectric.buildActivity(P2PInfoActivity.class, info).setup().get();
        // The info page's member grid is expected to have exactly three entries.
        assertEquals(3, ((android.widget.GridView) screen.findViewById(R.id.p2p_members_grid_view)).getAdapter().getCount());
    }
    /** Opens the chat's info page through the chat's action bar button. */
    private static P2PInfoActivity info(String peer) {
        // The chat is opened only to click its info button; the returned info page is already set
        // up.
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, peer).get();
        chat.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
        return Robolectric.buildActivity(P2PInfoActivity.class, TestApp.nextStarted(chat)).setup().get();
    }

    @Test
    public void theChatInfoFindsAMessageAndClearsTheHistory() {
        String bo = ChatTests.loggedInWithPeer();
        ChatTests.incomingText(bo, "the parcel comes Monday");
        ChatTests.incomingText(bo, "see you");
        P2PInfoActivity screen = info(bo);
        screen.findViewById(R.id.p2p_search_message_layout).performClick();
        SearchChatActivity search = Robolectric.buildActivity(SearchChatActivity.class, TestApp.nextStarted(screen)).setup().get();
        // The search page's views are reached by position, the input at child 0 and the result
        // list at child 2, so changing that layout breaks these casts.
        ViewGroup page = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) page.getChildAt(0)).setText("parcel");
        TestApp.idle(300);
        ListView found = (ListView) page.getChildAt(2);
        // Only one of the two messages contains "parcel", so exactly one result is listed.
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        Intent anchored = TestApp.nextStarted(search);
        assertEquals(P2PMessageActivity.class.getName(), TestApp.target(anchored));
        // The chosen result opens the chat anchored on that message, passed as the serializable
        // "msgAnchor" extra.
        assertEquals("the parcel comes Monday", ((IMMessage) anchored.getSerializableExtra("msgAnchor")).getContent());

        screen.findViewById(R.id.p2p_info_clear_msg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestApp.idle(300);
        // Clearing the history after confirmation finishes the info page and starts the chat
        // again; reopening it shows no messages.
        assertTrue(screen.isFinishing());
        assertEquals(P2PMessageActivity.class.getName(), TestApp.target(TestApp.nextStarted(screen)));
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        assertTrue(ChatTests.shown(chat).isEmpty());
    }

    @Test
    public void addingAColleagueInTheChatInfoMakesAGroupOfThree() {
        String bo = ChatTests.loggedInWithColleague();
        ServerStandIn server = ServerStandIn.start();
        server.addAccount("13800000023", "pw3", "Cy");
        String cy = server.accid("13800000023");
        P2PInfoActivity screen = info(bo);
        GridView members = screen.findViewById(R.id.p2p_members_grid_view);
        // The grid's first entry's header starts the contact selector for adding members.
        members.getAdapter().getView(0, null, members).findViewById(R.id.imageViewHeader).performClick();
        Intent selector = TestApp.nextStarted(screen);
        assertEquals(ContactFrameActivity.class.getName(), TestApp.target(selector));
        SelectorBean picked = new SelectorBean(cy);
        ArrayList<SelectorBean> chosen = new ArrayList<SelectorBean>();
        chosen.add(picked);
        // Cy is returned as the only choice; no session type is set on this bean.
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("RESULT_DATA_LIST", chosen));
        // Creating the group takes a server round trip, hence the long wait before the started
        // screen is read.
        TestApp.idle(3000);
        Intent team = TestApp.nextStarted(screen);
        assertEquals(TeamMessageActivity.class.getName(), TestApp.target(team));
        // The new team, named by the "account" extra, must hold three members: me, Bo and Cy.
        assertEquals(3, TeamManager.getInstance().getMembers(team.getStringExtra("account")).size());
    }
}
