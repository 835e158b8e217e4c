/*
 * Lets the user choose between no app lock and a per-service lock guarded by a gesture password,
 * and pick which micro services are locked. On create, views are wired, a hidden default state is
 * applied, and the lock state plus the service list are fetched from the server. The two flags
 * microServiceLockOn and gestureLockOn then drive refreshLockViews and whether the adapter lets
 * rows switch their lock. Turning the gesture off, or toggling a locked service, first goes
 * through PatternVerifyActivity, and local state and the ServicePatternDao cache change only after
 * the server call succeeds. Turning the gesture on goes through PatternModifyActivity and comes
 * back through onActivityResult.
 */
package com.ixvelor.sfim.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.http.gesture.IsSetGesturePwdProtocol;
import com.ixvelor.sfim.common.http.gesture.UpdateServiceGestureStatusProtocol;
import com.ixvelor.sfim.common.http.gesture.CloseGestureProtocol;
import com.ixvelor.sfim.common.ui.dialog.ProgressDialogHelper;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.servicepattern.dao.ServicePatternDao;
import com.ixvelor.sfim.information.dialog.TipDialogHelper;
import com.ixvelor.sfim.pattern.activity.PatternModifyActivity;
import com.ixvelor.sfim.pattern.activity.PatternVerifyActivity;
import com.ixvelor.sfim.pattern.model.PatternResultCallback;
import com.ixvelor.sfim.setting.adapter.MicroServicePatternAdapter;
import com.ixvelor.sfim.setting.model.MicroServicePatternBean;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.ui.GenericActivity;

/**
 * Also serves as the adapter's row click listener, so taps on a service row arrive in
 * onMicroServiceClick with the row position.
 */
public class UnlockSetupActivity extends TActionBarActivity implements MicroServicePatternAdapter.OnMicroServiceClickListener {
	
	private LinearLayout lockLayout;
	private View noLockItem;
	private View noLockToggle;
	private View microServiceItem;
	private View microServiceToggle;
	private LinearLayout unlockMethodLayout;
	private View gestureItem;
	private View gestureToggle;
	private View changeGestureItem;
	private LinearLayout microServicesLayout;
	private ListView microServicesList;

	private MicroServicePatternAdapter adapter;
	private List<MicroServicePatternBean> microServicePatterns;
	/**
	 * When false, the unlock-method and service-list sections are hidden whatever gestureLockOn
	 * holds.
	 */
	private boolean microServiceLockOn;
	/**
	 * While true, the adapter's per-row lock switches are enabled and the change-password item is
	 * shown.
	 */
	private boolean gestureLockOn;
	
