/*
 * Shows one department level, listing sub-departments, then a divider, then members, loaded once
 * through ContactApi.loadDeptContacts. The selection itself lives in the parent
 * DeptBaseSelectorFragment; refreshList copies it into each item's mSelected flag and counts
 * selected members per sub-department through each contact's parent department ids. Tapping a
 * department either opens a nested instance on the parent's child manager or selects or clears all
 * its members through loadDeptsContacts, and tapping a contact toggles it within selectLimit.
 * onCreate resolves the parent and registers in childFragments, and onActivityCreated then finds
 * views and loads content.
 */
package com.ixvelor.sfim.contactselector.dept.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.companycontact.api.ContactApi;
import com.ixvelor.sfim.companycontact.bean.ContactBean;
import com.ixvelor.sfim.companycontact.bean.DepartmentBean;
import com.ixvelor.sfim.companycontact.bean.DeptContactBean;
import com.ixvelor.sfim.companycontact.bean.DividerItem;
import com.ixvelor.sfim.companycontact.bean.HttpDeptsBean;
import com.ixvelor.sfim.companycontact.bean.ListItem;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contactselector.dept.adapter.DeptContactAdapter;
import com.zenrinex.baselibrary.util.ErrorToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import evvirel.commons.task.ResultCallback;

public class EachDeptSelectorFragment extends Fragment {
	/**
	 * Set in onCreate by casting getParentFragment, so this fragment only works nested in a
	 * DeptBaseSelectorFragment.
	 */
	private DeptBaseSelectorFragment parentFragment;
	/**
	 * Null until loadDeptContent first runs; refreshList rebuilds it in place, and it survives
	 * view recreation so content is not fetched again.
	 */
	private List<ListItem> items;
	// 从 {@code items} 中剥离出来的 section
	private List<DepartmentBean> departments;
	// 从 {@code items} 中剥离出来的 section
	private List<ContactBean> contacts;

	private DeptContactAdapter adapter;
	private FragmentManager childFragmentManager;
	private long deptId;
	private boolean singleSelect;
	/**
	 * Starts from newInstance and is recomputed by every refreshList from the actual item states.
	 */
	private boolean allSelected;
	private ContactApi contactService;
	private View rootView;
	private ListView listView;
	private View emptyView;

	public static EachDeptSelectorFragment newInstance(long deptId, boolean singleSelect, boolean allSelected) {
		EachDeptSelectorFragment fragment = new EachDeptSelectorFragment();
		fragment.deptId = deptId;
		fragment.singleSelect = singleSelect;
		fragment.allSelected = allSelected;
		return fragment;
	}

	/**
	 * Fetches every contact under deptId. Deselecting dispatches 10 and removes each contact.
	 * Selecting dispatches 6 and adds each contact until the set reaches selectLimit. Example:
	 * limit 5, 3 already selected, 4 members: two are added (size 5), the third is dispatched and
	 * then the loop breaks, and the fourth is never dispatched.
	 */
	private void selectDeptMembers(final boolean selected, long deptId) {
		LoadingDialog.show(getActivity(), null, false);
		contactService.loadDeptsContacts(new HttpDeptsBean(deptId), new ResultCallback<BaseEntity<List<ContactBean>>>() {
			@Override
			public void onSuccess(BaseEntity<List<ContactBean>> model) {
				final Set<ContactBean> selectedContacts = parentFragment.selectedContacts;
				int limit = parentFragment.selectLimit;
				SelectorBean bean;
				for (ContactBean contact : model.obj) {
					bean = new SelectorBean();
					bean.setAccount(contact.getAccid());
					bean.setUserId(contact.getFriendId());
					bean.setName(contact.getFriendName());
					bean.setSessionType(SessionTypeEnum.P2P);
					bean.setExternal(false);
					if (!selected) {
						parentFragment.dispatchSelector(bean, 10);
						selectedContacts.remove(contact);
					} else {
						parentFragment.dispatchSelector(bean, 6);
						if (selectedContacts.size() >= limit) {
							break;
						}
						selectedContacts.add(contact);
					}
				}
				LoadingDialog.dismiss();

				refreshList();
			}

			@Override
			public void onError(Throwable e) {
				LoadingDialog.dismiss();
				ErrorToast.showResource(getActivity(), R.string.error_http_io);
			}
		});
	}

