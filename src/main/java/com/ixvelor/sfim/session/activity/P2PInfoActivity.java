/*
 * Shows the settings screen for a one-to-one chat and lets the user turn that chat into a group.
 * onCreate binds the rows, sets their titles and listeners, builds the member grid, then seeds the
 * members with the current user and the peer. Picking contacts (request code 16) merges the
 * accounts into memberAccounts, and createTeamFromSelection then sends a create-team request
 * through ApiRequests. On success the new Team is queried in the background, cached in
 * TeamManager, and a dialog leads into the team chat. memberAccounts holds the member accounts,
 * and memberItems, rebuilt from it by refreshMemberItems, is what the grid adapter shows.
 */
package com.ixvelor.sfim.session.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.core.item.ContactIdFilter;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contactselector.activity.ContactSelectActivity;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.session.search.SearchChatActivity;
import com.ixvelor.sfim.setting.activity.PersonalChatBackgroundSettingActivity;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.team.holder.TeamMemberHolder;
import com.ixvelor.sfim.team.model.CreateTeamRequest;
import com.ixvelor.sfim.team.model.CreateTeamResponse;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;
import evvirel.commons.ui.dialog.AlertDialogs;
import evvirel.commons.util.Logger2;

/**
 * Acts as its own item-holder provider, add-tile listener and avatar listener for the member grid
 * adapter.
 */
