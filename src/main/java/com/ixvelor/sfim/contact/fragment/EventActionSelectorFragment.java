/*
 * Lets the user pick buddies and teams from a pull-to-refresh contact list, built either from
 * recent contacts or from keyword and remote search results, and keeps the picks as contact ids in
 * selectedIds. initViews builds the adapter that loadData binds to the list view and loads.
 * onSearch builds a new search adapter for non-empty text and rebuilds the local one for empty
 * text. Each adapter's onDataLoaded callback, the remote search success path and
 * onAccountsSelected call markSelected, so the ticks follow selectedIds after a reload. Clicks
 * report every tick or untick through dispatchSelector, and a TextEvent unticks one contact by id.
 */
package com.ixvelor.sfim.contact.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.eventbus.TextEvent;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.listview.PullToRefreshListView;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.core.adapter.ItemList;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter.ContactAdapterCallback;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.search.ContactAdapterConfig;
import com.ixvelor.sfim.contact.core.search.ContactFilter;
import com.ixvelor.sfim.contact.core.viewholder.ContactItemView;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contact.query.BuddyQuery;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contactselector.adapter.MultiSelectAdapter;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.main.list.ContactSearchItemHolder;
import com.ixvelor.sfim.search.remote.BuddySearcher;

import java.util.ArrayList;
import java.util.List;

import com.ixvelor.sfim.common.util.log.LogUtil;

/**
 * Selector fragment whose shown state is selectedIds, kept in step with ContactItem2 ticks by the
 * click listener, markSelected and deselectContact.
 */
@SuppressLint("ValidFragment")
public class EventActionSelectorFragment extends BaseSelectorFragment {
    private PullToRefreshListView pullListView;
    /**
     * Recent contacts read from the ContactFrameActivity in initViews; replaced by an empty list
     * when the activity returns null.
     */
    List<RecentContact> recentContacts;
    /**
     * Query config of the current adapter, replaced on every call to initViews and on every
     * non-empty search.
     */
    ContactAdapterConfig query;

    ListView listView;
    /**
     * "Load more" row for remote search; created in loadData but attached to the list only while a
     * non-empty search is shown.
     */
    View footerView;

    //上次选择的联系人
    private List<String> selectedIds = new ArrayList<>();

