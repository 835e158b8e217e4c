/*
 * Shows a pick list of contacts or of one team's members and reports each tap to the hosting
 * selector through dispatchSelector. A factory method packs the mode into arguments, onCreate
 * turns them into startType, selectOnceOnly and isMulti, and initViews builds a MultiSelectAdapter
 * with a team or buddy query. loadData then wires the list, the letter index and tap handling
 * before the first load. selectedIds mirrors the accounts picked so far: taps update it,
 * onAccountsSelected replaces it, TextEvent posts trim it, and markSelected re-applies it after
 * every adapter load. Searching filters the list locally, and a footer offers a remote
 * company-wide search through onLoadMore.
 */
package com.ixvelor.sfim.contact.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.eventbus.TextEvent;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.listview.PullToRefreshListView;
import com.ixvelor.sfim.common.ui.liv.IndexController;
import com.ixvelor.sfim.common.ui.liv.LetterIndexView;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.adapter.ItemList;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.core.viewholder.ContactItemView;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contact.query.BuddyQuery;
import com.ixvelor.sfim.contact.query.TeamQuery;
import com.ixvelor.sfim.contactselector.adapter.MultiSelectAdapter;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.main.list.ContactSearchItemHolder;
import com.ixvelor.sfim.main.list.SelectableContactItemHolder;
import com.ixvelor.sfim.search.remote.BuddySearcher;
import evvirel.commons.util.Logger2;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人单选器
 */
@SuppressLint("ValidFragment")
public class SingleSelectorFragment extends BaseSelectorFragment {

    /**
     * 常量标记
     */
    private final static String EXTRA_TID=                                 "team_id";
    /**
     * Argument keys written by the factory methods and read back in onCreate and getExtraItems;
     * EXTRA_TYPE holds 0 for a contact list and 1 for a team list.
     */
    private final static String EXTRA_TYPE=                                 "start_type";
    private final static String EXTRA_ONCE_ONLY=                          "is_select_once_only";
    private final static String EXTRA_MULTI=                               "is_multi";
    private final static String ITEM_TYPE=                               "item_type";

    /**
     * Internal mode values: onCreate maps argument type 0 to SELECTOR_TYPE and type 1 to
     * SELECTOR_TYPE_TEAM, and initViews and onSearch branch on them.
     */
    private final static int SELECTOR_TYPE=                    100;
    private final static int SELECTOR_TYPE_TEAM=               101;

    /**
     * Set only in team mode; when non-empty it suppresses the analytics event on picks and makes
     * onLoadMore return without searching.
     */
    private String teamId = null;
    private int startType;

    private PullToRefreshListView pullRefreshList;
    private ListView listView;
    private IndexController indexController;
    /**
     * 查找更多
     */
    private View footerView;
    /**
     * 是否多选
     */
    private boolean isMulti;
    /**
     * 上次选中项的位置
     */
    private int selectedPosition = -1;
    /**
     * 当前列表是否为好友列表（否则为企业搜索结果）
     */
    private boolean isFriendList = true;
    /**
     * Accounts picked in this list, kept so their ticks can be restored after a reload, a search
     * or a remote result replaces the items.
     */
    private List<String> selectedIds = new ArrayList<>();
    private boolean selectOnceOnly;

    /**
     * Builds a team-member selector: type 1 in the arguments makes onCreate switch to
     * SELECTOR_TYPE_TEAM and read the team id. The handler goes to the base class's static
     * setHandler.
     */
    public static SingleSelectorFragment createTeamSelector(Handler handler, String teamId, boolean isMulti, boolean isOnlyOnce) {
        SingleSelectorFragment fragment = new SingleSelectorFragment();
        Bundle arg = new Bundle();
        arg.putString(EXTRA_TID, teamId);
        arg.putBoolean(EXTRA_MULTI, isMulti);
        arg.putBoolean(EXTRA_ONCE_ONLY, isOnlyOnce);
        arg.putInt(EXTRA_TYPE, 1);
        fragment.setArguments(arg);
        setHandler(handler);
        return fragment;
    }

