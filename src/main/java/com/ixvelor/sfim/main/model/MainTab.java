/*
 * Lists the six main tabs, each with a fragment id, a reminder id, a fragment class and a title
 * string resource. The fragment ids run 0 to 5 in declaration order, matching each constant's
 * ordinal. The reminder ids (0, 3, 7, 8, 6, 5) are all distinct, so a lookup by reminder id finds
 * at most one tab.
 */
package com.ixvelor.sfim.main.model;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.main.fragment.InformationMainFragment;
import com.ixvelor.sfim.main.fragment.MainTabFragment;
import com.ixvelor.sfim.main.fragment.MyFragment;
import com.ixvelor.sfim.main.fragment.RecentContactsFragment;
import com.ixvelor.sfim.main.fragment.ServiceFragmentNew;
import com.ixvelor.sfim.schedule.activity.ScheduleMainFragment;
import com.ixvelor.sfim.tabcontact.MyContactFragment;

public enum MainTab {
    RECENT_CONTACTS(0, 0, RecentContactsFragment.class, R.string.title_message),
    TABCONTACT(1, 3, MyContactFragment.class, R.string.main_tab_contact),
    SCHEULE(2, 7, ScheduleMainFragment.class, R.string.schedule),
    INFORMATION(3, 8, InformationMainFragment.class, R.string.main_tab_information),
    SERVICE(4, 6, ServiceFragmentNew.class, R.string.service_number),

    MY(5, 5, MyFragment.class, R.string.main_tab_my)
    ;

    public final int reminderId;
    /**
     * Bounded to `MainTabFragment` subclasses, so each tab's screen type is checked at compile
     * time.
     */
    public final Class<? extends MainTabFragment> clazz;
    public final int resId;

    /**
     * The only mutable field, and it is not set by the constructor, so it starts at 0 for every
     * tab. Because enum constants are single shared instances, any assignment is seen app-wide.
     */
    public int tabIndex;
    public final int fragmentId;

    MainTab(int fragmentId, int reminderId, Class<? extends MainTabFragment> clazz, int resId) {
        this.reminderId = reminderId;
        this.clazz = clazz;
        this.resId = resId;
        this.fragmentId = fragmentId;
    }

    /**
     * Scans `values()` in declaration order and returns the matching tab, or null when none
     * matches. For example, 7 gives `SCHEULE`, 5 gives `MY`, and 1 gives null, so callers must
     * handle null.
     */
    public static final MainTab fromReminderId(int reminderId) {
        for (MainTab e : MainTab.values()) {
            if (e.reminderId == reminderId) {
                return e;
            }
        }
        return null;
    }
}
