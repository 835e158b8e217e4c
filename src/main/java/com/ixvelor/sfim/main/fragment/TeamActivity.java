package com.ixvelor.sfim.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.ui.listview.PullToRefreshBase;
import com.ixvelor.sfim.common.ui.listview.PullToRefreshListView;
import com.ixvelor.sfim.common.util.sys.NetworkUtil;
import com.ixvelor.sfim.contact.core.adapter.BaseContactItem;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.core.viewholder.ContactAdapterBase;
import com.ixvelor.sfim.contact.core.viewholder.ContactItemView;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.query.BuddyQuery;
import com.ixvelor.sfim.main.list.ContactItemHolder;
import com.ixvelor.sfim.main.reminder.ReminderManager;
import com.ixvelor.sfim.search.activity.GeneralSearchActivity;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.team.activity.AdvancedTeamCreateActivity;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.util.Logger2;

/**
 * 群组界面
 */
public class TeamActivity extends TActionBarActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "TeamActivity";

    public int teamType = 2;

    public PullToRefreshListView listView;

    public ContactListAdapter adapter;

    public static void start(Context context) {
        startWithIntent(context, null, true);
    }

    public static void startWithIntent(Context context, Intent extras, boolean popCurrent) {
        Intent intent = new Intent();
        intent.setClass(context, TeamActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (popCurrent) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * 创建群
     */
    public static void openCreateTeam(Context context) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.network_is_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        context.startActivity(new Intent(context, AdvancedTeamCreateActivity.class));
    }

    public void init() {
        mContext = this;
        initViews();
        setListening(true);
        loadTeams();
    }

    TeamManager.TeamObserver teamListener = new TeamManager.TeamObserver() {

        @Override
        public void onTeamUpdated(Team team) {
            adapter.load(true);
        }

        @Override
        public void onTeamsUpdated(List<Team> teams) {
            adapter.load(true);
        }
    };

    public void setListening(boolean listen) {
        if (listen) {
            TeamManager.getInstance().addTeamListener(teamListener);
        } else {
            TeamManager.getInstance().removeTeamListener(teamListener);
        }
    }

    public void loadTeams() {
        TeamManager.getInstance().loadTeams(new TeamManager.TeamLoadCallback() {

            @Override
            public void onTeamsLoaded(List<Team> teams) {
                if (teams.isEmpty()) {
                    Toast.makeText(mContext, R.string.no_team, Toast.LENGTH_SHORT).show();
                }
                adapter.load(true);
                listView.onRefreshComplete();
            }

            @Override
            public void onError(int errorCode) {
                Toast.makeText(mContext, String.format(getResources().getString(R.string.err_loadeteamdata_from_service), errorCode),
                        Toast.LENGTH_SHORT).show();
                listView.onRefreshComplete();
            }
        });
    }

    private TextView searchView;

    public void initViews() {
        searchView = (TextView) findViewById(R.id.tv_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralSearchActivity.launchWithType(TeamActivity.this, 2);
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.lv_team);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTeams();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger2.debug(TeamActivity.class, "onPullUpToRefresh");
            }
        });

        initAdapter();
    }

    public void initAdapter() {
        TeamTypeList typeList = new TeamTypeList(this);
        BuddyQuery query = new BuddyQuery(new int[] { teamType });
        adapter = new ContactListAdapter(mContext, typeList, query) {
            @Override
            protected void onPreLoad() {
                Logger2.debug(TeamActivity.class, "onPreReady");
            }

            @Override
            protected void onPostLoad(boolean empty, String query, boolean all) {
                Logger2.debug(TeamActivity.class, "onPostLoad");
            }

            @Override
            protected List<ContactItem> getExtraItems() {
                List<ContactItem> items = null;
                if (teamType == 2) {
                    items = CreateTeamItem.createItemList();
                }
                return items;
            }
        };
        adapter.addViewHolder(-1, ContactItemView.class);
        adapter.addViewHolder(0, CreateTeamItem.CreateTeamViewHolder.class);
        adapter.addViewHolder(2, ContactItemHolder.class);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger2.debug(TeamActivity.class, "onScroll");
            }
        });

    }

    /**
     * 请求系统消息未读数
     */
    public void requestUnreadCount() {
        NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCount()
                .setCallback(new RequestCallback() {

                    @Override
                    public void onSuccess(Object param) {
                        handleUnreadCount((Integer) param);
                    }

                    public void handleUnreadCount(Integer unreadCount) {
                        ReminderManager.getInstance().setType1Unread(unreadCount);
                        ReminderManager.getInstance().setType2Unread(unreadCount);
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger2.debug(TeamActivity.class, "requestSystemMessageUnreadCount faile code." + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        String s = String.valueOf(exception);
                        Logger2.error(TeamActivity.class, "requestSystemMessageUnreadCount faile has exception." + s);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_list_activity);
        init();

        setTitle(getString(R.string.main_tab_group));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setListening(false);
    }

    public static class TeamTypeList extends BaseContactItem {

        public TeamTypeList(Context mContext) {
            addGroup("?", 0, "");
            addGroup("*", 1, mContext.getResources().getString(R.string.my_create_team));
            addGroup("@", 2, mContext.getResources().getString(R.string.my_join_team));
            addGroup("[", 3, mContext.getResources().getString(R.string.my_create_group));
            addGroup("]", 4, mContext.getResources().getString(R.string.my_join_group));
        }
    }

    /**
     * 新建高级群
     */
    public static final class CreateTeamItem extends ContactItem {

        static final CreateTeamItem createItem = new CreateTeamItem();

        static void handleClick(Context context, ContactItem item) {
            if (item == createItem) {
                openCreateTeam(context);
                Analytics.onEventParam("cre_grp_view", "way", "ctcts_list_view");
            }
        }

        static List<ContactItem> createItemList() {
            List<ContactItem> items = new ArrayList<>();
            items.add(createItem);
            return items;
        }

        @Override
        public String getSectionKey() {
            return null;
        }

        @Override
        public int getItemType() {
            return 0;
        }

        public static final class CreateTeamViewHolder extends ContactAdapterBase<CreateTeamItem> {

            private ImageView icon;
            private TextView titleView, badgeView;

            @Override
            public View inflateView(LayoutInflater inflater) {
                View view = inflater.inflate(R.layout.func_contacts_item, null);
                icon = (ImageView) view.findViewById(R.id.imgHead);
                titleView = (TextView) view.findViewById(R.id.lblfuncname);
                badgeView = (TextView) view.findViewById(R.id.tab_new_msg_label);
                return view;
            }

            @Override
            public void bindView(ContactListAdapter adapter, int position, CreateTeamItem item) {
                if (item == createItem) {
                    titleView.setText(context.getResources().getString(R.string.create_advanced_team));
                    icon.setImageResource(R.drawable.contact_group_add_ico);
                    icon.setScaleType(ImageView.ScaleType.FIT_XY);
                    badgeView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactItem item = adapter.getItem(position - 1);
        switch (item.getItemType()) {
        case 0:
            CreateTeamItem.handleClick(mContext, item);
            break;
        case 2:
            TeamMessageActivity.start(mContext, ((ContactItem2) item).getContact().getContactId());
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestUnreadCount();
    }
}