    /**
     * Builds a contact selector with argument type 0, which onCreate maps to SELECTOR_TYPE; with
     * no ITEM_TYPE present, getExtraItems falls back to item type 1.
     */
    public static SingleSelectorFragment createContactSelector(Handler handler, boolean isMulti, boolean isOnlyOnce) {
        SingleSelectorFragment fragment = new SingleSelectorFragment();
        Bundle arg = new Bundle();
        arg.putBoolean(EXTRA_MULTI, isMulti);
        arg.putBoolean(EXTRA_ONCE_ONLY, isOnlyOnce);
        arg.putInt(EXTRA_TYPE, 0);
        fragment.setArguments(arg);
        setHandler(handler);
        return fragment;
    }


    /**
     * 选择器，根据不同的类型显示不同的列表
     *
     * @param handler     触发事件
     * @param isMulti     是否多选
     * @param isOnlyOnce  是否只能选一次
     * @param mItemType 选择项类型
     */
    public static SingleSelectorFragment createItemSelector(Handler handler, boolean isMulti, boolean isOnlyOnce, int mItemType) {
        // Same as createContactSelector plus ITEM_TYPE, which getExtraItems hands to
        // FunctionItem.itemsForType to choose the extra function rows.
        SingleSelectorFragment fragment = new SingleSelectorFragment();
        Bundle arg = new Bundle();
        arg.putBoolean(EXTRA_MULTI, isMulti);
        arg.putBoolean(EXTRA_ONCE_ONLY, isOnlyOnce);
        arg.putInt(EXTRA_TYPE, 0);
        arg.putInt(ITEM_TYPE, mItemType);
        fragment.setArguments(arg);
        setHandler(handler);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initLetterIndex(View view) {
        LetterIndexView liv = (LetterIndexView) view.findViewById(R.id.liv_selector_index);
        liv.setNormalColor(getResources().getColor(R.color.contacts_letters_color));
        ImageView iv_bg = (ImageView) view.findViewById(R.id.iv_bg_letter);
        TextView tvHit = (TextView) view.findViewById(R.id.tv_bg_letter_hit);
        // Needs pullRefreshList assigned and the adapter built, so it runs from loadData after
        // both exist. One-shot selection hides the letter index.
        indexController = adapter.createIndexController(pullRefreshList.getRefreshableView(), liv, tvHit, iv_bg);
        if (selectOnceOnly) {
            indexController.hide();
        } else {
            indexController.show();
        }
    }

    private void markSelected(final List<String> targetIds) {
        // Nothing to mark without ids, or before initViews has created the adapter.
        if (targetIds == null || targetIds.isEmpty() || adapter == null) {
            return;
        }
        try {
            int size = targetIds.size();
            ItemList itemList = adapter.getItemList();
            int itemsSize = itemList.getCount();
            // Each target id is compared with the items in order, and the inner loop stops at its
            // first match, so 3 ids over 50 items cost at most 150 comparisons. Rows are only ever
            // ticked here; rows whose ids are not listed keep their current state.
            for (int i = 0; i < size; i++) { // 外层循环遍历选中的item
                String targetId = targetIds.get(i);
                for (int j = 0; j < itemsSize; j++) { // 内层遍历数据的items
                    ContactItem c = itemList.getItem(j);
                    int type = c.getItemType();
                    // The cast to ContactItem2 below is reached only for item types other than -1
                    // and 0.
                    if (type != -1 && type != 0) { // 正常类型的item才有item id可言
                        Contact contact = ((ContactItem2) c).getContact();
                        if (contact != null && TextUtils.equals(targetId, contact.getContactId())) { // 匹配同一个人
                            ((ContactItem2) c).setSelected(true); // 设置为已选中状态
                            break;
                        }
                    }
                }
            }
            // One refresh after all marks are set, rather than one per match.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // A failure part-way is logged; marks set before it stay, but the list is not
            // refreshed.
            Logger2.error(SingleSelectorFragment.class, "SingleSelectorFragment updateSelect.", e);
        }

    }

    private void applySearchFilter(String query) {
        // An empty query returns to the full friend list, so isFriendList is reset and the
        // remote-search footer is removed.
        if (TextUtils.isEmpty(query)) {
            isFriendList = true;
            listView.removeFooterView(footerView);
            adapter.load(true);
        } else {
            // Removing before adding keeps a single footer when the query changes while one is
            // already shown.
            listView.removeFooterView(footerView);
            listView.addFooterView(footerView);
            adapter.query(query);
        }
        // Runs on both paths, so an empty query also resets the adapter's search text.
        adapter.setSearchText(query);
    }

    /**
     * Team mode has no remote search, so no footer is involved; an empty query reloads all
     * members.
     */
    private void applyTeamSearch(String query) {
        if (!TextUtils.isEmpty(query)) {
            adapter.query(query);
        } else {
            adapter.load(true);
        }
        adapter.setSearchText(query);
    }

    @Override
    public void loadData() {
        // Relies on rootView and on the adapter built in initViews.
        pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.plv_contact);
        listView = pullRefreshList.getRefreshableView();
        // The footer is created here but attached only by applySearchFilter while a query is
        // active.
        footerView = createLoadMoreView(getString(R.string.search_enterprice_contact));
        ListView.LayoutParams layoutParams = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(layoutParams);
        pullRefreshList.setAdapter(adapter);
        pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the list header, so a tap on the first row (position 1) reads
                // adapter item 0.
                int plvPos = position - 1; // 表头VIEW占用了一个位置
                ContactItem contactItem = adapter.getItem(plvPos);
                if (contactItem == null) {
                    return;
                }
                int type = contactItem.getItemType();
                if (type == -1) { // 标签项不需要处理选中状态
                    return;
                } else if (type == 0) { // 功能项的处理
                    FunctionItem.onFunctionClick(contactItem);
                    return;
                }
                ContactItem2 ci = (ContactItem2) contactItem;
                boolean isSelected = ci.isSelected(); // 原状态为选中，则反选
                // The limit check applies only to new picks; a tap that removes an existing pick
                // is not blocked by it.
                if (!isSelected && ((ContactFrameActivity) getActivity()).isOverLimit()) { // 超过暂存上限的处理
                    return;
                }
                // In single-pick mode the row recorded in selectedPosition is unticked and
                // selectedIds emptied before this tap is applied. If that row is the tapped one,
                // isSelected still holds its earlier true value, so the tap becomes a removal.
                if (!isMulti) {
                    if (selectedPosition >= 0 && selectedPosition < adapter.getCount()
                            && adapter.getItem(selectedPosition) instanceof ContactItem2) {
                        ((ContactItem2) adapter.getItem(selectedPosition)).setSelected(false); // 反选
                        selectedIds.clear();
                    }
                }
                // The bean carries the account, user id, display name and a P2P session type to
                // the host.
                Contact contact = ci.getContact();
                String account = contact.getContactId();
                SelectorBean selectorBean = new SelectorBean();
                selectorBean.setAccount(account);
                selectorBean.setUserId(contact.getUserId());
                selectorBean.setName(contact.getDisplayname());
                selectorBean.setSessionType(SessionTypeEnum.P2P);
                // 设置对方用户类型（外部或本企业）
                Buddy b = BuddyManager.getInstance().getBuddy(contact.getUserId());
                // Without a cached Buddy the external flag is left unset on the bean.
                if (b != null) {
                    selectorBean.setExternal(AccountManager.isOtherCompanyBuddy(b));
                }
                // One-shot mode reports the pick with code 280 and returns at once, so the row's
                // tick, selectedIds and selectedPosition stay unchanged.
                if (selectOnceOnly) {
                    dispatchSelector(selectorBean, 280);
                    return;
                } else if (isSelected) { // isSelected 代表没有反选前的值，所以为true则从列表中去掉，否则增加
                    // 已选中状态，做移除处理
                    dispatchSelector(selectorBean, 10);
                    selectedIds.remove(account);
                } else { // 非选择项，暂存
                    // Code 6 adds a pick and code 10 above removes one; selectedIds changes the
                    // same way so later reloads re-tick it.
                    dispatchSelector(selectorBean, 6);
                    selectedIds.add(account);
                    if (TextUtils.isEmpty(teamId)) {
                        // Records whether the pick came from the friend list or from company
                        // search results, and only outside team mode.
                        Analytics.onEventParam(sessionId, "src", isFriendList ? "friend_address_list" : "part_address_list");
                    }
                }
                // The tick is flipped only after the host has been told, and the row is recorded
                // for the single-pick reset on the next tap.
                ci.setSelected(!isSelected);
                selectedPosition = plvPos;
                adapter.notifyDataSetInvalidated();
            }
        });
        initLetterIndex(rootView);
        // First load; its onDataLoaded callback re-ticks any ids already in selectedIds.
        adapter.load(true);
    }

    @Override
    public void onSearch(String text) {
        // A startType other than these two ignores search text.
        if (startType == SELECTOR_TYPE) {
            applySearchFilter(text);
        } else if (startType == SELECTOR_TYPE_TEAM) {
            applyTeamSearch(text);
        }
    }

    @Override
    public void onAccountsSelected(List<String> accounts) {
        // Replaces rather than merges the picked set, then ticks those accounts in the current
        // items.
        selectedIds.clear();
        if (accounts != null) {
            selectedIds.addAll(accounts);
        }
        markSelected(accounts);
    }

    @Override
    public void initViews() {

        // Team mode lists members of teamId through a TeamQuery; contact mode below uses a
        // BuddyQuery instead.
        if (startType == SELECTOR_TYPE_TEAM && !TextUtils.isEmpty(teamId)) {
            // 群成员列表
            TeamQuery query = new TeamQuery(teamId, 11, 3);
            // Each completed load calls back into markSelected so that picks survive reloads and
            // searches.
            adapter = new MultiSelectAdapter(getActivity(), new RecentContactGroup(), query, new ContactListAdapter.ContactAdapterCallback() {
                @Override
                public void onDataLoaded() {
                    markSelected(selectedIds);
                }
            });
        } else if (startType == SELECTOR_TYPE) {
            // 最近对话 + 联系人列表
            BuddyQuery query = new BuddyQuery(new int[] { 1 });
            adapter = new MultiSelectAdapter(getActivity(), new RecentContactGroup(), query, new ContactListAdapter.ContactAdapterCallback() {
                @Override
                public void onDataLoaded() {
                    markSelected(selectedIds);
                }
            }) {

                // These empty overrides replace the adapter's own pre- and post-load handling in
                // contact mode.
                @Override
                protected void onPostLoad(boolean empty, String queryText, boolean all) {
                    // 此选择器中不处理
                }


                @Override
                protected void onPreLoad() {
                    // 此选择器中不处理
                }


                @Override
                protected List<ContactItem> getExtraItems() {
                    // Item type 1 is the default when the fragment was built without ITEM_TYPE, as
                    // createContactSelector does.
                    int itemType = 1;
                    Bundle b = getArguments();
                    if (b != null && b.containsKey(ITEM_TYPE)) {
                        itemType = b.getInt(ITEM_TYPE);
                    }
                    List<ContactItem> headerItems = FunctionItem.itemsForType(itemType);
                    return headerItems;
                }
            };
        }

        // View holders are keyed by item type: -1 for labels, 0 for function rows, and 1 to 3 for
        // contact rows.
        adapter.addViewHolder(-1, ContactItemView.class);
        adapter.addViewHolder(0, FunctionItem.FunctionItemHolder.class);
        adapter.addViewHolder(1, ContactSearchItemHolder.class);
        adapter.addViewHolder(2, ContactSearchItemHolder.class);
        // Types 1 and 3 are registered again by mode: one-shot selection uses
        // SelectableContactItemHolder, otherwise ContactSearchItemHolder.
        if (selectOnceOnly) {
            adapter.addViewHolder(1, SelectableContactItemHolder.class);
            adapter.addViewHolder(3, SelectableContactItemHolder.class);
        } else {
            adapter.addViewHolder(1, ContactSearchItemHolder.class);
            adapter.addViewHolder(3, ContactSearchItemHolder.class);
        }

    }

    /**
     * 点击查找更多的时候
     */
    @Override
    public void onLoadMore(String query) {
        // 企业下所有联系人
        if (!TextUtils.isEmpty(teamId)) {
            // Remote company search is offered only for the contact list, not in team mode.
            return;
        }

        String accid = AccountManager.getAccount();
        // A null query becomes empty, and asterisks are stripped before the query is sent.
        query = query == null ? "" : query;
        query = query.replaceAll("\\*", "");
        // The loading dialog is dismissed on both success and failure.
        LoadingDialog.show(getActivity(), null);
        BuddySearcher.getInstance().searchBuddies(accid, query, new BuddyCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    LoadingDialog.dismiss();
                    List items = (List) data;
                    // Results replace the friend list, so later picks are logged as company-search
                    // picks until an empty query restores the list.
                    isFriendList = false;
                    adapter.setData(createContactAdapter(items));
                    // Re-applies earlier picks to the new remote items.
                    markSelected(selectedIds);
                } catch (Exception e) {
                    Logger2.error(SingleSelectorFragment.class, "update data exception.", e);
                }

            }

            @Override
            public void onFailure(String code, String error) {
                LoadingDialog.dismiss();
                // Code 10001 gets the no-users message; every other failure code gets the generic
                // service error.
                if ((String.valueOf(10001).equals(code))) {
                    DialogHelper.showFinishedToast(getActivity(), getString(R.string.userlist_null), null);
                } else {
                    DialogHelper.showFinishedToast(getActivity(), getString(R.string.service_err), null);
                }
            }
        });
    }

	/**
	 * EventBus calls this on the main thread for each posted TextEvent, using the event text as
	 * the account.
	 */
	public void onEventMainThread(TextEvent e) {
		onContactRemoved(e.text, e.success);
	}

    /**
     * 取消指定联系人的选中状态
     */
    public void onContactRemoved(String account, boolean isRemove) {
        // Rows are unticked only when the flag is false; a true flag leaves this list unchanged.
        if (!isRemove) {
            try {
                ItemList itemList = adapter.getItemList();
                int size = itemList.getItems().size();
                // Unlike markSelected, this loop does not stop at the first match, so every row
                // with this account is unticked.
                for (int i = 0; i < size; i++) {
                    ContactItem c = itemList.getItem(i);
                    int type = c.getItemType();
                    if (type == -1 || type == 0)
                        continue;
                    Contact contact = ((ContactItem2) c).getContact();
                    if (contact != null && TextUtils.equals(account, contact.getContactId())) { // 匹配同一个人
                        ((ContactItem2) c).setSelected(false); // 设置为未选中状态
                        selectedIds.remove(account);
                    }
                }
                adapter.notifyDataSetInvalidated();
            } catch (Exception e) {
                Logger2.error(SingleSelectorFragment.class, "SingleSelectorFragment remove.", e);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_singleselector_layout;
    }

    @Override
    public void onReady() {
        adapter.load(true);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Bundle arg = getArguments();
        if (arg != null) {
            // A missing EXTRA_TYPE reads as 0, giving the contact list.
            int type = arg.getInt(EXTRA_TYPE);
            if (type == 0) { // 联系人列表
                this.startType = SELECTOR_TYPE;
                this.selectOnceOnly = arg.getBoolean(EXTRA_ONCE_ONLY);
                this.isMulti = arg.getBoolean(EXTRA_MULTI);
            } else if (type == 1) { // 群
                this.startType = SELECTOR_TYPE_TEAM;
                this.teamId = arg.getString(EXTRA_TID);
                this.isMulti = arg.getBoolean(EXTRA_MULTI);
                this.selectOnceOnly = arg.getBoolean(EXTRA_ONCE_ONLY);
            }
        }
        // Paired with the unregister in onDestroy so TextEvent posts stop reaching a destroyed
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
