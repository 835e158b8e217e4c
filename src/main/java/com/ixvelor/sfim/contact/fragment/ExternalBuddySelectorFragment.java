/*
 * Shows a list of external contacts fetched with ApiRequests.getExternalBuddies and lets the user
 * pick them, either one at a time or as a toggled multi-selection. loadData wires up the
 * pull-to-refresh layout, the loading view and the list, then starts the first load. Each
 * successful load passes the result to BuddyManager, sorts it by pinyin, rebuilds buddyItems with
 * checkmarks taken from selectedAccounts, and hands the list to the adapter. A click builds a
 * SelectorBean for dispatchSelector, and onSearch swaps the adapter between the full list and a
 * filtered one. onAccountsSelected posts reloadRunnable on the shared handler, and onDestroyView
 * removes it.
 */
package com.ixvelor.sfim.contact.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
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
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.contact.model.SelectorBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.refreshable.RefreshableLayout;

public class ExternalBuddySelectorFragment extends BaseSelectorFragment {

    
    private ListView listView;
    
    private evvirel.commons.ui.adapterview.GenericListAdapter<BuddyItem> buddyAdapter;
    
    private RefreshableLayout refreshableLayout;
    
    private LoadingView loadingView;
    
    private ApiRequests buddyPresenter;
    
    /**
     * Accounts the host reports as already chosen. This stays null until onAccountsSelected runs,
     * which replaces a null argument with an empty list.
     */
    private List<String> selectedAccounts;
    
    /**
     * When true, a click sends a single-select dispatch and the checkbox icon is hidden; otherwise
     * each click toggles BuddyItem.selected.
     */
    private boolean singleSelect;
    
    /**
     * Handle of the latest getExternalBuddies request, replaced on every loadBuddies call.
     */
    private evvirel.commons.task.LifecycleTask.Handle loadTask;
    
    /**
     * Full unfiltered list rebuilt by showBuddies; the adapter shows either this list or
     * filteredItems.
     */
    private List<BuddyItem> buddyItems;
    
    /**
     * Reused holder for search hits, cleared at the start of each onSearch.
     */
    private List<BuddyItem> filteredItems;

