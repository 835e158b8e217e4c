/*
 * Shows one department's child departments and members as a single list. Tapping a child
 * department pushes a new instance of this fragment for it onto the back stack. On activity
 * creation the fragment reads the id and name from its arguments, binds its views and sets the
 * title. It then either reattaches the list it has already built or fetches the department's
 * contents once. The name must be read before the title is set, and the list view must be bound
 * before the adapter is attached.
 */
package com.ixvelor.sfim.companycontact.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.companycontact.activity.CompanyContactActivity;
import com.ixvelor.sfim.companycontact.adapter.ContactListAdapter;
import com.ixvelor.sfim.companycontact.api.ContactApi;
import com.ixvelor.sfim.companycontact.bean.DepartmentBean;
import com.ixvelor.sfim.companycontact.bean.DeptContactBean;
import com.ixvelor.sfim.companycontact.bean.DividerItem;
import com.ixvelor.sfim.companycontact.bean.ListItem;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.task.ResultCallback;

public class EachDepartmentFragment extends Fragment {
	private ContactListAdapter adapter;
	private List<ListItem> departments;

	private ContactApi contactApi;

	private FragmentManager fragmentManager;
	private ListView listView;
	private long deptId;
	private String deptName;
	private View emptyView;
	private View rootView;

	/**
	 * readArguments reads these values back under the same keys.
	 */
	public static EachDepartmentFragment newInstance(long deptId, String deptName) {
		EachDepartmentFragment f = new EachDepartmentFragment();
		Bundle b = new Bundle();
		b.putLong("dept_id", deptId);
		b.putString("dept_name", deptName);
		f.setArguments(b);
		return f;
	}

	/**
	 * Needs rootView from onCreateView and a CompanyContactActivity host, because the title is set
	 * through that cast.
	 */
	private void bindViews() {
		listView = (ListView) rootView.findViewById(R.id.list_view);
		emptyView = rootView.findViewById(R.id.empty_view);
		((CompanyContactActivity) getActivity()).setTitle(deptName);
	}

	private void readArguments() {
		// Without arguments, deptId stays 0 and deptName stays null.
		deptId = 0;
		if (getArguments() != null) {
			deptId = getArguments().getLong("dept_id", 0);
			deptName = getArguments().getString("dept_name");
		}
	}

	private void setupAdapter() {
		adapter = new ContactListAdapter(getActivity(), departments);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);

		adapter.setOnDepartmentClickListener(new ContactListAdapter.OnDepartmentClickListener() {
			@Override
			public void onDepartmentClick(DepartmentBean department) {
				// Replaces the container's fragment with one for the tapped department and adds it
				// to the back stack, so Back returns to this level. commitAllowingStateLoss lets
				// the commit go through even after the activity has saved its state.
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.setBreadCrumbTitle(department.getName());
                ft.replace(R.id.frag_container, EachDepartmentFragment.newInstance(department.getDeptId(),
						department.getName()));
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
		});
	}

	private void loadData() {
		// The fields outlive the view, for example when the fragment returns from the back stack,
		// so the loaded list is reattached without a new request.
		if (departments != null) {
			setupAdapter();
			return;
		}
		// The list is created before the request so that later calls take the branch above instead
		// of fetching again.
		departments = new ArrayList<>();
		LoadingDialog.show(getActivity(), null, false);
		contactApi.loadDeptContacts(deptId, new ResultCallback<BaseEntity<DeptContactBean>>() {
			@Override
			public void onSuccess(BaseEntity<DeptContactBean> baseEntity) {
				// A divider goes between the two groups only when both are non-empty. For example,
				// 2 departments and 3 members give department, department, divider, then three
				// contacts, while 0 departments and 3 members give just the three contacts.
				if (baseEntity.obj.addrBookDeptList.isEmpty() || baseEntity.obj.deptMembersVoList.isEmpty()) {
					departments.addAll(baseEntity.obj.addrBookDeptList);
				} else {
					departments.addAll(baseEntity.obj.addrBookDeptList);
					departments.add(new DividerItem());
				}
				departments.addAll(baseEntity.obj.deptMembersVoList);
				setupAdapter();
                LoadingDialog.dismiss();
			}

			@Override
			public void onError(Throwable error) {
                // On failure a service-error toast is shown and no adapter is set. The dialog is
                // dismissed on both paths.
                ToastUtil.show(getActivity(), R.string.service_err);
                LoadingDialog.dismiss();
			}
		});
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both fields depend on the host activity, which is attached by the time this callback
		// runs.
		fragmentManager = getActivity().getSupportFragmentManager();
		contactApi = new ContactApi(getActivity());
		readArguments();
		bindViews();
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept so that bindViews, which runs later in onActivityCreated, can find the list view
		// and the empty view.
		rootView = inflater.inflate(R.layout.fragment_list, container, false);
		return rootView;
	}
}
