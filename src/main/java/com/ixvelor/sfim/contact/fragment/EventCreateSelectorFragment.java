/*
 * Lets the user pick buddies and teams from a pull-to-refresh contact list whose local part shows
 * only P2P recent contacts and whose function items depend on an item type passed to newInstance.
 * initViews builds the local adapter, loadData binds and loads it, and onSearch either rebuilds it
 * for empty text or builds a search adapter. markSelected reapplies the ids in selectedIds after
 * each load, remote search and onAccountsSelected. Buddy clicks report picks through
 * dispatchSelector, team clicks update selectedIds and call loadTeamMembers, and a TextEvent with
 * success false unticks one contact.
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
import com.ixvelor.sfim.contactselector.adapter.MultiSelectAdapter;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.main.list.ContactSearchItemHolder;
import com.ixvelor.sfim.search.remote.BuddySearcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ixvelor.sfim.common.util.log.LogUtil;

/**
 * Selector fragment that keeps selectedIds and the ContactItem2 ticks in step for event creation.
 */
@SuppressLint("ValidFragment")
public class EventCreateSelectorFragment extends BaseSelectorFragment {
    private PullToRefreshListView pullListView;

    /**
     * Recent contacts from the activity with team sessions removed, or an empty list when the
     * activity returns none.
     */
    List<RecentContact> recentContacts;
    ContactAdapterConfig query;

    ListView listView;
    View footerView;

    /**
     * Function item type read from the arguments; stays 0 when the "item_type" key is missing.
     */
    private int itemType;

    //上次选择的联系人
    private List<String> selectedIds = new ArrayList<>();

    /**
     * 创建实例并保存条目类型
     */
    public static EventCreateSelectorFragment newInstance(Handler handler, int type) {
        // Arguments are kept by Android when the fragment is recreated, so onCreate reads the type
        // back from there.
        EventCreateSelectorFragment fragment = new EventCreateSelectorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("item_type", type);
        fragment.setArguments(bundle);
        // The handler goes to the static setHandler and is not stored in the bundle.
        setHandler(handler);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the "item_type" key is read; without it itemType keeps its default of 0.
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("item_type")) {
            this.itemType = arguments.getInt("item_type");
        }
        // Paired with unregister in onDestroy.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread by the EventBus naming rule; event.success decides whether the
     * contact in event.text is unticked.
     */
    public void onEventMainThread(TextEvent event) {

        deselectContactIfUnchecked(event.text, event.success);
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
        // Only sets ticks; null, empty ids or no adapter return at once.
        if (selectedIds == null)
            return;
        if (selectedIds.isEmpty())
            return;
        if (adapter == null)
            return;
        try {
            ItemList ils = adapter.getItemList();
            int ilCount = ils.getCount();
            // Each item is checked against the ids and the inner loop stops at the first match, so
            // an item whose id is second of two costs two comparisons.
            for (int i = 0; i < ilCount; i++) {
                ContactItem item = ils.getItem(i);
                int type = item.getItemType();
                // Types -1 and 0 are not ContactItem2 and must be skipped before the cast.
                if (type == -1)
                    continue;
                if (type == 0)
                    continue;

                ContactItem2 ci = (ContactItem2) item;
                Contact c = ci.getContact();

                for (int j = 0; j < selectedIds.size(); j++) {
                    String cur = selectedIds.get(j);
                    if (c != null && TextUtils.equals(cur, c.getContactId())) {
                        ci.setSelected(true);
                        break;
                    }
                }
            }
            // Exceptions are logged and not rethrown, so ticks set before a failure stay.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtil.error(EventCreateSelectorFragment.class, "EventCreateSelectorFragment updateSelect.", e);
        }
    }

    @Override
    public void loadData() {
        // Needs the adapter that initViews built, so initViews must run first.
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.plv_selector_contact);
        listView = pullListView.getRefreshableView();

        footerView = createLoadMoreView(getString(R.string.search_enterprice_contact));

        AbsListView.LayoutParams loadParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(loadParams);

        pullListView.setAdapter(adapter);
        pullListView.setOnItemClickListener(itemClickListener);

