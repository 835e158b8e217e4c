/*
 * Mirrors the NIM SDK's team list and team members in memory and keeps this copy current from the
 * SDK's push observers. observeAndLoad subscribes the four observers and starts an asynchronous
 * team list query; a read before the load has finished calls ensureLoaded, which fetches the list
 * with a blocking SDK call. Team updates and removals are written into teamsById under the
 * read-write lock and then passed to the TeamObserver listeners. Member events go into
 * membersByTeam, which takes no lock, and then to the TeamMemberObserver listeners. clear removes
 * the subscriptions and empties every structure, so observeAndLoad has to run again before any
 * further pushes are received.
 */
package com.ixvelor.sfim.contact.cache;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.xcbean.MeBean;
import com.ixvelor.sfim.common.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

import evvirel.commons.util.Logger2;

public class TeamManager {
    /**
     * Maps team id to Team and also holds removed teams, because the remove observer stores them
     * instead of deleting them.
     */
    private Map<String, Team> teamsById;
    /**
     * Maps team id to a map from account to member; getTeamMember can store null as a member
     * value.
     */
    private Map<String, Map<String, TeamMember>> membersByTeam;

    private List<TeamObserver> teamListeners;
    private List<TeamMemberObserver> memberListeners;

    /**
     * Set by ensureLoaded and by a successful loadTeams, and reset by clear.
     */
    private boolean loaded = false;

    /**
     * Ids of teams the SDK reported as removed (dismissed, or left by the user) since the last
     * clear.
     */
    private Set<String> removedTeamIds = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Told after every team list load, besides the callback given to that load.
     */
    private TeamLoadCallback loadCallback;

    private static TeamManager instance;

    /**
     * The pushed teams are written to the cache before the listeners are told, so listeners that
     * read back get the new state.
     */
    private Observer<List<Team>> teamUpdateObserver = new Observer<List<Team>>() {
        @Override
        public void onEvent(List<Team> teams) {
            // 将更新的群添加到数据缓存
            TeamManager.getInstance().updateTeams(teams);
            // A team the user is in again is no longer counted as removed.
            for (Team team : teams) {
                if (team != null && team.isMyTeam()) {
                    TeamManager.getInstance().removedTeamIds.remove(team.getId());
                }
            }

            // 数据变更通知
            notifyTeamsUpdated(teams);
        }
    };
    /**
     * The team stays in teamsById with its new state; its removal shows only in removedTeamIds,
     * and the listeners get onTeamUpdated rather than a separate removal call.
     */
    private Observer<Team> teamRemoveObserver = new Observer<Team>() {
        @Override
        public void onEvent(Team team) {
            TeamManager.getInstance().updateTeam(team);
            TeamManager.getInstance().removedTeamIds.add(team.getId());

            notifyTeamRemoved(team);
        }
    };

    /**
     * Each pushed member replaces any cached member with the same team and account.
     */
    private Observer<List<TeamMember>> memberUpdateObserver = new Observer<List<TeamMember>>() {
        @Override
        public void onEvent(List<TeamMember> members) {
            TeamManager.getInstance().cacheMembers(members);

            // 数据变更通知
            notifyMembersUpdated(members);
        }
    };

    /**
     * Drops only the accounts that were pushed; the team's other cached members stay.
     */
    private Observer<List<TeamMember>> memberRemoveObserver = new Observer<List<TeamMember>>() {
        @Override
        public void onEvent(List<TeamMember> members) {
            TeamManager.getInstance().removeMembers(members);

            notifyMembersRemoved(members);
        }
    };

    /**
     * Guards teamsById only; the member maps and listener lists are used without it.
     */
    private ReadWriteLock lock;

    /**
     * Synchronized, so concurrent first calls share one instance; the public constructor still
     * builds separate instances that have no subscriptions.
     */
    public synchronized static TeamManager getInstance() {
        if (instance == null) {
            instance = new TeamManager();
        }
        return instance;
    }

    public TeamManager() {
        this.teamsById = new HashMap<String, Team>();
        this.membersByTeam = new HashMap<String, Map<String, TeamMember>>();
        this.lock = new ReentrantReadWriteLock();
        this.teamListeners = new ArrayList<TeamObserver>();
        this.memberListeners = new ArrayList<TeamMemberObserver>();
    }

