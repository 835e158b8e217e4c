/*
 * Shows a team's public details and lets the user ask to join it. onCreate reads the team id, then
 * loads the team from the server and its members in the background at the same time. bindTeam
 * fills the views, sets the join button from the team's verification type and checks the owner's
 * company against the current user's, closing the screen if they differ. Tapping the button joins
 * directly, or for teams that need verification first asks for a memo through a dialog whose
 * confirmation comes back to onConfirm. The join callback either offers to open the team chat or
 * reports the failure through onJoinResult.
 */
package com.ixvelor.sfim.team.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.ui.imageview.GroupHeadImageView;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;
import evvirel.commons.ui.dialog.AlertDialogs;
import evvirel.commons.util.Logger2;

public class AdvancedTeamJoinActivity extends TActionBarActivity implements View.OnClickListener, DialogHelper.ConfirmListener {
    private static final String TAG = "AdvancedTeamJoinActivity";

    /**
     * Maps a failed join code to the UI: both known codes disable and relabel the button, and any
     * other code only shows a failure toast.
     */
    private void onJoinResult(int code) {
        if (code == 808) {    // 已发送申请，请等待群主或管理员确认
            applyButton.setEnabled(false);
            applyButton.setText("待审核中...");
            applyButton.setTextColor(getResources().getColor(R.color.black_666666));
            DialogHelper.showFinishedDialogWithConfirm(this, R.drawable.finished, getString(R.string.request_join_team_success), null);
        } else if (code == 809) {  // 已经在群里
            applyButton.setEnabled(false);
            applyButton.setText("已在群内");
            applyButton.setTextColor(getResources().getColor(R.color.black_666666));
            DialogHelper.showFinishedToast(this, getString(R.string.has_exist_in_team), null);
        } else {
            DialogHelper.showFinishedToast(this, getString(R.string.join_team_failed), null);
        }
    }

