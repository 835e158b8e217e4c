/*
 * Shows one team's members in a grid, with add and remove buttons that depend on the current
 * user's role and the team's server extension. onCreate reads the team id from the launching
 * Intent, loads the cached Team, builds the empty lists and adapter, and then queries the members
 * in the background. refreshMembers sorts the members, sets the owner and manager flags and
 * rebuilds displayItems, which is the list the adapter was built with. Add and remove go through
 * the contact selector, started for a result. onActivityResult then adds members through teamApi,
 * creates a new team holding everyone, or kicks the chosen accounts, and back press reports
 * whether anyone was removed.
 */
package com.ixvelor.sfim.team.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.core.item.ContactIdFilter;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.team.helper.BuddyFilter;
import com.ixvelor.sfim.team.holder.ServiceMemberHolder;
import com.ixvelor.sfim.team.holder.TeamMemberHolder;
import com.ixvelor.sfim.team.model.AddMembersRequest;
import com.ixvelor.sfim.team.model.AddTeamMemberResponse;
import com.ixvelor.sfim.team.model.CreateTeamRequest;
import com.ixvelor.sfim.team.model.CreateTeamResponse;
import com.ixvelor.sfim.team.model.KickMembersRequest;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;
import evvirel.commons.ui.dialog.AlertDialogs;
import evvirel.commons.util.Logger2;

/**
 * 群高级成员列表界面
 */