    /**
     * Only teams with isMyTeam set; teams that were left or removed stay cached but are filtered
     * out here.
     */
    public List<Team> getMyTeams() {
        ensureLoaded();
        List<Team> teams = new ArrayList<Team>();
        lock.readLock().lock();
        for (Team team : teamsById.values()) {
            if (team.isMyTeam()) {
                teams.add(team);
            }
        }
        lock.readLock().unlock();
        return teams;
    }

    public List<Team> getNormalTeams() {
        return getTeamsOfType(TeamTypeEnum.Normal);
    }

    public List<Team> getAdvancedTeams() {
        return getTeamsOfType(TeamTypeEnum.Advanced);
    }

    /**
     * Example: getNormalTeams passes Normal, so an Advanced team, or a Normal team the user is no
     * longer in, is skipped.
     */
    private List<Team> getTeamsOfType(TeamTypeEnum type) {
        ensureLoaded();
        List<Team> teams = new ArrayList<Team>();
        lock.readLock().lock();
        for (Team team : teamsById.values()) {
            if (team.isMyTeam() && team.getType() == type) {
                teams.add(team);
            }
        }
        lock.readLock().unlock();
        return teams;
    }

    /**
     * Removal reaches listeners through onTeamUpdated, the same call used for a single team
     * update.
     */
    private void notifyTeamRemoved(Team team) {
        for (TeamObserver listener : teamListeners) {
            listener.onTeamUpdated(team);
        }
    }

    /**
     * A null or empty list still takes and releases the lock; null entries are skipped, and an
     * existing team with the same id is overwritten.
     */
    private void putTeams(List<Team> teams) {
        lock.writeLock().lock();
        if (teams != null && !teams.isEmpty()) {
            for (Team team : teams) {
                if (team == null) {
                    continue;
                }
                teamsById.put(team.getId(), team);
            }
        }
        lock.writeLock().unlock();
    }

    private void notifyTeamsUpdated(List<Team> teams) {
        for (TeamObserver listener : teamListeners) {
            listener.onTeamsUpdated(teams);
        }
    }

    /**
     * Blocks the caller on an SDK query, and unlike loadTeams it calls neither load callback.
     */
    private void ensureLoaded() {
        if (!loaded) {
            List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
            putTeams(teams);
            loaded = true;
        }
    }

    private void notifyMembersUpdated(List<TeamMember> members) {
        for (TeamMemberObserver listener : memberListeners) {
            listener.onMembersUpdated(members);
        }
    }

    private void notifyMembersRemoved(List<TeamMember> members) {
        for (TeamMemberObserver listener : memberListeners) {
            listener.onMembersRemoved(members);
        }
    }

    public Team getTeam(String teamId) {
        ensureLoaded();
        lock.readLock().lock();
        Team team = teamsById.get(teamId);
        lock.readLock().unlock();
        return team;
    }

    /**
     * The first time an account is asked for, this blocks on an SDK query and stores the answer
     * even when it is null, so a later call returns the stored null without asking again. It
     * creates the team's map when missing.
     */
    public TeamMember getTeamMember(String tid, String account) {
        Map<String, TeamMember> teamMembers = membersByTeam.get(tid);
        if (teamMembers == null) {
            teamMembers = new HashMap<String, TeamMember>();
            membersByTeam.put(tid, teamMembers);
        }
        if (!teamMembers.containsKey(account)) {
            TeamMember member = NIMClient.getService(TeamService.class).queryTeamMemberBlock(tid, account);
            teamMembers.put(account, member);
            return member;
        }
        return teamMembers.get(account);
    }

    /**
     * After the load, a null team is ignored; otherwise the team overwrites any cached copy with
     * the same id.
     */
    public void updateTeam(Team team) {
        ensureLoaded();
        if (team == null) {
            return;
        }
        lock.writeLock().lock();
        teamsById.put(team.getId(), team);
        lock.writeLock().unlock();
    }

    /**
     * Creates the team's map on first use; a member with the same account replaces the older one.
     */
    public void cacheMember(TeamMember member) {
        if (member == null) {
            return;
        }
        Map<String, TeamMember> teamMembers = membersByTeam.get(member.getTid());
        if (teamMembers == null) {
            teamMembers = new HashMap<String, TeamMember>();
            membersByTeam.put(member.getTid(), teamMembers);
        }
        teamMembers.put(member.getAccount(), member);
    }

