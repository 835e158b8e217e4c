/*
 * Follows one team message from marking it, to seeing it in the group timeline, to deleting its
 * label. The message is built with MessageBuilder and delivered as incoming. DoMarkFragment and
 * TimeLineFragment are then opened through MyContactFragmentTest.open with the bundles the team
 * screens would pass. The server records marks per team as "uuid: label" strings, and that is how
 * the save is checked.
 */
package com.ixvelor.sfim.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.common.util.convert.FileListParser;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimelineMarkTest {

    /** The first view under root of the given type whose text is text (null: any). */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // When text is given, root is cast to TextView, so text must be null unless type is
        // TextView or a subclass of it. A match at root wins; otherwise children are searched
        // depth first, in order.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void markedTeamMessageShowsInTheGroupTimelineUnderItsLabel() {
        ServerStandIn server = TestApp.server();
        long company = server.addCompany("Ixvelor");
        server.addAccount("13800000001", "secret1", "Ada");
        server.addAccount("13800000002", "secret2", "Bob");
        server.addMember(company, "13800000001", "Office", "J1");
        server.addMember(company, "13800000002", "Office", "J2");
        TestApp.logIn("13800000001", "secret1");
        // The team is created after login with both members, and its id keys the message, the mark
        // and the timeline.
        String tid = server.addTeam("Design", "13800000001", "13800000002");
        IMMessage message = MessageBuilder.createTextMessage(tid, SessionTypeEnum.Team, "Ship on Friday");
        // The sender is set to the second member's account id, so the message arrives from someone
        // other than the logged-in user.
        message.setFromAccount(server.accid("13800000002"));
        NIMClient.deliverIncoming(message);
        // The idle lets the delivered message be handled before it is marked.
        TestApp.idle(500);

        // The team chat's "mark" action opens the mark page with the message's details.
        Bundle mark = new Bundle();
        mark.putString("tid", tid);
        // The bundle repeats the message's type, sender, uuid and time, and its JSON form comes
        // from FileListParser. Both bundles use a groupType of "0".
        mark.putInt("msg_type", message.getMsgType().getValue());
        mark.putString("account", message.getFromAccount());
        mark.putString("msgid", message.getUuid());
        mark.putString("msgtime", String.valueOf(message.getTime()));
        mark.putString("groupType", "0");
        mark.putString("content", FileListParser.toMessageJson(message));
        Activity marking = MyContactFragmentTest.open(DoMarkFragment.class, mark);
        ((EditText) marking.findViewById(R.id.et_personal_label)).setText("release");
        // The save button is found by its text, the time_line_save string.
        find(marking.getWindow().getDecorView(), TextView.class, marking.getString(R.string.time_line_save)).performClick();
        TestApp.idle(1500);
        assertEquals(marking.getString(R.string.time_line_mark_success), ShadowToast.getTextOfLatestToast());
        assertTrue(marking.isFinishing());
        List<String> expected = new ArrayList<>();
        expected.add(message.getUuid() + ": release");
        // The team's marks on the server must be exactly one entry: the message's uuid, a colon
        // and the label.
        assertEquals(expected, server.teamMarks(tid));

        // The team settings' "timeline" entry opens the timeline of the team's marks.
        HashMap<String, String> option = new HashMap<>();
        // option holds myMark "Y" and is stored as Serializable, which HashMap is.
        option.put("myMark", "Y");
        Bundle args = new Bundle();
        args.putString("tid", tid);
        args.putString("allflag", "Y");
        args.putString("optionType", "1");
        args.putSerializable("option", option);
        args.putString("groupType", "0");
        args.putBoolean("hasPermission", true);
        args.putString("title", "Timeline");
        Activity timeline = MyContactFragmentTest.open(TimeLineFragment.class, args);
        ExpandableListView list = find(timeline.getWindow().getDecorView(), ExpandableListView.class, null);
        // There must be one group holding one child, the marked message. Its child view is built
        // straight from the adapter so its text can be searched.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        View item = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertTrue(find(item, TextView.class, "Ship on Friday") != null);
        assertTrue(find(timeline.getWindow().getDecorView(), TextView.class, "release") != null);

        // Long-pressing the label in the tag bar and tapping it again offers to delete it; once
        // the server confirms, the tag bar no longer shows it.
        View tag = (View) find(timeline.findViewById(R.id.fl_mark_labels), TextView.class, "release").getParent();
        // The label's parent, the tag, receives the presses. The search is limited to
        // fl_mark_labels so that the same text elsewhere does not match.
        tag.performLongClick();
        tag.performClick();
        // The dialog's positive button confirms the deletion, and the idle lets the server delete
        // before the check.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive_btn).performClick();
        TestApp.idle(1500);
        assertTrue(find(timeline.getWindow().getDecorView(), TextView.class, "release") == null);
    }
}
