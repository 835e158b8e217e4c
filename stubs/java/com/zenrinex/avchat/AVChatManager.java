package com.zenrinex.avchat;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenrinex.baselibrary.model.SessionContext;

import java.util.List;

/**
 * Group audio/video calls started from a team chat. Stand-in for the call's media: there is no
 * media engine in this build, so nobody can answer and a started call ends at once, unanswered. Its
 * record (the call type, state Missed) goes into the team session through the chat screen's
 * message callback, the way the chat posts its own messages.
 */
public class AVChatManager {
    private static final AVChatManager INSTANCE = new AVChatManager();

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    private SessionContext session;
    /** The team a call is being set up for, from isCallBlocked until startCall or cancelCall. */
    private String pendingTeamId;
    private AVChatType chatType = AVChatType.AUDIO;

    /**
     * The chat screen calls start from; a call set up on the previous screen is dropped.
     */
    public synchronized void setSession(SessionContext session) {
        this.session = session;
        pendingTeamId = null;
    }

    /**
     * True, with a toast, while another call is being set up; otherwise reserves the call layer
     * for a call in the team.
     */
    public synchronized boolean isCallBlocked(Context context, String teamId, String teamName, boolean isManager) {
        if (pendingTeamId != null) {
            Toast.makeText(context, R.string.system_busy, Toast.LENGTH_SHORT).show();
            return true;
        }
        pendingTeamId = teamId;
        return false;
    }

    public synchronized void setChatType(AVChatType type) {
        chatType = type;
    }

    /** Drops the call being set up. */
    public synchronized void cancelCall() {
        pendingTeamId = null;
    }

    /**
     * Calls the accounts in the reserved team (the session's team without a reservation) and
     * posts the call's record.
     */
    public void startCall(Activity activity, List<String> accounts) {
        String teamId;
        SessionContext current;
        AVChatType type;
        synchronized (this) {
            current = session;
            teamId = pendingTeamId != null ? pendingTeamId : current != null ? current.sessionId : null;
            type = chatType;
            pendingTeamId = null;
        }
        if (teamId == null || accounts == null || accounts.isEmpty()) {
            return;
        }
        IMMessage record = MessageBuilder.createAVChatMessage(teamId, SessionTypeEnum.Team,
                new AVChatAttachment(type, AVChatRecordState.Missed, 0));
        if (current != null && current.callback != null && current.callback.isActive()
                && teamId.equals(current.sessionId)) {
            current.callback.onMessage(record);
        } else {
            NIMClient.getService(MsgService.class).sendMessage(record, false);
        }
    }
}
