/*
 * Lets the user pick colleagues from the current user's department tree and returns the picked
 * account codes to the caller under "accounts". The caller's "hasselected" accounts are moved into
 * selectedAccountIds and filtered out of the list, so they cannot be picked again. refreshMembers
 * first shows members stored locally, then fetches the department from the network. reloadMembers
 * rebuilds the members list, and uiHandler messages build the adapter (1), redraw it (2) or show
 * toasts (3, 4). Tapping a department loads its members through addMember, keeping the tree's
 * state; tapping a colleague toggles it, or in single mode returns it at once.
 */
package com.ixvelor.sfim.meeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.commoncontact.contactlist.ContactDataManager;
import com.ixvelor.sfim.commoncontact.contactlist.ContactManager;
import com.ixvelor.sfim.commoncontact.dept.ContactService;
import com.ixvelor.sfim.commoncontact.util.ContactSelectionUtil;
import com.ixvelor.sfim.commoncontact.util.tree.ContactListUtil;
import com.ixvelor.sfim.commoncontact.treeview.node.ContactMember;
import com.ixvelor.sfim.commoncontact.model.DeptBean;
import com.ixvelor.sfim.commoncontact.model.KeyedItem;
import com.ixvelor.sfim.commoncontact.model.OrgContactBean;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.meeting.adapter.CommonContactTreeAdapter;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.refreshable.RefreshableHeader;
import evvirel.commons.ui.refreshable.RefreshableLayout;
import evvirel.commons.ui.refreshable.RefreshableViews;
import evvirel.commons.util.Logger2;

public class DeptMembersActivity extends TActionBarActivity {
	public static final String logTag = DeptMembersActivity.class
			.getSimpleName();
	public ListView memberListView;
	public CommonContactTreeAdapter<KeyedItem> adapter;
	/**
	 * Accounts picked in this screen: this list is handed to the adapter and returned as
	 * "accounts" by the confirm button. After readIntentExtras it is always empty, because the
	 * caller's picks are moved out of it.
	 */
	ArrayList<String> selectedAccounts = new ArrayList<String>();
	/**
	 * Accounts the caller had already chosen. Members whose code is here are removed from the
	 * list, and tapping one only shows the unoperable tip.
	 */
	ArrayList<String> selectedAccountIds = new ArrayList<String>();
	//保存部门信息和员工信息的List
	public List<KeyedItem> members = new ArrayList<KeyedItem>();
	public ContactDataManager contactDataManager = new ContactDataManager();
	private TextView confirmView;
	private LoadingView loadingView;
	private RefreshableLayout refreshLayout;
	/**
	 * Value 1 means single pick, where a tap finishes with that one account. Any other value makes
	 * setupAdapter pass true as the adapter's last argument and lets taps toggle accounts.
	 */
	private int selectType = 2;
	private int sourceType = 7;
	public static void launchForResult(Activity act, int requestCode, Intent data) {
		launchWithFlags(act, requestCode, data, true);
	}

