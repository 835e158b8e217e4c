/*
 * Adapts a nimlib TeamMember to Contact, using its account as id, with type 3 and no user id.
 */
package com.ixvelor.sfim.contact.model;

import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.sfim.contact.cache.TeamManager;

public class TeamMemberContact extends AbstractContact {

    private TeamMember teamMember;

    public TeamMemberContact(TeamMember teamMember) {
        this.teamMember = teamMember;
    }

    @Override
    public String getContactId() {
        return teamMember.getAccount();
    }

    @Override
    public String getDisplayname() {
        // Looks the name up through the TeamManager singleton by team id and account on each call;
        // nothing is stored here.
        return TeamManager.getInstance().getTeamMemberDisplayName(teamMember.getTid(), teamMember.getAccount());
    }

    @Override
    public int getContactType() {
        return 3;
    }

    @Override
    public Long getUserId() {
        return null;
    }

}
