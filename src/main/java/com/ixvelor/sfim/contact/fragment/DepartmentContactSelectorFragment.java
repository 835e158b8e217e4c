/*
 * Shows the current user's department as a tree from which contacts are picked and handed on
 * through dispatchSelector. loadData wires the pull-to-refresh layout and calls fetchDeptData,
 * which re-fetches the department's members through ContactService and then rebuilds the
 * departments list and the adapter. The list is seeded with one entry for the user's department.
 * Tapping a department whose children still need fetching loads them with loadNetBuddies, which
 * rebuilds the flattened list while carrying over expansion and selection; tapping a person builds
 * a SelectorBean. Callbacks change the list by posting codes to uiHandler: 1 rebuilds the adapter,
 * 2 redraws it, and 3 shows a failure toast.
 */
package com.ixvelor.sfim.contact.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.commoncontact.contactlist.ContactDataManager;
import com.ixvelor.sfim.commoncontact.dept.ContactService;
import com.ixvelor.sfim.commoncontact.treeview.node.ContactMember;
import com.ixvelor.sfim.commoncontact.util.ContactSelectionUtil;
import com.ixvelor.sfim.commoncontact.util.tree.ContactListUtil;
import com.ixvelor.sfim.commoncontact.model.DeptBean;
import com.ixvelor.sfim.commoncontact.model.KeyedItem;
import com.ixvelor.sfim.contact.adapter.ContactTreeAdapter;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.refreshable.RefreshableHeader;
import evvirel.commons.ui.refreshable.RefreshableLayout;
import evvirel.commons.ui.refreshable.RefreshableViews;
import evvirel.commons.util.Logger2;

