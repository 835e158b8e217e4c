/*
 * Shows the user's teams and returns the member accounts of the team the user taps. A click on a
 * team entry looks the team up in TeamManager, loads its members in the background with
 * NimServices, and keeps every account except the current user's. When members are found they are
 * set as the "accounts" result with RESULT_OK, and the screen then closes; the list itself comes
 * from the TeamActivity base class and is wired up in initAdapter.
 */
package com.ixvelor.sfim.meeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.viewholder.ContactItemView;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.query.BuddyQuery;
import com.ixvelor.sfim.main.fragment.TeamActivity;
import com.ixvelor.sfim.main.list.ContactItemHolder;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;
import evvirel.commons.util.Logger2;

public class TeamListActivity extends TeamActivity {

    /**
     * Created in onCreate and cleared before each query; it also serves as the returned result
     * list.
     */
    private ArrayList<String> accounts;
    /**
     * SINGLE_TOP reuses an instance already on top; isFromThird also adds CLEAR_TOP, which closes
     * activities above an existing instance. The given extras are copied into the launch Intent.
     */
    public static void startForResult(Activity context, int requestCode, Intent extras,boolean isFromThird) {
        Intent intent = new Intent();
        intent.setClass(context, TeamListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (isFromThird) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }

        context.startActivityForResult(intent, requestCode);
    }

    private void queryTeamMembers(Team selectedTeam, final String teamID) {
        // Cleared first so an earlier tap's accounts never leak into this result.
        accounts.clear();
        // A team missing from TeamManager's cache does nothing, and the screen stays open.
        if (selectedTeam == null) {
            return;
        }
        AsyncTaskRunner.launch(this, new AsyncCallback<List<TeamMember>>() {

            @Override
            public Object doInBackground(AsyncProgress<List<TeamMember>> task) {
                // Runs off the main thread; the returned list is passed to onSuccess.
                return NimServices.queryMembers(teamID, task);
            }

            @Override
            public void onError(Throwable tr) {
                // On failure the error is only logged: no result is set and the screen stays open.
                Logger2.error(TeamListActivity.class, "query member list failed.", tr);
            }

            @Override
            public void onSuccess(List<TeamMember> data) {
                // An empty member list sets no result, so the caller receives the default
                // cancelled result when finish() runs.
                if(data == null || data.isEmpty()) {
                    LogUtil.warn("TAG", "queryMemberList empty");
                } else {
                    // 排除当前用户
                    for(TeamMember member : data) {
                        String account = member.getAccount();
                        // The current user is left out, so a team containing only that user
                        // returns an empty list with RESULT_OK.
                        if(!account.equals(AccountManager.getAccount())){
                            accounts.add(account);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("accounts",accounts);
                    setResult(RESULT_OK, intent);
                }

                // Finishes on both branches of a successful query.
                finish();
            }
        });
    }

    /**
     * Team entries (item type 2) use ContactItemHolder; others fall back to ContactItemView. The
     * load hooks do nothing and there are no extra items.
     */
    @Override
    public void initAdapter() {
        TeamTypeList teamTypeList = new TeamTypeList(this);
        adapter = new ContactListAdapter(mContext, teamTypeList, new BuddyQuery(new int[]{teamType})) {

            @Override
            protected void onPostLoad(boolean firstCreate, String query, boolean fromLocalOnly) {

            }

            @Override
            protected void onPreLoad() {

            }

            @Override
            protected List<ContactItem> getExtraItems() {
                return null;
            }
        };
        adapter.addViewHolder(-1, ContactItemView.class);
        adapter.addViewHolder(2, ContactItemHolder.class);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard whenever the scroll state changes.
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after the base onCreate so it exists before any team tap.
        accounts = new ArrayList<>();
    }

    /**
     * ****************************** 群列表 ***************************************
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表有头部，位置减一
        ContactItem item = adapter.getItem(position - 1);
        // Only team entries (type 2) start a query; other rows are ignored.
        if (item.getItemType() != 2) {
            return;
        }
        // The tapped item's contact id serves both to look up the cached Team and to query its
        // members.
        String teamId = ((ContactItem2) item).getContact().getContactId();

        Team selectedTeam = TeamManager.getInstance().getTeam(teamId);

        queryTeamMembers(selectedTeam,teamId);
    }
}
