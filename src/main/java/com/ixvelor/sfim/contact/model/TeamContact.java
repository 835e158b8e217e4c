/*
 * Adapts a nimlib Team to Contact, using the team id as contact id and its name as display name,
 * with type 2 and no user id.
 */
package com.ixvelor.sfim.contact.model;

import android.text.TextUtils;

import com.netease.nimlib.sdk.team.model.Team;

public class TeamContact extends AbstractContact {

    private Team team;

    public TeamContact(Team team) {

        this.team = team;
    }

    public Team getTeam() {
        return team;
    }

    @Override
    public String getContactId() {
        // A null team gives an empty id rather than null.
        if (team == null) {
            return "";
        }

        return team.getId();
    }

    @Override
    public int getContactType() {
        return 2;
    }

    @Override
    public String getDisplayname() {

        // A null or empty team name falls back to the team id.
        String n = team.getName();
        return TextUtils.isEmpty(n) ? team.getId() : n;
    }

    @Override
    public Long getUserId() {
        return null;
    }

}
