/*
 * Lets a user write or view a team announcement in one of three modes, chosen by the "CASE" extra
 * that the static launchers set. onCreate binds the views and reads the extras. setupByCaseType
 * then makes the editor writable with a save button for modes 1 and 2, or read-only with the
 * creator and time for any other mode. Saving changed text asks for confirmation, loads the team,
 * posts the update through ApiRequests, then sends a team message and a member-list notification.
 * Unchanged text is returned to the caller without any upload.
 */
package com.ixvelor.sfim.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.NetworkUtil;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.team.helper.NoteHelper;
import com.ixvelor.sfim.team.model.ATBean;
import com.ixvelor.sfim.team.model.UpdateTeamRequest;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.util.Logger2;

public class AdvancedTeamCreateAnnounceActivity extends TActionBarActivity {

    private String teamId;
    private String announcement;
    private String title;
    /**
     * Text the screen opens with; the save button compares the edited text against it to decide
     * whether an upload is needed.
     */
    private String content;
    /**
     * Account shown as author in read-only mode and sent as the owner in the update request.
     */
    private String creator;
    private View topLine;
    private View bottomLine;
    private EditText contentEditText;
    private TextView wordCountText;
    private TextView saveButton;
    /**
     * Timestamp from the "TIME" extra, set only by launchWithTime and shown formatted in read-only
     * mode; 0 when absent.
     */
    private long time = 0;
    /**
     * Mode: 1 from launchForCreator, 2 from launchForEdit, 3 from launchWithTime, and -1 when the
     * extra is missing, which falls into the read-only branch like 3.
     */
    private int caseType = -1;

    private ApiRequests teamApi;

    private void loadIntentExtras() {
    	teamId = getIntent().getStringExtra("EXTRA_TID");
    	title = getIntent().getStringExtra("TITLE");
    	content = getIntent().getStringExtra("CONTENT");
    	caseType = getIntent().getIntExtra("CASE", -1);
    	time = getIntent().getLongExtra("TIME", 0);
    	creator = getIntent().getStringExtra("CREATOR");
    }
    
