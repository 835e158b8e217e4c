/*
 * Lists the user's teams for picking, either as teams in their own right or as a source whose
 * members are loaded on tap. create stores isTeamSelected and innerTeam as arguments, and onCreate
 * reads them back. initViews picks the buddy query and builds a ContactListAdapter. loadData wires
 * pull-to-refresh and taps, then fetches teams through TeamManager before loading the adapter.
 * selectedIds holds the picked team ids: taps and onAccountsSelected change it, TextEvent posts
 * remove from it, and markSelected re-ticks it after each load.
 */
package com.ixvelor.sfim.contact.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.eventbus.TextEvent;
import com.ixvelor.sfim.common.ui.listview.PullToRefreshBase;
import com.ixvelor.sfim.common.ui.listview.PullToRefreshListView;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.adapter.ItemList;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.core.viewholder.ContactItemView;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contact.query.BuddyQuery;
import com.ixvelor.sfim.main.list.ContactSearchItemHolder;
import evvirel.commons.util.Logger2;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 群列表源数据选择器
 */
@SuppressLint("ValidFragment")
public class TeamDataSelectorFragment extends BaseSelectorFragment {

    private static final String TAG = "TeamDataSelectorFragment";
    /**
     * Argument keys; SUPER_TEAM carries the innerTeam flag.
     */
    private final static String EXTRA_IS_TEAM_SELECTED = "is_team_selected";
    private final static String SUPER_TEAM = "inner_team";

    /**
     * When true, a tap picks or drops the team itself; when false, it hands the team to
     * loadTeamMembers.
     */
    private boolean isTeamSelected = false;
    public PullToRefreshListView teamListView;
    public ContactListAdapter teamAdapter;
    /**
     * Read only when isTeamSelected is false, to choose between the two team queries in initViews.
     */
    private boolean innerTeam = false;
    private List<String> selectedIds = new ArrayList<>();

    /**
     * innerTeam is the inverse of isTeamSelected: createDefault(h, false) gives a member-source
     * list with the inner-team query, while createDefault(h, true) gives a team-pick list where
     * innerTeam is ignored.
     */
    public static TeamDataSelectorFragment createDefault(Handler handler, boolean isTeamSelected) {
        return create(handler, isTeamSelected, !isTeamSelected);
    }

    public static TeamDataSelectorFragment create(Handler handler, boolean isTeamSelected, boolean innerTeam) {
        TeamDataSelectorFragment fragment = new TeamDataSelectorFragment();
        Bundle arg = new Bundle();
        arg.putBoolean(EXTRA_IS_TEAM_SELECTED, isTeamSelected);
        arg.putBoolean(SUPER_TEAM, innerTeam);
        fragment.setArguments(arg);
        setHandler(handler);
        return fragment;
    }



    /**
     * 标记选中的群
     *
     * @param targetIds 选中的群ID们
     */
    private void markSelected(final List<String> targetIds) {
        // Each target id ticks the first row whose contact id equals it, and no row is unticked
        // here.
        if (targetIds == null || targetIds.isEmpty() || teamAdapter == null) {
            return;
        }
        try {
            int size = targetIds.size();
            ItemList itemList = teamAdapter.getItemList();
            int itemsSize = itemList.getCount();
            for (int i = 0; i < size; i++) {
                String targetId = targetIds.get(i);
                for (int j = 0; j < itemsSize; j++) {
                    ContactItem c = itemList.getItem(j);
                    int type = c.getItemType();
                    if (type != -1 && type != 0) {
                        Contact contact = ((ContactItem2) c).getContact();
                        if (contact != null && TextUtils.equals(targetId, contact.getContactId())) { // 匹配同一个群
                            ((ContactItem2) c).setSelected(true); // 设置为已选中状态
                            break;
                        }
                    }
                }
            }
            teamAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger2.error(TeamDataSelectorFragment.class, "TeamDataSelectorFragment updateSelect exception.", e);
        }
    }

    /**
     * markSelected runs here and is also run by the onDataLoaded callback after every load.
     */
    private void applySearchFilter(String query) {
        if (TextUtils.isEmpty(query)) {
            teamAdapter.load(true);
        } else {
            teamAdapter.query(query);
        }
        markSelected(selectedIds);
        teamAdapter.setSearchText(query);
    }

