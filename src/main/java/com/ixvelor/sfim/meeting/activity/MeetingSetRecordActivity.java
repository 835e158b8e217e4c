/*
 * Lets the user choose a meeting recorder from a participant list handed over by start, which
 * packs the list and the meeting id into the intent and launches the screen for a result. onCreate
 * reads those extras, shows the participants in a grid and registers on EventBus. Tapping a
 * participant shows a loading dialog, remembers the account and runs a PairTask with the meeting
 * id and that account. When a RecorderChangeEvent arrives, a success returns the chosen account as
 * RESULT_OK and closes the screen. A failure shows a toast and keeps the screen open.
 */
package com.ixvelor.sfim.meeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.adapter.TAdapterDelegate;
import com.ixvelor.sfim.common.adapter.TViewHolder;
import com.ixvelor.sfim.common.eventbus.meeting.RecorderChangeEvent;
import com.ixvelor.sfim.common.task.PairTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.meeting.item.ParticipantItem;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.team.holder.TeamMemberHolder;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 设置会议记录人
 *
 */
public class MeetingSetRecordActivity extends TActionBarActivity implements TAdapterDelegate,
		ParticipantItem.OnParticipantClickListener, TeamMemberAdapter.OnAddClickListener,
		TeamMemberAdapter.OnDeleteListener, TeamMemberHolder.OnAvatarClickListener {

	/**
	 * The caller gets the chosen account back in onActivityResult under the "account" extra,
	 * matched by requestCode. The list travels as a Serializable ArrayList extra, so its elements
	 * must be serializable too.
	 */
	public static void start(Activity context, ArrayList<ParticipantsBean> list, int requestCode,String meetingId) {
		Intent intent = new Intent();
		intent.setClass(context, MeetingSetRecordActivity.class);
		intent.putExtra("beanlist", list);
		intent.putExtra("meetingid", meetingId);
		context.startActivityForResult(intent, requestCode);
	}

	private ArrayList<ParticipantsBean> participants = new ArrayList<ParticipantsBean>();

	private TeamMemberAdapter memberAdapter;

	private TeamMemberAdapter selectAdapter;

	private TeamInfoGridView memberGrid;

	private String meetingId;
	/**
	 * Set when a participant is tapped and read back when a successful RecorderChangeEvent
	 * arrives. A second tap before the reply overwrites it.
	 */
	private String selectedAccount;
	/**
	 * 初始化群成员列表
	 */
	private void initMemberGrid() {
		// Hides the bottom layout so that only the member grid shows on this screen.
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.meeting_member_bottom_layoaut);
		bottomLayout.setVisibility(View.GONE);
		memberGrid = (TeamInfoGridView) findViewById(R.id.team_member_grid);
		memberAdapter = new TeamMemberAdapter(this, participants, this, null, null);
		memberAdapter.setDeptSelectListener(this);
		memberGrid.setSelector(com.zenrinex.avchat.R.color.transparent);
		memberGrid.setAdapter(memberAdapter);
	}

	private void initSelectGrid() {
		// Replaces the adapter set in initMemberGrid, so this adapter ends up driving the grid and
		// gets this activity as its add, delete and avatar listener. It needs memberGrid, so it
		// must run after initMemberGrid.
		selectAdapter = new TeamMemberAdapter(this, participants, this, this, this);
		selectAdapter.setDeptSelectListener(this);
		memberGrid.setAdapter(selectAdapter);
	}

	/**
	 * ***************************** Adapter *********************************
	 */

	@Override
	public boolean isItemEnabled(int position) {
		// Returns false for every position; taps reach this activity through onParticipantSelected
		// instead.
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int row, Object data) {
		return 0;
	}

	@Override
	public TViewHolder createHolder(int viewType, Object data) {
		// Every item is a ParticipantItem, which matches the single view type declared above.
		return new ParticipantItem(this);
	}

	@Override
	public void onAddClick() {
	}

	@Override
	public void onDelete(String account) {
	}

	private void parseIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		if (intent.hasExtra("meetingid")) {
			meetingId = intent.getStringExtra("meetingid");
		}

		if (intent.hasExtra("beanlist")) {
			// Replaces the empty list made when the field was initialised; if the extra is absent,
			// that empty list is kept and the grid shows nothing.
			participants = (ArrayList<ParticipantsBean>) intent.getSerializableExtra("beanlist");
			if (participants != null && participants.size() > 0) {
				for (int i = 0; i < participants.size(); i++) {
					ParticipantsBean bean = participants.get(i);
					if (bean.getAccount().equals(AccountManager.getAccount())) {
						break;
					}
				}
			}
		}
	}

	/**
	 * ****************************** 生命周期 ****************************
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.meeting_set_recorder);
		setContentView(R.layout.activity_meeting_members);
		// Must run before the grids are built, because each adapter receives whatever list the
		// participants field holds at that moment.
		parseIntent();
		initMemberGrid();
		initSelectGrid();
		// Registering lets onEventMainThread receive RecorderChangeEvent posts on the main thread.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy(){
		// Unregistering stops the bus from holding this activity after it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 列表item被点击
	 */
	@Override
	public void onParticipantSelected(String account) {
		showLoading();
		selectedAccount = account;
		// Sends the meeting id and the chosen account; the outcome is handled in
		// onEventMainThread, not here.
		PairTask pt = new PairTask(meetingId, account);
		pt.execute();
	}


	public void onEventMainThread(RecorderChangeEvent event){
		if(event.success){
			Toast.makeText(this,getString(R.string.assign_success),Toast.LENGTH_SHORT).show();
			// Reuses the launching intent, so besides "account" the result still carries the
			// beanlist and meetingid extras.
			Intent intent = getIntent();
			intent.putExtra("account", selectedAccount);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(this,getString(R.string.assign_failed),Toast.LENGTH_SHORT).show();
		}
		// Runs in both branches, so the dialog from showLoading closes whether or not the
		// assignment worked.
		hideLoading();
	}

	private void showLoading(){
		// LoadingDialog is driven through static calls, so any dialog already open is dismissed
		// first and only one shows at a time.
		if(LoadingDialog.isShowing()){
			LoadingDialog.dismiss();
		}
		LoadingDialog.show(this, getString(R.string.loading), false);
	}

	private void hideLoading(){
		if(LoadingDialog.isShowing()){
			LoadingDialog.dismiss();
		}
	}
}