        adapter.load(true);

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
            // The click position is reduced by one to get the adapter index, so position 1 is item
            // 0.
            ContactItem item = adapter.getItem(index - 1);
            if (item != null) {
                // This local itemType is the row type and hides the field of the same name inside
                // the listener.
                int itemType = item.getItemType();

                if (itemType == -1) {
                    return;
                }

                if (itemType == 0) {
                    FunctionItem.onFunctionClick(item);
                } else {
                    ContactItem2 ci = (ContactItem2) item;
                    boolean checked = ci.isSelected();
                    Contact c = ci.getContact();
                    String contactId = c.getContactId();
                    // Buddies are dispatched as P2P picks, code 6 to select and 10 to unselect.
                    if (itemType == 1) {
                        Buddy buddy = (Buddy) c;
                        if (buddy.attention) {
                            // The analytics event is sent for buddies with attention set, on both
                            // tick and untick.
                            Analytics.onEventParam("vip_select_tap", "src", "contact_list");
                        }
                        SelectorBean selectorBean = new SelectorBean();
                        selectorBean.setAccount(contactId);
                        selectorBean.setUserId(c.getUserId());
                        selectorBean.setName(c.getDisplayname());
                        selectorBean.setSessionType(SessionTypeEnum.P2P);
                        selectorBean.setExternal(AccountManager.isOtherCompanyBuddy(buddy));

                        if (checked) {
                            dispatchSelector(selectorBean, 10);
                            selectedIds.remove(contactId);
                        } else {
                            dispatchSelector(selectorBean, 6);
                            selectedIds.add(contactId);
                        }
                    } else {
                        // Any other row type skips dispatchSelector; selectedIds is updated here
                        // and loadTeamMembers gets the state from before the click.
                        if (checked) {
                            selectedIds.remove(contactId);
                        } else {
                            selectedIds.add(contactId);
                        }
                        loadTeamMembers(contactId, checked);
                    }
                    // The tick flips after the selectedIds update, so list and view agree.
                    ci.setSelected(!checked);
                    adapter.notifyDataSetInvalidated();
                }
            }
        }
    };

    /**
     * 按关键字搜索联系人，关键字为空时显示本地通讯录
     */
    @Override
    public void onSearch(String query) {
        // The parameter hides the query field, so the field is written through this.query.
        if (TextUtils.isEmpty(query)) {
            this.initViews();

            listView.removeFooterView(footerView);

            pullListView.setAdapter(adapter);
            adapter.load(true);

        } else {
            //显示搜索出来的联系人

            listView.removeFooterView(footerView);
            // Remove before add keeps exactly one footer on the list.
            listView.addFooterView(footerView);
            this.query = new BuddyQuery(new int[]{1});
            // Search adapter without extra items; ticks come back through onDataLoaded.
            adapter = new MultiSelectAdapter(getActivity(),
                    new RecentContactGroup(), this.query,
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
            // The filter uses the search text and is set before the query call below runs.
            adapter.setFilter(new ContactFilter(query));
        }
        // Runs for both empty and non-empty text.
        adapter.query(query);
    }

    @Override
    public void onAccountsSelected(List<String> selectedIds) {
        // The field gets a copy; a null argument clears it and markSelected returns early.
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
        recentContacts = ((ContactFrameActivity) getActivity()).getRecentContacts();
        if (recentContacts == null) {
            recentContacts = new ArrayList<>();
        } else {
            // Team sessions are removed in place from the list the activity returned, so the local
            // list shows no recent teams.
            Iterator<RecentContact> iterator = recentContacts.iterator();
            while (iterator.hasNext()) {
                RecentContact recentContact = iterator.next();
                if (recentContact.getSessionType() == SessionTypeEnum.Team) {
                    iterator.remove();
                }
            }
        }

        // Local adapter whose extra function items come from the itemType field; onPreLoad and
        // onPostLoad are empty.
        query = new BuddyQuery(recentContacts, new int[]{7});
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
                return FunctionItem.itemsForType(itemType);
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
    public void onLoadMore(String query) {
        // The dialog is dismissed in both callbacks.
        LoadingDialog.show(getActivity(), null);
        String accountId = AccountManager.getAccount();
        String search = query != null ? query : "";
        // Null becomes an empty string and asterisks are dropped, so "*li*" is searched as "li".
        search = search.replaceAll("\\*", "");
        BuddySearcher.getInstance().searchBuddies(accountId, search, new BuddyCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    LoadingDialog.dismiss();
                    // The result is used as a raw list and turned into adapter data by
                    // createContactAdapter.
                    List baseBuddyList = (List) object;
                    listView.removeFooterView(footerView);
                    // As in the other selector, the selection is marked again after remote
                    // results load.
                    adapter.setData(createContactAdapter(baseBuddyList));
                    markSelected(selectedIds);
                } catch (Exception e) {
                    LogUtil.error(EventCreateSelectorFragment.class, "Exception.", e);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                LoadingDialog.dismiss();
                // Error code 10001, compared as a string, shows userlist_null; any other code
                // shows service_err.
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

    public void deselectContactIfUnchecked(String contactId, boolean checked) {
        // Only an unsuccessful event unticks; a success leaves the selection as it is.
        if (checked) return;

        try {
            ItemList ils = adapter.getItemList();
            int ilCount = ils.getItems().size();
            // Unticks each matching contact and drops its id from selectedIds without dispatching;
            // exceptions are logged.
            for (int i = 0; i < ilCount; i++) {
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

            // Invalidation makes the list redraw with the cleared ticks.
            adapter.notifyDataSetInvalidated();
        } catch (Exception e) {
            LogUtil.error(EventCreateSelectorFragment.class, "EventCreateSelectorFragment remove.", e);
        }
    }

}