	/**
	 * Copies the caller's extras into the new intent, which is how "hasselected", "select_type"
	 * and "source_type" arrive. SINGLE_TOP stops a second copy from stacking on top of itself, and
	 * clearTop also clears any activities above an existing instance.
	 */
	public static void launchWithFlags(Activity act, int requestCode,
									   Intent data, boolean clearTop) {
		Intent intent = new Intent();
		intent.setClass(act, DeptMembersActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (clearTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		if (data != null) {
			intent.putExtras(data);
		}
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * Runs UI work posted from network callbacks and from the background click thread. Message 1
	 * builds a fresh adapter, 2 redraws the list and recomputes the confirm button, 3 reports a
	 * failed network update, and 4 shows the unoperable tip.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setupAdapter();
				break;
			case 2:
				adapter.notifyDataSetChanged();
				updateConfirmVisibility();
				break;
			case 3:
				Toast.makeText(DeptMembersActivity.this,
						"更新网络数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(DeptMembersActivity.this, getString(R.string.unoperable_tip), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	public BuddyDao contactStore = BuddyDao.getInstance();
	public ContactManager contactHelper = ContactManager.getInstance();

	/**
	 * True only for a non-empty code found among the caller's preselected accounts. An empty code
	 * or an empty list gives false.
	 */
	private boolean isSelected(String code) {
		if (TextUtils.isEmpty(code)) {
			return false;
		}
		if(selectedAccountIds == null) return false;
		if (selectedAccountIds.isEmpty()) {
			return false;
		}
		return selectedAccountIds.contains(code);
	}


	
	/**
	 * Keeps the defaults (selectType 2, sourceType 7) when an extra is absent, and replaces a null
	 * list with an empty one. Example: "hasselected" ["a","b"] ends as selectedAccountIds
	 * ["a","b"] with an empty selectedAccounts.
	 */
	private void readIntentExtras() {
		Intent intent = this.getIntent();
		if (intent.hasExtra("hasselected")) {
			selectedAccounts = intent
					.getStringArrayListExtra("hasselected");
		}
		if (selectedAccounts == null) {
			selectedAccounts = new ArrayList<String>();
		}
		if (intent.hasExtra("select_type")) {
			selectType = intent
					.getIntExtra("select_type",
							selectType);
		}
		if (intent.hasExtra("source_type")) {
			sourceType = intent.getIntExtra("source_type", sourceType);
		}
		syncSelectedAccounts();
	}

	/**
	 * Drops colleague entries the caller already chose, so they never show as pickable rows;
	 * department entries are always kept. The iterator's own remove lets the list change while it
	 * is being walked.
	 */
	private void removeSelectedMembers() {
		if (members == null || members.isEmpty()) {
			return;
		}
		Iterator<KeyedItem> iterator = members.iterator();
		while (iterator.hasNext()) {
			KeyedItem item = iterator.next();
			if (ContactSelectionUtil.isDeptItem(item)) {
				continue;
			}

			if (isSelected(((OrgContactBean)item).getCode())) {
				synchronized (this) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * The confirm button shows only while at least one account is in selectedAccounts.
	 */
	private void updateConfirmVisibility() {
		if(selectedAccounts != null && !selectedAccounts.isEmpty()){
			confirmView.setVisibility(View.VISIBLE);
		}else{
			confirmView.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies the caller's picks into selectedAccountIds and then empties selectedAccounts, so
	 * those picks are used only for filtering and are not returned again. With no picks it returns
	 * early and leaves selectedAccountIds as it is.
	 */
	private void syncSelectedAccounts() {
		if (selectedAccounts == null || selectedAccounts.isEmpty()) {
			return;
		}
		if (!selectedAccountIds.isEmpty()) {
			selectedAccountIds.clear();
		}
		for (int i = 0; i < selectedAccounts.size(); i++) {
			selectedAccountIds.add(selectedAccounts.get(i));
		}
		selectedAccounts.clear();
	}

	/**
	 * Builds a new adapter over members and selectedAccounts and replaces the list's adapter.
	 * Message 1 calls this for the first build after a load.
	 */
	public void setupAdapter() {
		try {
			adapter = new CommonContactTreeAdapter<KeyedItem>(memberListView, DeptMembersActivity.this,
					members, selectedAccounts, 1, (selectType != 1));
			memberListView.setAdapter(adapter);
			adapter.setOnContactClickListener(new CommonContactTreeAdapter.OnContactClickListener() {
				@Override
				public void onContactClick(KeyedItem keyedItem, final ContactMember contactMember, int selectionType) {
					// The tap is handled 100 ms later on a new thread, so lookups and network
					// calls run off the UI thread; UI changes go back through uiHandler.
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Thread t = new Thread() {
								@Override
								public void run() {
									KeyedItem item = ContactSelectionUtil.findKeyedItem(contactMember, members);
									// Department tap: if its data is already held locally, the
									// list is redrawn from it at once. addMember then fetches
									// fresh members in either case.
									if (ContactSelectionUtil.isDeptItem(item)) {
										boolean result = contactDataManager.containsDept(contactMember.getDeptId());
										// 更新数据
										try {
											if (result) {

												uiHandler.post(new Runnable() {
													@Override
													public void run() {
														reloadMembers();
													}
												});
												uiHandler.sendEmptyMessage(2);
											}
											addMember(contactMember);
										} catch (Exception e) {
											Log.e(logTag,
													Log.getStackTraceString(e));
										}
									} else {
										String accid = ((OrgContactBean)item).getCode();
										// A preselected colleague is left untouched; only message
										// 4 is sent.
										if (isSelected(accid)) {
											uiHandler.sendEmptyMessage(4);
											return;
										}
										// Single pick: replace whatever was chosen with this
										// account and return it right away.
										if (selectType == 1) {
											selectedAccounts.clear();
											selectedAccounts.add(accid);
											Intent inte = new Intent();
											inte.putStringArrayListExtra("accounts", selectedAccounts);
											setResult(Activity.RESULT_OK, inte);
											finish();
											return;
										}
										// Multi pick: a second tap on the same account removes it
										// again.
										if (adapter.selectedIds
												.contains(accid)) {
											adapter.selectedIds
													.remove(accid);
										} else {
											adapter.selectedIds
													.add(accid);
										}
										uiHandler.sendEmptyMessage(2);
									}
								}

							};
							t.start();
						}
					}, 100);
				}
			});
		} catch (Exception e) {
			Log.e(logTag, Log.getStackTraceString(e));
		}
	}

	/**
	 * Fetches one department's members through ContactService. On success it takes the adapter's
	 * current rows before reloadMembers replaces members, flattens the new members from level 1,
	 * copies the old rows' state onto them and expands the tapped department, so the tree keeps
	 * its shape. On failure it falls back to local data if containsDept finds the department;
	 * otherwise it shows the failure toast.
	 */
	public void addMember(final ContactMember contactMember) {
		try {
			ContactService.getInstance().fetchDeptMembers(DeptMembersActivity.this, contactMember.getDeptId(), null, new BuddyCallback<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {

					try {
						List<ContactMember> items = adapter.getItems();
						reloadMembers();
						List roots = ContactListUtil.flatten(members, 1);

						ContactSelectionUtil.copyState(items, roots, contactMember);
						ContactSelectionUtil.expand(contactMember, roots);
						adapter.setItems(roots);
						adapter.setFilteredItems(ContactListUtil.filterItems(roots));
						uiHandler.sendEmptyMessage(2);
					} catch (IllegalAccessException ex) {
						Logger2.error(DeptMembersActivity.class, "IllegalAccessException.", ex);
					}
				}

				@Override
				public void onFailure(String code, String msg) {

					int what = -1;
					boolean result = contactDataManager.containsDept(contactMember.getDeptId());
					// 更新数据
					if (result) {
						reloadMembers();
						what = 2;
					} else {
						what = 3;
					}
					uiHandler.sendEmptyMessage(what);
				}
			});
		} catch (Exception e) {
			Log.e(logTag,
					Log.getStackTraceString(e));
		}
	}

	/**
	 * Loads the user's department in two steps: colleagues stored locally are shown right away,
	 * then the department's cached entry is removed and it is fetched again. A user with no
	 * department (a null deptId, taken as -1) ends the refresh and shows the empty view without
	 * fetching.
	 */
	public void refreshMembers() {
		MeBean user = AccountManager.getCurrentUser();
		long deptId = (user.deptId == null ? -1 : user.deptId);
		if(deptId == -1) {
			refreshLayout.setEnabled(true);
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefresh(false);
			}
			loadingView.showEmpty();
			return;
		}

		// Records whether there was anything to show before the fetch. The callbacks use it to
		// choose between building the first adapter and updating the existing one.
		final boolean wasEmpty = contactStore.getColleaguesSorted().isEmpty();
		if(!wasEmpty) {
			loadingView.showContent();

			reloadMembers();

			uiHandler.sendEmptyMessage(1);
		}

		ContactService.getInstance().removeCached(deptId);
		ContactService.getInstance().fetchDeptMembers(DeptMembersActivity.this, deptId, null, new BuddyCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				// Pull-to-refresh is disabled in onCreate until this first load answers, and both
				// callbacks enable it again.
				refreshLayout.setEnabled(true);
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefresh(false);
				}

				if(wasEmpty && result) {
					loadingView.showEmpty();
				} else {
					loadingView.showContent();
				}
				// With nothing stored there is no adapter yet, so message 1 builds one instead of
				// merging old row state.
				if (wasEmpty) {
					reloadMembers();
					uiHandler.sendEmptyMessage(1);
					return;
				}
				List<ContactMember> items = adapter.getItems();
				// The first row is passed as the node to expand, so the existing rows' state
				// carries over to the rebuilt list.
				ContactMember contactMember = items.get(0);
				reloadMembers();
				try {
					List roots = ContactListUtil.flatten(members, 1);
					ContactSelectionUtil.copyState(items, roots, contactMember);
					ContactSelectionUtil.expand(contactMember, roots);
					adapter.setItems(roots);
					adapter.setFilteredItems(ContactListUtil.filterItems(roots));
					uiHandler.sendEmptyMessage(2);
				} catch (IllegalAccessException ex) {
					Logger2.error(DeptMembersActivity.class, "", ex);
				}
			}

			@Override
			public void onFailure(String code, String msg) {
				refreshLayout.setEnabled(true);
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefresh(false);
				}
				// A failed fetch is silent when stored data is already on screen. Only a first
				// load reports it, switching to the error view unless content is already visible.
				if (wasEmpty) {
					Toast.makeText(NimApplication.getInstance(),
							"更新网络数据失败",
							Toast.LENGTH_SHORT).show();
					if(!loadingView.isShowingContent()) {
						loadingView.showError();
					}
				}
			}
		});
	}

