/*
 * Matches contacts, teams and team members against a ContactFilter's text, passing each comparison
 * to PinyinMatcher with the filter's fuzzy flag. The matches methods answer yes or no across
 * several fields (names, ids, job numbers, phones), and the query classes use them to filter their
 * lists. The hit methods return a HitInfo with the matched string and its character positions, and
 * hitFor picks one by the contact's runtime class. filter.fuzzy and filter.text are read without a
 * null check, so callers test for a null filter first, as the query classes do.
 */
package com.ixvelor.sfim.contact.query;

import android.text.TextUtils;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.core.search.ContactFilter;
import com.ixvelor.sfim.contact.core.search.PinyinMatcher;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.model.TeamContact;

public class ContactSearch {
    /**
     * 命中类型
     * <p/>
     * 1. 通过账号命中
     * 2. 通过名字命中
     */
    public static final class HitInfo {
        /**
         * Account marks a hit on the job number in buddyHit; Name marks a display-name hit.
         */
        public enum Type {
            Account,
            Name,
        }

        /* 命中类型 */
        public final Type type;
        /**
         * The string that was searched, so positions index into it.
         */
        public final String text;
        /* 命中的字符索引 */
        public final int[] positions;

        public HitInfo(Type type, String text, int[] positions) {
            this.type = type;
            this.text = text;
            this.positions = positions;
        }
    }

    /**
     * 通过昵称命中
     * <p/>
     *
     * @param contact 联系人
     * @param filter  过滤条件
     * @return 命中信息
     */
    public static final HitInfo contactHit(Contact contact, ContactFilter filter) {
        String name = contact.getDisplayname();
        // A null index array means no hit, which becomes a null HitInfo.
        int[] indexes = PinyinMatcher.indexOf(filter.fuzzy, name, filter.text);

        return indexes != null ? new HitInfo(HitInfo.Type.Name, name, indexes) : null;
    }

    public static final HitInfo teamHit(TeamContact teamContact, ContactFilter filter) {
        String name = teamContact.getDisplayname();
        int[] indexes = PinyinMatcher.indexOf(filter.fuzzy, name, filter.text);
        return indexes != null ? new HitInfo(HitInfo.Type.Name, name, indexes) : null;
    }

    /**
     * Dispatch is by runtime type; any other Contact falls back to matching its display name.
     */
    public static final HitInfo hitFor(Contact contact, ContactFilter filter) {
        if (contact instanceof Buddy) {
            return buddyHit((Buddy) contact, filter);
        } else if (contact instanceof TeamContact) {
            return teamHit((TeamContact) contact, filter);
        } else {
            return contactHit(contact, filter);
        }
    }

    public static final boolean matchesTeam(Team team, ContactFilter filter) {
        String name = team.getName();
        String account = team.getId();

        // A team matches on either its name or its id.
        return PinyinMatcher.matches(filter.fuzzy, name, filter.text)
                || PinyinMatcher.matches(filter.fuzzy, account, filter.text);
    }

    /**
     * 是否符合条件
     * <p/>
     *
     * @param p      群成员
     * @param filter 过滤条件
     * @return 是否符合
     */
    public static final boolean matchesMember(TeamMember p, ContactFilter filter) {
        String name = TeamManager.getInstance().getMemberName(p.getTid(), p.getAccount());
        Buddy buddy = BuddyManager.getInstance().getBuddy(p.getAccount());
        // A missing buddy or an empty friendPhone leaves myPhone empty, and the phone is then not
        // matched.
        String myPhone = TextUtils.isEmpty(buddy == null ? "" : buddy.friendPhone) ? "" : buddy.friendPhone;
        if (!TextUtils.isEmpty(myPhone)) {
            return PinyinMatcher.matches(filter.fuzzy, name, filter.text)
                    || PinyinMatcher.matches(filter.fuzzy, p.getAccount(), filter.text)
                    || PinyinMatcher.matches(filter.fuzzy, myPhone, filter.text);
        }
        return PinyinMatcher.matches(filter.fuzzy, name, filter.text)
                || PinyinMatcher.matches(filter.fuzzy, p.getAccount(), filter.text);
    }

    public static final boolean matchesBuddy(Buddy contact, ContactFilter filter) {
        if (contact == null) {
            return false;
        }

        String name = contact.friendName;
        String number = contact.friendJobNumber;
        String phone = contact.friendPhone;

        // An empty phone is left out of the match; name and job number are always tried.
        if (TextUtils.isEmpty(phone)) {
            return PinyinMatcher.matches(filter.fuzzy, name, filter.text)
                    || PinyinMatcher.matches(filter.fuzzy, number, filter.text);
        } else {
            return PinyinMatcher.matches(filter.fuzzy, name, filter.text)
                    || PinyinMatcher.matches(filter.fuzzy, number, filter.text)
                    || PinyinMatcher.matches(filter.fuzzy, phone, filter.text);
        }
    }

    public static final HitInfo buddyHit(Buddy buddy, ContactFilter filter) {
        String account = buddy.friendJobNumber;
        String name = buddy.friendName;

        //通过名字命中
        int[] indexes;
        // Name is tried first, so text found in both friendName and friendJobNumber comes back as
        // Type.Name with positions in friendName.
        indexes = PinyinMatcher.indexOf(filter.fuzzy, name, filter.text);
        if (indexes != null) {
            return new HitInfo(HitInfo.Type.Name, name, indexes);
        }

        //通过账号命中
        indexes = PinyinMatcher.indexOf(filter.fuzzy, account, filter.text);
        if (indexes != null) {
            return new HitInfo(HitInfo.Type.Account, account, indexes);
        }

        return null;
    }
}