    /**
     * Hands the handler to the static setHandler before returning, and sets no arguments on the
     * new fragment.
     */
    public static EventActionSelectorFragment newInstance(Handler handler) {
        EventActionSelectorFragment fragment = new EventActionSelectorFragment();
        setHandler(handler);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so the bus stops delivering
        // TextEvents once the fragment is destroyed.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * By the greenrobot EventBus naming rule this runs on the main thread, which the adapter calls
     * inside deselectContact need; event.text is used as a contact id.
     */
    public void onEventMainThread(TextEvent event) {

        deselectContact(event.text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * 标记选中
     */
    private void markSelected(List<String> selectedIds) {

        // Only sets ticks and never clears them, so items whose ids are absent from the list keep
        // their current state; null, empty list or no adapter return without work.
        if (selectedIds == null)
            return;
        if (selectedIds.isEmpty())
            return;
        if (adapter == null)
            return;
        int sn = selectedIds.size();
        ItemList ils = adapter.getItemList();
        if (ils == null)
            return;

        // Compares each id with each item, so two ids and five items make ten comparisons; any
        // exception is logged and not rethrown, leaving the ticks set before it in place.
        try {
            int ilCount = ils.getCount();
            for (int i = 0; i < sn; i++) {
                String cur = selectedIds.get(i);

                for (int j = 0; j < ilCount; j++) {
                    ContactItem item = ils.getItem(j);

                    int itemType = item.getItemType();

                    // Types -1 and 0 are not ContactItem2, so they must be skipped before the cast
                    // below; every other type is cast.
                    if (itemType == -1)
                        continue;
                    if (itemType == 0)
                        continue;

                    ContactItem2 ci = (ContactItem2) item;
                    Contact c = ci.getContact();
                    if (c != null && TextUtils.equals(cur, c.getContactId())) {
                        ci.setSelected(true);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtil.error(EventActionSelectorFragment.class, "EventActionSelectorFragment updateSelect.", e);
        }
    }

    @Override
    public void loadData() {

        // Uses the adapter that initViews built, so initViews has to run before this method.
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.plv_selector_contact);
        listView = pullListView.getRefreshableView();

        footerView = createLoadMoreView(getString(R.string.search_enterprice_contact));

        AbsListView.LayoutParams loadParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(loadParams);

        pullListView.setAdapter(adapter);
        pullListView.setOnItemClickListener(itemClickListener);

        //显示联系人列表
        adapter.load(true);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
            // The click position is shifted down by one before it is used as an adapter index, so
            // position 1 maps to adapter item 0.
            ContactItem item = adapter.getItem(index - 1);
            if (item != null) {
                int itemType = item.getItemType();

                if (itemType == -1) {
                    return;
                }

                if (itemType == 0) {
                    // Type 0 rows are function entries and never change the selection.
                    FunctionItem.onFunctionClick(item);
                } else {
                    ContactItem2 ci = (ContactItem2) item;
                    boolean checked = ci.isSelected();

                    //未勾选且当前不可再选时直接返回
                    if (!checked) {
                        // The host must be a ContactFrameActivity; the limit is checked only when
                        // adding, so unticking is always allowed.
                        ContactFrameActivity mActivity = (ContactFrameActivity) getActivity();
                        if (mActivity.isOverLimit()) {
                            return;
                        }
                    }

                    Contact c = ci.getContact();
                    if (c == null) {
                        return;
                    }

                    // Type 1 rows hold a Buddy and are reported as P2P picks, code 6 to select and
                    // 10 to unselect.
                    if (itemType == 1) {
                        Buddy buddy = (Buddy) c;
                        if (buddy.attention) {
                            // The analytics event is sent only for buddies with attention set, and
                            // for both ticks and unticks.
                            Analytics.onEventParam("vip_select_tap", "src", "contact_chose");
                        }
                        SelectorBean selectorBean = new SelectorBean();
                        selectorBean.setAccount(c.getContactId());
                        selectorBean.setUserId(c.getUserId());
                        selectorBean.setName(c.getDisplayname());
                        selectorBean.setSessionType(SessionTypeEnum.P2P);
                        selectorBean.setExternal(AccountManager.isOtherCompanyBuddy(buddy));

                        if (checked) {
                            dispatchSelector(selectorBean, 10);
                            selectedIds.remove(c.getContactId());
                        } else {
                            dispatchSelector(selectorBean, 6);
                            selectedIds.add(c.getContactId());
                        }
                    }

                    // Type 2 rows are teams and use codes 9 and 11; no name is set, and the
                    // external flag is set only when TeamManager finds the team.
                    if (itemType == 2) {
                        SelectorBean selectorBean = new SelectorBean();
                        selectorBean.setUserId(c.getUserId());
                        selectorBean.setAccount(c.getContactId());
                        selectorBean.setSessionType(SessionTypeEnum.Team);
                        Team team = TeamManager.getInstance().getTeam(c.getContactId());
                        if (team != null) {
                            selectorBean.setExternal(TeamManager.getInstance().isExternalTeam(team));
                        }
                        if (checked) {
                            dispatchSelector(selectorBean, 11);
                            selectedIds.remove(c.getContactId());

                        } else {
                            dispatchSelector(selectorBean, 9);
                            selectedIds.add(c.getContactId());
                        }
                    }
                    // The tick flips only after dispatch and the selectedIds update, so all three
                    // stay in step.
                    ci.setSelected(!checked);
                    adapter.notifyDataSetInvalidated();
                }
            }
        }
    };

    @Override
    public void onSearch(String text) {
        // Empty text rebuilds the local adapter and drops the footer; the query call after the
        // if-else still runs with the empty text.
        if (TextUtils.isEmpty(text)) {
            this.initViews();

            listView.removeFooterView(footerView);

            pullListView.setAdapter(adapter);
            adapter.load(true);

        } else {
            //显示搜索出来的联系人

            listView.removeFooterView(footerView);
            // Removing before adding keeps the footer attached once, however many searches run in
            // a row.
            listView.addFooterView(footerView);
            query = new BuddyQuery(new int[]{1});
            // Each non-empty search builds a new adapter without extra items and with the same
            // view holder mapping as initViews; the ticks come back through onDataLoaded.
            adapter = new MultiSelectAdapter(getActivity(),
                    new RecentContactGroup(), query,
                    new ContactAdapterCallback() {

                        @Override
                        public void onDataLoaded() {
                            markSelected(selectedIds);
                        }
                    }
            );
            adapter.addViewHolder(-1, ContactItemView.class);
            adapter.addViewHolder(0, FunctionItem.FunctionItemHolder.class);
            adapter.addViewHolder(1, ContactSearchItemHolder.class);
            adapter.addViewHolder(2, ContactSearchItemHolder.class);

            pullListView.setAdapter(adapter);
            // The filter is set before query is called at the end of the method.
            adapter.setFilter(new ContactFilter(text));
        }
        adapter.query(text);
    }

    @Override
    public void onAccountsSelected(List<String> selectedIds) {
        // The field is replaced by a copy, so later changes to the caller's list do not reach it;
        // a null argument clears the selection and markSelected then returns early.
        this.selectedIds.clear();
        if (selectedIds != null) {
            this.selectedIds.addAll(selectedIds);
        }
        markSelected(selectedIds);
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_selector_contacts;
    }

    @Override
    public void initViews() {
        // The activity cast needs the host to be a ContactFrameActivity.
        recentContacts = ((ContactFrameActivity) getActivity()).getRecentContacts();
        if (recentContacts == null) {
            recentContacts = new ArrayList<>();
        }

        query = new BuddyQuery(recentContacts, new int[]{7});
        // Local list adapter; getExtraItems puts the function items for type 4 into the list, and
        // onPreLoad and onPostLoad do nothing.
        adapter = new MultiSelectAdapter(getActivity(),
                new FavoriteGroup(),
                query,
                new ContactAdapterCallback() {

                    @Override
                    public void onDataLoaded() {
                        markSelected(selectedIds);
                    }
                }) {
            @Override
            protected List<ContactItem> getExtraItems() {
                return FunctionItem.itemsForType(4);
            }

            @Override
            protected void onPostLoad(boolean empty, String queryText, boolean all) {

            }

            @Override
            protected void onPreLoad() {

            }
        };
        adapter.addViewHolder(-1, ContactItemView.class);
        adapter.addViewHolder(0, FunctionItem.FunctionItemHolder.class);
        adapter.addViewHolder(1, ContactSearchItemHolder.class);
        adapter.addViewHolder(2, ContactSearchItemHolder.class);
    }

    @Override
    public void onLoadMore(String text) {
        // The loading dialog is dismissed in both callbacks, on success and on failure.
        LoadingDialog.show(getActivity(), null);
        String accountId = AccountManager.getAccount();
        String search = text != null ? text : "";
        // Null becomes an empty string and every asterisk is removed, so "a*b" is searched as
        // "ab".
        search = search.replaceAll("\\*", "");
        BuddySearcher.getInstance().searchBuddies(accountId, search, new BuddyCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    LoadingDialog.dismiss();
                    // The result is used as a raw list and handed to createContactAdapter, whose
                    // output replaces the adapter data.
                    List baseBuddyList = (List) object;
                    listView.removeFooterView(footerView);
                    adapter.setData(createContactAdapter(baseBuddyList));
                    // setData drops the old items and their ticks, so the selection is marked
                    // again from selectedIds.
                    markSelected(selectedIds);
                } catch (Exception e) {
                    LogUtil.error(EventActionSelectorFragment.class, "updateData exception.", e);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                LoadingDialog.dismiss();
                // The error code is compared as a string; 10001 shows the userlist_null message
                // and any other code shows service_err.
                if (String.valueOf(10001).equals(errorCode)) {
                    DialogHelper.showFinishedToast(getActivity(), getString(R.string.userlist_null), null);
                } else {
                    DialogHelper.showFinishedToast(getActivity(), getString(R.string.service_err), null);
                }

            }
        });
    }

    @Override
    public void onReady() {
        adapter.load(true);
    }

    /**
     * Unticks every item whose contact id matches and removes that id from selectedIds, but sends
     * no dispatchSelector message; errors are logged only.
     */
    public void deselectContact(String contactId) {

        try {
            ItemList ils = adapter.getItemList();
            int ilCount = ils.getItems().size();
            for (int i = 1; i < ilCount; i++) {

                ContactItem item = ils.getItem(i);
                int itemType = item.getItemType();

                if (itemType == -1)
                    continue;
                if (itemType == 0)
                    continue;

                ContactItem2 ci = (ContactItem2) item;
                Contact c = ci.getContact();
                if (c != null && TextUtils.equals(contactId, c.getContactId())) {
                    ci.setSelected(false);
                    selectedIds.remove(contactId);
                }
            }

            adapter.notifyDataSetInvalidated();
        } catch (Exception e) {
            LogUtil.error(EventActionSelectorFragment.class, "remove contact exception.", e);
        }

    }

}
