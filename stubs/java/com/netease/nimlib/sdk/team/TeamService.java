package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.DoneFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the IM SDK: teams and their members, in memory. Teams come from the server side
 * (NIMClient.deliverTeam); joining, applying, nicknames and field updates change them here and
 * reach the TeamServiceObserver observers. An application to a team that needs approval goes to its
 * owner and managers as a system message (SystemMessageService); passing it adds the applicant,
 * rejecting it sends the applicant a system message. Members added here reach the server (NIMClient.teamJoined).
 * Failure codes: 404 no such team, 408 not logged
 * in, 808 application sent (team needs approval), 809 already a member, 403 team closed to
 * applicants, 802 not the owner or a manager, 509 no such application.
 */
public class TeamService {
    private final Map<String, Team> teams = new LinkedHashMap<String, Team>();
    private final Map<String, Map<String, TeamMember>> members = new LinkedHashMap<String, Map<String, TeamMember>>();
    /** Pending applications, as "teamId/account". */
    private final Set<String> applications = new HashSet<String>();

    private static TeamServiceObserver observers() {
        return NIMClient.getService(TeamServiceObserver.class);
    }

    private static String me() {
        return NIMClient.getService(AuthService.class).getAccount();
    }

    /** Server side: stores a team with its members and tells the observers. */
    public void putTeam(Team team, List<TeamMember> list) {
        synchronized (this) {
            teams.put(team.getId(), team);
            Map<String, TeamMember> map = new LinkedHashMap<String, TeamMember>();
            for (TeamMember member : list) {
                map.put(member.getAccount(), member);
            }
            members.put(team.getId(), map);
            refresh(team);
        }
        observers().teamUpdate.fire(Collections.singletonList(team));
        observers().memberUpdate.fire(new ArrayList<TeamMember>(list));
    }

    // ---- queries ----

    public synchronized InvocationFuture<Team> queryTeam(String teamId) {
        Team team = teams.get(teamId);
        return team == null ? DoneFuture.<Team>failed(404) : DoneFuture.success(refresh(team));
    }

    public InvocationFuture<Team> searchTeam(String teamId) {
        return queryTeam(teamId);
    }

    public synchronized InvocationFuture<List<Team>> queryTeamList() {
        return DoneFuture.success(queryTeamListBlock());
    }

    /** The teams the logged-in account is in. */
    public synchronized List<Team> queryTeamListBlock() {
        List<Team> result = new ArrayList<Team>();
        for (Team team : teams.values()) {
            if (refresh(team).isMyTeam()) {
                result.add(team);
            }
        }
        return result;
    }

    public synchronized InvocationFuture<List<Team>> queryTeamListById(List<String> teamIds) {
        List<Team> result = new ArrayList<Team>();
        for (String id : teamIds) {
            Team team = teams.get(id);
            if (team != null) {
                result.add(refresh(team));
            }
        }
        return DoneFuture.success(result);
    }