public class DepartmentContactSelectorFragment extends BaseSelectorFragment{
    private ListView listView;
    private RefreshableLayout refreshableLayout;
    private LoadingView loadingView;
    /**
     * Root list of the tree; fillDepartments clears and refills it, and the adapter and flatten
     * calls read it.
     */
    private List<KeyedItem> departments = new ArrayList<KeyedItem>();
    private long deptId;
    private ContactTreeAdapter<KeyedItem> treeAdapter;
    /**
     * Holds the fetched contacts; fillDepartments fills the tree through it, and containsDept
     * tells whether a department's data is already present.
     */
    private ContactDataManager selectionHelper = new ContactDataManager();
    private boolean singleChoice;
    /**
     * A no-argument Handler runs on the looper of the thread that creates the fragment, so the
     * codes sent from the fetch callbacks are handled there.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    // Builds a fresh adapter over departments instead of only redrawing, used
                    // after a full reload or a new search.
                    refreshAdapterFilter();
                    break;

                case 2:
                    // notify to change list
                    treeAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    Toast.makeText(getContext(), "更新网络数据失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Last search term, kept so that reloads and department expansions apply the same filter as
     * the visible list.
     */
    private String keyword;
    /**
     * Posted on the base class handler by onAccountsSelected to re-run the full department fetch.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            fetchDeptData();
        }
    };

    @Override
    public void loadData() {
        listView = (ListView) rootView.findViewById(R.id.contact_list);
        refreshableLayout = (RefreshableLayout) rootView.findViewById(R.id.refreshable_content);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);

        RefreshableHeader headerView = (RefreshableHeader) rootView.findViewById(R.id.refreshable_header);
        CommonHelper.styleRefreshHeader(headerView);

        // Pull-to-refresh stays disabled until the first fetch ends; both paths of fetchDeptData
        // re-enable it.
        refreshableLayout.setEnabled(false);

        refreshableLayout.setHeaderHandler(headerView);

        // 列表刷新事件
        refreshableLayout.setRefreshHandler(new RefreshableViews() {
            @Override
            protected void onRefresh(RefreshableLayout checkInState) {
                fetchDeptData();
            }
        });

        fetchDeptData();
    }

    /**
     * Used both for the first load and for pull-to-refresh, so every exit stops the refresh
     * spinner and re-enables pulling.
     */
    private void fetchDeptData() {
        MeBean bean = AccountManager.getCurrentUser();

        // A user with no department maps to -1; for example, a null deptId gives -1, which takes
        // the empty-state branch below.
        this.deptId = bean.deptId == null ? -1 : bean.deptId;

        if (deptId == -1) {
            refreshableLayout.setEnabled(true);
            if(refreshableLayout.isRefreshing()) {
                refreshableLayout.setRefresh(false);
            }
            loadingView.showEmpty();

            return;
        }

        // The cached entry for this department is dropped first, so the fetch does not return the
        // old member list.
        ContactService.getInstance().removeCached(this.deptId);

        ContactService.getInstance().fetchDeptMembers(getActivity(), deptId, null, new BuddyCallback<Boolean>() {

			@Override
			public void onFailure(String arg0, String arg1) {
				CommonHelper.showToast(getContext(), "更新网络数据失败");

                refreshableLayout.setEnabled(true);
                if(refreshableLayout.isRefreshing()) {
                    refreshableLayout.setRefresh(false);
                }

                // The error state is shown only when no content is displayed yet; a failed refresh
                // keeps the existing list on screen.
                if(!loadingView.isShowingContent()) {
                    loadingView.showError();
                }
			}

			@Override
			public void onSuccess(Boolean cancelled) {
	                refreshableLayout.setEnabled(true);
	                if(refreshableLayout.isRefreshing()) {
	                    refreshableLayout.setRefresh(false);
	                }
	                // The Boolean passed to onSuccess picks the empty view when true and the
	                // content view otherwise.
	                if (cancelled) {
	                    loadingView.showEmpty();
	                } else {
	                    loadingView.showContent();
	                }

	                // The tree is refilled with the stored keyword before code 1 rebuilds the
	                // adapter from it.
	                fillDepartments(keyword);

	                uiHandler.sendEmptyMessage(1);
			}});
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_department_contact_selector;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onReady() {

    }

    /**
     * 填充部门信息
     *
     * @param keyword
     */
    public void fillDepartments(String keyword) {
        // Clearing happens before the user is read; if anything below throws, for example unboxing
        // a null deptId, the exception is logged and the list stays empty.
        try {
            this.departments.clear();

            MeBean user = AccountManager.getCurrentUser();
            long deptId = user.deptId;
            String name = user.deptName;

            // The root entry is named after the department, or after the company when the
            // department name is empty.
            this.departments.add(new DeptBean(deptId, -1, TextUtils.isEmpty(name) ? user.companyName : name));

            selectionHelper.fillContactsWithFilter(this.departments, keyword);
        } catch (Exception e) {
            Logger2.error(DepartmentContactSelectorFragment.class, "Exception.", e);
        }
    }

    protected void refreshAdapterFilter() {
        try {
            // The adapter is rebuilt over departments, so its click listener has to be set again
            // on every rebuild.
            treeAdapter = new ContactTreeAdapter<KeyedItem>(listView,getContext(), departments, 1, this.singleChoice);
            listView.setAdapter(treeAdapter);

            treeAdapter.setItemClickListener(new ContactTreeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(KeyedItem item, final ContactMember member, final int position) {
                    List<ContactMember> members = ContactSelectionUtil.findChildren(member, DepartmentContactSelectorFragment.this.departments);
                    // When some children still need fetching and the department's data is already
                    // held, the known members are shown at once (code 2), and the network load
                    // still runs after that.
                    if (ContactSelectionUtil.needsFetch(members)) {
                        if(selectionHelper.containsDept(member.getDeptId())) {
                            fillDepartments(keyword);
                            uiHandler.sendEmptyMessage(2);
                        }
                        loadNetBuddies(member);
                    } else {
                        // A row without a user id is not a person, so it cannot be selected.
                        if (member.getUserId() == null) {
                            return;
                        }
                        
                        // The person must already be in the BuddyManager cache; a cache miss shows
                        // a toast and selects nothing.
                        Buddy buddy = BuddyManager.getInstance().getBuddy(Long.parseLong(member.getUserId()));
                        
                        if (buddy == null) {
                            CommonHelper.showToast(getContext(), getString(R.string.common_user_detail_empty_error));

                        } else {
                            SelectorBean selectorBean = new SelectorBean();
                            selectorBean.setAccount(buddy.accid);
                            selectorBean.setUserId(buddy.friendId);
                            selectorBean.setName(buddy.friendName);
                            selectorBean.setSessionType(SessionTypeEnum.P2P);
                            selectorBean.setExternal(false);

                            //单选
                            boolean result = false;
                            // In single-choice mode the bean is dispatched with 280 and no
                            // selected flag is kept.
                            if (singleChoice) {
                                dispatchSelector(selectorBean, 280);
                            } else {
                                // In multi-choice mode a tap toggles the selection: an already
                                // selected member dispatches 10 and is cleared, any other member
                                // dispatches 6 and is set, and the list is redrawn.
                                if (member.isSelected()) {
                                    dispatchSelector(selectorBean, 10);
                                } else {
                                    dispatchSelector(selectorBean, 6);

                                    result = true;
                                }
                                member.setSelected(result);

                                treeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    // 从网络加载部门成员
    private void loadNetBuddies(final ContactMember member) {
        try {
            // The loading view appears only when no content is showing, so expanding a branch in a
            // visible list does not cover it.
            if (!loadingView.isShowingContent()) {
                loadingView.showLoading2();
            }
            
            ContactService.getInstance().fetchDeptMembers(getActivity(), member.getDeptId(), null, new BuddyCallback<Boolean>() {
                @Override
                public void onFailure(String errorCode, String errorDesc) {
                    // If the department's data is already held, a failed fetch falls back to
                    // redrawing what is known, with no toast; otherwise code 3 shows one.
                    if (selectionHelper.containsDept(member.getDeptId())) {
                        fillDepartments(keyword);
                        uiHandler.sendEmptyMessage(2);
                        return;
                    }
                    uiHandler.sendEmptyMessage(3);
                }

                @Override
                public void onSuccess(Boolean cancelled) {
                    try {

                        // The tree is rebuilt from scratch, then the old adapter items are
                        // compared with the new flattened list to keep the user's view.
                        fillDepartments(keyword);
                        List<ContactMember> currentList = treeAdapter.getItems();
                        List<ContactMember> fillList = ContactListUtil.flatten(departments, 1);

                        // The steps run in order: the old expansion state is copied, the tapped
                        // member is expanded, and then earlier selections are copied onto the new
                        // rows.
                        ContactSelectionUtil.copyState(currentList, fillList, member);
                        ContactSelectionUtil.expand(member, fillList);
                        ContactSelectionUtil.copySelection(currentList, fillList);

                        treeAdapter.setItems(fillList);

                        // The adapter gets the visible rows through setItems and the full member
                        // list through setAllItems.
                        List<ContactMember> alMember = ContactListUtil.collectMembers(fillList);
                        treeAdapter.setAllItems(alMember);

                        uiHandler.sendEmptyMessage(2);
                    } catch (IllegalAccessException e) {
                        Logger2.error(DepartmentContactSelectorFragment.class, "refreshData exception.", e);
                    }
                }
            });
        } catch (Exception e) {
            Logger2.error(DepartmentContactSelectorFragment.class, "getNetBuddies exception.", e);
        }
    }

    @Override
    public void onSearch(String keyword) {
        // fillDepartments uses the parameter, and the field is stored afterwards so that later
        // reloads repeat this filter.
        fillDepartments(keyword);

        this.keyword = keyword;

        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public void onLoadMore(String keyword) {

    }

    @Override
    public void onAccountsSelected(List<String> accounts) {

        // Any pending refresh is removed before posting, so repeated selections in a row lead to a
        // single refetch.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A refresh still queued when the view is destroyed is removed, so fetchDeptData does not
        // run against released views.
        handler.removeCallbacks(refreshTask);
    }
}
