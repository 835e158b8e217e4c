/*
 * Routes a contact search to one or more query classes by integer type code. search runs
 * queryByType for each code given to the constructor, in that order, and concatenates the results
 * into one list. Codes 6 and 7 each combine two sources: colleagues or recent contacts, followed
 * by attention contacts. The recent-contact list from the first constructor is read only by the
 * recent-contact routes, and with the second constructor it stays null.
 */
package com.ixvelor.sfim.contact.query;

import android.support.annotation.NonNull;

import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.contact.core.search.ContactAdapterConfig;
import com.ixvelor.sfim.contact.core.search.ContactFilter;
import com.ixvelor.sfim.contact.core.item.ContactItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录查询基础类
 */
public class BuddyQuery implements ContactAdapterConfig {
    /**
     * Type codes to query, in the order their results are appended; a duplicate code queries its
     * source twice.
     */
    private int[] types;
    private List<RecentContact> recentContacts;
    public BuddyQuery(List<RecentContact> po2pss, int... types) {
        this.types = types;
        this.recentContacts = po2pss;
    }

    public BuddyQuery(int... types) {
        this.types = types;
    }

    /**
     * An unknown code yields an empty list rather than an error, so search adds nothing for it.
     */
    private final List<ContactItem> queryByType(int contactType, ContactFilter filter) {
        switch (contactType) {
            case 1:
                return BuddyQuery2.query(filter);
            case 2:
            case 131073:
            case 131074:
            case 131076:
                return TeamQuery2.query(filter, contactType);
            case 4:
                return RecentQuery.query(filter, recentContacts);
            case 5:
                return AttentionQuery.query(filter);
            case 6:
                return queryContacts(filter);
            case 7:
                return queryRecentContacts(filter);
            default:
                return new ArrayList<>();
        }
    }

    /**
     * 联系人（包括通讯录、关注）
     */
    @NonNull
    private static List<ContactItem> queryContacts(ContactFilter filter) {
        final List<ContactItem> data = new ArrayList<>();
        //通讯录联系人
        CommonHelper.addAllIfNotNull(data, BuddyQuery2.query(filter));
        //关注联系人
        CommonHelper.addAllIfNotNull(data, AttentionQuery.query(filter));

        return data;
    }

    /**
     * 最近联系人（包括最近、关注）
     */
    @NonNull
    private List<ContactItem> queryRecentContacts(ContactFilter filter) {
        // Recent entries come first, then attention contacts, so a colleague can appear in both
        // parts.
        final List<ContactItem> data = new ArrayList<>();
        //最近联系人
        CommonHelper.addAllIfNotNull(data, RecentQuery.query(filter, recentContacts));
        //关注联系人
        CommonHelper.addAllIfNotNull(data, AttentionQuery.query(filter));

        return data;
    }

    @Override
    public List<ContactItem> search(ContactFilter filter) {
        List<ContactItem> result = new ArrayList<>();
        List<ContactItem> list;
        for (int type : types) {
            list = queryByType(type, filter);
            // Null results are skipped, and each list keeps its own order within the combined
            // result.
            if (list != null) {
                result.addAll(list);
            }
        }
        return result;
    }
}