    public synchronized InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        Map<String, TeamMember> map = members.get(teamId);
        if (map == null) {
            return DoneFuture.failed(404);
        }
        return DoneFuture.<List<TeamMember>>success(new ArrayList<TeamMember>(map.values()));
    }

    /** Server side: the accounts of the team's members; none for an unknown team. */
    public synchronized List<String> memberAccounts(String teamId) {
        Map<String, TeamMember> map = members.get(teamId);
        return map == null ? new ArrayList<String>() : new ArrayList<String>(map.keySet());
    }

    public synchronized InvocationFuture<TeamMember> queryTeamMember(String teamId, String account) {
        return DoneFuture.success(queryTeamMemberBlock(teamId, account));
    }

    public synchronized TeamMember queryTeamMemberBlock(String teamId, String account) {
        Map<String, TeamMember> map = members.get(teamId);
        return map == null ? null : map.get(account);
    }

    // ---- joining ----

    public InvocationFuture<Team> applyJoinTeam(String teamId, String postscript) {
        return me() == null ? DoneFuture.<Team>failed(408) : apply(teamId, me(), postscript);
    }

    /**
     * Server side: the account applies to join from its own client. A team that needs approval
     * keeps the application and sends it to its owner and managers as a system message.
     */
    public InvocationFuture<Team> apply(String teamId, String account, String postscript) {
        Team team;
        List<String> approvers = new ArrayList<String>();
        synchronized (this) {
            team = teams.get(teamId);
            if (team == null) {
                return DoneFuture.failed(404);
            }
            if (members.get(teamId).containsKey(account)) {
                return DoneFuture.failed(809);
            }
            if (team.getVerifyType() == VerifyTypeEnum.Private) {
                return DoneFuture.failed(403);
            }
            if (team.getVerifyType() == VerifyTypeEnum.Apply) {
                applications.add(teamId + "/" + account);
                for (TeamMember member : members.get(teamId).values()) {
                    if (member.getType() == TeamMemberType.Owner || member.getType() == TeamMemberType.Manager) {
                        approvers.add(member.getAccount());
                    }
                }
            }
        }
        if (team.getVerifyType() == VerifyTypeEnum.Apply) {
            for (String approver : approvers) {
                send(SystemMessageType.ApplyJoinTeam, account, teamId, postscript, approver);
            }
            return DoneFuture.failed(808);
        }
        addMember(teamId, account);
        return DoneFuture.success(team);
    }

    public InvocationFuture<Void> acceptInvite(String teamId, String inviter) {
        // The inviter is ignored and no pending invitation is checked, so any logged-in account
        // joins any known team, unlike the SDK, whose server accepts only an invitation it sent.
        if (me() == null) {
            return DoneFuture.failed(408);
        }
        return addMember(teamId, me());
    }

    public InvocationFuture<Void> declineInvite(String teamId, String inviter, String reason) {
        // Only checks that the team exists: the inviter and reason are ignored and nobody is told,
        // whereas the SDK sends the refusal on to the inviter.
        return teamExists(teamId);
    }

    public InvocationFuture<Void> passApply(String teamId, String account) {
        InvocationFuture<Void> failed = answer(teamId, account);
        return failed != null ? failed : addMember(teamId, account);
    }

    /** The applicant gets a RejectTeamApply system message. */
    public InvocationFuture<Void> rejectApply(String teamId, String account, String reason) {
        InvocationFuture<Void> failed = answer(teamId, account);
        if (failed != null) {
            return failed;
        }
        send(SystemMessageType.RejectTeamApply, me(), teamId, reason, account);
        return DoneFuture.success(null);
    }

    // ---- changes ----

    public InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType) {
        Team team;
        synchronized (this) {
            team = teams.get(teamId);
            if (team == null) {
                return DoneFuture.failed(404);
            }
            team.setMessageNotifyType(notifyType);
        }
        observers().teamUpdate.fire(Collections.singletonList(team));
        return DoneFuture.success(null);
    }

    public InvocationFuture<Void> updateTeam(String teamId, TeamFieldEnum field, Serializable value) {
        Team team;
        synchronized (this) {
            team = teams.get(teamId);
            if (team == null) {
                return DoneFuture.failed(404);
            }
            switch (field) {
                case Name:
                    team.setName((String) value);
                    break;
                case Introduce:
                    team.setIntroduce((String) value);
                    break;
                case Announcement:
                    team.setAnnouncement((String) value);
                    break;
                case Extension:
                    team.setExtension((String) value);
                    break;
                case Ext_Server:
                    team.setExtServer((String) value);
                    break;
                case VerifyType:
                    team.setVerifyType((VerifyTypeEnum) value);
                    break;
                default:
                    break;
            }
        }
        observers().teamUpdate.fire(Collections.singletonList(team));
        return DoneFuture.success(null);
    }

    /**
     * No permission check: any caller may rename any member, while the SDK lets only the owner or
     * a manager change another member's team nickname.
     */
    public InvocationFuture<Void> updateMemberNick(String teamId, String account, String nick) {
        TeamMember member;
        synchronized (this) {
            member = queryTeamMemberBlock(teamId, account);
            if (member == null) {
                return DoneFuture.failed(404);
            }
            member.setTeamNick(nick);
        }
        observers().memberUpdate.fire(Collections.singletonList(member));
        return DoneFuture.success(null);
    }

    public InvocationFuture<Void> updateMyTeamNick(String teamId, String nick) {
        return updateMemberNick(teamId, me(), nick);
    }

    // ---- helpers ----

    /**
     * Takes the account's application off the team; null when it was there, else the failure:
     * 404 no such team, 802 not the owner or a manager, 509 no such application (answered already).
     */
    private synchronized InvocationFuture<Void> answer(String teamId, String account) {
        if (!teams.containsKey(teamId)) {
            return DoneFuture.failed(404);
        }
        TeamMember mine = queryTeamMemberBlock(teamId, me());
        if (mine == null || mine.getType() == TeamMemberType.Normal) {
            return DoneFuture.failed(802);
        }
        return applications.remove(teamId + "/" + account) ? null : DoneFuture.<Void>failed(509);
    }

    private static void send(SystemMessageType type, String from, String teamId, String content, String to) {
        SystemMessage message = new SystemMessage();
        message.setType(type.getValue());
        message.setFromAccount(from);
        message.setTargetId(teamId);
        message.setContent(content);
        NIMClient.getService(SystemMessageService.class).send(message, to);
    }

    private synchronized InvocationFuture<Void> teamExists(String teamId) {
        return teams.containsKey(teamId) ? DoneFuture.<Void>success(null) : DoneFuture.<Void>failed(404);
    }

    private InvocationFuture<Void> addMember(String teamId, String account) {
        Team team;
        TeamMember member;
        boolean joined;
        synchronized (this) {
            team = teams.get(teamId);
            if (team == null) {
                return DoneFuture.failed(404);
            }
            member = members.get(teamId).get(account);
            joined = member == null;
            if (joined) {
                member = new TeamMember(teamId, account, TeamMemberType.Normal);
                members.get(teamId).put(account, member);
            }
            refresh(team);
        }
        if (joined) {
            NIMClient.teamJoined(member);
        }
        observers().memberUpdate.fire(Collections.singletonList(member));
        observers().teamUpdate.fire(Collections.singletonList(team));
        return DoneFuture.success(null);
    }

    /** Sets member count and "is my team" from the stored members and the logged-in account. */
    private Team refresh(Team team) {
        Map<String, TeamMember> map = members.get(team.getId());
        team.setMemberCount(map == null ? 0 : map.size());
        team.setMyTeam(map != null && me() != null && map.containsKey(me()));
        return team;
    }
}
