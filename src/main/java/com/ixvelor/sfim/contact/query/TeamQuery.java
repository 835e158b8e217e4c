/*
 * Member search for one team. The constructor keeps the team id and a mode, and search ignores the
 * inherited type list. It runs a full member query for mode 10, a query excluding the current user
 * for mode 11, and returns an empty list for any other mode.
 */
package com.ixvelor.sfim.contact.query;

import com.ixvelor.sfim.contact.core.search.ContactFilter;
import com.ixvelor.sfim.contact.core.item.ContactItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员查询
 */
public class TeamQuery extends BuddyQuery {
    private int type;
    private String teamId;
    public TeamQuery(String tid, int type, int... teamType) {
        super(teamType);
        this.type = type;
        this.teamId = tid;
    }

    @Override
    public List<ContactItem> search(ContactFilter filter) {
        if (type == 10) {
            return TeamMemberQuery.query(filter,teamId);
        }else if(type==11){
            return TeamMemberQuery.queryExcludingSelf(filter,teamId);
        }
        return new ArrayList<>();
    }
}
