/*
 * Searches the user's cached teams locally for the group tab. onCreateView wires the views, the
 * header, the click handler and the adapter. It then loads all teams from TeamManager and searches
 * only if the keyword is non-empty after whitespace is removed. searchGroups tests each team
 * against a ContactFilter and wraps the hits as SearchTeamBean rows. It then switches between the
 * result and no-result views and asks the base class to load members for teams that have no stored
 * avatar. A tap opens the team chat for a member, and the join screen otherwise.
 */
package com.ixvelor.sfim.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.core.search.ContactFilter;
import com.ixvelor.sfim.contact.query.ContactSearch;
import com.ixvelor.sfim.favor.FavorUtil;
import com.ixvelor.sfim.search.adapter.SearchTeamAdapter;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.tabcontact.bean.SearchTeamBean;
import com.ixvelor.sfim.team.activity.AdvancedTeamJoinActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入搜索框时，"群组"页面展示
 */
public class GroupSearchFragment extends GeneralSearchBaseFragment {

    private ListView listView;
    private SearchTeamAdapter adapter;
    private TextView noResultTips;
    private TextView countTips;
    private List<Team> teams;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: initViews adds the header before setupAdapter, and the adapter must
        // exist before loadAndSearch calls searchGroups.
        View view = inflater.inflate(R.layout.fragment_search_group, null);
        initViews(view);
        setupItemClick();
        setupAdapter();
        loadAndSearch();

        return view;
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_search_group);
        noResultTips = (TextView) view.findViewById(R.id.tv_group_search_no_result_tips);
        countTips = (TextView) view.findViewById(R.id.tv_search_count_tips);
        addListHeader(listView, getString(R.string.team));
    }

    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include header rows, so taps on the header are ignored.
                if (position < listView.getHeaderViewsCount()) {
                    return;
                }
                // Subtracts the header count to get the adapter index; with one header, position 1
                // is item 0.
                SearchTeamBean teamBean = (SearchTeamBean) adapter.getItem(position - listView.getHeaderViewsCount());
                // Membership is checked in the cache by id. A team that is not cached (null) goes
                // to the join screen.
                Team team = TeamManager.getInstance().getTeam(String.valueOf(teamBean.getTid()));
                if (team != null && team.isMyTeam()) {
                    TeamMessageActivity.start(getActivity(), String.valueOf(teamBean.getTid()));
                } else {
                    AdvancedTeamJoinActivity.start(getActivity(), String.valueOf(teamBean.getTid()));
                }
            }
        });
    }

    private void searchGroups(String key) {
        // Callers have already stripped spaces from key, so likes normally holds just the whole
        // key.
        String[] likes = key.split(" ");

        adapter.clear();
        ContactFilter filter = new ContactFilter(key);


        List<Team> selected = new ArrayList<Team>();
        for (Team team : teams) {
            if (ContactSearch.matchesTeam(team, filter)) {
                selected.add(team);
            }
        }

        if (!selected.isEmpty()) {
            JSONArray list = new JSONArray();
            JSONArray queryIds = new JSONArray();
            for (Team item : selected) {
                SearchTeamBean searchTeamBean = new SearchTeamBean();
                searchTeamBean.setTid(item.getId());
                searchTeamBean.setTname(item.getName());
                searchTeamBean.setOwner(item.getCreator());
                //团队头像
                String avatarUrl = FavorUtil.getTeamAvatarUrlByTeamId(getActivity(), item.getId());
                if (TextUtils.isEmpty(avatarUrl)) {
                    queryIds.add(item.getId());
                }
                searchTeamBean.setIcon(avatarUrl);
                list.add(searchTeamBean);
            }

            adapter.setKeywords(likes);
            adapter.setData(list);
            noResultTips.setVisibility(View.GONE);
            countTips.setVisibility(View.VISIBLE);
            // The count is the number of rows built, so 3 matching teams puts 3 into the format
            // string.
            countTips.setText(String.format(getString(R.string.search_team_remind_count), list.size()));
            listView.setVisibility(View.VISIBLE);

            // Runs after setData so the later notifyDataSetChanged redraws rows that are already
            // present. loadMemberInfo returns at once when queryIds is empty.
            loadMemberInfo(queryIds, adapter);
        } else {
            noResultTips.setVisibility(View.VISIBLE);
            countTips.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            adapter.clear();
        }
        // The analytics event is logged on every search, whether or not anything matched.
        Analytics.onEventParam("srch_view", "trgt", "grp_srch");
        return;
    }

    private void setupAdapter() {
        adapter = new SearchTeamAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    private void loadAndSearch() {
        if (null == teams) {
            teams = new ArrayList<Team>();
        }

        // Whatever getAllTeams returns replaces teams, and searchGroups iterates over it directly.
        teams = TeamManager.getInstance().getAllTeams();

        final String key = getKeyword().replaceAll("\\t|\\\\t| |\\u3000", "");

        if (!TextUtils.isEmpty(key)) {
            searchGroups(key);
        }
    }

    @Override
    public void refresh() {
        // Unlike loadAndSearch, this calls searchGroups even when the key is empty. It also relies
        // on teams having been loaded in onCreateView.
        final String key = getKeyword().replaceAll("\\t|\\\\t| |\\u3000", "");

        searchGroups(key);
    }
}