public class AdvancedTeamMemberActivity extends TActionBarActivity implements HolderProvider, TeamMemberAdapter.OnAddClickListener, TeamMemberAdapter
        .OnDeleteListener, TeamMemberHolder.OnAvatarClickListener {
    /**
     * Tag for the LogUtil call in loadTeam.
     */
    private static final String TAG = AdvancedTeamMemberActivity.class.getSimpleName();
    private TeamInfoGridView memberGrid;
    private TeamMemberAdapter adapter;

    //    是否是群主
    private boolean isOwner = false;

    /**
     * Puts the team id under EXTRA_ID, which loadTeamId reads. The caller later receives
     * EXTRA_DATA from onBackPressed, a boolean telling whether any member was removed.
     */
    public static void start(Activity context, String teamId, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_ID", teamId);
        intent.setClass(context, AdvancedTeamMemberActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    //    是否是管理员
    private boolean isManager = false;
    // 创建者账号
    private String ownerAccid;
    /**
     * One NORMAL item per member in sorted order, rebuilt by refreshMembers; buildDisplayItems
     * appends these after the buttons.
     */
    private List<TeamMemberAdapter.MemberItem> memberItems;
    private List<String> pendingAccounts;
    private EditText searchView;

    /**
     * Read from the Intent in loadTeamId and used by every query and request that follows.
     */
    private String teamId;

    /**
     * TeamMember objects from the last query, sorted in place; removeMembers drops kicked accounts
     * from it.
     */
    private List<TeamMember> members;

    /**
     * Accounts in the same order as members; onActivityResult uses them to skip people already in
     * the team and to build the member list of a new team.
     */
    private List<String> memberAccounts;

    /**
     * Filled in place with clear and addAll; the adapter was constructed with this list in
     * initData.
     */
    private List<TeamMemberAdapter.MemberItem> displayItems;

    /**
     * Set by removeMembers when an item leaves the grid, and returned as EXTRA_DATA on back press.
     */
    private boolean membersRemoved = false;

    /**
     * Holds the add-failure dialog; if an earlier one is still showing it is dismissed before
     * being replaced.
     */
    private Dialog progressDialog;

    /**
     * Joins the cached friend names of the failed accounts with "、" and appends the error text;
     * accounts with no cached Buddy are left out. For example, names A and B give "A、B" followed
     * by the message. On confirm, a non-empty tid opens that team's chat and finishes this screen;
     * addMembers passes "" so nothing more happens there.
     */
    private void showAddFailureDialog(final String tid, List<String> failureAccids) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        StringBuilder b = new StringBuilder();
        for (String failureAccid : failureAccids) {
            Buddy buddy = BuddyManager.getInstance().getBuddy(failureAccid);
            if (buddy != null) {
                b.append(buddy.friendName);
                b.append("、");
            }
        }
        // Drops the trailing "、" after the last name; the length check skips this when no name was
        // appended.
        if (b.length() > 0) {
            b.delete(b.length() - 1, b.length());
        }
        progressDialog = AlertDialogs.showDialog(this, null, b.append(getString(R.string
                .create_team_or_add_members_error)).toString(), new String[]{getString(R.string.confirm)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!TextUtils.isEmpty(tid)) {
                    TeamMessageActivity.start(AdvancedTeamMemberActivity.this, tid);
                    AdvancedTeamMemberActivity.this.finish();
                }
            }
        }, false, false);
        // Shows the dialog only if the helper has not already shown it.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    /**
     * 刷新群成员列表
     */
    private void refreshMembers(List<TeamMember> temps) {
        // A null or empty result leaves the current grid and the role flags as they were.
        if (temps == null || temps.isEmpty()) {
            return;
        }
        members.clear();
        members.addAll(temps);
        if (!members.isEmpty()) {
            memberAccounts.clear();
            memberItems.clear();
            // Sorting happens before the items are built, so the grid order follows
            // BuddyFilter.MEMBER_ORDER.
            Collections.sort(members, BuddyFilter.MEMBER_ORDER);
            // The logged-in account is compared with every member to decide whether the current
            // user is owner or manager.
            String accid = AccountManager.getCurrentUser().accid;  //当前登录人的id账号
            for (int i = 0; i < members.size(); i++) {
                String role = null;
                TeamMember member = members.get(i);
                memberAccounts.add(member.getAccount());
                // role stays null for ordinary members; isManager and isOwner are only ever set to
                // true here.
                if (member.getType() == TeamMemberType.Manager) { //将管理员的权限id赋给role
                    if (member.getAccount().equals(accid)) { //遍历的群成员id账号等于当前登录人的账号
                        isManager = true; // 成员为该群管理员
                    }
                    role = "admin";
                } else if (member.getType() == TeamMemberType.Owner) {  // 将群主的权限id赋给role（群主专属的特权）
                    if (member.getAccount().equals(accid)) {
                        isOwner = true; // 该成员为群主
                        // Replaces the creator account taken in loadTeam, and only when the
                        // current user is the owner.
                        ownerAccid = accid; // 群主的id
                    }
                    role = "owner";
                }

                TeamMemberAdapter.MemberItem memberItem = new TeamMemberAdapter
                        .MemberItem(TeamMemberAdapter.TeamMemberItemTag.NORMAL, teamId, member
                        .getAccount(), role);
                memberItems.add(memberItem); //添加每一项群成员
            }
            // buildDisplayItems clears displayItems and adds the buttons and members again.
            buildDisplayItems();//只有管理员和群主显示增删成员按钮
        }
    }

    /**
     * Sends the picked accounts to the existing team. On success the member list is reloaded
     * whatever the errorCode, so the grid picks up whoever was added.
     */
    private void addMembers(List<String> selected) {
        LoadingDialog.show(this, getString(R.string.loading), false);
        AddMembersRequest request = new AddMembersRequest();
        request.members = selected;
        request.group = new AddMembersRequest.TeamGroup();
        request.group.tid = teamId;
        teamApi.addTeamMembers(request, new ResultCallback<BaseEntity<AddTeamMemberResponse>>() {
            @Override
            public void onSuccess(BaseEntity<AddTeamMemberResponse> resp) {
                LoadingDialog.dismiss();
                // An errorCode of 209 shows the names in failureMembers instead of the success
                // toast.
                if ("209".equals("" + resp.errorCode)) {
                    // Either way the member list is loaded again below, so added members show up.
                    showAddFailureDialog("", resp.obj.failureMembers);
                } else {
                    CommonHelper.showLongToast(AdvancedTeamMemberActivity.this, R.string.add_success);
                }
                loadMemberList();

            }

            @Override
            public void onError(Throwable ex) {
                Logger2.error(AdvancedTeamInfoActivity.class, "add team members failed.", ex);
                LoadingDialog.dismiss();
                // Any failure shows a finished dialog with the error text, and the member list is
                // not reloaded.
                DialogHelper.showFinishedDialog(AdvancedTeamMemberActivity.this, R.drawable.finished, CommonHelper.getErrorMessage(ex), null);
            }
        });
    }


    /**
     * After the user confirms, creates a new team through the server with the current user as
     * owner, a default name, a greeting and Apply join mode. It holds the given accounts, which
     * are the old members plus the new picks. The Team is then queried in the background and
     * cached before the new chat is opened.
     */
    private void createTeamThenAdd(final List<String> selected) {
        DialogHelper.showTwoButtonTipDialog(this, getString(R.string.team_add_members_should_create_team), null, null, new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String str) {
                LoadingDialog.show(AdvancedTeamMemberActivity.this, getString(R.string.empty), true);
                CreateTeamRequest request = new CreateTeamRequest();
                request.members = selected;
                final CreateTeamRequest.TeamGroup group = new CreateTeamRequest.TeamGroup();
                request.group = group;
                group.tname = getString(R.string.group);
                group.owner = AccountManager.getCurrentUser().accid;
                group.msg = getString(R.string.team_message_member_greet);
                group.joinmode = VerifyTypeEnum.Apply.getValue();
                teamApi.createTeam(request, new ResultCallback<BaseEntity<CreateTeamResponse>>() {
                    @Override
                    public void onSuccess(final BaseEntity<CreateTeamResponse> resp) {
                        // Id of the newly created team, used for the query and as the fallback
                        // when the query fails.
                        final String tid = resp.obj.tid;
                        AsyncTaskRunner.launch(AdvancedTeamMemberActivity.this, new AsyncCallback<Team>() {
                            @Override
                            public Object doInBackground(AsyncProgress<Team> progress) {
                                NimServices.queryTeam(tid, progress);
                                return CommonHelper.EMPTY_VALUE;
                            }

                            @Override
                            public void onSuccess(Team result) {
                                LoadingDialog.dismiss();
                                // With no Team returned, the loading dialog closes and the user
                                // stays on this screen.
                                if (result == null) {
                                    Logger2.warn(AdvancedTeamMemberActivity.class, "onCreateSuccess exception: team is null");
                                    return;
                                }
                                // Caches the new team so later screens find it in TeamManager.
                                TeamManager.getInstance().updateTeam(result);

                                // Same 209 check as addMembers, but on the create response; the
                                // failure dialog gets the new id, so confirming opens its chat.
                                if ("209".equals("" + resp.errorCode)) {
                                    showAddFailureDialog(result.getId(), resp.obj.failureMembers);
                                } else {
                                    onCreateSuccess(result.getId());
                                }
                            }

                            @Override
                            public void onError(Throwable ex) {
                                // The team was already created on the server, so a failed query
                                // still opens its chat using the tid from the response.
                                Logger2.error(AdvancedTeamMemberActivity.class, "query team failed.", ex);
                                LoadingDialog.dismiss();
                                onCreateSuccess(tid);
                            }
                        });

                    }

                    // Shows the success toast, opens the new team's chat and finishes this screen.
                    void onCreateSuccess(String tid) {
                        CommonHelper.showLongToast(AdvancedTeamMemberActivity.this, R.string.create_team_success);
                        TeamMessageActivity.start(AdvancedTeamMemberActivity.this, tid);
                        finish();
                    }

                    @Override
                    public void onError(Throwable ex) {
                        // Creation failed, so only the error is shown and the user stays here.
                        Logger2.error(AdvancedTeamInfoActivity.class, "create team failed.", ex);
                        LoadingDialog.dismiss();
                        CommonHelper.showError(AdvancedTeamMemberActivity.this, ex);
                    }
                });
            }
        });
    }

    /**
     * Must run before loadTeam and loadMemberList, both of which read teamId.
     */
    private void loadTeamId() {
        teamId = getIntent().getStringExtra("EXTRA_ID");
    }

    /**
     * 移除人后刷新群成员
     */
    private void kickMembers(List<SelectorBean> list) {
        // A null or empty selection returns before any loading dialog is shown.
        if (list == null || list.isEmpty()) return;
        LoadingDialog.show(this, getString(R.string.empty), true);
        final List<String> accounts = new ArrayList<>();
        for (SelectorBean b : list) {  //收集选中成员的账号
            accounts.add(b.getAccount());
        }
        KickMembersRequest request = new KickMembersRequest();  //移除mumbers,会调用到服务端接口操作
        request.tid = teamId;
        request.members = accounts;
        // Local lists change only after the server reports success; on error they are left
        // untouched.
        teamApi.kickTeamMembers(request, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity resp) {
                LoadingDialog.dismiss();
                removeMembers(accounts);
                CommonHelper.showLongToast(AdvancedTeamMemberActivity.this, R.string.remove_member_success);
            }

            @Override
            public void onError(Throwable ex) {
                Logger2.error(AdvancedTeamMemberActivity.class, "kick team members failed.", ex);
                LoadingDialog.dismiss();
                CommonHelper.showError(AdvancedTeamMemberActivity.this, ex);
            }
        });
    }

    private Team team;

    private boolean inviteEnabled = true;

    /**
     * Reads the cached Team and takes the creator as ownerAccid, then parses the extension JSON
     * for inviteConfig.toggle. inviteEnabled becomes true only when toggle is "1". No team, an
     * empty extension, a parse failure or a missing inviteConfig all keep the default true. For
     * example, {"inviteConfig":{"toggle":"0"}} gives false. A null team also makes canInvite false
     * and blocks adding in onActivityResult.
     */
    private void loadTeam() {
        team = TeamManager.getInstance().getTeam(teamId);  //获取当前群
        if (team == null) {
            return;
        }
        ownerAccid = team.getCreator();   //获取群创建者

        String teamExtension = team.getExtension(); //获取当前群的群扩展字段
        if (TextUtils.isEmpty(teamExtension)) {
            return;
        }
        JSONObject extensionJson = null;
        try {
            extensionJson = JSONObject.parseObject(teamExtension);
        } catch (Exception e) {
            // A malformed extension is logged and treated the same as having none.
            LogUtil.error(TAG, Log.getStackTraceString(e));
        }
        if (extensionJson == null) {
            return;
        }
        JSONObject invite = extensionJson.getJSONObject("inviteConfig");
        if (invite == null) {
            return;
        }
        inviteEnabled = TextUtils.equals("1", invite.getString("toggle"));
    }


    /**
     * Removes the kicked accounts from displayItems, members and memberAccounts, then redraws
     * once.
     */
    private void removeMembers(List<String> accounts) {
        if (accounts == null || accounts.isEmpty()) return;
        if (displayItems != null && !displayItems.isEmpty()) {
            Iterator<TeamMemberAdapter.MemberItem> iterator = displayItems.iterator();
            while (iterator.hasNext()) {  //遍历移除删除的id
                TeamMemberAdapter.MemberItem item = iterator.next();
                // Items in the grid are matched through their cached Buddy, so an item without a
                // cached Buddy stays. The ADD and DELETE items have a null accid and are kept by
                // the null check.
                Buddy buddy = BuddyManager.getInstance().getBuddy(item.getAccid());
                if (item.getAccid() != null && buddy != null && accounts.contains(buddy.accid)) {
                    iterator.remove();
                    // Set only when something actually left the grid, so a kick of accounts not
                    // shown leaves it false.
                    membersRemoved = true;
                }
            }
        }

        if (members != null && !members.isEmpty()) {
            for (Iterator<TeamMember> iterator = members.iterator(); iterator.hasNext(); ) {
                TeamMember member = iterator.next();
                if (member.getAccount() != null && accounts.contains(member.getAccount())) {
                    iterator.remove();
                }
            }
        }

        if (memberAccounts != null && !memberAccounts.isEmpty()) {
            for (Iterator<String> iterator = memberAccounts.iterator(); iterator.hasNext(); ) {
                String account = iterator.next();
                if (account != null && accounts.contains(account)) {
                    iterator.remove();
                }
            }
        }
        // A single refresh after all three lists are updated.
        adapter.notifyDataSetChanged();
    }

    /**
     * Tapping the search field opens TeamMemberSearchActivity for this team instead of filtering
     * this grid.
     */
    private void setupSearch() {
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamMemberSearchActivity.start(AdvancedTeamMemberActivity.this, teamId);
            }
        });
    }

    /**
     * Returns false for every position.
     */
    @Override
    public boolean isItemEnabled(int position) {
        return false;
    }


    /**
     * Collects only the accounts BuddyManager does not yet hold and queries them in batches of
     * 300. For example, 650 unknown members give batches of 300, 300 and 50. Already known members
     * cause no request.
     */
    private void fetchBuddyDetails(List<TeamMember> members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        int size = members.size();
        BuddyManager b = BuddyManager.getInstance();
        List<String> accids = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            TeamMember m = members.get(i);
            if (b.hasBuddy(m.getAccount())) { //本地已有该成员信息则跳过
                continue;
            }
            accids.add(m.getAccount());
            // 每满300个账号查询一次
            if (accids.size() == 300) {
                // The list is passed and then cleared right after the call, so each batch reuses
                // the same list object.
                queryBuddies(accids);
                accids.clear();
            }
        }
        // Sends the remainder that did not fill a batch.
        if (!accids.isEmpty()) {
            queryBuddies(accids);
        }
    }

    /**
     * Needs the adapter created by initData, which is why onCreate calls initData first.
     */
    private void initViews() {
        memberGrid = (TeamInfoGridView) findViewById(R.id.team_member_grid);
        searchView = (EditText) findViewById(R.id.et_team_member_search);
        memberGrid.setSelector(com.zenrinex.avchat.R.color.transparent);
        memberGrid.setAdapter(adapter);
    }

    /**
     * 查询群成员信息
     */
    private void queryBuddies(List<String> accids) {
        GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();
        List<GetBuddyDetailByAccidParams.Conditions> list = new ArrayList<>();

        for (String accid : accids) {
            GetBuddyDetailByAccidParams.Conditions c = new GetBuddyDetailByAccidParams.Conditions();
            c.accid = accid;
            list.add(c);
        }
        params.data = list;
        CommonHelper.queryBuddyDetailByAccid(this, params, new BuddyCallback<List<Buddy>>() {
            @Override
            public void onSuccess(List<Buddy> t) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Creates the lists before the adapter, which gets displayItems and this activity as its add,
     * delete and avatar listener and as its bind listener.
     */
    private void initData() {
        memberAccounts = new ArrayList<>();
        members = new ArrayList<>();
        memberItems = new ArrayList<>();
        displayItems = new ArrayList<>();
        pendingAccounts = new ArrayList<>();
        adapter = new TeamMemberAdapter(this, displayItems, this, this, this);
        adapter.setMemberBindListener(this);
    }

    /**
     * displayItems表明,当前用户为群主或者群管理员，群item中应该有增和删按钮
     */
    private void buildDisplayItems() {
        if (displayItems == null) { //如果显示的items为空
            displayItems = new ArrayList<>();
        }
        displayItems.clear();
        if (isOwnerOrManager()) { //判断是否为群主或者群管理员
            // 管理员，添加 +
            displayItems.add(new TeamMemberAdapter.MemberItem(TeamMemberAdapter.TeamMemberItemTag.ADD, null, null, null));
            // 管理员，添加 -
            displayItems.add(new TeamMemberAdapter.MemberItem(TeamMemberAdapter.TeamMemberItemTag.DELETE, null, null, null));
        } else if (canInvite()) {
            // 普通用户，看开关状态
            displayItems.add(new TeamMemberAdapter.MemberItem(TeamMemberAdapter.TeamMemberItemTag.ADD, null, null, null));
        }
        displayItems.addAll(memberItems); //所有的群成员items
        adapter.notifyDataSetChanged(); //notifyDataSetChanged 只能刷新显示当前屏幕的所有item;  notifyItemChanged(int) 可以用来精确刷新列表中的某项.

    }

    /**
     * Both flags come from refreshMembers, so this is false until the first member query succeeds.
     */
    private boolean isOwnerOrManager() {
        return isOwner || isManager;
    }

    /**
     * Queries the members in the background. On success it caches them in TeamManager, rebuilds
     * the grid, and then fetches missing buddy details so names can fill in later. On error it
     * only logs, leaving the grid as it was.
     */
    private void loadMemberList() {
        AsyncTaskRunner.launch(AdvancedTeamMemberActivity.this, new AsyncCallback<List<TeamMember>>() {
            @Override
            public Object doInBackground(AsyncProgress<List<TeamMember>> progress) {
                return NimServices.queryMembers(teamId, progress);
            }

            @Override
            public void onSuccess(List<TeamMember> result) {
                TeamManager.getInstance().saveMembers(result);  //将查到的群成员列表缓存到本地
                refreshMembers(result);
                fetchBuddyDetails(result);
            }

            @Override
            public void onError(Throwable ex) {
                Logger2.error(AdvancedTeamMemberActivity.class, "query member list failed.", ex);
            }
        });
    }

    /**
     * One view type, so getItemViewType returns 0 for every position.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position, Object c) {
        return 0;
    }

    /**
     * Every item uses a ServiceMemberHolder whatever the contact.
     */
    @Override
    public ItemHolder createHolder(int viewType, Object contact) {  //必须要实现的方法，用于供给相应的入口加载对应的paintViews
        return new ServiceMemberHolder();
    }

    /**
     * Opens the contact detail screen for the tapped member.
     */
    @Override
    public void onParticipantSelected(String contactId) {
        MyContactDetail.start(this, contactId);
    }

    /**
     * Checks canInvite again before opening the selector. Request code 257 is the one
     * onActivityResult treats as adding members.
     */
    @Override
    public void onAddClick() {
        if (!canInvite()) {
            Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
            return;
        }
        ContactFrameActivity.startSelector(this, 257, getString(R.string.select_contact), 6, true, true);
    }

    /**
     * Opens a multi-select picker limited to this team, with the current user's account given to
     * ContactIdFilter. Its result comes back under request code 281.
     */
    @Override
    public void onDelete(String containerId) {
        final ContactFrameActivity.Option option = new ContactFrameActivity.Option();
        option.teamID = teamId;
        option.isMulti = true;
        option.okBtnText = getString(R.string.del);
        List<String> accids = new ArrayList<>();
        accids.add(AccountManager.getCurrentUser().accid);
        option.itemFilter = new ContactIdFilter(accids, true);
        ContactFrameActivity.startSelector(this, 281, getString(R.string.remove_team_member), option);
    }

    /**
     * Returns false without a cached team, and true when the server extension has onlyGroupManager
     * equal to "1". Otherwise it falls back to owner or manager. For example, an ordinary member
     * with onlyGroupManager "0" gets false.
     */
    protected boolean canInvite() {
        if (team == null) {
            return false; //群不存在
        } else {
            Map<String, String> extMap = TeamManager.getInstance().parseExtServer(team);
            if (extMap.containsKey("onlyGroupManager") && "1".equals
                    (extMap.get("onlyGroupManager"))) {
                return true;//普通成员也可加人
            } else {
                return isOwnerOrManager();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves everything unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 257:
                // Keeps only picks not already in memberAccounts; externalExist is set only by
                // those kept picks.
                final ArrayList<SelectorBean> selected = (ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
                if (selected != null && !selected.isEmpty() && team != null) {
                    List<String> selectedContactIds = new ArrayList<>();
                    boolean externalExist = false;
                    for (SelectorBean b : selected) { //只保留尚未在群内的成员
                        if (!memberAccounts.contains(b.getAccount())) {
                            selectedContactIds.add(b.getAccount());
                            if (b.isExternal()) {
                                externalExist = true;
                            }
                        }
                    }
                    if (!selectedContactIds.isEmpty()) {
                        // If the team is not in TeamManager and any new pick is external, a new
                        // team is created instead. For example, 3 current members plus 2 new picks
                        // give a new team of 5 accounts.
                        if (!TeamManager.getInstance().contains(team) && externalExist) {
                            // 陌生群，创建新群
                            List<String> allAccounts = new ArrayList<>(memberAccounts.size() + selectedContactIds.size());
                            allAccounts.addAll(memberAccounts);
                            allAccounts.addAll(selectedContactIds);
                            createTeamThenAdd(allAccounts);
                        } else {
                            addMembers(selectedContactIds); //否则直接向群内增加成员
                        }
                    } else {
                        // Every pick was already a member, so only a toast is shown.
                        DialogHelper.showFinishedToast(AdvancedTeamMemberActivity.this, "已在群内", null);
                    }
                }
                break;
            case 281:  //删除群成员
                // kickMembers itself ignores a null or empty list.
                kickMembers((ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST"));
                break;
        }
    }

    /**
     * Always returns RESULT_OK, with membersRemoved as EXTRA_DATA.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("EXTRA_DATA", membersRemoved);
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
    }

    /**
     * Created in onCreate before loadMemberList, and used by every add, create and kick request.
     */
    ApiRequests teamApi;

    /**
     * Order matters: the team id, then the cached team and invite setting, then the lists and
     * adapter, then the views that use the adapter, and finally the member query that fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_member_grid_layout);
        teamApi = new ApiRequests(this);
        setTitle(R.string.team_member);
        loadTeamId();
        loadTeam();
        initData();
        initViews();
        setupSearch();
        loadMemberList(); //请求群成员列表数据
    }

}