    /**
     * A single Runnable instance lets removeCallbacks drop a pending reload before another is
     * posted.
     */
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            loadBuddies();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_external_buddy_selector;
    }

    @Override
    public void initViews() {
        // loadData attaches buddyAdapter to the list and uses it without a null check, so it has
        // to exist by then.
        buddyAdapter = refreshAdapterFilter();
    }

    @Override
    public void loadData() {
        refreshableLayout = (RefreshableLayout) rootView.findViewById(R.id.refreshable_content);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);

        evvirel.commons.ui.refreshable.RefreshableHeader refreshableHeader = (evvirel.commons.ui.refreshable.RefreshableHeader) rootView.findViewById(R.id.refreshable_header);
        CommonHelper.styleRefreshHeader(refreshableHeader);

        // Pull-to-refresh stays disabled until the first load finishes; showBuddies and
        // showLoadError enable it again.
        refreshableLayout.setEnabled(false);
        refreshableLayout.setHeaderHandler(refreshableHeader);
        refreshableLayout.setRefreshHandler(new evvirel.commons.ui.refreshable.RefreshableViews() {
            @Override
            protected void onRefresh(RefreshableLayout refreshableLayout) {
                loadBuddies();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.external_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onBuddyClicked(position);
            }
        });

        listView.setAdapter(buddyAdapter);

        // The lists are created before loadBuddies so that showBuddies and onSearch can clear and
        // fill them.
        this.buddyItems = new ArrayList<>();
        this.filteredItems = new ArrayList<>();

        loadBuddies();
    }
    
    /**
     * The handler goes to the static BaseSelectorFragment.setHandler rather than to the new
     * instance, while singleSelect is set on the instance itself.
     */
    public static ExternalBuddySelectorFragment newInstance(Handler handler, boolean singleSelect) {
        ExternalBuddySelectorFragment fragment = new ExternalBuddySelectorFragment();
        BaseSelectorFragment.setHandler(handler);
        fragment.setSingleSelect(singleSelect);
        return fragment;
    }
    
    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    /**
     * position indexes the adapter's current items, so during a search it refers to filteredItems,
     * not buddyItems. The bean marks the buddy as an external P2P contact, identified by accid and
     * user id.
     */
    private void onBuddyClicked(int position) {
        BuddyItem buddyItem = (BuddyItem) buddyAdapter.getItem(position);

        if (buddyItem == null) {
            return;
        }

        final ExternalBuddy buddy = buddyItem.buddy;

        SelectorBean bean = new SelectorBean();
        bean.setAccount(buddy.accid);
        bean.setUserId(buddy.getUserId());
        bean.setSessionType(SessionTypeEnum.P2P);
        bean.setExternal(true);

        // operation codes: 280 single select, 10 deselect, 6 multiple select
        if (singleSelect) {
            dispatchSelector(bean, 280);
        } else {
            // Adding a buddy is refused when the activity reports the limit is reached, but
            // removing one always goes through. Example: selected is false and isOverLimit is
            // true, so the method returns with no dispatch and no checkmark change. The host
            // activity must be a ContactFrameActivity for this cast.
            boolean selected = buddyItem.selected;
            if (!selected &&
                    ((ContactFrameActivity) getActivity()).isOverLimit()) {
                return;
            }
            dispatchSelector(bean,
                    selected ? 10 : 6);
            // The flag flips after the dispatch, and notifyDataSetChanged redraws the checkbox
            // from it. The same BuddyItem object sits in both lists, so the change survives
            // clearing the search.
            buddyItem.selected = !buddyItem.selected;
            buddyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReady() {
        
    }

    @Override
    public void onSearch(String query) {
        // Matching is a case-sensitive substring test. A query that CommonHelper judges
        // digits-only is checked against friendMobile, and any other query against friendName; a
        // buddy with an empty field never matches. Example: "138" keeps a buddy whose mobile is
        // "13800001111" and ignores names.
        filteredItems.clear();

        if (TextUtils.isEmpty(query)) {
            // An empty or null query restores the full list.
            buddyAdapter.replaceItems(buddyItems);
        } else {
            boolean isDigitsOnly = CommonHelper.isDigitsOnly(query);
            for (BuddyItem buddy : buddyItems) {
                if (isDigitsOnly) {
                    if (!TextUtils.isEmpty(buddy.buddy.friendMobile) &&
                            buddy.buddy.friendMobile.contains(query)) {
                        filteredItems.add(buddy);
                    }
                } else {
                    if (!TextUtils.isEmpty(buddy.buddy.friendName) &&
                            buddy.buddy.friendName.contains(query)) {
                        filteredItems.add(buddy);
                    }
                }
            }
            buddyAdapter.replaceItems(filteredItems);
        }
    }

    @Override
    public void onLoadMore(String query) {
        
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // loadBuddies calls buddyPresenter without a null check, so it has to be built before any
        // load starts.
        buddyPresenter = new ApiRequests(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAccountsSelected(List<String> accounts) {
        this.selectedAccounts = accounts;
        if (selectedAccounts == null) {
            selectedAccounts = new ArrayList<>();
        }
        // Removing the callback first keeps at most one reload pending, even when accounts arrive
        // several times before the handler runs.
        handler.removeCallbacks(reloadRunnable);
        handler.post(reloadRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending reload so that loadBuddies does not run after the view is destroyed.
        handler.removeCallbacks(reloadRunnable);
    }
    
    /**
     * Builds the GenericListAdapter whose item callbacks delegate to createItemView and
     * bindItemView; search filtering happens in onSearch, not here.
     */
    private evvirel.commons.ui.adapterview.GenericListAdapter<BuddyItem> refreshAdapterFilter() {
        evvirel.commons.ui.adapterview.GenericListAdapter<BuddyItem> filter = new evvirel.commons.ui.adapterview.GenericListAdapter<>(getActivity(), new evvirel.commons.ui.adapterview.ItemViewAdapter<BuddyItem>() {
            @Override
            public View createView(Context context, int position, BuddyItem buddyItem) {
                return createItemView(context);
            }

            @Override
            public void bindView(Context context, int position, View view, BuddyItem buddyItem) {
                bindItemView(view, buddyItem);
            }
        });
        
        return filter;
    }

    @NonNull
    private View createItemView(Context context) {
        View view = View.inflate(context, R.layout.item_external_buddy_selector, null);
        
        ImageView ivStatus = (ImageView) view.findViewById(R.id.iv_selected_status);
        XCRoundImageView headView = (XCRoundImageView) view.findViewById(R.id.buddy_head);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView position = (TextView) view.findViewById(R.id.position);
        TextView company = (TextView) view.findViewById(R.id.company);
        
        // The holder stores the five views in this order, and bindItemView reads them back by
        // index 0 to 4, so the two methods must keep the same order.
        evvirel.commons.ui.adapterview.ItemViewAdapter.ViewHolder holder = new evvirel.commons.ui.adapterview.ItemViewAdapter.ViewHolder(ivStatus, headView, name, position, company);
        view.setTag(holder);
        
        return view;
    }
    
    private void bindItemView(View view, BuddyItem item) {
        evvirel.commons.ui.adapterview.ItemViewAdapter.ViewHolder holder = (evvirel.commons.ui.adapterview.ItemViewAdapter.ViewHolder) view.getTag();
        
        View[] views = holder.getViews();
        ImageView ivStatus = (ImageView) views[0];
        XCRoundImageView headView = (XCRoundImageView) views[1];
        TextView name = (TextView) views[2];
        TextView position = (TextView) views[3];
        TextView company = (TextView) views[4];

        ExternalBuddy buddy = item.buddy;

        // The checkbox is hidden in single-select mode and otherwise shows item.selected; the
        // position view is hidden in both modes.
        if (singleSelect) {
            ivStatus.setVisibility(View.GONE);
        } else {
            ivStatus.setImageResource(item.selected ?
                    R.drawable.g_checkbox_checked_green :
                    R.drawable.g_checkbox_unchecked);
        }

        // avatar_def is passed as the default image resource for the avatar.
        PickerImageLoader.loadImage(this, buddy.friendIcon, headView, R.drawable.avatar_def);
        name.setText(buddy.friendName);
        position.setVisibility(View.GONE);
        company.setText(buddy.friendCompanyName);
    }
    
    private void loadBuddies() {
        if (loadTask != null && loadTask.isCancelled()) {
            loadTask.cancel();
        }

        // The loading state appears only when no content is shown yet, so a refresh over an
        // existing list keeps that list visible.
        if (!loadingView.isShowingContent()) {
            loadingView.showLoading2();
        }

        // The callback routes the outcome: success goes to showBuddies and failure to
        // showLoadError.
        loadTask = buddyPresenter.getExternalBuddies(new evvirel.commons.task.ResultCallback<BaseEntity<List<ExternalBuddy>>>() {
            @Override
            public void onSuccess(BaseEntity<List<ExternalBuddy>> bean) {
                showBuddies(bean);
            }

            @Override
            public void onError(Throwable error) {
                showLoadError(error);
            }
        });
    }

    private void showBuddies(BaseEntity<List<ExternalBuddy>> bean) {
        // Ends any pull-to-refresh in progress and enables pulling again, as showLoadError also
        // does.
        refreshableLayout.setEnabled(true);
        if (refreshableLayout.isRefreshing()) {
            refreshableLayout.setRefresh(false);
        }

        // The raw list goes to BuddyManager before the null check, so a null obj is passed to
        // cacheBuddies as well.
        BuddyManager.getInstance().cacheBuddies(bean.obj);

        // A null obj shows the empty state. An empty but non-null list still takes the content
        // path with an empty adapter.
        if (bean.obj != null) {
            sortByPinyin(bean.obj);
            // Rebuilding creates all BuddyItem objects afresh, so selection flags come only from
            // selectedAccounts, not from earlier clicks.
            buddyItems.clear();
            for (ExternalBuddy buddy : bean.obj) {
                BuddyItem item = new BuddyItem(buddy);
                // Selection is restored from the accounts handed in by onAccountsSelected, so a
                // reload keeps the checkmarks in step with the activity. If the load finishes
                // before that call, selectedAccounts is still null here and nothing is selected.
                if (selectedAccounts != null && selectedAccounts.contains(item.buddy.accid)) {
                    item.selected = true;
                }
                buddyItems.add(item);
            }
            // This shows the full list even if a search query was active, until the next onSearch
            // call.
            buddyAdapter.replaceItems(buddyItems);

            loadingView.showContent();
        } else {
            loadingView.showEmpty();
        }
    }

    private void showLoadError(Throwable error) {
        //错误提示
        CommonHelper.showError(getActivity(), error);
        // The error view appears only when no content is on screen, so a failed refresh leaves the
        // old list in place.
        refreshableLayout.setEnabled(true);
        if (refreshableLayout.isRefreshing()) {
            refreshableLayout.setRefresh(false);
        }
        if (!loadingView.isShowingContent()) {
            loadingView.showError();
        }
    }

    /**
     * Sorts in place by friendPinyin with String.compareTo, so the order follows character codes
     * and is case-sensitive. Buddies with an empty pinyin go after all others and compare equal
     * among themselves, and Collections.sort is stable, so they keep their received order.
     * Example: "li", "", "wang" becomes "li", "wang", "".
     */
    private static void sortByPinyin(List<ExternalBuddy> buddies) {
        if(buddies == null) {
            return;
        }
        Collections.sort(buddies, new Comparator() {
            public int compareByPinyin(ExternalBuddy lhs, ExternalBuddy rhs) {
                // buddies without pinyin go last
                if(TextUtils.isEmpty(lhs.friendPinyin)) {
                    return TextUtils.isEmpty(rhs.friendPinyin) ? 0 : 1;
                }
                
                if(TextUtils.isEmpty(rhs.friendPinyin)) {
                    return -1;
                }
                
                return lhs.friendPinyin.compareTo(rhs.friendPinyin);
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return this.compareByPinyin((ExternalBuddy)lhs, (ExternalBuddy)rhs);
            }
        });
    }
    
    /**
     * Pairs a buddy with its checkmark state. selected starts false and is then set by showBuddies
     * or toggled by clicks.
     */
    static class BuddyItem {
        ExternalBuddy buddy;
        boolean selected;

        public BuddyItem(ExternalBuddy buddy) {
            this.buddy = buddy;
        }
    }
}
