package com.ixvelor.sfim.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.filepicker.activity.FilePickerActivity;
import com.ixvelor.sfim.session.activity.P2PInfoActivity;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.session.activity.PickImageActivity;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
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
        assertEquals(0, ChatTests.recent(bo).getUnreadCount());
    }

    @Test
    public void anUnsentTextStaysAsDraft() {
        String bo = ChatTests.loggedInWithPeer();
        ActivityController<P2PMessageActivity> first = ChatTests.open(P2PMessageActivity.class, bo);
        ((EditText) first.get().findViewById(R.id.editTextMessage)).setText("half written");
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
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the picture where the picker's file URI points
        OutputStream out = new FileOutputStream(new File(picker.getExternalCacheDir(), output.getLastPathSegment()));
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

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
        assertTrue(picker.isFinishing());

        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        TestApp.idle(300);
        IMMessage sent = ChatTests.last(chat);
        assertEquals(MsgTypeEnum.file, sent.getMsgType());
        assertEquals(plan.getName(), ((FileAttachment) sent.getAttachment()).getDisplayName());
    }

    @Test
    public void theInfoButtonOpensTheChatInfo() {
        String bo = ChatTests.loggedInWithPeer();
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        chat.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
        Intent info = TestApp.nextStarted(chat);
        assertEquals(P2PInfoActivity.class.getName(), TestApp.target(info));
        P2PInfoActivity screen = Robolectric.buildActivity(P2PInfoActivity.class, info).setup().get();
        assertEquals(3, ((android.widget.GridView) screen.findViewById(R.id.p2p_members_grid_view)).getAdapter().getCount());
    }
}
