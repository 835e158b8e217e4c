package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ObserverList;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/** Stand-in for the IM SDK: observers of team and member changes; TeamService fires them. */
public class TeamServiceObserver {
    final ObserverList<List<Team>> teamUpdate = new ObserverList<List<Team>>();
    final ObserverList<Team> teamRemove = new ObserverList<Team>();
    final ObserverList<List<TeamMember>> memberUpdate = new ObserverList<List<TeamMember>>();
    final ObserverList<List<TeamMember>> memberRemove = new ObserverList<List<TeamMember>>();

    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        teamUpdate.observe(observer, register);
    }

    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        teamRemove.observe(observer, register);
    }

    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        memberUpdate.observe(observer, register);
    }

    public void observeMemberRemove(Observer<List<TeamMember>> observer, boolean register) {
        memberRemove.observe(observer, register);
    }
}
