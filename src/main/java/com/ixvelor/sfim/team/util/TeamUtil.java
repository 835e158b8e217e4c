/*
 * Turns team system message types and statuses into the text codes stored in a message's
 * extension. It delegates to BuddyFilter so that writing and reading use the same mapping.
 */
package com.ixvelor.sfim.team.util;

import com.ixvelor.sfim.team.helper.BuddyFilter;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

/**
 * Codes of team system messages, as stored in a message's extend JSON; the notification list
 * reads them back through BuddyFilter.
 */
public final class TeamUtil {

    /**
     * No instances; only the static methods are used.
     */
    private TeamUtil() {
    }

    public static String toTeamTypeCode(SystemMessageType type) {
        return BuddyFilter.typeToString(type);
    }

    public static String toTeamStatusCode(SystemMessageStatus status) {
        return BuddyFilter.statusToString(status);
    }
}