    /**
     * The observers are registered before the query starts, so pushes that arrive while it runs
     * are already applied to the cache.
     */
    public void observeAndLoad(TeamLoadCallback callback) {
        // 订阅服务器数据通知
        NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(teamUpdateObserver, true);
        NIMClient.getService(TeamServiceObserver.class).observeTeamRemove(teamRemoveObserver, true);
        NIMClient.getService(TeamServiceObserver.class).observeMemberUpdate(memberUpdateObserver, true);
        NIMClient.getService(TeamServiceObserver.class).observeMemberRemove(memberRemoveObserver, true);
        loadTeams(callback);
    }

    public void addTeamListener(TeamObserver listener) {
        if (teamListeners.contains(listener)) {
            return;
        }
        teamListeners.add(listener);
    }

    public void addMemberListener(TeamMemberObserver listener) {
        if (memberListeners.contains(listener)) {
            return;
        }
        memberListeners.add(listener);
    }

    /**
     * Replaces the team's whole member map, so accounts missing from the list are dropped. A null
     * or empty list, or an empty tid, leaves the cache unchanged.
     */
    public void setMembers(String tid, List<TeamMember> members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(tid)) {
            return;
        }

        Map<String, TeamMember> teamMembers = membersByTeam.get(tid);
        if (teamMembers == null) {
            teamMembers = new HashMap<String, TeamMember>();

            membersByTeam.put(tid, teamMembers);
        } else {
            teamMembers.clear();
        }