    /**
     * Starts the screen without a result; the team id travels in the "EXTRA_ID" extra read by
     * readTeamId.
     */
    public static void start(Context context, String teamId) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_ID", teamId);
        intent.setClass(context, AdvancedTeamJoinActivity.class);
        context.startActivity(intent);
    }

    // 群id
    private String teamId;

    // 群
    private Team team;

    // 头像
    private GroupHeadImageView headImage;

    // 群名称
    private TextView teamNameView;

    // 群主
    private TextView ownerNameView;

    // 申请
    private TextView applyButton;

    // 群介绍
    private TextView introduceView;
    
    // 身份
    private TextView identityView;

    /**
     * Avatar items for the group head image, filled by loadMembers.
     */
    private List<TeamMemberAdapter.MemberItem> memberList;

    /**
     * A null team closes the screen; otherwise the team is stored for the click handler.
     */
    private void bindTeam(Team team) {
        if (team == null) {
            Toast.makeText(this, R.string.team_not_exist, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        this.team = team;

        // 群名称
        teamNameView.setText(this.team.getName());

        // 群主
        String owner = this.team.getCreator();
        // Uses the cached buddy name when present, else shows the raw account and fetches details
        // asynchronously; a cached buddy from another company stops binding here and shows the
        // blocking dialog.
        Buddy buddy = BuddyManager.getInstance().getBuddy(owner);
        ownerNameView.setText(buddy != null ? buddy.friendName : owner);
        if (buddy == null) loadOwnerInfo(owner);
        else if (buddy.friendCompanyId == null || !buddy.friendCompanyId.equals(AccountManager.getCurrentUser().currentCompanyId)) {
			showCannotJoinDialog();
			return;
		}
        
        // 群介绍
        introduceView.setText(this.team.getIntroduce());
        // 身份
        VerifyTypeEnum type = this.team.getVerifyType();
        // Free and Apply keep the button active, while Private disables it with its own label;
        // onClick reads the same type to decide whether to ask for a memo.
        switch (type) {
        case Free:
			identityView.setText(getString(R.string.allow_anyone));
			applyButton.setEnabled(true);
			break;
        case Apply:
        	identityView.setText(getString(R.string.need_verification));
        	applyButton.setEnabled(true);
        	break;
        case Private:
        	identityView.setText(getString(R.string.decline_anyone)); // 不能加入相当于拒绝有人
        	applyButton.setEnabled(false);
        	applyButton.setText("不可入群");
        	applyButton.setTextColor(getResources().getColor(R.color.black_666666));
        	break;
        }
    }

    /**
     * 申请入群
     */
    private void applyToJoin(String memo) {
        // Sends the request with the optional memo; on success the button is disabled and a dialog
        // offers to open the team chat, closing this screen on confirm.
        NIMClient.getService(TeamService.class).applyJoinTeam(team.getId(), memo).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(final Team t) {
                applyButton.setEnabled(false);
                DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {
                	@Override
                	public void onConfirm(String memo) {
                		TeamMessageActivity.start(AdvancedTeamJoinActivity.this, t.getId());
                        finish();
                	}
                };
                DialogHelper.showFinishedDialogWithConfirm(AdvancedTeamJoinActivity.this, R.drawable.finished, getString(R.string.team_join_success, t.getName()), listener);
            }

            @Override
            public void onFailed(int code) {
                onJoinResult(code);
            }

            @Override
            public void onException(Throwable exception) {
                // Exceptions are only logged, leaving the button state unchanged.
                Log.e(TAG, String.valueOf(exception.getMessage()), exception);
            }
        });
    }

    private void initViews() {
        // head
    	headImage = (GroupHeadImageView) findViewById(R.id.team_head_image);

        // name
        teamNameView = (TextView) findViewById(R.id.team_name);

        // owner
        ownerNameView = (TextView) findViewById(R.id.team_owner);

        // apply
        applyButton = (TextView) findViewById(R.id.apply_join);

        // introduce
        introduceView = (TextView) findViewById(R.id.team_introduce);
        
        //identity
        identityView = (TextView) findViewById(R.id.team_identity);

        applyButton.setOnClickListener(this);
    }
    
    /**
     * 查询Owner信息。
     * @param accid
     */
    private void loadOwnerInfo(String accid) {
    	// The query holds a single condition with the owner's account, so only the first returned
    	// buddy is used.
    	GetBuddyDetailByAccidParams p = new GetBuddyDetailByAccidParams();
    	List<GetBuddyDetailByAccidParams.Conditions> queryCondition = new ArrayList<GetBuddyDetailByAccidParams.Conditions>();
    	GetBuddyDetailByAccidParams.Conditions query = new GetBuddyDetailByAccidParams.Conditions();
    	query.accid = accid;
    	queryCondition.add(query);
        p.data = queryCondition;
    	
    	CommonHelper.queryBuddyDetailByAccid(this, p, new BuddyCallback<List<Buddy>>() {

			@Override
			public void onSuccess(List<Buddy> buddies) {
				// An empty result leaves the account shown and skips the company check; a found
				// buddy updates the name and, if from another company, triggers the blocking
				// dialog.
				if (buddies != null) {
		    		if (buddies.isEmpty()) {
		    			return;
		    		}
		    		Buddy buddy = buddies.get(0);
		    		if (buddy != null && !TextUtils.isEmpty(buddy.friendName)) {
		    			ownerNameView.setText(buddy.friendName);
		    		}
		    		
		    		if (buddy != null) {
			    		if (buddy.friendCompanyId == null || !buddy.friendCompanyId.equals(AccountManager.getCurrentUser().currentCompanyId))
			    			showCannotJoinDialog();
			    	}
		    	}
			}
			
			@Override
			public void onFailure(String code, String message) {
				// Without owner details the company cannot be checked, so the screen closes
				// through the error dialog.
				showOwnerErrorDialog();
			} 
		});
    }
    
    /**
     * 读Intent传进来的群ID
     */
    private void readTeamId() {
        teamId = getIntent().getStringExtra("EXTRA_ID");
    }

    /**
     * 获取群聊详情
     */
    private void loadTeam() {
        // searchTeam fetches the team from the server; the result is cached in TeamManager before
        // binding, and any failure closes the screen after a toast.
        NIMClient.getService(TeamService.class).searchTeam(teamId).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team t) {
            	TeamManager.getInstance().updateTeam(t);
                bindTeam(t);
            }

            @Override
            public void onFailed(int code) {
                Toast.makeText(AdvancedTeamJoinActivity.this, "群数据获取失败(#" + code + ")", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(AdvancedTeamJoinActivity.this, "群数据获取异常", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
    
    private void loadMembers() {
    	// The member query runs off the main thread through AsyncTaskRunner, and the callbacks
    	// update the head image.
    	AsyncTaskRunner.launch(this, new AsyncCallback<List<TeamMember>>() {

			@Override
			public Object doInBackground(AsyncProgress<List<TeamMember>> progress) {
				return NimServices.queryMembers(teamId, progress);
			}

			@Override
			public void onError(Throwable e) {
				Logger2.error(AdvancedTeamJoinActivity.class, "query member list failed.", e);
			}

			@Override
			public void onSuccess(List<TeamMember> result) {
				// Each member becomes a NORMAL avatar item for this team; an empty list shows the
				// default avatars instead.
				for (int i = 0; i < result.size(); i ++) {
					memberList.add(new TeamMemberAdapter.MemberItem(TeamMemberAdapter.TeamMemberItemTag.NORMAL, teamId,
							result.get(i).getAccount(), null));
				}
				
				if (memberList == null || memberList.isEmpty()) {
					headImage.showDefaultAvatars();
					return;
				}
				headImage.setMemberItems(memberList);
			}
		});
    }
    
    /**
     * One confirm button; pressing it dismisses the dialog and closes the screen, since the owner
     * belongs to a different company than the current user.
     */
    private void showCannotJoinDialog() {
    	AlertDialogs.showDialog(this, null, getString(R.string.scan_cannot_join_other_company_team), new String[] {
       		 getString(R.string.company_setting_confirm)
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
			}
		}, false, true);
    }
    
    /**
     * Same single-button dialog, shown when the owner lookup fails; confirming closes the screen.
     */
    private void showOwnerErrorDialog() {
    	AlertDialogs.showDialog(this, null, getString(R.string.team_get_owner_info_error), new String[] {
       		 getString(R.string.company_setting_confirm)
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
			}
		}, false, true);
    }

    /**
     * Does nothing until bindTeam has stored a team; Apply teams first collect a memo, and others
     * join with a null memo.
     */
    @Override
    public void onClick(View v) {
        if (team != null) {
        	if (team.getVerifyType() == VerifyTypeEnum.Apply) 
        		DialogHelper.showJoinTeamMemoDialog(AdvancedTeamJoinActivity.this, AdvancedTeamJoinActivity.this);
        	else applyToJoin(null);
        }
    }

	@Override
	public void onConfirm(String memo) {
		applyToJoin(memo);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advanced_team_join_activity);

        setTitle(R.string.team_join);
        
        // Created before loadMembers, whose callback adds to it.
        memberList = new ArrayList<TeamMemberAdapter.MemberItem>();
        
        // Views are bound first because the async callbacks write to them, and readTeamId must
        // precede both loads, which use teamId.
        initViews();
        readTeamId();
        loadTeam();
        loadMembers();
    }
}