    /**
     * Opens an empty editor in mode 1 and returns its result to the caller's onActivityResult
     * under requestCode.
     */
    public static void launchForCreator(Activity activity, String teamId, String creator, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, AdvancedTeamCreateAnnounceActivity.class);
        intent.putExtra("EXTRA_TID", teamId);
        intent.putExtra("CREATOR", creator);
        intent.putExtra("CASE", 1);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Opens the editor in mode 2 prefilled with content, so saving without changes returns that
     * text with no upload.
     */
    public static void launchForEdit(Activity activity, String teamId, String creator, int requestCode, String title, String content) {
        Intent intent = new Intent();
        intent.setClass(activity, AdvancedTeamCreateAnnounceActivity.class);
        intent.putExtra("EXTRA_TID", teamId);
        intent.putExtra("TITLE", title);
        intent.putExtra("CONTENT", content);
        intent.putExtra("CREATOR", creator);
        intent.putExtra("CASE", 2);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Opens read-only mode 3 through startActivity, so no result reaches the caller.
     */
    public static void launchWithTime(Activity activity, String teamId, String title, String content, long time, String creator) {
        Intent intent = new Intent();
        intent.setClass(activity, AdvancedTeamCreateAnnounceActivity.class);
        intent.putExtra("EXTRA_TID", teamId);
        intent.putExtra("TITLE", title);
        intent.putExtra("CONTENT", content);
        intent.putExtra("TIME", time);
        intent.putExtra("CREATOR", creator);
        intent.putExtra("CASE", 3);
        activity.startActivity(intent);
    }
    
    /**
     * Receives the team found by uploadAnnouncement; a null team shows a toast, hides the keyboard
     * and closes the screen, otherwise the team's current announcement is kept in the field.
     */
    private void onTeamLoaded(Team team) {
        if (team == null) {
        	Toast.makeText(this, getString(R.string.team_not_exist), Toast.LENGTH_SHORT).show();
            showKeyboard(false);
            finish();
            return;
        }

        announcement = team.getAnnouncement();
    }

    private void sendAnnouncementMessage(String text) {
    	// Fixed first line placed before the announcement body in the team text message.
    	String content = "@所有人\n";
    	IMMessage message = MessageBuilder.createTextMessage(teamId, SessionTypeEnum.Team, content + text);
    	NimServices.sendMessage(message, false);
    	
    	// Collects one entry per cached team member, each stamped with the current time; a null or
    	// empty member list leaves it empty and skips the notification.
    	List<ATBean> atBeans = new ArrayList<ATBean>();
    	List<TeamMember> members = TeamManager.getInstance().getMembers(teamId);
		if (members != null && members.size() > 0) {
			for (int i = 0; i < members.size(); i ++) {
				ATBean atBean = new ATBean();
				atBean.setAccount(members.get(i).getAccount());
				atBean.setName(members.get(i).getTeamNick());
				atBean.setTimeStamp(System.currentTimeMillis());
				
				atBeans.add(atBean);
			}
		}
		
    	// The notification refers to the sent message by its UUID, so it is built only when both
    	// members and a UUID exist.
    	if (!atBeans.isEmpty() && !TextUtils.isEmpty(message.getUuid())) {
    		CustomNotification notification = new CustomNotification();
            notification.setFromAccount(AccountManager.getCurrentUser().accid);
            // Not restricted to online users, so offline members can receive it too.
            notification.setSendToOnlineUserOnly(false);
            notification.setSessionId(teamId);
            notification.setSessionType(SessionTypeEnum.Team);
            // Builds a JSON array of quoted accounts: for accounts a and b the loop yields
            // ["a","b", the delete removes the trailing comma, and "]" closes it as ["a","b"].
            StringBuffer sb = new StringBuffer("[");
            for (ATBean atBean : atBeans) {
            	sb.append("\"");
            	sb.append(atBean.getAccount());
            	sb.append('\"');
            	sb.append(',');
			}
            sb.delete(sb.length() - 1, sb.length());
            sb.append("]");
            // Wraps the session id, the account array and the message UUID in a fixed JSON
            // envelope.
            notification.setContent(String.format("{\"subtype\":500,\"content\":{\"sessionId\":\"%1$s\",\"contacts\":%2$s,\"messageId\":\"%3$s\"}}", teamId, sb, message.getUuid()));
            NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    	}
    }
    
    private void initViews() {
    	topLine = findViewById(R.id.top_horiline);
    	bottomLine = findViewById(com.zenrinex.timeline.R.id.bottom_horiline);
        contentEditText = (EditText) findViewById(R.id.team_announce_content);
        wordCountText = (TextView) findViewById(R.id.word_count_tv);
        // Caps input at 300 characters, matching the "/300" counter below.
        contentEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(300)});
        contentEditText.addTextChangedListener(new TextWatcher() {
            
        	@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
        	
			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
        	// Updates the counter and, when a save button exists, makes it clickable in the
        	// action-bar color only for non-empty text, otherwise greys it out; in read-only mode
        	// saveButton stays null, hence the check.
        	@Override
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        		String first_name = contentEditText.getText().toString();
        		wordCountText.setText(first_name.length() + "/300");
        		if (saveButton != null) {
        			saveButton.setClickable(first_name.length() > 0);//大于0的时候允许提交,否则不允许
        			saveButton.setTextColor(first_name.length() > 0 ? getResources().getColor(R.color.actionbar_right_text_color) : getResources().getColor(R.color.color_b9b9b9));
        		}
        	}
        });
	}
    
    private void setupByCaseType() {
    	switch (caseType) {
    	case 1:
    	case 2:
			// The button is created before the text is set below, so setting the text runs the
			// watcher and gives the button its starting clickable state and color.
			saveButton = ActionBarRightViews.addRightTextButton(this, getString(R.string.save));
			saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

					final String announcementContent = contentEditText.getText().toString();
					// Only changed text with a known team id goes through the confirm dialog and
					// upload; otherwise the current text is handed back as RESULT_OK with an empty
					// title and the screen closes.
					if(teamId != null && !announcementContent.equals(content)){
						DialogHelper.ConfirmListener confirmListener = new DialogHelper.ConfirmListener() {
							@Override
							public void onConfirm(String memo) {
								uploadAnnouncement();
							}
						};
						DialogHelper.showSimpleTipDialog(AdvancedTeamCreateAnnounceActivity.this, getString(R.string.modify_announce_tip), confirmListener);
					}else {
						Intent intent = new Intent();
						intent.putExtra("TITLE", "");
						intent.putExtra("CONTENT", contentEditText.getText().toString());
						setResult(Activity.RESULT_OK, intent);
						showKeyboard(false);
						finish();
					}

				}
            });
			contentEditText.setEnabled(true);
			if(!StringUtil.isEmpty(content)) {
				contentEditText.setText(content);
				contentEditText.setSelection(contentEditText.getText().length());
			} else {
				contentEditText.setHint(R.string.team_settings_set_announcement);
				contentEditText.setText("");
			}
			contentEditText.requestFocus();
	        // Focus plus the delayed keyboard lets the user type straight away.
	        showKeyboardDelayed(contentEditText);
			break;
	    default:
	    	// Read-only: removing the key listener blocks typing while the text stays selectable.
	    	contentEditText.setKeyListener(null);
	    	contentEditText.setTextIsSelectable(true);
	    	contentEditText.setMinLines(1);
	    	contentEditText.setText(content);
	    	contentEditText.setSelection(contentEditText.getText().length());
	    	contentEditText.setBackgroundColor(getResources().getColor(R.color.maingray));
	
	    	wordCountText.setBackgroundColor(getResources().getColor(R.color.maingray));
	    	// Footer shows the creator's display name from BuddyManager followed by the time as
	    	// year-month-day hours:minutes.
	    	wordCountText.setText(BuddyManager.getInstance().getShowName(creator) + " " + TimeUtils.format(time, "yyyy-MM-dd HH:mm"));

	    	// Divider lines are hidden in read-only mode.
	    	topLine.setVisibility(View.GONE);
	    	bottomLine.setVisibility(View.GONE);
			break;
    	}
    }
    
    /**
     * Runs after the confirm dialog; it returns early with a toast when there is no network or the
     * text is empty, dismissing any loading dialog still showing.
     */
    private void uploadAnnouncement() {
    	if (!NetworkUtil.isNetworkAvailable(AdvancedTeamCreateAnnounceActivity.this)) {
            Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_LONG).show();
            if (LoadingDialog.isShowing()) {
            	LoadingDialog.dismiss();
            }
            return;
        }

        if (TextUtils.isEmpty(contentEditText.getText().toString())) {
            String uploadSuccess = getString(R.string.team_announce_notice);
            Toast.makeText(AdvancedTeamCreateAnnounceActivity.this, uploadSuccess, Toast.LENGTH_SHORT).show();
            if (LoadingDialog.isShowing()) {
            	LoadingDialog.dismiss();
            }
            return;
        }

        // 编辑公告
        LoadingDialog.show(AdvancedTeamCreateAnnounceActivity.this, getString(R.string.team_announce_uploading), true);
        // Disabled while the request is in flight so repeated taps cannot start a second one; the
        // failure callbacks re-enable it.
        saveButton.setEnabled(false);
        // Prefers the cached team; on a cache miss the server result is applied and then stored
        // back in TeamManager.
        Team t = TeamManager.getInstance().getTeam(teamId);
        if (t != null) {
        	onTeamLoaded(t);
        	updateTeamAnnouncement();
        } else {
        	NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallback<Team>() {
	            @Override
	            public void onSuccess(Team t) {
	            	onTeamLoaded(t);
	                updateTeamAnnouncement();
	            	TeamManager.getInstance().updateTeam(t);
	            }
	
	            @Override
	            public void onFailed(int code) {
	            	saveButton.setEnabled(true);
	            }
	
	            @Override
	            public void onException(Throwable exception) {
	            	saveButton.setEnabled(true);
	            }
	        });
        }
    }

    private void updateTeamAnnouncement() {
    	// NoteHelper.appendNote builds the stored announcement from the edited text, with empty
    	// strings as its second and third arguments.
    	String note = NoteHelper.appendNote(teamId, "", "", contentEditText.getText().toString());
    	UpdateTeamRequest request = new UpdateTeamRequest();
        request.tid = teamId;
        // The owner comes from the CREATOR extra, not from the loaded team.
        request.owner = creator;
        request.announcement = note;
        
        teamApi.updateTeam(request, new ResultCallback<BaseEntity>() {

			@Override
			public void onSuccess(BaseEntity data) {
                setResult(Activity.RESULT_OK);
                if (LoadingDialog.isShowing()) {
                	LoadingDialog.dismiss();
                }
	            
				// toast提示修改成功
				CommonHelper.showLongToast(AdvancedTeamCreateAnnounceActivity.this, R.string.update_success);
				
				// Sent after the update succeeds and before finish, while the edit text still
				// holds the saved announcement.
				sendAnnouncementMessage(contentEditText.getText().toString());
				
				finish();
			}

			@Override
			public void onError(Throwable error) {
				// On failure the button is re-enabled and the error shown, so the user can retry
				// from the same screen.
				Logger2.error(AdvancedTeamCreateAnnounceActivity.class, "update team failed.", error);
				
				saveButton.setEnabled(true);
				CommonHelper.showError(AdvancedTeamCreateAnnounceActivity.this, error);
				if (LoadingDialog.isShowing()) {
                	LoadingDialog.dismiss();
                }
			}
        });
    }
    
    @Override
	public void onBackPressed() {
    	// Hides the soft keyboard before leaving, as the save path also does.
    	showKeyboard(false);
    	super.onBackPressed();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.advanced_team_create_announce);
        
        teamApi = new ApiRequests(this);
        
        setTitle(R.string.team_annourcement);

        // initViews must run first because setupByCaseType writes to the views, and
        // loadIntentExtras must come before setupByCaseType because the mode and prefilled content
        // come from the extras.
        initViews();
        loadIntentExtras();
        setupByCaseType();
    }
}