	private void findViews() {
		listView = (ListView) rootView.findViewById(R.id.list_view);
		emptyView = rootView.findViewById(R.id.empty_view);
		// Shows the flag passed to newInstance before any data has loaded.
		parentFragment.updateSelectAllIcon(allSelected);
	}

	private void setupAdapter() {
		// Select-all is hidden for single select or for a level with no items.
		parentFragment.setSelectAllVisible(!singleSelect && !items.isEmpty());
		adapter = new DeptContactAdapter(getActivity(), items, singleSelect);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		adapter.setListener(new DeptContactAdapter.OnItemSelectListener() {
			@Override
			public void onItemSelect(ListItem item, boolean selected) {
				if (item instanceof DepartmentBean) {
					final DepartmentBean department = (DepartmentBean) item;
					if (selected) {
						// 进入下一级
						FragmentTransaction transaction = childFragmentManager.beginTransaction();
						transaction.setBreadCrumbTitle(department.getName());
						// The nested level starts with the tapped department's own mSelected as
						// its allSelected.
						EachDeptSelectorFragment childFragment = newInstance(department.getDeptId(), singleSelect,
								department.mSelected);
						// Made current before the commit so select-all and refreshes target the
						// new level at once.
						parentFragment.setCurrentDeptFragment(childFragment);
						transaction.replace(R.id.frag_container, childFragment);
						transaction.addToBackStack(null);
						transaction.commitAllowingStateLoss();
					} else {
						// 选择或者取消整个部门
						department.mSelected = !department.mSelected;
						// A department with members is resolved by fetching them; the return skips
						// the immediate refresh because selectDeptMembers refreshes when its
						// request finishes.
						if (department.getCount() != 0) {
							selectDept(department.mSelected, department.getDeptId());
							return;
						}

						// An empty department only flips its flag; clearing it also clears
						// allSelected for this level.
						if (!department.mSelected) {
							allSelected = false;
						}
					}
				} else if (item instanceof ContactBean) {
					final ContactBean contact = (ContactBean) item;
					contact.mSelected = !contact.mSelected;
					SelectorBean bean = new SelectorBean();
					bean.setAccount(contact.getAccid());
					bean.setUserId(contact.getFriendId());
					bean.setName(contact.getFriendName());
					bean.setSessionType(SessionTypeEnum.P2P);
					bean.setExternal(false);
					// 单选结束
					if (singleSelect) {
						// Single select dispatches 280 and returns without touching the shared set
						// or refreshing.
						parentFragment.dispatchSelector(bean, 280);
						return;
					}

					final Set<ContactBean> selectedContacts = parentFragment.selectedContacts;
					final int limit = parentFragment.selectLimit;
					if (contact.mSelected) {
						parentFragment.dispatchSelector(bean, 6);

						// At the limit the selection is reverted and not stored, even though 6 was
						// already dispatched; for example, with limit 3 and 3 selected, the fourth
						// tap leaves the set unchanged.
						if (selectedContacts.size() >= limit) {
							contact.mSelected = !contact.mSelected;
						} else {
							selectedContacts.add(contact);
						}
					} else {
						parentFragment.dispatchSelector(bean, 10);

						selectedContacts.remove(contact);
					}
				} else {
					return;
				}
				refreshList();
			}
		});
		refreshList();
	}

	/**
	 * Reuses items when present; otherwise fetches them, placing a divider only when both
	 * departments and members are non-empty.
	 */
	private void loadDeptContent() {
		if (items != null) {
			setupAdapter();
			return;
		}

		items = new ArrayList<>();

		LoadingDialog.show(getActivity(), null, false);

		contactService.loadDeptContacts(deptId, new ResultCallback<BaseEntity<DeptContactBean>>() {
			@Override
			public void onSuccess(BaseEntity<DeptContactBean> model) {
				if (model.obj.addrBookDeptList.isEmpty() || model.obj.deptMembersVoList.isEmpty()) {

					items.addAll(model.obj.addrBookDeptList);
				} else {
					items.addAll(model.obj.addrBookDeptList);
					items.add(new DividerItem());
				}

				items.addAll(model.obj.deptMembersVoList);

				setupAdapter();

				LoadingDialog.dismiss();
			}

			@Override
			public void onError(Throwable e) {
				LoadingDialog.dismiss();
				ErrorToast.showResource(getActivity(), R.string.error_http_io);
			}
		});
	}