	/**
	 * Rebuilds members from scratch: a root DeptBean for the user's department with parent -1,
	 * named after the company when the department name is empty, then the contacts
	 * ContactDataManager fills in, minus preselected colleagues. Errors are logged and leave
	 * members as far as the rebuild got.
	 */
	public void reloadMembers() {
		try {
			members.clear();
			MeBean user = AccountManager.getCurrentUser();
			long deptId = user.deptId;
			String deptName = user.deptName;
			members.add(new DeptBean(deptId, -1L, TextUtils.isEmpty(deptName) ? user.companyName : deptName));
			contactDataManager.fillContacts(members, true);
			removeSelectedMembers();
		} catch (Exception e) {
			Log.e(logTag,
					Log.getStackTraceString(e));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commoncontacts);
		confirmView = ActionBarRightViews.addRightTextView(this , getString(R.string.dickonline_confirm));
		// Returns only the accounts picked here; preselected ones were moved out of
		// selectedAccounts and are not part of the result.
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inte = new Intent();
				inte.putStringArrayListExtra("accounts", selectedAccounts);
				setResult(Activity.RESULT_OK, inte);
				finish();
			}
		});
		confirmView.setVisibility(View.GONE);

		memberListView = (ListView) findViewById(R.id.conterpriseContacts);
		loadingView = (LoadingView) findViewById(R.id.loading_view);

		refreshLayout = (RefreshableLayout) findViewById(R.id.refreshable_content);
		RefreshableHeader refreshHeader = (RefreshableHeader) findViewById(R.id.refreshable_header);
		CommonHelper.styleRefreshHeader(refreshHeader);
		refreshLayout.setEnabled(false);
		refreshLayout.setHeaderHandler(refreshHeader);
		refreshLayout.setRefreshHandler(new RefreshableViews() {
			@Override
			protected void onRefresh(RefreshableLayout refreshLayout) {
				refreshMembers();
			}
		});
		// Extras are read before the first load so that reloadMembers already knows which
		// colleagues to filter out.
		readIntentExtras();
		refreshMembers();
		updateConfirmVisibility();
	}

}