	private void initViews() {
		lockLayout = (LinearLayout) findViewById(R.id.lock_layout);
		noLockItem = findViewById(R.id.unneeded_lock);
		noLockToggle = noLockItem.findViewById(R.id.item_toggle);
		noLockToggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a gesture active, choosing no lock needs pattern verification and a server
				// close, so the flags change only in disableGestureLock's callbacks; otherwise
				// only the local flag changes and nothing is sent.
				if(gestureLockOn){
					disableGestureLock();
				}else{
					microServiceLockOn = false;
					refreshLockViews();
				}
			}
		});
		
		microServiceItem = findViewById(R.id.micro_service_lock);
		microServiceToggle = microServiceItem.findViewById(R.id.item_toggle);
		microServiceToggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selecting the micro service lock is local only; nothing reaches the server until
				// a gesture is set or a service is toggled.
				microServiceLockOn = true;
				refreshLockViews();
			}
		});

		unlockMethodLayout = (LinearLayout) findViewById(R.id.unlock_method_layout);
		gestureItem = findViewById(R.id.gesture_password_button);
		gestureToggle = gestureItem.findViewById(R.id.item_toggle);
		gestureToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onGestureToggleClick();
			}
		});
		changeGestureItem = findViewById(R.id.change_gesture_password_button);
		changeGestureItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 1 is not handled in onActivityResult, so returning from a password
				// change leaves this screen's state as it was.
				PatternModifyActivity.start(UnlockSetupActivity.this, 1, 1);
			}
		});

		microServicesLayout = (LinearLayout) findViewById(R.id.micro_services_list_layout);
		microServicesList = (ListView) findViewById(R.id.micro_services_list);
		microServicePatterns = new ArrayList<MicroServicePatternBean>();
		// The adapter holds this same list instance, so loadLockData refills it in place with
		// clear and addAll instead of assigning a new list.
		adapter = new MicroServicePatternAdapter(this, microServicePatterns, this);
		microServicesList.setAdapter(adapter);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, UnlockSetupActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Sends the new lock status for one service; the bean, its DAO row and the list are updated
	 * only in onSuccess, so a failed request leaves all three unchanged.
	 */
	private void toggleMicroServiceLock(final MicroServicePatternBean pattern){
		ProgressDialogHelper.showProgressDialog(this, getString(R.string.loading), false);
		new UpdateServiceGestureStatusProtocol(pattern, new UpdateServiceGestureStatusProtocol.ServiceGestureStatusListener() {

			@Override
			public void onSuccess() {
				ProgressDialogHelper.dismissProgressDialog();
				pattern.switchLock();
				ServicePatternDao.getInstance().updateLockStatus(pattern);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure() {
				ProgressDialogHelper.dismissProgressDialog();
				ToastUtil.show(UnlockSetupActivity.this, getString(R.string.request_failure));
			}
		}).execute();
	}
	
	/**
	 * Sets titles and initial toggle images and hides the whole lock section until loadLockData
	 * has the server state; it relies on initViews having filled the view fields.
	 */
	private void applyDefaultState(){
		lockLayout.setVisibility(View.GONE);
		((TextView) noLockItem.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.unlock_setup_no_lock);
		noLockToggle.setBackgroundResource(R.drawable.g_checkbox_checked_green);
		((TextView) microServiceItem.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.unlock_setup_on_micro_service_lock);
		microServiceToggle.setBackgroundResource(R.drawable.g_checkbox_unchecked);
		unlockMethodLayout.setVisibility(View.GONE);
		((TextView) gestureItem.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.unlock_setup_gesture_password);
		gestureToggle.setBackgroundResource(R.drawable.ios_switch_off);
		((TextView) changeGestureItem.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.unlock_setup_change_gesture_password);
		changeGestureItem.setVisibility(View.GONE);
		microServicesLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Makes the lock section visible and mirrors the two flags: the gesture switch, the
	 * change-password item and the adapter's row switches are only updated while
	 * microServiceLockOn is true, and otherwise just hidden.
	 */
	private void refreshLockViews(){
		lockLayout.setVisibility(View.VISIBLE);
		if(microServiceLockOn){
			noLockToggle.setBackgroundResource(R.drawable.g_checkbox_unchecked);
			microServiceToggle.setBackgroundResource(R.drawable.g_checkbox_checked_green);
			unlockMethodLayout.setVisibility(View.VISIBLE);
			microServicesLayout.setVisibility(View.VISIBLE);
			if(gestureLockOn){
				gestureToggle.setBackgroundResource(R.drawable.ios_switch_on);
				changeGestureItem.setVisibility(View.VISIBLE);
				adapter.enableLockSwitch();
			}else{
				gestureToggle.setBackgroundResource(R.drawable.ios_switch_off);
				changeGestureItem.setVisibility(View.GONE);
				adapter.disableLockSwitch();
			}
		}else{
			noLockToggle.setBackgroundResource(R.drawable.g_checkbox_checked_green);
			microServiceToggle.setBackgroundResource(R.drawable.g_checkbox_unchecked);
			unlockMethodLayout.setVisibility(View.GONE);
			microServicesLayout.setVisibility(View.GONE);
		}
	}
	
	private void onGestureToggleClick() {
		if (gestureLockOn) {
			disableGestureLock();
		} else {
			// Request code 101 is the one onActivityResult checks to mark the gesture as set after
			// a successful setup.
			PatternModifyActivity.start(this, 0, 101);
		}
	}
	
	private void disableGestureLock() {
		// The gesture flags are cleared only from this verification callback; a cancel leaves
		// everything as it was.
		PatternVerifyActivity.startVerifyForSetup(UnlockSetupActivity.this,
				new PatternResultCallback() {
					
					@Override
					public void onCancel() {}
					
					@Override
					public void onPatternResult(String pattern, boolean available) {
						// The server close is sent only when the callback reports available as
						// false, and it carries the entered pattern.
						if (!available) {
							ProgressDialogHelper.showProgressDialog(UnlockSetupActivity.this, null);
							new CloseGestureProtocol(pattern,
									new CloseGestureProtocol.CloseGestureListener() {
										
										@Override
										public void onSuccess() {
											ProgressDialogHelper.dismissProgressDialog();
											microServiceLockOn = false;
											gestureLockOn = false;
											adapter.disableLockSwitch();
											TipDialogHelper.showTipDialog((Context) UnlockSetupActivity.this,
													R.drawable.finished,
													getString(R.string.close_success), (TipDialogHelper.OnDialogClickListener) null);
											// Every cached service lock is cleared to match the
											// closed gesture; refreshLockViews then shows the
											// no-lock choice because microServiceLockOn is now
											// false.
											ServicePatternDao.getInstance().unlockAll();
											refreshLockViews();
										}
										
										@Override
										public void onFailure() {
											ProgressDialogHelper.dismissProgressDialog();
											ToastUtil.show(UnlockSetupActivity.this,
													getString(R.string.close_failed));
										}
									}).execute();
						} else if (pattern == null){
							microServiceLockOn = false;
							gestureLockOn = false;
							adapter.disableLockSwitch();
							TipDialogHelper.showTipDialog((Context) UnlockSetupActivity.this,
									R.drawable.finished,
									getString(R.string.close_success), (TipDialogHelper.OnDialogClickListener) null);
							ServicePatternDao.getInstance().unlockAll();
							refreshLockViews();
						}
					}
				});
	}
	
	private void loadLockData(){
		ProgressDialogHelper.showProgressDialog(this, getString(R.string.loading));
		new IsSetGesturePwdProtocol(new IsSetGesturePwdProtocol.IsSetGesturePwdListener() {
			
			@Override
			public void onSuccess(String isNeedVerify, List<MicroServicePatternBean> lockedServices) {
				ProgressDialogHelper.dismissProgressDialog();
				// Only the exact string "1" turns both flags on; null or any other value turns
				// both off.
				if("1".equals(isNeedVerify)){
					microServiceLockOn = true;
					gestureLockOn = true;
					adapter.enableLockSwitch();
				}else{
					microServiceLockOn = false;
					gestureLockOn = false;
					adapter.disableLockSwitch();
				}
				microServicePatterns.clear();
				microServicePatterns.addAll(lockedServices);
				adapter.notifyDataSetChanged();
				refreshLockViews();
				// The DAO cache is replaced with the server's list so it holds the same services
				// the screen shows.
				ServicePatternDao.getInstance().replaceAll(lockedServices);
			}
			
			@Override
			public void onFailure() {
				ProgressDialogHelper.dismissProgressDialog();
				ToastUtil.show(UnlockSetupActivity.this, getString(R.string.get_data_failed));
				// The screen closes on failure because it has no server state to show.
				finish();
			}
		}).execute();
	}
	
	@Override
	public void onMicroServiceClick(int position) {
		// Any progress dialog still showing is closed before a new request may open another.
		if (ProgressDialogHelper.isShowing()) {
			ProgressDialogHelper.dismissProgressDialog();
		}
		final MicroServicePatternBean pattern = microServicePatterns.get(position);
		// Changing a locked service first requires the gesture pattern; an unlocked one is toggled
		// at once.
		if(pattern.isLock()){
			PatternVerifyActivity.startVerifyForReset(UnlockSetupActivity.this,
					new PatternResultCallback() {
						
						@Override
						public void onCancel() {}
						
						@Override
						public void onPatternResult(String pattern1, boolean available) {
							if(!available){
								toggleMicroServiceLock(pattern);
							}
						}
					});
		}else{
			toggleMicroServiceLock(pattern);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		// A cancelled or failed setup returns here, so gestureLockOn stays false.
		if (responseCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 101) {
			gestureLockOn = true;
			refreshLockViews();//手动刷新一下界面
			adapter.enableLockSwitch();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlock_setup);
		initViews();
		// Order matters: the view fields must exist before the default state is applied, and the
		// default state is replaced once loadLockData's request succeeds.
		applyDefaultState();
		loadLockData();
	}

	@Override
	protected void onDestroy() {
		// Sends the update_micro_state refresh broadcast every time the screen closes, whether or
		// not anything changed.
		GenericActivity.sendRefreshBroadcast(this, "update_micro_state", null);
		super.onDestroy();
	}

}
