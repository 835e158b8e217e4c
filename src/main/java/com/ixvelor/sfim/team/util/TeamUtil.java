package com.ixvelor.sfim.team.util;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

/**
 * Numeric codes of team system messages, as stored in a message's extend JSON.
 */
public final class TeamUtil {

    private TeamUtil() {
    }

    /**
     * The SDK value of the type; -1 for none.
     */
    public static int toTeamTypeCode(SystemMessageType type) {
        return type == null ? -1 : type.getValue();
    }

    /**
     * 0 pending, 1 passed, 2 declined, 3 ignored, 4 expired; -1 for none.
     */
    public static int toTeamStatusCode(SystemMessageStatus status) {
        if (status == null) {
            return -1;
        }
        switch (status) {
            case init:
                return 0;
            case passed:
                return 1;
            case declined:
                return 2;
            case ignored:
                return 3;
            case expired:
                return 4;
            default:
                return -1;
        }
    }
}
