package com.ixvelor.sfim.main.reminder;

/**
 * Unread-count text for badges and digests: counts above 99 are shown as "99+".
 */
public class UnreadFormatter {
    private static final int MAX_SHOWN = 99;

    public static String formatBadgeCount(int count) {
        return count > MAX_SHOWN ? MAX_SHOWN + "+" : String.valueOf(count);
    }
}
