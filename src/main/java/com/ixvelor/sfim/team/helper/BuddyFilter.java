/*
 * Static helpers for team screens, with no instance state. The join-verify helpers map
 * verification types to and from localized string resources through the application instance, so
 * their results follow the current locale. The system-message helpers convert status and type
 * enums to fixed names and back using the same literals, so a known value survives a round trip.
 * The class also builds the contact picker option for inviting members, provides a comparator that
 * orders members by role and then by account, and has three keyword filters over buddy lists that
 * keep source order.
 */
package com.ixvelor.sfim.team.helper;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.contact.core.search.PinyinComparator;
import com.ixvelor.sfim.contact.core.item.ContactIdFilter;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contactselector.activity.ContactSelectActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuddyFilter {

    /**
     * Sort rank for each member type, where a lower rank comes first: Owner 0, Manager 1, Normal
     * 2, Apply 3. A member type missing from this map yields null, and unboxing it in MEMBER_ORDER
     * throws.
     */
    private static Map<TeamMemberType, Integer> typeOrder;

    static {
        typeOrder = new HashMap<>(4);
        typeOrder.put(TeamMemberType.Owner, 0);
        typeOrder.put(TeamMemberType.Manager, 1);
        typeOrder.put(TeamMemberType.Normal, 2);
        typeOrder.put(TeamMemberType.Apply, 3);
    }

    /**
     * Free and Apply get their own strings; every other value, null included, falls through to the
     * "not allow anyone" string.
     */
    public static int verifyTypeToStringRes(VerifyTypeEnum type) {
        if (type == VerifyTypeEnum.Free) {
            return R.string.team_allow_anyone_join;
        } else if (type == VerifyTypeEnum.Apply) {
            return R.string.team_need_authentication;
        } else {
            return R.string.team_not_allow_anyone_join;
        }
    }

    /**
     * Matching is exact against the strings of the current locale. Unmatched text returns null,
     * and a null value throws NullPointerException.
     */
    public static VerifyTypeEnum stringToVerifyType(String value) {
        if (value.equals(NimApplication.getInstance().getString(R.string.team_allow_anyone_join))) {
            return VerifyTypeEnum.Free;
        } else if (value.equals(NimApplication.getInstance().getString(R.string.team_need_authentication))) {
            return VerifyTypeEnum.Apply;
        } else if (value.equals(NimApplication.getInstance().getString(R.string.team_not_allow_anyone_join))) {
            return VerifyTypeEnum.Private;
        } else {
            return null;
        }
    }

    /**
     * The given account ids are copied into a new list that backs the disable filter, so those
     * contacts appear but cannot be picked. Later changes to the caller's list do not reach the
     * filter.
     */
    public static ContactSelectActivity.Option buildInviteOption(List<String> strings) {
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.title = NimApplication.getInstance().getString(R.string.invite_member);
        ArrayList<String> disables = new ArrayList<>();
        disables.addAll(strings);
        option.itemDisableFilter = new ContactIdFilter(disables);

        return option;
    }

    /**
     * A null or unlisted status gives an empty string, which stringToSystemMessageStatus turns
     * back into null.
     */
    public static String statusToString(SystemMessageStatus status) {
        String value = "";
        if (status != null) {
            if (status == SystemMessageStatus.init) {
                value = "init";
            } else if (status == SystemMessageStatus.declined) {
                value = "declined";
            } else if (status == SystemMessageStatus.passed) {
                value = "passed";
            } else if (status == SystemMessageStatus.ignored) {
                value = "ignored";
            } else if (status == SystemMessageStatus.expired) {
                value = "expired";
            }
        }
        return value;
    }

    /**
     * Only the four team-related types have names; all others, and null, give an empty string.
     */
    public static String typeToString(SystemMessageType type) {
        String value = "";
        if (type != null) {
            if (type == SystemMessageType.ApplyJoinTeam) {
                value = "ApplyJoinTeam";
            } else if (type == SystemMessageType.TeamInvite) {
                value = "TeamInvite";
            } else if (type == SystemMessageType.DeclineTeamInvite) {
                value = "DeclineTeamInvite";
            } else if (type == SystemMessageType.RejectTeamApply) {
                value = "RejectTeamApply";
            }
        }
        return value;
    }

    public static List<String> getJoinVerifyOptions() {
        List<String> strings = new ArrayList<>();

        // The "not allow anyone" option is not offered, so feeding these choices back into
        // stringToVerifyType yields only Free or Apply.
        int[] resString = {R.string.team_allow_anyone_join, R.string.team_need_authentication};
        for (int value : resString) {
            strings.add(NimApplication.getInstance().getString(value));
        }

        return strings;
    }

    public static final Comparator<TeamMember> MEMBER_ORDER = new Comparator<TeamMember>() {
        @Override
        public int compare(TeamMember lhs, TeamMember rhs) {
            // Null members sort after non-null ones.
            if (lhs == null) {
                return 1;
            }

            if (rhs == null) {
                return -1;
            }

            // Members of the same rank are ordered by account through PinyinComparator.
            if (typeOrder.get(lhs.getType()).intValue() == typeOrder.get(rhs.getType()).intValue()) {
                return PinyinComparator.compareAccounts(lhs.getAccount(), rhs.getAccount());
            }

            // Ranks run from 0 to 3, so the difference cannot overflow. For example, Manager (1)
            // against Normal (2) gives -1, which places the manager first.
            return typeOrder.get(lhs.getType()) - typeOrder.get(rhs.getType());
        }
    };

    /**
     * The name, department and position fields are each tested on their own, so a buddy matching
     * two of them is added twice. Matching is case-sensitive, an empty keyword matches every
     * non-null field, and a null keyword throws.
     */
    public static List<Buddy> filterByNameDeptPosition(List<Buddy> source, String keyword) {
        List<Buddy> result = new ArrayList<>();
        for (Buddy item : source) {
            if (item.friendName != null) {
                if (item.friendName.contains(keyword)) {
                    result.add(item);
                }
            }

            if(item.deptName != null){
                if (item.deptName.contains(keyword)) {
                    result.add(item);
                }
            }

            if (item.friendPosition != null) {
                if (item.friendPosition.contains(keyword)) {
                    result.add(item);
                }
            }
        }

        return result;
    }

    public static List<Buddy> filterByPinyin(List<Buddy> source, String keyword) {
        List<Buddy> result = new ArrayList<>();
        for (Buddy item : source) {
            // A buddy with no pinyin value is skipped rather than matched.
            if (null != item.friendPinyin && item.friendPinyin.contains(keyword)) {
                result.add(item);
            }
        }

        return result;
    }

    public static List<Buddy> filterByJobOrMobile(List<Buddy> source, String keyword) {
        List<Buddy> result = new ArrayList<>();
        for (Buddy item : source) {
            // Null entries are skipped here, while the other two filters dereference every item.
            if (item == null) continue;
            if (item.friendJobNumber != null && item.friendJobNumber.contains(keyword)) {
                result.add(item);
            }

            // This test is independent of the job-number test, so a buddy matching both fields
            // appears twice in the result.
            if (item.friendMobile != null && item.friendMobile.contains(keyword)) {
                result.add(item);
            }
        }

        return result;
    }

    public static SystemMessageType stringToSystemMessageType(String value) {
        // Null, empty and unknown names all return null; the names must match the literals written
        // by typeToString exactly.
        if (!TextUtils.isEmpty(value)) {
            switch (value) {
                case "ApplyJoinTeam":
                    return SystemMessageType.ApplyJoinTeam;
                case "TeamInvite":
                    return SystemMessageType.TeamInvite;
                case "DeclineTeamInvite":
                    return SystemMessageType.DeclineTeamInvite;
                case "RejectTeamApply":
                    return SystemMessageType.RejectTeamApply;
            }
        }

        return null;
    }

    public static SystemMessageStatus stringToSystemMessageStatus(String value) {
        // Null, empty and unknown names all return null, which mirrors the empty string that
        // statusToString produces for unknown statuses.
        if (!TextUtils.isEmpty(value)) {
            switch (value) {
                case "init":
                    return SystemMessageStatus.init;
                case "declined":
                    return SystemMessageStatus.declined;
                case "passed":
                    return SystemMessageStatus.passed;
                case "ignored":
                    return SystemMessageStatus.ignored;
                case "expired":
                    return SystemMessageStatus.expired;
            }
        }

        return null;
    }
}
