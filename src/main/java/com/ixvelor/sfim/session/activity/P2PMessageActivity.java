package com.ixvelor.sfim.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * One-to-one chat with the account of the "account" extra. An "msgAnchor" extra (an IMMessage)
 * opens the chat at that message.
 */
public class P2PMessageActivity extends AbsMessageActivity {

    public static void start(Context context, String account) {
        start(context, account, null);
    }

    /** CLEAR_TOP brings back an open chat screen; the extras are added to the intent. */
    public static void start(Context context, String account, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, P2PMessageActivity.class);
        intent.putExtra("account", account);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_activity;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return SessionTypeEnum.P2P;
    }

    /** A staff member who left, or an external contact who is no friend, cannot be written to. */
    @Override
    protected void initViews() {
        super.initViews();
        Buddy buddy = BuddyManager.getInstance().getBuddy(sessionId);
        if (buddy != null) {
            updateLeaveState(buddy);
        }
    }

    /** The action bar button opens the chat's info page. */
    @Override
    protected void addActionBarButtons() {
        View info = ActionBarRightViews.addRightButton(this, R.drawable.selector_team_actionbar_info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                P2PInfoActivity.launch(P2PMessageActivity.this, sessionId);
            }
        });
    }

    @Override
    public void onAvatarClick(IMMessage message) {
        MyContactDetail.start(this, message.getFromAccount());
    }

    @Override
    public void onAvatarLongClick(IMMessage message) {
        // mentions (@) exist in team chats only
    }

    /**
     * "More" panel entries of a one-to-one chat: photo, camera, task, red packet, card, cloud
     * file, location, favorites and vote. Meeting, receipt and mystery packet belong to team
     * chats; the call entry needs the audio/video module.
     */
    @Override
    public boolean isMenuItemEnabled(int id) {
        switch (id) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
                return true;
            default:
                return false;
        }
    }
}
