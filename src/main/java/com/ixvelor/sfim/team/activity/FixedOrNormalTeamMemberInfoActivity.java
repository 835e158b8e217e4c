/*
 * Shows one team member's avatar, display name, team nickname and role, and lets permitted users
 * change the nickname through the NIM TeamService. onCreate reads the member and team ids, binds
 * the views, then takes the member from TeamManager's cache or queries it from the server and
 * caches it. refreshAll fills in the role and nickname and records the viewer's own role. The
 * nickname row goes to editNickname only in USERCENTER mode, and a result with request code 20 and
 * EXTRA_NAME is sent to updateMemberNick.
 */
package com.ixvelor.sfim.team.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.dialog.OptionPickerDialog;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.tabcontact.MyContactDetail;

/**
 * 普通群成员信息页面
 */
public class FixedOrNormalTeamMemberInfoActivity extends TActionBarActivity implements View.OnClickListener {

    private final static int USERCENTER = 1;
    private final static int COMMON = 2;

    private TeamMember member;
    private XCRoundImageView headView;
    private TextView nameView;
    private TextView nicknameView;
    private TextView identityView;

    private View nicknameContainer;
    private View identityContainer;

    private String memberAccid;       // 要显示信息的群成员accid
    private String teamId;            // 群id
    private boolean isOwner = false;  // 群主
    private boolean isManager = false; // 管理员

    /**
     * Static, so it is shared by all instances. It starts as COMMON, under which tapping the
     * nickname row only shows the no-permission toast.
     */
    private static int permissionMode = COMMON;

    private OptionPickerDialog loadingDialog;
    private OptionPickerDialog tipDialog;

    private void readExtras() {
        memberAccid = getIntent().getStringExtra("EXTRA_ID");
        teamId = getIntent().getStringExtra("EXTRA_TID");
    }

    /**
     * Shows a loading dialog until the server answers. On success the view shows the new nickname,
     * or the no-nickname text when it is null. An exception only dismisses the dialog, with no
     * toast.
     */
    private void updateNickname(final String nickname) {
        LoadingDialog.show(this, getString(R.string.empty), true);
        NIMClient.getService(TeamService.class).updateMemberNick(teamId, memberAccid, nickname)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        LoadingDialog.dismiss();
                        nicknameView.setText(nickname != null ? nickname : getString(R.string.team_nickname_none));
                        Toast.makeText(FixedOrNormalTeamMemberInfoActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailed(int code) {
                        LoadingDialog.dismiss();
                        Toast.makeText(FixedOrNormalTeamMemberInfoActivity.this, R.string.update_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LoadingDialog.dismiss();
                    }
                });
    }

    private void initViews() {
        nicknameContainer = findViewById(R.id.nickname_container);
        identityContainer = findViewById(R.id.identity_container);
        headView = (XCRoundImageView) findViewById(R.id.team_member_head_view);
        PickerImageLoader.loadCachedAvatar(memberAccid, headView);

        nameView = (TextView) findViewById(R.id.team_member_name);

        nicknameView = (TextView) findViewById(R.id.team_nickname_detail);
        identityView = (TextView) findViewById(R.id.team_member_identity_detail);

        bindClicks();
    }

    private boolean isSelf(String account) {
        return AccountManager.getCurrentUser().accid.equals(account);
    }

    private void bindClicks() {
        nicknameContainer.setOnClickListener(this);
        identityContainer.setOnClickListener(this);
        headView.setOnClickListener(this);
    }

    /**
     * Uses the cached member when present. Otherwise the role and nickname views stay as laid out
     * until fetchMember succeeds.
     */
    private void loadMember() {
        member = TeamManager.getInstance().getTeamMember(teamId, memberAccid);
        if (member != null) {
            refreshAll();
        } else {
            fetchMember();
        }
    }

    private void fetchMember() {
        NIMClient.getService(TeamService.class).queryTeamMember(teamId, memberAccid).setCallback(new RequestCallback<TeamMember>() {
            @Override
            public void onSuccess(TeamMember param) {
                // A null member, a failure or an exception leaves the role, the nickname and the
                // viewer's role flags unset.
                if (param == null) {
                    return;
                }

                TeamManager.getInstance().cacheMember(param);

                member = param;
                refreshAll();
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /**
     * Reads only memberAccid, so onCreate runs it whether or not the member has loaded yet.
     */
    private void refreshHeader() {
        nameView.setText(BuddyManager.getInstance().getDisplayName(memberAccid));
        PickerImageLoader.loadCachedAvatar(memberAccid, headView);
    }

    private void refreshAll() {
        showRole();
        showNickname();
        checkCurrentUserRole();
    }

    /**
     * Owner, Manager and any other type map to three labels; editNickname later compares against
     * the plain member label.
     */
    private void showRole() {
        if (member.getType() == TeamMemberType.Manager) {
            identityView.setText(R.string.team_admin);
        } else if (member.getType() == TeamMemberType.Owner) {
            identityView.setText(R.string.team_creator);
        } else {
            identityView.setText(R.string.team_member);
        }
    }

    private void showNickname() {
        nicknameView.setText(member.getTeamNick() != null ? member.getTeamNick() : getString(R.string.team_nickname_none));
    }

    /**
     * Expects the current user to be in the team cache; if the entry is missing, no flag is set.
     * Each flag is only ever set to true, never cleared.
     */
    private void checkCurrentUserRole() {
        TeamMember selfMember = TeamManager.getInstance().getTeamMember(teamId, AccountManager.getCurrentUser().accid);
        if (selfMember == null) {
            return;
        }
        if (selfMember.getType() == TeamMemberType.Manager) {
            isManager = true;
        } else if (selfMember.getType() == TeamMemberType.Owner) {
            isOwner = true;
        }
    }

    /**
     * The owner may edit anyone, and anyone may edit their own nickname. A manager may edit only
     * when the shown role is the plain member label, so other managers and the owner are refused.
     * The editor receives the current text, which can be the no-nickname placeholder.
     */
    private void editNickname() {
        if (!isOwner && !isSelf(memberAccid)) {
            if (isManager && identityView.getText().toString().equals(getString(R.string.team_member))) {
            } else {
                Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        AdvancedTeamNicknameActivity.start(this, nicknameView.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with request code 20 triggers the update; the new name is read
        // from EXTRA_NAME.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("EXTRA_NAME");
            updateNickname(name);
        }
    }

    @Override
    public void onClick(View v) {
        // The avatar opens the contact detail page, and the identity row always shows the
        // no-permission toast.
        switch (v.getId()) {
            case R.id.team_member_head_view:
                MyContactDetail.start(FixedOrNormalTeamMemberInfoActivity.this, memberAccid);
                break;
            case R.id.nickname_container:
                switch (permissionMode) {
                    case USERCENTER:
                        editNickname();
                        break;
                    case  COMMON:
                        Toast.makeText(FixedOrNormalTeamMemberInfoActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            case R.id.identity_container:
                Toast.makeText(FixedOrNormalTeamMemberInfoActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.advanced_team_member_info_layout);
        setTitle(R.string.team_member_info);

        readExtras();

        // initViews must come before loadMember, because refreshAll writes into these views.
        initViews();

        loadMember();

        refreshHeader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each dialog is dismissed only if it has been set.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }
}
