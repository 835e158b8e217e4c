/*
 * Builds list items for the user's teams. queryTeams picks a team source by type code, keeps teams
 * whose name or id the filter matches, and wraps them as TeamContact. query then splits them by
 * team type, Advanced or Normal, and by whether the current user's accid is the creator. It emits
 * four groups in a fixed order: advanced teams of others, advanced teams the user created, normal
 * teams of others, and normal teams the user created. Teams the user created get section key "*"
 * and the rest "@", and all items compare through compareTeams.
 */
package com.ixvelor.sfim.contact.query;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.core.search.ContactFilter;
import com.ixvelor.sfim.contact.core.search.PinyinComparator;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.model.TeamContact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 群列表查询
 */
public class TeamQuery2 {
    public static final List<ContactItem> query(ContactFilter filter, int teamType) {
        List<TeamContact> tc = queryTeams(filter, teamType);
        List<TeamContact> BigTeamList_other = new ArrayList<>();
        List<TeamContact> BigTeamList_mine = new ArrayList<>();
        List<TeamContact> NormalTeamList_other = new ArrayList<>();
        List<TeamContact> NormalTeamList_mine = new ArrayList<>();
        for (TeamContact team : tc) {
            // Teams of any other type fall through both branches and produce no item.
            if (team.getTeam().getType() == TeamTypeEnum.Advanced) {
                // Comparing the creator with the current accid decides ownership; a team created
                // by someone else goes to the other list.
                if (team.getTeam().getCreator().equals(AccountManager.getCurrentUser().accid)) {
                    BigTeamList_mine.add(team);
                } else {
                    BigTeamList_other.add(team);
                }
            } else if (team.getTeam().getType() == TeamTypeEnum.Normal) {
                if (team.getTeam().getCreator().equals(AccountManager.getCurrentUser().accid)) {
                    NormalTeamList_mine.add(team);
                } else {
                    NormalTeamList_other.add(team);
                }
            }
        }

        //构建ListItem
        List<ContactItem> items = new ArrayList<>(tc.size());
        for (TeamContact team : BigTeamList_other) {
            if (team.getTeam().getType() == TeamTypeEnum.Advanced) {
                items.add(createAdvancedTeamItem(team));
            }
        }
        for (TeamContact team : BigTeamList_mine) {
            if (team.getTeam().getType() == TeamTypeEnum.Advanced) {
                items.add(createMyAdvancedTeamItem(team));
            }
        }
        for (TeamContact team : NormalTeamList_other) {
            if (team.getTeam().getType() == TeamTypeEnum.Normal) {
                items.add(createNormalTeamItem(team));
            }
        }
        for (TeamContact team : NormalTeamList_mine) {
            if (team.getTeam().getType() == TeamTypeEnum.Normal) {
                items.add(createMyNormalTeamItem(team));
            }
        }
        return items;
    }

    private static List<Team> removeEnterpriseTeams(final List<Team> teamList) {
        // Removes enterprise teams in place from the list passed in and returns that same list.
        Iterator<Team> iter = teamList.iterator();
        while (iter.hasNext()) {
            Team team = iter.next();
            if (TeamManager.getInstance().isEnterpriseTeam(team)) {
                iter.remove();
            }
        }
        return teamList;
    }

    /**
     * 查询我加入的群
     * <p/>
     */
    private static final List<TeamContact> queryTeams(ContactFilter filter, int teamType) {
        // 获取我的群
        List<Team> teams = null;
        // 131074 reads advanced teams, 131073 normal teams, and 131076 the user's teams minus
        // enterprise teams. Any other code, including 2 from BuddyQuery, reads all of the user's
        // teams.
        if (teamType == 131074) {
            teams = TeamManager.getInstance().getAdvancedTeams();
        } else if (teamType == 131073) {
            teams = TeamManager.getInstance().getNormalTeams();
        } else if (teamType == 131076/* 我的群，去掉企业群 */) {
            // The list getMyTeams returns is edited in place by removeEnterpriseTeams.
            teams = removeEnterpriseTeams(TeamManager.getInstance().getMyTeams());
        } else {
            teams = TeamManager.getInstance().getMyTeams();
        }
        List<TeamContact> atds = new ArrayList<>();

        for (Team p : teams) {
            // 过滤
            if (filter == null || ContactSearch.matchesTeam(p, filter)) {
                atds.add(new TeamContact(p));
            }
        }

        return atds;
    }

    /**
     * 高级群
     */
    private static ContactItem createAdvancedTeamItem(final TeamContact teamContact) {
        // Section "@" groups this item with other teams the user did not create, normal ones
        // included.
        return new ContactItem2(teamContact, 2) {
            @Override
            public int compareContact(ContactItem2 item) {
                return TeamQuery2.compareTeams((TeamContact) getContact(), (TeamContact) item.getContact());
            }

            @Override
            public String getSectionKey() {
                return "@";
            }
        };
    }

    /**
     * 高级群我创建的
     */
    private static ContactItem createMyAdvancedTeamItem(final TeamContact teamContact) {
        // Section "*" is shared with normal teams the user created, so both kinds land in one
        // section.
        return new ContactItem2(teamContact, 2) {
            @Override
            public int compareContact(ContactItem2 item) {
                return TeamQuery2.compareTeams((TeamContact) getContact(), (TeamContact) item.getContact());
            }

            @Override
            public String getSectionKey() {
                return "*";
            }
        };
    }

    /**
     * 普通群我创建的
     */
    private static ContactItem createMyNormalTeamItem(TeamContact teamContact) {
        // Built the same way as the advanced creator item; only the team it wraps differs in type.
        return new ContactItem2(teamContact, 2) {
            @Override
            public int compareContact(ContactItem2 item) {
                return TeamQuery2.compareTeams((TeamContact) getContact(), (TeamContact) item.getContact());
            }

            @Override
            public String getSectionKey() {
                return "*";
            }
        };
    }

    /**
     * 普通群我加入的
     */
    private static ContactItem createNormalTeamItem(TeamContact teamContact) {
        return new ContactItem2(teamContact, 2) {
            @Override
            public int compareContact(ContactItem2 item) {
                return TeamQuery2.compareTeams((TeamContact) getContact(), (TeamContact) item.getContact());
            }

            @Override
            public String getSectionKey() {
                return "@";
            }
        };
    }

    /**
     * Both arguments come from compareContact casts, so this only sees team items. For example, an
     * advanced team "Zeta" compared with a normal team "Alpha" returns -1 despite the names,
     * because type is checked before PinyinComparator.
     */
    private static int compareTeams(TeamContact a, TeamContact b) {
        TeamTypeEnum aType = (a).getTeam().getType();
        TeamTypeEnum bType = (b).getTeam().getType();

        // 高级群在前，普通群在后；其余按名称排序
        if (aType == TeamTypeEnum.Advanced && bType == TeamTypeEnum.Normal) {
            return -1;
        } else if (aType == TeamTypeEnum.Normal && bType == TeamTypeEnum.Advanced) {
            return 1;
        } else {
            return PinyinComparator.compare(a.getDisplayname(), b.getDisplayname());
        }
    }

}