	/**
	 * When turning off, department flags are cleared first so refreshList does not keep empty
	 * departments checked; then all members of this level are selected or cleared together.
	 */
	public void toggleSelectAll() {
		if (allSelected) {
			for (ListItem item : items) {
				if (item instanceof DepartmentBean) {
					((DepartmentBean) item).mSelected = false;
				}
			}
		}
		allSelected = !allSelected;
		// 所有人
		selectDept(allSelected, deptId);
	}

	public void selectDept(boolean selected, long deptId) {
		// 加载该部门所有人
		selectDeptMembers(selected, deptId);
	}

	/**
	 * Derives every item flag from the parent's selectedContacts, recounts selected members per
	 * sub-department, rebuilds items in display order, and recomputes allSelected.
	 */
	public void refreshList() {
		// 单选不刷新
		if (singleSelect) {
			return;
		}
		if (this.contacts != null && this.departments != null) {
			this.contacts.clear();
			this.departments.clear();
		} else {
			this.contacts = new ArrayList<>();
			this.departments = new ArrayList<>();
		}
		DepartmentBean department;
		ContactBean contact;
		boolean allChecked = true;
		for (ListItem item : items) {
			if (item instanceof ContactBean) {
				contact = (ContactBean) item;
				// A contact's flag comes only from membership in the shared set, and any
				// unselected contact clears allChecked.
				if (parentFragment.selectedContacts.contains(contact)) {
					contact.mSelected = true;
				} else {
					contact.mSelected = false;
					allChecked = false;
				}

				this.contacts.add(contact);
			} else if (item instanceof DepartmentBean) {
				department = (DepartmentBean) item;
				// Counts are reset before the recount below, so repeated refreshes do not pile up.
				department.setSelectCount(0);
				this.departments.add(department);
			}
		}

		// Example: a selected contact with parent ids [7, 9] raises the count of department 7 on
		// this level and leaves department 12 unchanged.
		for (ContactBean c : parentFragment.selectedContacts) {
			for (DepartmentBean department1 : departments) {
				if (c.getParentDeptIds().contains(department1.getDeptId())) {
					department1.setSelectCount(department1.getSelectCount() + 1);
				}
			}
		}

		for (DepartmentBean department1 : departments) {
			// 没有人员的部门
			if (department1.getCount() == 0) {
				if (allSelected) {
					// 没有人员的全选
					department1.mSelected = true;
					continue;
				} else if (department1.mSelected) {
					// 已经选择的不变
					continue;
				}
			} else if (department1.getSelectCount() == department1.getCount()) {
				// 部门人员全部选择
				department1.mSelected = true;
				continue;
			} else {
				department1.mSelected = false;
			}
			allChecked = false;
		}

		// 清空列表
		items.clear();

		// Rebuilt in the same order as loadDeptContent: departments, then a divider when both
		// parts exist, then contacts.
		if (departments.isEmpty() || contacts.isEmpty()) {
			items.addAll(departments);
		} else {
			items.addAll(departments);
			items.add(new DividerItem());
		}
		items.addAll(this.contacts);
		// The adapter is null when this runs before setupAdapter, for example from a parent
		// callback during loading.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// A level with no items keeps allChecked true and so ends up all selected.
		allSelected = allChecked;
		parentFragment.updateSelectAllIcon(allSelected);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		loadDeptContent();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contactService = new ContactApi(getActivity());
		parentFragment = (DeptBaseSelectorFragment) this.getParentFragment();
		// Uses the parent's child manager so every nested level replaces the same container and
		// shares one back stack.
		childFragmentManager = parentFragment.getChildFragmentManager();
		parentFragment.childFragments.add(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_list, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Removes itself, then makes the last remaining registered level current, so select-all
		// and refreshes move back to the level underneath.
		parentFragment.childFragments.remove(this);
		if (!parentFragment.childFragments.isEmpty()) {
			parentFragment.setCurrentDeptFragment(parentFragment.childFragments.get(parentFragment.childFragments.size() - 1));
		}
		super.onDestroy();
	}
}