    @Override
    public void loadData() {
        teamListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_team);
        teamListView.setAdapter(teamAdapter);
        teamListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        // Pull-down refetches teams from TeamManager; pull-up does nothing.
        teamListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshAdapterFilter(); // 下拉刷新
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ContactItem contactItem = teamAdapter.getItem(position - 1); // header view takes 1 position
                if (contactItem == null) {
                    return;
                }
                ContactItem2 c = (ContactItem2) contactItem;
                boolean isSelected = c.isSelected(); // 原状态为选中，则反选
                // The limit blocks only new picks in team-pick mode; removals and member-source
                // taps pass.
                if (isTeamSelected && !isSelected && ((ContactFrameActivity) getActivity()).isOverLimit()) { // 超过暂存上限的处理
                    return;
                }
                // 反选显示
                c.setSelected(!isSelected);
                teamAdapter.notifyDataSetInvalidated();
                int type = contactItem.getItemType();
                // Label rows return after the flip without reaching the host.
                if (type == -1) {
                    return;
                }
                // 处理选中态
                Contact contact = c.getContact();
                String account = contact.getContactId();
                SelectorBean selectorBean = new SelectorBean();
                selectorBean.setAccount(account);
                selectorBean.setUserId(contact.getUserId());
                selectorBean.setSessionType(SessionTypeEnum.Team);
                // 设置群内外部类型
                Team team = TeamManager.getInstance().getTeam(account);
                if (team != null) {
                    selectorBean.setExternal(TeamManager.getInstance().isExternalTeam(team));
                }
                // In team-pick mode, codes 11 and 9 remove or add the team and selectedIds
                // follows; in member-source mode both cases go to loadTeamMembers with the old
                // tick state.
                if (isSelected) {
                    if (isTeamSelected) { // 选择一个群
                        dispatchSelector(selectorBean, 11);
                        selectedIds.remove(contact.getContactId());
                    } else {
                        loadTeamMembers(account, isSelected);
                    }
                } else { // 非选择项
                    if (isTeamSelected) { // 选择一个群
                        dispatchSelector(selectorBean, 9);
                        selectedIds.add(contact.getContactId());
                    } else {
                        loadTeamMembers(account, isSelected);
                    }
                }
                // The limit is checked again after dispatching; when the host reports it is over,
                // the row ends up unticked whichever way it was tapped.
                if (((ContactFrameActivity) getActivity()).isOverLimit()) { // 超过暂存上限的处理
                    // Over the limit a pick is undone, while a removal still goes through.
                    c.setSelected(false);
                    teamAdapter.notifyDataSetInvalidated();
                    return;
                }
                // 设置反选状态
                c.setSelected(!isSelected);
                teamAdapter.notifyDataSetInvalidated();
            }
        });
        // Initial fill: teams are fetched first, and the adapter is loaded in the callback.
        refreshAdapterFilter(); // 显示所有数据
    }


    @Override
    public void onSearch(String text) {
        applySearchFilter(text);
    }

    /**
     * Replaces the picked set and ticks those teams.
     */
    @Override
    public void onAccountsSelected(List<String> accounts) {
        selectedIds.clear();
        if (accounts != null) {
            selectedIds.addAll(accounts);
        }
        markSelected(accounts);
    }

    @Override
    public void initViews() {
        TeamGroup groupList = new TeamGroup();
        BuddyQuery query;
        // Team-pick mode always uses query type 2; member-source mode uses 131076 when innerTeam
        // is set and 2 otherwise.
        if (isTeamSelected) {
            query = new BuddyQuery(new int[] { 2 });
        } else {
            query = innerTeam ?
                    new BuddyQuery(new int[] { 131076 })
                    : new BuddyQuery(new int[] { 2 });
        }
        teamAdapter = new ContactListAdapter(getActivity(), groupList, query, new ContactListAdapter.ContactAdapterCallback() {
            @Override
            public void onDataLoaded() {
                // 标记选中状态
                markSelected(selectedIds);
            }
        });
        // Only label rows (-1) and type 2 rows get view holders here.
        teamAdapter.addViewHolder(-1, ContactItemView.class);
        teamAdapter.addViewHolder(2, ContactSearchItemHolder.class);
    }

    /**
     * This selector offers no remote search.
     */
    @Override
    public void onLoadMore(final String query) {

    }

	/**
	 * EventBus delivers each posted TextEvent here on the main thread.
	 */
	public void onEventMainThread(TextEvent e) {
		onContactRemoved(e.text, e.success);
	}

    /**
     * 取消指定群的选中状态
     */
    public void onContactRemoved(String account, boolean isRemove) {
        // Here rows are unticked only when the flag is true, and every row with a matching id is
        // unticked.
        if (isRemove) {
            try {
                ItemList itemList = teamAdapter.getItemList();
                int size = itemList.getItems().size();
                for (int i = 0; i < size; i++) {
                    ContactItem c = itemList.getItem(i);
                    int type = c.getItemType();
                    if (type == -1 || type == 0)
                        continue;
                    Contact contact = ((ContactItem2) c).getContact();
                    if (contact != null && TextUtils.equals(account, contact.getContactId())) { // 匹配同一个群
                        ((ContactItem2) c).setSelected(false); // 设置为未选中状态
                        selectedIds.remove(account);
                    }
                }
                teamAdapter.notifyDataSetInvalidated();
            } catch (Exception e) {
                Logger2.error(TeamDataSelectorFragment.class, "TeamDataSelectorFragment remove", e);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.selector_team_item_list;
    }

    @Override
    public void onReady() {
        // Reloads from the adapter's query without refetching teams; refreshAdapterFilter does
        // both.
        teamAdapter.load(true);
    }

    public void refreshAdapterFilter() {
        // Both callbacks end the pull-to-refresh indicator; an empty result still loads the
        // adapter after the no-team toast.
        TeamManager.getInstance().loadTeams(new TeamManager.TeamLoadCallback() {

            @Override
            public void onTeamsLoaded(final List<Team> teams) {
                if (teams.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.no_team, Toast.LENGTH_SHORT).show();
                }
                teamAdapter.load(true);
                teamListView.onRefreshComplete();
            }

            @Override
            public void onError(final int errorCode) {
                // The error code is formatted into the localized message.
                String text = String.format(getResources().getString(R.string.err_loadeteamdata_from_service), errorCode);
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                teamListView.onRefreshComplete();
            }
        });
    }



    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Bundle arg = getArguments();
        if (arg != null) {
            // Each flag keeps its false default when its key is absent.
            if (arg.containsKey(EXTRA_IS_TEAM_SELECTED))
                this.isTeamSelected = arg.getBoolean(EXTRA_IS_TEAM_SELECTED);
            if (arg.containsKey(SUPER_TEAM))
                this.innerTeam = arg.getBoolean(SUPER_TEAM);
        }
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
