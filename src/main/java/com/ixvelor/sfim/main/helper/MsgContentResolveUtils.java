/*
 * Turns a team system message into one line of text. It resolves the sender's name and the team's
 * name through the contact caches, picks the sentence for the message type, and appends the
 * sender's note.
 */
package com.ixvelor.sfim.main.helper;

import android.content.Context;
import android.text.TextUtils;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * Readable text of a team system message (application, invitation, rejection, declined
 * invitation), as the notification list stores and shows it: who, which team, and the sender's
 * note. It starts with the sender's display name, which the list links.
 */
public class MsgContentResolveUtils {

    public static String resolveContent(SystemMessage message) {
        Context context = NimApplication.getInstance();
        String name = BuddyManager.getInstance().getDisplayName(message.getFromAccount());
        if (TextUtils.isEmpty(name)) {
            // With no display name, the text falls back to the raw account id, so it never starts
            // empty.
            name = message.getFromAccount();
        }
        Team group = TeamManager.getInstance().getTeam(message.getTargetId());
        // An unknown team, or one without a name, gets the generic team word.
        String team = group == null || TextUtils.isEmpty(group.getName())
                ? context.getString(R.string.team_system_message_group) : group.getName();

        int words;
        if (message.getType() == SystemMessageType.ApplyJoinTeam) {
            words = R.string.team_system_message_apply;
        } else if (message.getType() == SystemMessageType.RejectTeamApply) {
            words = R.string.team_system_message_reject_apply;
        } else if (message.getType() == SystemMessageType.TeamInvite) {
            words = R.string.team_system_message_invite;
        } else {
            // Every other type gets this sentence, not only a declined invitation.
            words = R.string.team_system_message_decline_invite;
        }
        // Name and team fill the string's first and second format arguments.
        String text = context.getString(words, name, team);

        if (!TextUtils.isEmpty(message.getContent())) {
            text = text + ": " + message.getContent();
        }
        return text;
    }
}
