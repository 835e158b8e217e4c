/*
 * Hosts a department-based contact picker: a breadcrumb trail over a stack of per-department child
 * fragments, a select-all toggle, and a separate search list. The selection state is kept here in
 * selectedContacts and selectLimit, and every EachDeptSelectorFragment reads and writes it.
 * currentDeptFragment points at the child whose list is refreshed after any change. addBuddies
 * reconciles a supplied contact list against selectedContacts, and addContactBeans fetches parent
 * department ids for new internal contacts before adding them. onSearch swaps the normal layout
 * for a MultiSelectAdapter list and onLoadMore runs a remote search; clicks on those results add
 * or remove contacts and dispatch selector events, and failed TextEvents from EventBus drop the
 * matching contact.
 */
package com.ixvelor.sfim.contactselector.dept.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.eventbus.TextEvent;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.companycontact.api.ContactApi;
import com.ixvelor.sfim.companycontact.bean.ContactBean;
import com.ixvelor.sfim.companycontact.view.CrumbView;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.adapter.ItemList;
import com.ixvelor.sfim.contact.core.search.ContactAdapterConfig;
import com.ixvelor.sfim.contact.core.search.ContactFilter;
import com.ixvelor.sfim.contact.core.viewholder.ContactItemView;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.fragment.BaseSelectorFragment;
import com.ixvelor.sfim.contact.fragment.EventCreateSelectorFragment;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contact.query.BuddyQuery;
import com.ixvelor.sfim.contactselector.adapter.MultiSelectAdapter;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.main.list.ContactSearchItemHolder;
import com.ixvelor.sfim.main.list.SelectableContactItemHolder;
import com.ixvelor.sfim.search.remote.BuddySearcher;
import de.greenrobot.event.EventBus;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeptBaseSelectorFragment extends BaseSelectorFragment {
    // 联系人选择的上限
    public int selectLimit;

    /**
     * Each EachDeptSelectorFragment adds itself in onCreate and removes itself in onDestroy, so
     * the last entry is the deepest live level.
     */
    public List<EachDeptSelectorFragment> childFragments = new ArrayList<>();

    /**
     * 选中的联系人
     */
    public Set<ContactBean> selectedContacts;

    // 是否单选
    private boolean singleSelect;

    /**
     * The child whose list is refreshed after selection changes; it is replaced when a department
     * is opened and when a child is destroyed.
     */
    private  EachDeptSelectorFragment currentDeptFragment;

    private View normalLayout;
    private ListView searchListView;
    private ContactAdapterConfig searchQuery;

    private View searchFooterView;

    // 全选按钮布局相关
    private View selectAllLayout;
    private ImageView selectAllIcon;

    /**
     * Created lazily in addContactBeans because it needs an Activity.
     */
    private ContactApi contactService;

    public static DeptBaseSelectorFragment newInstance(Handler handler, boolean singleSelect) {
        DeptBaseSelectorFragment fragment = new DeptBaseSelectorFragment();
        setHandler(handler);
        fragment.setSingleSelect(singleSelect);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dept_base_selector;
    }

    @Override
    public void initViews() {

    }

    /**
     * 根据已经选择的联系人，刷新状态
     *
     * @param selected 已选择的联系人
     */
    private void markSelected(Set<ContactBean> selected) {
        if (selected == null) {
            return;
        }
        if (selected.isEmpty()) {
            return;
        }
        if (adapter == null) {
            return;
        }

        try {
            ItemList itemList = adapter.getItemList();
            int size = itemList.getCount();
            String id;
            ContactItem item;
            int type;
            Contact c;
            for (ContactBean contact : selected) {
                id = contact.getAccid();
                for (int i = 0; i < size; i++) {
                    item = itemList.getItem(i);
                    type = item.getItemType();
                    if (type == -1) {
                        continue;
                    }

                    if (type == 0) {
                        continue;
                    }
                    c = ((ContactItem2) item).getContact();
                    if (c != null) {
                        if (TextUtils.equals(id, c.getContactId())) {
                            ((ContactItem2) item).setSelected(true);
                            break;
                        }
                    }
                }
            }
            // Notified once after all marks; if the scan throws, the catch logs the error and this
            // notify is skipped.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger2.error(EventCreateSelectorFragment.class, "EventCreateSelectorFragment updateSelect.", e);
        }
    }

    @Override
    public void loadData() {
        // Builds the page: the root child for department 0 with the company name as its crumb, the
        // select-all control, and the search list wiring.
        final CrumbView crumbView = (CrumbView) rootView.findViewById(R.id.crumb_view);
        crumbView.setFragmentManager(this);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setBreadCrumbTitle(AccountManager.getCurrentUser().companyName);
        // The root level always starts with allSelected false; deeper levels pass the tapped
        // department's flag.
        currentDeptFragment = EachDeptSelectorFragment.newInstance(0, singleSelect, false);
        transaction.replace(R.id.frag_container, currentDeptFragment);
        // Deeper levels are also added to the back stack, so the child manager's stack holds one
        // entry per level shown by the CrumbView.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

        selectAllLayout = rootView.findViewById(R.id.select_all_layout);
        selectAllIcon = (ImageView) rootView.findViewById(R.id.selected_status);
        // Single select has no select-all, so the layout is hidden and no click listener is
        // attached.
        if (singleSelect) {
            selectAllLayout.setVisibility(View.GONE);
        } else {
            selectAllIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delegates to whichever level is current, so select-all always acts on the
                    // visible department.
                    currentDeptFragment.toggleSelectAll();
                }
            });
        }

        normalLayout = rootView.findViewById(R.id.normal_layout);
        // Created once and reused; onSearch and onLoadMore add and remove it as the footer.
        searchFooterView = createLoadMoreView(getString(R.string.search_enterprice_contact));

        searchListView = (ListView) rootView.findViewById(R.id.search_list_view);
        searchListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * @param activity context
     * @param buddies  新选择的联系人
     * @param limit    允许选择的联系人数量
     */
    public void addBuddies(Activity activity, List<Contact> buddies, int limit) {
        selectLimit = limit;
        if (selectedContacts == null) {
            selectedContacts = new HashSet<>();
        }
        Set<ContactBean> set = new HashSet<>();
        // 存放不变更的联系人
        final Set<ContactBean> unchanged = new HashSet<>();
        // 先把原来已经选择的联系人加进来，后面移除没有变更的联系人，剩下的就是取消了的联系人
        unchanged.addAll(selectedContacts);
        int contactType;
        ContactBean bean;
        for (Contact c : buddies) {
            contactType = c.getContactType();
            // Only contact type 1 that is not an ExternalBuddy takes part; the others neither
            // raise the limit nor change the selection.
            if (contactType != 1 || c instanceof ExternalBuddy) {
                continue;
            }
            // 每个内部联系人都使上限增加一个
            selectLimit++;
            bean = new ContactBean(true, c.getContactId(), c.getUserId());
            if (selectedContacts.contains(bean)) {
                unchanged.remove(bean);
            } else {
                set.add(bean);
            }
        }

        // 还留在 unchanged 的就是取消的联系人
        selectedContacts.removeAll(unchanged);

        // 新增的数据去网络获取部门信息
        if (set.isEmpty()) {
            // With nothing new to fetch, only the removals need showing; currentDeptFragment is
            // null before loadData runs.
            if (currentDeptFragment != null) {
                currentDeptFragment.refreshList();
            }
            return;
        }
        addContactBeans(activity, set);
    }

    /**
     * Sends one loadDeptMembers request per bean, keyed by friend id. A bean joins
     * selectedContacts only once its parent department ids arrive, so refreshList can count it
     * under its departments. The last callback to finish, success or error, refreshes the list and
     * dismisses the dialog; for example, with 3 beans and one failure, counts reaches 3 and two
     * beans are added.
     */
    public void addContactBeans(Activity activity, final Set<ContactBean> set) {
        if (contactService == null) {
            contactService = new ContactApi(activity);
        }
        // 请求部门接口，这里无缓存，每次需要请求
        LoadingDialog.show(activity, null, false);
        // An array so the anonymous callbacks can share and bump one counter: index 0 is finished
        // requests, index 1 is the total.
        final int[] counts = {0, set.size()};
        for (final ContactBean contact : set) {
            contactService.loadDeptMembers(contact.getFriendId(), new ResultCallback<BaseEntity<List<Long>>>() {
                @Override
                public void onSuccess(BaseEntity<List<Long>> model) {
                    contact.setParentDeptIds(model.obj);
                    selectedContacts.add(contact);
                    counts[0]++;
                    if (counts[0] == counts[1]) {
                        currentDeptFragment.refreshList();
                        LoadingDialog.dismiss();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A failed request is counted toward completion but its bean is never added.
                    counts[0]++;
                    if (counts[0] == counts[1]) {
                        currentDeptFragment.refreshList();
                        LoadingDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onAccountsSelected(List<String> accounts) {

    }

    public void setCurrentDeptFragment(EachDeptSelectorFragment fragment) {
        currentDeptFragment = fragment;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    @Override
    public void onSearch(final String key) {
        // An empty key restores the department view; any other key builds a fresh adapter and
        // query for that key.
        final boolean emptyKey = TextUtils.isEmpty(key);
        if (emptyKey) {
            // Views are null until loadData has run, so an early empty search is ignored.
            if (normalLayout == null) {
                return;
            }
            normalLayout.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
            searchListView.removeFooterView(searchFooterView);
            return;
        }

        normalLayout.setVisibility(View.GONE);
        // Removed before adding so repeated searches never attach the footer twice.
        searchListView.removeFooterView(searchFooterView);
        searchListView.addFooterView(searchFooterView);
        searchListView.setVisibility(View.VISIBLE);

        searchQuery = new BuddyQuery(new int[]{1});
        adapter = new MultiSelectAdapter(getActivity(), new RecentContactGroup(), searchQuery, new ContactListAdapter.ContactAdapterCallback() {
            @Override
            public void onDataLoaded() {
                // Each time the adapter finishes loading, rows already in selectedContacts are
                // shown as checked.
                markSelected(selectedContacts);
            }
        });
        adapter.addViewHolder(-1, ContactItemView.class);
        adapter.addViewHolder(0, FunctionItem.FunctionItemHolder.class);
        adapter.addViewHolder(2, ContactSearchItemHolder.class);
        // Type 1 rows use a different holder in single-select mode; the other types are the same
        // in both modes.
        if (singleSelect) {
            adapter.addViewHolder(1, SelectableContactItemHolder.class);
        } else {
            adapter.addViewHolder(1, ContactSearchItemHolder.class);
        }
        searchListView.setAdapter(adapter);
        adapter.setFilter(new ContactFilter(key));
        adapter.query(key);
    }

    @Override
    public void onLoadMore(String query) {
        // Runs the remote buddy search; a null query becomes the R.string.empty text, and
        // replaceAll with the escaped pattern strips every asterisk before sending.
        final String accid = AccountManager.getAccount();
        if (query == null) {
            query = getString(R.string.empty);
        }
        query = query.replaceAll("\\*", getString(R.string.empty));

        LoadingDialog.show(getActivity(), null);
        BuddySearcher.getInstance().searchBuddies(accid, query, new BuddyCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    LoadingDialog.dismiss();
                    List results = (List) result;
                    searchListView.removeFooterView(searchFooterView);
                    // Remote results replace the adapter data, so the selection marks must be
                    // reapplied right after.
                    adapter.setData(createContactAdapter(results));
                    markSelected(selectedContacts);
                } catch (Exception e) {
                    Logger2.error(EventCreateSelectorFragment.class, "Exception.", e);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                LoadingDialog.dismiss();
                final String tips;
                // Failure code "10001" shows the userlist_null message; every other code shows the
                // service error message.
                if (String.valueOf(10001).equals(code)) {
                    tips = getString(R.string.userlist_null);
                    DialogHelper.showFinishedToast(getActivity(), tips, null);
                } else {
                    tips = getString(R.string.service_err);
                    DialogHelper.showFinishedToast(getActivity(), tips, null);
                }
            }
        });
    }

    /**
     * Only ContactItem2 rows respond, and only type 1 changes the selection. For an internal
     * buddy, a selected row is removed at once, while an unselected one goes through
     * addContactBeans to fetch its department ids. After that, 10 is dispatched if the row was
     * selected and 6 if not. In single-select mode, 280 is dispatched first and the flow still
     * continues.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ContactItem item = adapter.getItem(position);
            if (!(item instanceof ContactItem2)) {
                return;
            }

            final int type = item.getItemType();
            // Rows that are not ContactItem2 returned above, so the cast before the type switch
            // is safe.
            ContactItem2 contactItem = (ContactItem2) item;
            final boolean selected = contactItem.isSelected();
            Contact contact = contactItem.getContact();
            final String accid = contact.getContactId();
            switch (type) {
                case 1:
                    Buddy buddy = (Buddy) contact;
                    // 重点关注 vip 点击
                    if (buddy.attention) {
                        Analytics.onEventParam("vip_select_tap", "src", "contact_list");
                    }

                    SelectorBean bean = new SelectorBean();
                    bean.setAccount(accid);
                    bean.setUserId(contact.getUserId());
                    bean.setName(contact.getDisplayname());
                    bean.setSessionType(SessionTypeEnum.P2P);
                    bean.setExternal(AccountManager.isOtherCompanyBuddy(buddy));
                    // 单选结束
                    if (singleSelect) {
                        dispatchSelector(bean, 280);
                    }

                    if (!bean.isExternal()) {
                        // 手动创建 ContactBean
                        ContactBean friendBean = ContactBean.getDepartmentBeanFromSelectorBean(buddy, !selected);
                        if (selected) {
                            selectedContacts.remove(friendBean);
                            currentDeptFragment.refreshList();
                        } else {
                            addContactBeans(getActivity(), Collections.singleton(friendBean));
                        }
                    }
                    // 多选，单个触发动作
                    dispatchSelector(bean, selected ? 10 : 6);
                    break;
                default:
                    break;
            }
            // Runs for every ContactItem2 row, including types the switch ignores.
            contactItem.setSelected(!selected);
            adapter.notifyDataSetInvalidated();
        }
    };

    /**
     * Children call this from findViews and at the end of refreshList to mirror their allSelected
     * flag.
     */
    public void updateSelectAllIcon(Boolean selected) {
        if (selected) {
            selectAllIcon.setImageResource(R.drawable.g_checkbox_checked_green);
        } else {
            selectAllIcon.setImageResource(R.drawable.g_checkbox_unchecked);
        }
    }

    /**
     * Children pass true only for multi-select levels that have items.
     */
    public void setSelectAllVisible(boolean b) {
        selectAllLayout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so TextEvents arrive only while the
        // fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers to this method on the main thread by its name. Only failed events act: the
     * first contact whose accid equals event.text is removed, and the break stops the loop right
     * after the removal from the set being iterated.
     */
    public void onEventMainThread(TextEvent event) {
        if (event.success) {
            return;
        }
        for (ContactBean bean : selectedContacts) {
            if (TextUtils.equals(event.text, bean.getAccid())) {
                selectedContacts.remove(bean);
                break;
            }
        }
        currentDeptFragment.refreshList();
    }
}
