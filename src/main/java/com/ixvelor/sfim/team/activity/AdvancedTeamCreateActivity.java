/*
 * Creates a team through the app's server API and then opens its chat, showing nothing but a
 * loading dialog. Accounts come from the start extras, or, when those are empty, from the contact
 * selector whose result arrives in onActivityResult; both paths end in createTeam. On success the
 * new team is queried from the IM SDK in the background and cached in TeamManager before onCreated
 * opens the chat and closes this activity. A failed create shows the error and closes it.
 */
package com.ixvelor.sfim.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.team.model.CreateTeamRequest;
import com.ixvelor.sfim.team.model.CreateTeamResponse;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;
import evvirel.commons.util.Logger2;

/**
 * 创建高级群：creates a team of the given accounts (or of the contacts picked in the selector when
 * none are given), then opens its chat.
 */
public class AdvancedTeamCreateActivity extends TActionBarActivity {

    /**
     * Extra keys shared by start and onCreate.
     */
    private static final String EXTRA_ACCOUNTS = "EXTRA_ACCOUNTS";
    private static final String EXTRA_NAME = "EXTRA_NAME";
    private static final int REQUEST_SELECT = 1;

    /**
     * Created in onCreate and used by createTeam.
     */
    private ApiRequests teamApi;
    private String teamName;

    public static void start(Context context, ArrayList<String> accounts, String teamName) {
        Intent intent = new Intent(context, AdvancedTeamCreateActivity.class);
        intent.putStringArrayListExtra(EXTRA_ACCOUNTS, accounts);
        intent.putExtra(EXTRA_NAME, teamName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teamApi = new ApiRequests(this);
        teamName = getIntent().getStringExtra(EXTRA_NAME);
        // After recreation the selector or the create call has already been started, so running
        // this again would open a second selector or request a second team.
        if (savedInstanceState != null) {
            return;
        }
        ArrayList<String> accounts = getIntent().getStringArrayListExtra(EXTRA_ACCOUNTS);
        if (accounts == null || accounts.isEmpty()) {
            ContactFrameActivity.startSelector(this, REQUEST_SELECT, getString(R.string.select_contact), 6, true, true);
        } else {
            createTeam(accounts);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SELECT) {
            return;
        }
        List<String> accounts = new ArrayList<>();
        // A cancelled selector or an empty selection leaves accounts empty, and the activity then
        // closes.
        if (resultCode == RESULT_OK && data != null) {
            @SuppressWarnings("unchecked")
            List<SelectorBean> selected = (List<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
            if (selected != null) {
                for (SelectorBean bean : selected) {
                    accounts.add(bean.getAccount());
                }
            }
        }
        if (accounts.isEmpty()) {
            finish();
        } else {
            createTeam(accounts);
        }
    }

    private void createTeam(List<String> accounts) {
        // Shown before the request; it is dismissed in onCreated or in the error branch.
        LoadingDialog.show(this, getString(R.string.empty), true);
        CreateTeamRequest request = new CreateTeamRequest();
        // The request carries the member list and a group block with name, owner, welcome text and
        // join mode.
        request.members = accounts;
        CreateTeamRequest.TeamGroup group = new CreateTeamRequest.TeamGroup();
        request.group = group;
        // A missing or empty name falls back to the group string.
        group.tname = TextUtils.isEmpty(teamName) ? getString(R.string.group) : teamName;
        group.owner = AccountManager.getCurrentUser().accid;
        group.msg = getString(R.string.team_message_member_greet);
        // Joining the team requires an application, using the SDK's Apply verify type.
        group.joinmode = VerifyTypeEnum.Apply.getValue();
        teamApi.createTeam(request, new ResultCallback<BaseEntity<CreateTeamResponse>>() {
            @Override
            public void onSuccess(BaseEntity<CreateTeamResponse> resp) {
                // The team id from the server is used both for the query and for opening the chat.
                final String tid = resp.obj.tid;
                AsyncTaskRunner.launch(AdvancedTeamCreateActivity.this, new AsyncCallback<Team>() {
                    @Override
                    public Object doInBackground(AsyncProgress<Team> progress) {
                        NimServices.queryTeam(tid, progress);
                        return CommonHelper.EMPTY_VALUE;
                    }

                    @Override
                    public void onSuccess(Team team) {
                        // A null team skips the cache update but still opens the chat.
                        if (team != null) {
                            TeamManager.getInstance().updateTeam(team);
                        }
                        onCreated(tid);
                    }

                    @Override
                    public void onError(Throwable ex) {
                        // The team exists on the server, so its chat is opened anyway.
                        Logger2.error(AdvancedTeamCreateActivity.class, "query team failed.", ex);
                        onCreated(tid);
                    }
                });
            }

            @Override
            public void onError(Throwable ex) {
                Logger2.error(AdvancedTeamCreateActivity.class, "create team failed.", ex);
                // The dialog is dismissed before the error is shown, and the activity closes since
                // it has nothing else to show.
                LoadingDialog.dismiss();
                CommonHelper.showError(AdvancedTeamCreateActivity.this, ex);
                finish();
            }
        });
    }

    /**
     * Shared end of both query outcomes: dismiss the dialog, toast, open the chat, then finish so
     * this activity does not stay behind the chat.
     */
    private void onCreated(String tid) {
        LoadingDialog.dismiss();
        CommonHelper.showLongToast(this, R.string.create_team_success);
        TeamMessageActivity.start(this, tid);
        finish();
    }
}