        for (TeamMember member : members) {
            teamMembers.put(member.getAccount(), member);
        }
    }

    /**
     * Returns a new list, so callers can change it without touching the cache; the order follows
     * the HashMap.
     */
    public List<TeamMember> getMembers(String tid) {
        List<TeamMember> members = new ArrayList<TeamMember>();
        Map<String, TeamMember> teamMembers = membersByTeam.get(tid);
        if (teamMembers != null && !teamMembers.values().isEmpty()) {
            members.addAll(teamMembers.values());
        }
        return members;
    }

    /**
     * Same writes as putTeams, but it loads first and returns before locking when the input is
     * null or empty.
     */
    public void updateTeams(List<Team> teams) {
        ensureLoaded();
        if (teams == null) {
            return;
        }
        if (teams.isEmpty()) {
            return;
        }
        lock.writeLock().lock();
        for (Team team : teams) {
            if (team == null) {
                continue;
            }
            teamsById.put(team.getId(), team);
        }
        lock.writeLock().unlock();
    }

    /**
     * The tid is not used; the name comes from BuddyManager, and an unknown account gives "".
     */
    public String getBuddyAlias(String tid, String account) {
        return BuddyManager.getInstance().getDisplayNameOrEmpty(account);
    }

    /**
     * The current user, matched by accid, gets the R.string.me text.
     */
    public String getMemberName(String tid, String account) {
        if (account.equals(AccountManager.getCurrentUser().accid)) {
            return NimApplication.getInstance().getResources().getString(R.string.me);
        }
        return getBuddyAlias(tid, account);
    }

    /**
     * Compares with AccountManager.getAccount() rather than the user's accid, and for that account
     * returns a fixed literal instead of a name.
     */
    public String getNameOrYou(String tid, String account) {
        if (account.equals(AccountManager.getAccount())) {
            return "你";
        }
        return getBuddyAlias(tid, account);
    }

    public interface TeamLoadCallback {
        void onTeamsLoaded(List<Team> teams);

        void onError(int code);
    }

    /**
     * Asynchronous. On success the teams are added to the cache rather than replacing it, so teams
     * already cached stay. In both outcomes the per-call callback runs before the shared
     * loadCallback.
     */
    public void loadTeams(final TeamLoadCallback callback) {
        NIMClient.getService(TeamService.class)
                .queryTeamList()
                .setCallback(new RequestCallback<List<Team>>() {
                    @Override
                    public void onSuccess(List<Team> teams) {
                        putTeams(teams);
                        loaded = true;
                        if (callback != null) {
                            callback.onTeamsLoaded(teams);
                        }
                        TeamLoadCallback shared = loadCallback;
                        if (shared != null) {
                            shared.onTeamsLoaded(teams);
                        }
                    }

                    @Override
                    public void onFailed(int i) {
                        if (callback != null) {
                            callback.onError(i);
                        }
                        TeamLoadCallback shared = loadCallback;
                        if (shared != null) {
                            shared.onError(i);
                        }
                    }

                    // An exception reaches neither callback, and loaded keeps its current value.
                    @Override
                    public void onException(Throwable throwable) {

                    }
                });
    }

    public void removeTeamListener(TeamObserver listener) {
        teamListeners.remove(listener);
    }

    public void removeMemberListener(TeamMemberObserver listener) {
        memberListeners.remove(listener);
    }

    /**
     * A member whose team has no cached map is ignored.
     */
    public void removeMembers(List<TeamMember> members) {
        if (members == null) {
            return;
        }
        if (members.isEmpty()) {
            return;
        }
        for (TeamMember member : members) {
            if (membersByTeam.containsKey(member.getTid())) {
                membersByTeam.get(member.getTid()).remove(member.getAccount());
            }
        }
    }

    /**
     * A null list throws NullPointerException; a null member is skipped by cacheMember.
     */
    public void cacheMembers(List<TeamMember> members) {
        for (TeamMember member : members) {
            cacheMember(member);
        }
    }

    public interface TeamObserver {

        //更新群列表
        void onTeamsUpdated(List<Team> teams);
        //更新群属性信息
        void onTeamUpdated(Team team);
    }

    public interface TeamMemberObserver {

        void onMembersUpdated(List<TeamMember> members);

        void onMembersRemoved(List<TeamMember> members);
    }

    /**
     * True when extServer is JSON with a gtid or domain key at the top level; a domain nested
     * under ncdc is not counted here, unlike in parseExtServer. Empty text gives false, and so
     * does unparsable text, after it is logged.
     */
    public boolean isEnterpriseTeam(Team team) {
        String extServer = team.getExtServer();
        if (StringUtil.isNotEmpty(extServer)) {
            try {
                JSONObject jsonObject = new JSONObject(extServer);
                return jsonObject.has("gtid") || jsonObject.has("domain");
            } catch (JSONException e) {
                Logger2.error(TeamManager.class, "json parse Exception.", e);
                return false;
            }
        }
        return false;
    }

    public boolean containsTeam(String teamId) {
        ensureLoaded();
        lock.readLock().lock();
        boolean result = teamsById.containsKey(teamId);
        lock.readLock().unlock();
        return result;
    }

    /**
     * Falls back to the team id when the team is not cached or its name is empty.
     */
    public String getTeamName(String teamId) {
        Team team = getTeam(teamId);
        String teamName = null;
        if (team == null) {
            teamName = teamId;
        } else if (TextUtils.isEmpty(team.getName())) {
            teamName = team.getId();
        } else {
            teamName = team.getName();
        }
        return teamName;
    }

    /**
     * Collects up to four string values from extServer. domain is read from the top level, or else
     * from the ncdc value parsed again as JSON; for example {"ncdc":"{\"domain\":\"d1\"}"} gives
     * domain "d1". On a parse error the keys read before it stay in the map.
     */
    public Map<String, String> parseExtServer(Team team) {
        Map<String, String> extMap = new HashMap<String, String>();
        String extServer = team.getExtServer();
        if (extServer != null && extServer.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(extServer);

                if (jsonObject.has("gtid")) {
                    String gtid = jsonObject.getString("gtid");
                    extMap.put("gtid", gtid);
                }

                if (jsonObject.has("domain")) {
                    String domain = jsonObject.getString("domain");
                    extMap.put("domain", domain);
                } else if (jsonObject.has("ncdc")) {
                    String ncdcExt = jsonObject.getString("ncdc");
                    JSONObject ncdcJsonObj = new JSONObject(ncdcExt);
                    if (ncdcJsonObj.has("domain")) {
                        String domain = ncdcJsonObj.getString("domain");
                        extMap.put("domain", domain);
                    }
                }

                if (jsonObject.has("onlyGroupManager")) {
                    String strOnlyAllowGroupManagerSend = jsonObject.getString("onlyGroupManager");
                    extMap.put("onlyGroupManager", strOnlyAllowGroupManagerSend);
                }

                if (jsonObject.has("waterMarkConfig")) {
                    String strWaterMarkConfig = jsonObject.getString("waterMarkConfig");
                    extMap.put("waterMarkConfig", strWaterMarkConfig);
                }
            } catch (JSONException e) {
                Logger2.error(TeamManager.class, "json parse Exception.", e);
            }
        }

        return extMap;
    }

    public void setLoadCallback(TeamLoadCallback callback) {
        this.loadCallback = callback;
    }

    /** Every cached team, including teams the user is no longer in. */
    public List<Team> getAllTeams() {
        ensureLoaded();
        lock.readLock().lock();
        // Copied under the read lock, so callers iterate a snapshot of the cache.
        List<Team> teams = new ArrayList<Team>(teamsById.values());
        lock.readLock().unlock();
        return teams;
    }

    public boolean contains(Team team) {
        return team != null && containsTeam(team.getId());
    }

    /** Whether the SDK reported the team removed since the last clear. */
    public boolean isDismissed(Team team) {
        // An id leaves the set only through clear(), or when an update push shows the user in that
        // team again.
        return removedTeamIds.contains(team.getId());
    }

    /**
     * False when there is no current user or accid; otherwise compares that accid with the team's
     * creator.
     */
    public boolean isSelfCreated(Team team) {
        MeBean me = AccountManager.getCurrentUser();
        return me != null && me.accid != null && me.accid.equals(team.getCreator());
    }

    /**
     * A team of another company: the domain in its server extension is set and differs from the
     * current user's domain.
     */
    public boolean isExternalTeam(Team team) {
        // Example: a team domain "a" with a user domain "b" gives true; when either domain is
        // empty the result is false.
        String domain = parseExtServer(team).get("domain");
        MeBean me = AccountManager.getCurrentUser();
        return !TextUtils.isEmpty(domain) && me != null && !TextUtils.isEmpty(me.domain)
                && !domain.equals(me.domain);
    }

    /** Whether the account is the owner or a manager of the team. */
    public boolean isManager(String tid, String account) {
        // May block on the SDK through getTeamMember; a null member counts as not a manager.
        TeamMember member = getTeamMember(tid, account);
        return member != null
                && (member.getType() == TeamMemberType.Owner || member.getType() == TeamMemberType.Manager);
    }

    /** Replaces the cached members of each team the given members belong to. */
    public void saveMembers(List<TeamMember> members) {
        if (members == null) {
            return;
        }
        // Example: members of t1, t1 and t2 lead to two setMembers calls, one of them with two
        // members; teams with no members in the list keep their cached members.
        Map<String, List<TeamMember>> byTeam = new HashMap<String, List<TeamMember>>();
        for (TeamMember member : members) {
            List<TeamMember> list = byTeam.get(member.getTid());
            if (list == null) {
                list = new ArrayList<TeamMember>();
                byTeam.put(member.getTid(), list);
            }
            list.add(member);
        }
        for (Map.Entry<String, List<TeamMember>> entry : byTeam.entrySet()) {
            setMembers(entry.getKey(), entry.getValue());
        }
    }

    /** The member's nickname in the team, else the buddy's name, else the account. */
    public String getTeamMemberDisplayName(String tid, String account) {
        // Gives the account itself when the nickname lookup returns "", and "" for an empty
        // account.
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        String nick = getTeamNickname(tid, account);
        return TextUtils.isEmpty(nick) ? account : nick;
    }

    /** The member's nickname in the team, else the buddy's name; "" when neither is known. */
    public String getTeamNickname(String tid, String account) {
        // An empty tid skips the member lookup and goes straight to the buddy name.
        TeamMember member = TextUtils.isEmpty(tid) ? null : getTeamMember(tid, account);
        if (member != null && !TextUtils.isEmpty(member.getTeamNick())) {
            return member.getTeamNick();
        }
        return getBuddyAlias(tid, account);
    }

    /**
     * Runs under the write lock. The listener lists are emptied as well, so listeners must
     * register again; with loaded reset, the next read reloads the teams through ensureLoaded.
     */
    public void clear() {
        lock.writeLock().lock();
        //取消订阅
        NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(teamUpdateObserver, false);
        NIMClient.getService(TeamServiceObserver.class).observeTeamRemove(teamRemoveObserver, false);
        NIMClient.getService(TeamServiceObserver.class).observeMemberUpdate(memberUpdateObserver, false);
        NIMClient.getService(TeamServiceObserver.class).observeMemberRemove(memberRemoveObserver, false);

        loaded = false;
        teamsById.clear();
        removedTeamIds.clear();
        membersByTeam.clear();
        teamListeners.clear();
        memberListeners.clear();
        lock.writeLock().unlock();
    }
}
