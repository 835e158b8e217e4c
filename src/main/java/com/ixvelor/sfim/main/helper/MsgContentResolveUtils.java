package com.ixvelor.sfim.main.helper;

import android.content.Context;
import android.text.TextUtils;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

/**
 * Readable text of a team system message (application, invitation, rejection), as stored in the
 * notification list: who, which team, and the sender's note.
 */
public class MsgContentResolveUtils {

    public static String resolveContent(SystemMessage message) {
        Context context = NimApplication.getInstance();
        String name = BuddyManager.getInstance().getDisplayName(message.getFromAccount());
        if (TextUtils.isEmpty(name)) {
            name = message.getFromAccount();
        }
        String team = TeamManager.getInstance().getTeamName(message.getTargetId());
        if (TextUtils.isEmpty(team)) {
            team = message.getTargetId();
        }

        String text;
        if (message.getType() == SystemMessageType.ApplyJoinTeam) {
            text = name + " " + String.format(context.getString(R.string.apply_to_join), team);
        } else if (message.getType() == SystemMessageType.TeamInvite) {
            text = String.format(context.getString(R.string.inviter), name) + " " + team;
        } else {
            text = name + " " + team;
        }

        if (!TextUtils.isEmpty(message.getContent())) {
            text = text + ": " + message.getContent();
        }
        return text;
    }
}