public class P2PInfoActivity extends TActionBarActivity implements View.OnClickListener,
        HolderProvider,  TeamMemberAdapter.OnAddClickListener, TeamMemberHolder.OnAvatarClickListener {
    private View stickyOnTopView;
    private View notificationConfigView;
    private View backgroundSetView;
    private View searchMessageView;
    private View clearMessageView;
    private TeamInfoGridView membersGridView;
    private ImageButton stickyToggle;
    private ImageButton notificationToggle;

    /**
     * 群资料
     */
    private Team team;
    // 默认最大群成员数
    private int maxMembers = 1000;
    private List<String> memberAccounts;// 所有群成员的帐号

    /**
     * Account of the chat partner, read from the "account" intent extra; it is the target of back
     * navigation, message search, background settings and history clearing.
     */
    private String peerAccount;
    /**
     * Current user's account; addMembers sorts it first and refreshMemberItems tags it "owner".
     */
    private String selfAccount;
    private TeamMemberAdapter memberAdapter;
    /**
     * Backing list of the grid adapter, rebuilt by refreshMemberItems; its first entry is the ADD
     * tile.
     */
    private List<TeamMemberAdapter.MemberItem> memberItems;

    private String logTag = P2PInfoActivity.class.getSimpleName();
    private Dialog progressDialog;

    /**
     * Goes through startForResult, which casts the context to Activity, so callers must pass an
     * Activity.
     */
    public static void launch(Context context, String accid) {
        startForResult(context, accid);
    }

    /**
     * Builds the message by joining the cached friend names of the failed accounts with "、" and
     * appending the error text, e.g. failures whose names are Ann and Bob give "Ann、Bob" plus the
     * message; accounts without a cached Buddy are left out. Confirming opens the new team's chat
     * and closes this screen.
     */
    private void showInviteFailureDialog(final String tid, List<String> failureList) {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        StringBuilder sb = new StringBuilder();
        for (String buddyId : failureList) {
            Buddy buddy = BuddyManager.getInstance().getBuddy(buddyId);
            if (buddy != null) {
                sb.append(buddy.friendName).append("、");
            }
        }
        // Drops the trailing separator only when at least one name was appended; with no cached
        // names the message is just the error text.
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        sb.append(getString(R.string.create_team_or_add_members_error));

        progressDialog = AlertDialogs.showDialog(this, null, sb.toString(), new String[]{getString(R.string.confirm)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TeamMessageActivity.start(P2PInfoActivity.this, tid);
                finish();
            }
        }, false, false);
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    /**
     * Created in onCreate and used only by createTeam to send the create request.
     */
    private ApiRequests teamCreator;

    /**
     * Validates the selection, then sends a request naming the group, the current user as owner, a
     * greeting and the apply-to-join mode; the loading dialog shown here is dismissed in every
     * callback below.
     */
    private void createTeam(List<String> selected) {
        if(selected == null || selected.isEmpty()){
            Toast.makeText(this, R.string.team_create_notice, Toast.LENGTH_SHORT).show();
            return;
        }

        // Keeps the current user out of the request's member list; this changes the caller's list
        // in place, and a selection made only of the current user is rejected next.
        selected.remove(selfAccount);
        if(selected.isEmpty()){
            Toast.makeText(this, R.string.team_create_notice, Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingDialog.show(P2PInfoActivity.this, getString(R.string.empty), true);

        final CreateTeamRequest request = new CreateTeamRequest();
        request.members = selected;
        CreateTeamRequest.TeamGroup group = new CreateTeamRequest.TeamGroup();
        request.group = group;
        group.tname = getString(R.string.group);
        group.owner = AccountManager.getCurrentUser().accid;
        group.msg = getString(R.string.team_message_member_greet);
        group.joinmode = VerifyTypeEnum.Apply.getValue();

        //请求
        teamCreator.createTeam(
                request,
                new ResultCallback<BaseEntity<CreateTeamResponse>>() {

                    @Override
                    public void onSuccess(final BaseEntity<CreateTeamResponse> result) {
                        // 查询群详情
                        final String teamId = result.obj.tid;

                        AsyncTaskRunner.launch(P2PInfoActivity.this, new AsyncCallback<Team>() {
                            @Override
                            public Object doInBackground(AsyncProgress<Team> progress) {
                                NimServices.queryTeam(teamId, progress);
                                return CommonHelper.EMPTY_VALUE;
                            }

                            @Override
                            public void onSuccess(Team queriedTeam) {
                                LoadingDialog.dismiss();

                                // A null team only dismisses the loading dialog; no dialog follows
                                // and the user stays on this screen.
                                if(queriedTeam == null){
                                    Logger2.warn(P2PInfoActivity.class, "onCreateSuccess exception: team is null");
                                    return;
                                }
                                team = queriedTeam;
                                // 添加到本地缓存
                                TeamManager.getInstance().updateTeam(queriedTeam);
                                // errorCode is compared as text, so 209 selects the
                                // partial-failure dialog built from result.obj.failureMembers; any
                                // other code shows the plain success dialog.
                                String failureTC = "" + result.errorCode;
                                if ("209".equals(failureTC)) {    // 部分成员无法添加到群中
                                    showInviteFailureDialog(queriedTeam.getId(), result.obj.failureMembers);
                                }else{
                                    showCreateSuccessDialog(queriedTeam.getId());
                                }
                            }

                            @Override
                            public void onError(Throwable exception) {
                                Logger2.error(P2PInfoActivity.class, "query team failed.", exception);
                                LoadingDialog.dismiss();
                                // The team was already created, so a failed detail query still
                                // shows the success dialog, using the id from the create response.
                                showCreateSuccessDialog(teamId);
                            }
                        });

                    }

                    @Override
                    public void onError(Throwable exception) {
                        Logger2.error(P2PInfoActivity.class, "create team failed.", exception);
                        LoadingDialog.dismiss();

                        // The screen stays open and memberAccounts keeps the picked accounts, so
                        // the grid still shows them.
                        CommonHelper.showError(P2PInfoActivity.this, exception);
                    }
                });

    }

    /**
     * Null or empty input is ignored; replace clears the list first. New accounts are merged
     * without duplicates, then the list is sorted with the current user first and the rest in
     * string order, e.g. existing [s, p] plus [b, p] with self s gives [s, b, p].
     */
    private void addMembers(List<String> selected, boolean replace) {
        if (selected == null) {
            return;
        }
        if (selected.isEmpty()) {
            return;
        }

        if (replace) {
            memberAccounts.clear();
        }


        // When the list is empty the selection is copied as is, so duplicates inside it are kept;
        // only the merge branch checks contains.
        if (memberAccounts.isEmpty()) {
            memberAccounts.addAll(selected);
        } else {
            for (String buddy : selected) {
                if (!memberAccounts.contains(buddy)) {
                    memberAccounts.add(buddy);
                }
            }
        }

        // 自己永远排第一个
        Collections.sort(memberAccounts, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // With no current account every pair compares equal, and since Collections.sort is
                // stable the order stays as inserted.
                if(selfAccount == null)return 0;
                if (selfAccount.equals(o1)) {
                    return -1;
                } else if (selfAccount.equals(o2)) {
                    return 1;
                } else {
                    return o1.compareTo(o2);
                }
            }
        });
        refreshMemberItems();
    }

    /**
     * Uses request code 4; the context cast fails for a non-Activity context.
     */
    private static void startForResult(Context context, String accid) {
        Intent intent = new Intent();
        intent.putExtra("account", accid);
        intent.setClass(context, P2PInfoActivity.class);
        ((Activity) context).startActivityForResult(intent, 4);
    }

    /**
     * result is the new team id; confirming the finished toast opens that team's chat and closes
     * this screen.
     */
    private void showCreateSuccessDialog(final String result) {
        Log.i(logTag, "create team success");

        DialogHelper.ConfirmListener cl = new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String tips) {
                TeamMessageActivity.start(P2PInfoActivity.this, result);
                finish();
            }
        };

        DialogHelper.showFinishedToast(this, getString(R.string.create_team_success), cl);
    }

    /**
     * Creates the member lists and adapter, so it must run before initData, whose addMembers call
     * fills these lists and notifies the adapter.
     */
    private void initMemberGrid() {
        memberAccounts = new ArrayList<>();
        memberItems = new ArrayList<>();
        memberAdapter = new TeamMemberAdapter(P2PInfoActivity.this, memberItems, P2PInfoActivity.this, null,P2PInfoActivity.this);
        memberAdapter.setMemberBindListener(P2PInfoActivity.this);
        membersGridView.setSelector(com.zenrinex.avchat.R.color.transparent);
        membersGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // notify to refresh
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Redraws the grid once scrolling stops.
                    memberAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        membersGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger lift while the adapter is in delete mode switches back to normal mode
                // and consumes the event, so that tap leaves delete mode and is not handled as a
                // tap on an item.
                if (event.getAction() == MotionEvent.ACTION_UP && memberAdapter.getMode() == TeamMemberAdapter.Mode.DELETE) {
                    memberAdapter.setMode(TeamMemberAdapter.Mode.NORMAL);
                    memberAdapter.notifyDataSetChanged();
                    return true;
                }

                return false;
            }
        });

        membersGridView.setAdapter(memberAdapter);
    }


    /**
     * Seeds the grid with [self, peer], replacing any existing members; the peer is skipped when
     * the extra is empty, leaving only the current user.
     */
    private void initData() {
        setTitle(getString(R.string.chat));
        peerAccount = getIntent().getStringExtra("account");
        selfAccount = AccountManager.getCurrentUser().accid;
        List<String> items = new ArrayList<String>();
        items.add(selfAccount);
        if(!TextUtils.isEmpty(peerAccount))
            items.add(peerAccount);
        addMembers(items, true);
    }

    private void initClickListeners() {
        // These three rows are handled by the switch in onClick.
        backgroundSetView.setOnClickListener(this);
        searchMessageView.setOnClickListener(this);
        clearMessageView.setOnClickListener(this);
        stickyToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        notificationToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Each row is an included layout that uses the same item_title id, so each title is looked up
     * inside its own row.
     */
    private void initItemTitles() {
        TextView stopOnTop = (TextView) stickyOnTopView.findViewById(com.zenrinex.timeline.R.id.item_title);
        stopOnTop.setText(getString(R.string.main_msg_list_sticky_on_top));
        TextView messageNotify = (TextView) notificationConfigView.findViewById(com.zenrinex.timeline.R.id.item_title);
        messageNotify.setText(getString(R.string.message_notify));
        TextView bgsetTitle = (TextView) backgroundSetView.findViewById(com.zenrinex.timeline.R.id.item_title);
        bgsetTitle.setText(getString(R.string.bg_name));
        TextView srchTitle = (TextView)searchMessageView.findViewById(com.zenrinex.timeline.R.id.item_title);
        srchTitle.setText(getString(R.string.message_search_title));
        TextView clear = (TextView)clearMessageView.findViewById(com.zenrinex.timeline.R.id.item_title);
        clear.setText(getString(R.string.team_clear_msg));
    }

    private void findViews() {
        stickyOnTopView = findViewById(R.id.p2p_sticky_on_top);
        notificationConfigView = findViewById(R.id.p2p_notification_config_layout);
        backgroundSetView = findViewById(R.id.p2p_bg_set);
        searchMessageView = findViewById(R.id.p2p_search_message_layout);
        // Hides the bottom divider of the search and clear rows.
        searchMessageView.findViewById(com.zenrinex.timeline.R.id.bottom_horiline).setVisibility(View.GONE);
        clearMessageView = findViewById(R.id.p2p_info_clear_msg);
        clearMessageView.findViewById(com.zenrinex.timeline.R.id.bottom_horiline).setVisibility(View.GONE);
        membersGridView = (TeamInfoGridView)findViewById(R.id.p2p_members_grid_view);
        // The toggles are looked up inside their row layouts because both rows use the same
        // item_toggle id.
        stickyToggle = (ImageButton)stickyOnTopView.findViewById(R.id.item_toggle);
        notificationToggle = (ImageButton)notificationConfigView.findViewById(R.id.item_toggle);
    }


    /**
     * 增加帐号以后，刷新群数据展示使用
     */
    private void refreshMemberItems() {
        // Rebuilds the items from scratch: one ADD tile, then one NORMAL item per account in
        // memberAccounts order, with the current user tagged "owner" and everyone else untagged.
        memberItems.clear();

        memberItems.add(new TeamMemberAdapter.MemberItem(TeamMemberAdapter.TeamMemberItemTag.ADD, null, null, null));
        String teamMemberType = null;
        for (String a : memberAccounts) {
            if(selfAccount.equals(a)){
                teamMemberType = "owner";
            }else{
                teamMemberType = null;
            }
            memberItems.add(new TeamMemberAdapter.MemberItem(TeamMemberAdapter.TeamMemberItemTag.NORMAL, null, a, teamMemberType));
        }

        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Order matters: views are found before titles and listeners are set, and the grid is built
     * before initData adds members.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_p2pinfo);
        teamCreator = new ApiRequests(this);

        findViews();
        initItemTitles();
        initClickListeners();
        initMemberGrid();
        initData();
    }




    @Override
    public int getViewTypeCount() {
        // The grid uses a single view type, and createHolder always returns a TeamMemberHolder.
        return 1;
    }

    @Override
    public int getItemViewType(int position, Object item) {
        return 0;
    }

    /**
     * Tapping a member avatar opens that contact's detail page.
     */
    @Override
    public void onParticipantSelected(String account) {
        MyContactDetail.start(this, account);
    }

    @Override
    public boolean isItemEnabled(int position) {
        // Returns false for every position, so no grid cell is enabled as a list item.
        return false;
    }

    /*======================================== 群成员item ========================================*/
    @Override
    public ItemHolder createHolder(int position, Object o) {
        return new TeamMemberHolder();
    }

    @Override
    public void onAddClick() {
        // Prepares picker options that disable the accounts already in the grid and allow up to
        // maxMembers minus the current count, e.g. 1000 - 2 = 998 when the grid holds self and
        // peer.
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.title = "邀请群成员";
        // 已有成员
        ArrayList<String> members = new ArrayList<String>();
        members.addAll(memberAccounts);

        option.itemDisableFilter = new ContactIdFilter(members);
        option.maxSelectNum = maxMembers - memberAccounts.size();
        // 群成员已达数量限制的toast
        option.maxSelectedTip = getString(R.string.reach_team_member_capacity, maxMembers);
        // 调用通讯录选人
        ContactFrameActivity.startSelector(this, 16, getString(R.string.select_contact), 6, true, true);
    }


    /**
     * Only request code 16 is handled; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 16:
                if(resultCode == RESULT_OK){
                    // Each picked SelectorBean is reduced to its account before merging into the
                    // grid without replacing it.
                    ArrayList<SelectorBean> retData = (ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
                    if (retData != null && !retData.isEmpty()) {
                        ArrayList<String> selected = new ArrayList<String>();
                        for (SelectorBean bean : retData) {
                            selected.add(bean.getAccount());
                        }
                        addMembers(selected, false);
                    }

                    // The seeded grid already holds self and peer (2 accounts), so a confirmed
                    // pick starts team creation even when no new contact was returned.
                    if(memberAccounts.size() > 1){
                        createTeamFromSelection();
                    }
                }
                break;
        }
    }

    /**
     * Reopens the chat with the peer without an animation before this screen finishes.
     */
    @Override
    public void onBackPressed() {
        P2PMessageActivity.start(this, peerAccount);
        overridePendingTransition(0, 0);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.p2p_bg_set:
                PersonalChatBackgroundSettingActivity.start(this, peerAccount);
                break;
            case R.id.p2p_search_message_layout:
                SearchChatActivity.start(this, peerAccount, SessionTypeEnum.P2P);
                break;
            case R.id.p2p_info_clear_msg:
                // After confirmation the local P2P history with the peer is cleared, the chat
                // screen is reopened and this screen closes.
                DialogHelper.ConfirmListener cl = new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm(String tips) {
                        NIMClient.getService(MsgService.class).clearChattingHistory(peerAccount, SessionTypeEnum.P2P);
                        P2PMessageActivity.start(P2PInfoActivity.this, peerAccount);
                        finish();
                    }
                };
                DialogHelper.showSimpleTipDialog(this, getString(R.string.clear_history_msg), cl);
                break;
            default:
                break;
        }
    }

    /**
     * Works on a copy with the current user removed, so createTeam's own removal leaves
     * memberAccounts unchanged, e.g. [s, b, p] becomes [b, p]; if only the current user is left, a
     * notice is shown instead.
     */
    private void createTeamFromSelection() {
        ArrayList<String> list = new ArrayList<>();
        list.addAll(memberAccounts);
        list.remove(selfAccount);
        if (list.isEmpty()) {
            DialogHelper.showFinishedToast(this, getString(R.string.team_create_notice), null);
        } else {
            createTeam(list);

            // Records an analytics event marking that the group was created from this invite
            // screen.
            Analytics.onEventParam("cre_grp_view", "way", "invit_view");
        }
    }

}
