/*
 * Builds the picker for choosing a team or group as a forward target, started for a result by the
 * friend picker. onCreate stores this activity in the static hostContext before building the list,
 * because TeamTypeList reads its group titles through it. It then asks TeamManager to load teams,
 * and on success tells the adapter to reload through its own BuddyQuery for type 2. Clicking a
 * type-2 row returns a Team-type target to the caller and finishes.
 */
package com.ixvelor.sfim.session.forward.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.ui.listview.PullToRefreshBase;
import com.ixvelor.sfim.common.ui.listview.PullToRefreshListView;
import com.ixvelor.sfim.contact.core.adapter.BaseContactItem;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.viewholder.ContactAdapterBase;
import com.ixvelor.sfim.contact.core.viewholder.ContactItemView;
import com.ixvelor.sfim.contact.query.BuddyQuery;
import com.ixvelor.sfim.main.list.ContactItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发到群组目录选择Activity
 * <p/>
 */
public class ForwardToTeamOrGroupActivity extends TActionBarActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "ForwardToTeamOrGroupActivity";

    private PullToRefreshListView teamListView;

    private ContactListAdapter teamAdapter;

    protected static Context hostContext;

    private void initViews() {
        teamListView = (PullToRefreshListView) findViewById(R.id.lv_team);
        teamListView.setMode(PullToRefreshBase.Mode.DISABLED);
        setupList();
    }

    /**
     * The context must be an Activity; the request code 12291 is the one
     * ForwardToFriendActivity.onActivityResult checks before passing the result on.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ForwardToTeamOrGroupActivity.class);
        ((Activity) context).startActivityForResult(intent, 12291);
    }

    /**
     * Chooses the contact type used by the query, the type-2 view holder and whether getExtraItems
     * returns a list.
     */
    private int teamType = 2;

    private void loadTeams() {
        com.ixvelor.sfim.contact.cache.TeamManager.getInstance().loadTeams(new com.ixvelor.sfim.contact.cache.TeamManager.TeamLoadCallback() {
            @Override
            public void onError(int code) {
                // The error code is formatted into the message string, and onRefreshComplete
                // closes the refresh state.
                Toast.makeText(ForwardToTeamOrGroupActivity.this,
                        String.format(getResources().getString(R.string.err_loadeteamdata_from_service), code),
                        Toast.LENGTH_SHORT).show();
                teamListView.onRefreshComplete();
            }

            @Override
            public void onTeamsLoaded(List<Team> teams) {
                // An empty result only shows a toast; the adapter still reloads, and it uses its
                // query rather than the teams passed in here.
                if (teams.isEmpty()) {
                    Toast.makeText(ForwardToTeamOrGroupActivity.this, R.string.no_team,
                            Toast.LENGTH_SHORT).show();
                }

                teamAdapter.load(true);
                teamListView.onRefreshComplete();
            }
        });

    }

    private void setupList() {
        TeamTypeList typeList = new TeamTypeList();
        BuddyQuery teamQuery = new BuddyQuery(new int[]{teamType});

        teamAdapter = new ContactListAdapter(this, typeList, teamQuery) {

            @Override
            protected void onPostLoad(boolean isResume, String listDate, boolean onlineOnly) {
            }

            @Override
            protected void onPreLoad() {
            }

            @Override
            protected List<com.ixvelor.sfim.contact.core.item.ContactItem> getExtraItems() {
                // With teamType 2 this returns the list from ChooseFriendItem.buildItems, which is
                // empty; any other type would give null.
                return teamType == 2 ? ChooseFriendItem.buildItems() : null;
            }
        };
        // 所有类型注册成ViewHolder放入ViewTypeList中
        teamAdapter.addViewHolder(-1,
                ContactItemView.class);
        teamAdapter.addViewHolder(0,
                ChooseFriendItem.ChooseFriendHolder.class);
        teamAdapter.addViewHolder(2,
                ContactItemHolder.class);
        teamListView.setAdapter(teamAdapter);
        // The activity itself handles clicks through its onItemClick.
        teamListView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to be set before initViews, because setupList builds a TeamTypeList that reads
        // resources through hostContext.
        hostContext = this;

        setContentView(R.layout.activity_forward_to_team_or_group);

        initViews();
        loadTeams();
    }

    /**
     * 列表点击监听
     *
     * <p/>
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i - 1 skips the list header; an item of type 2 is cast to ContactItem2.
        com.ixvelor.sfim.contact.core.item.ContactItem item = (com.ixvelor.sfim.contact.core.item.ContactItem) teamAdapter.getItem(i - 1);
        // Type 0 rows go to ChooseFriendItem.handleClick; type 2 rows return the team's id and
        // display name with the Team session type; other types are ignored.
        final int viewType = item.getItemType();
        switch (viewType) {
            case 0:
                ChooseFriendItem.handleClick(hostContext, item);
                break;
            case 2:
                com.ixvelor.sfim.contact.model.Contact contact = ((com.ixvelor.sfim.contact.core.item.ContactItem2) item).getContact();
                Intent intent = new Intent();
                intent.putExtra("ForwardType", SessionTypeEnum.Team);
                intent.putExtra("account", contact.getContactId());
                intent.putExtra("name", contact.getDisplayname());
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
        }
    }


    /**
     * 转发到群组内部类（构造列表数据项信息）
     * <p/>
     */
    public static final class ChooseFriendItem extends com.ixvelor.sfim.contact.core.item.ContactItem {
        static final ChooseFriendItem friendItem = new ChooseFriendItem();

        static void handleClick(Context context, com.ixvelor.sfim.contact.core.item.ContactItem item) {
            // Finishes without setting a result, so the caller gets RESULT_CANCELED, and the
            // friend picker's onActivityResult returns early and stays open.
            if (item == friendItem) {
                ((Activity) context).finish();
            }
        }

        /**
         * Returns a new empty list on each call, so friendItem is never added to the list.
         */
        static List<com.ixvelor.sfim.contact.core.item.ContactItem> buildItems() {
            List<com.ixvelor.sfim.contact.core.item.ContactItem> items = new ArrayList<>();
            return items;
        }

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public String getSectionKey() {
            return null;
        }

        public static final class ChooseFriendHolder extends
                ContactAdapterBase<ChooseFriendItem> {
            private ImageView icon;
            private TextView label;

            @Override
            public View inflateView(LayoutInflater inflater) {
                View view = inflater.inflate(R.layout.func_contacts_item,
                        null);

                icon = (ImageView) view.findViewById(R.id.imgHead);
                label = (TextView) view.findViewById(R.id.lblfuncname);

                return view;
            }

            @Override
            public void bindView(ContactListAdapter adapter,
                                 int position, ChooseFriendItem data) {
                // Only friendItem gets a label, an icon and a scale type; any other item leaves
                // the row as it was.
                if (data == friendItem) {
                    label.setText(context.getResources().getString(R.string.choose_from_friend));
                    icon.setImageResource(R.drawable.ic_secretary);
                    icon.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }
    }

    /**
     * 内部类（列表条目类型集合类型重写）
     * <p/>
     */
    private static class TeamTypeList extends BaseContactItem {
        TeamTypeList() {
            super();
            // Five groups with types 0 to 4, each keyed by a single character; every title except
            // the first is read through hostContext, so it must be set before this constructor
            // runs.
            addGroup("?", 0,
                    "");
            addGroup("*", 1,
                    hostContext.getResources().getString(R.string.my_create_team));
            addGroup("@", 2,
                    hostContext.getResources().getString(R.string.my_join_team));
            addGroup("[", 3,
                    hostContext.getResources().getString(R.string.my_create_group));
            addGroup("]", 4,
                    hostContext.getResources().getString(R.string.my_join_group));
        }
    }
}
