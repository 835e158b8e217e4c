/*
 * Looks up names for sessions and describes team system messages. resolveName reads nameCache
 * first and asks the team or buddy cache only on a miss. The two verify helpers tell whether a
 * system message awaits an answer and how it ended.
 */
package com.ixvelor.sfim.main.helper;

import android.text.TextUtils;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Display names of chat parties: a team's name for team sessions, the remark or the name of the
 * buddy otherwise. Resolved names are cached in nameCache (the chat screen clears it when it
 * closes); an unknown party gives the caller's fallback.
 */
public class NameResolver {

    /** Resolved names by session type and id. */
    public static final Map<String, String> nameCache = new ConcurrentHashMap<>();

    /** Ids of recalled messages whose re-edit countdown was already started. */
    public static final Set<String> reEditMessageIds = new HashSet<>();

    public static String resolveName(SessionTypeEnum type, String id, String fallback) {
        // An empty id returns the fallback without touching the cache.
        if (TextUtils.isEmpty(id)) {
            return fallback;
        }
        // Type and id together key the cache, so a team and a person with the same id get separate
        // entries.
        String key = type + ":" + id;
        String name = nameCache.get(key);
        if (name == null) {
            if (type == SessionTypeEnum.Team) {
                name = TeamManager.getInstance().getTeamName(id);
            } else {
                // Any type other than Team is looked up as a buddy.
                name = BuddyManager.getInstance().getAliasName(id);
            }
            // Empty results are not cached, so an unknown party is looked up again on every call
            // and always gets the caller's fallback.
            if (TextUtils.isEmpty(name)) {
                return fallback;
            }
            nameCache.put(key, name);
        }
        return name;
    }

    /** Applications and invitations wait for the user to agree or reject. */
    public static boolean needsVerify(SystemMessage message) {
        // Rejections and declined invitations need no answer, so they return false.
        return message.getType() == SystemMessageType.ApplyJoinTeam
                || message.getType() == SystemMessageType.TeamInvite;
    }

    /** What became of a handled application or invitation. */
    public static String getVerifyResult(SystemMessage message) {
        // An unset status shows no result text.
        if (message.getStatus() == null) {
            return "";
        }
        switch (message.getStatus()) {
            case passed:
                return NimApplication.getInstance().getString(R.string.team_system_message_passed);
            case declined:
                return NimApplication.getInstance().getString(R.string.team_system_message_declined);
            case ignored:
                return NimApplication.getInstance().getString(R.string.team_system_message_ignored);
            case expired:
                return NimApplication.getInstance().getString(R.string.team_system_message_expired);
            // Any status not listed above shows no result text.
            default:
                return "";
        }
    }
}
