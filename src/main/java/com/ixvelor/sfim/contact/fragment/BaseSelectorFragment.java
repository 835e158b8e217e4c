/*
 * Shared base for contact selector pages hosted by ContactFrameActivity. onCreateView inflates the
 * subclass layout, reads the session id from the host, then runs the subclass initViews, applies
 * any filter to the adapter, runs loadData and registers a buddy listener that onDestroy removes.
 * Selection changes go out as Messages to one static Handler shared by every instance, each what
 * code telling the receiver which event it is, and the matching adapter rows are ticked or cleared
 * before each send. Nested classes define the section groups and the department, group and
 * external-member function rows shown above the contacts.
 */
package com.ixvelor.sfim.contact.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.core.adapter.BaseContactItem;
import com.ixvelor.sfim.contact.core.adapter.ContactDataSource;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.adapter.ItemList;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.core.item.ContactItemFilter;
import com.ixvelor.sfim.contact.core.viewholder.ContactAdapterBase;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.meeting.model.SelectorDataStatisticsBean;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;
import com.ixvelor.sfim.common.util.log.LogUtil;

/**
 * Subclasses supply the layout id, view setup, data loading, search, load-more and the
 * accounts-selected callback.
 */
public abstract class BaseSelectorFragment extends TFragment {
    /**
     * Filled by loadTeamMembers and handed to the handler as the message object.
     */
    public List<SelectorBean> selectors = new ArrayList<>();
    protected View rootView;
    protected ContactListAdapter adapter;
    /**
     * Static, so one Handler serves all selector fragments; every send and dispatch method and the
     * buddy listener go through it, so setHandler must run first or the call throws
     * NullPointerException.
     */
    protected static Handler handler;
    /**
     * Also static; only the group function row reads it, for analytics.
     */
    private static SelectorDataStatisticsBean statisticsBean; // 选择器统计
    /**
     * Pushed to the adapter only in onCreateView, so setFilter after that does not reach an
     * adapter that already exists.
     */
    public ContactItemFilter filter = null;

    public String sessionId;

    public static void setHandler(Handler handler) {
        BaseSelectorFragment.handler = handler;
    }

    public static void setStatisticsBean(SelectorDataStatisticsBean statisticsBean) {
        BaseSelectorFragment.statisticsBean = statisticsBean;
    }

    /*
     * from selector fragment
     * to request activity
     */
    private void dispatchSelectors(List<SelectorBean> selectors, boolean join) {
        // Rows are updated before the send, so the list already shows the change when the receiver
        // reacts; what is 13 for join and 7 otherwise, with the whole list as obj.
        updateSelectedStates(selectors, join);
        Message msg = new Message();
        msg.what = join ? 13 : 7;
        msg.obj = selectors;
        handler.sendMessage(msg);
    }

    public void dispatchSelector(SelectorBean bean, int type) {
        // Same order as dispatchSelectors: rows first, then a message whose what is the caller's
        // type and whose obj is the single bean.
        updateSelectorState(bean, type);
        Message msg = new Message();
        msg.what = type;
        msg.obj = bean;
        handler.sendMessage(msg);
    }

    /*
     * update selector data
     */
    private void updateSelectorState(SelectorBean model, int type) {
        if (adapter == null) {
            return;
        }
        ItemList adapterRes = adapter.getItemList();
        if (adapterRes == null) {
            return;
        }

        if (adapterRes.isEmpty()) {
            return;
        }
        int count = adapterRes.getCount();

        // Each contact row whose id equals the bean's account changes: type 6 selects it, 10
        // clears it, and any other type leaves it alone while the message is still sent.
        for (int i = 0; i < count; i++) {
            ContactItem item = adapterRes.getItem(i);
            int itemType = item.getItemType();

            // -1 and 0 are not contact entries
            if (itemType != -1 && itemType != 0) {
                ContactItem2 resource = (ContactItem2) item;
                if (TextUtils.equals(resource.getContact().getContactId(), model.getAccount())) {
                    switch (type) {
                        case 6:
                            resource.setSelected(true);
                            break;
                        case 10:
                            resource.setSelected(false);
                            break;
                    }
                }
            }
        }
        adapter.notifyDataSetInvalidated();
    }

    /*
     * update selector data
     */
    private void updateSelectedStates(final List<SelectorBean> selectors, boolean join) {
        if (selectors == null || selectors.isEmpty()) {
            return;
        }

        if (adapter == null)
            return;
        ItemList adapterRes = adapter.getItemList();
        if (adapterRes == null) {
            return;
        }
        if (adapterRes.isEmpty()) {
            return;
        }
        // Accounts are gathered into one JSONArray so each row needs a single contains check; e.g.
        // selectors for accounts a and b affect both rows, whatever their order.
        JSONArray array = new JSONArray();
        int accountCount = selectors.size();
        for (int i = 0; i < accountCount; i++) {
            array.add(selectors.get(i).getAccount());
        }
        int count = adapterRes.getCount();
        for (int i = 0; i < count; i++) {
            ContactItem item = adapterRes.getItem(i);
            int itemType = item.getItemType();
            if (itemType != -1 && itemType != 0) {
                ContactItem2 resource = (ContactItem2) item;
                if (array.contains(resource.getContact().getContactId())) {
                    // With join set the matched rows are cleared; without it they are selected.
                    if (join) {
                        resource.setSelected(false);
                    } else {
                        resource.setSelected(true);
                    }
                }
            }
        }
        adapter.notifyDataSetInvalidated();
    }

    /*
     * group
     */
    public static void sendGroupSelected() {
        // what 5 with no payload; unlike the two senders below it builds a new Message rather than
        // obtaining one from the handler.
        Message msg = new Message();
        msg.what = 5;
        handler.sendMessage(msg);
    }

    /*
     * SFIM-外部好友
     */
    public static void sendExternalSelected() {
        // Payload-free signals that the receiver tells apart only by what, 14 here and 15 for
        // departments.
        Message msg = handler.obtainMessage();
        msg.what = 14;
        handler.sendMessage(msg);
    }

    /*
     * SFIM-部门通讯录
     */
    public static void sendDepartmentSelected() {
        Message msg = handler.obtainMessage();
        msg.what = 15;
        handler.sendMessage(msg);
    }

    /*
     * search
     */
    public abstract void onSearch(String newText);

    /*
     * set content filter to adapter
     */
    private void refreshAdapterFilter() {
        // The filter is only pushed when initViews has already created the adapter.
        if (adapter != null && filter != null) {
            adapter.setItemFilter(filter);
        }
    }

    /*
     * load more button
     */
    public View createLoadMoreView(String moreText) {
        // Inflated with no parent; a click reads the current keyword from the host, which must be
        // a ContactFrameActivity, and passes it to onLoadMore.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_loadmore_item, null);
        Button b = (Button) view.findViewById(R.id.search_load_more);
        b.setText(moreText);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadMore(((ContactFrameActivity) getActivity()).getSearchKeyword());
            }
        });

        return view;
    }

    public abstract void onLoadMore(String searchStr);

    public void setFilter(ContactItemFilter filter) {
        this.filter = filter;
    }

    /*
     * create adapter
     */
    public ContactDataSource createContactAdapter(List<Buddy> contacts) {
        // Every buddy becomes a ContactItem2 of type 1 under a BuddyRootGroup, and build runs once
        // after all adds; an empty list yields a built, empty source.
        ContactDataSource source = new ContactDataSource(new BuddyRootGroup());

        for (int j = 0; j < contacts.size(); j++) {
            ContactItem2 contact = new ContactItem2(contacts.get(j), 1);
            source.add(contact);
        }
        source.build();
        return source;
    }

    /*
     * load team member in the team and notify request activity
     */
    final protected void loadTeamMembers(final String teamId, final boolean join) {
        // Cleared before the async query, so a second call replaces the previous team's members
        // instead of appending to them.
        if (selectors == null)
            selectors = new ArrayList<>();
        selectors.clear();
        AsyncTaskRunner.launch(this, new AsyncCallback<List<TeamMember>>() {
            @Override
            public Object doInBackground(AsyncProgress<List<TeamMember>> callback) {
                // Runs in the background; the member list becomes the onSuccess argument, while a
                // failure is only logged and no message is sent.
                return NimServices.queryMembers(teamId, callback);
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.error(BaseSelectorFragment.class, "query member list failed.", e);
            }

            @Override
            public void onSuccess(List<TeamMember> result) {
                for (TeamMember members : result) {
                    // Each member becomes a P2P selector named by its team nickname; the external
                    // flag is set only for members found in the buddy cache, otherwise
                    // SelectorBean keeps its default.
                    SelectorBean model = new SelectorBean();
                    model.setAccount(members.getAccount());
                    model.setSessionType(SessionTypeEnum.P2P);
                    model.setName(members.getTeamNick());
                    Buddy buddy = BuddyManager.getInstance().getBuddy(members.getAccount());
                    if (buddy != null) {
                        model.setExternal(AccountManager.isOtherCompanyBuddy(buddy));
                    }
                    selectors.add(model);
                }
                // One send after all members are added, as what 13 or 7 according to join.
                dispatchSelectors(selectors, join);
            }
        });
    }

    /*
     * called when the user's select action was done
     */
    public abstract void onAccountsSelected(List<String> accounts);

    /**
     * The refresh is posted through the static handler, so it runs on that handler's thread, needs
     * setHandler to have been called, and skips fragments with no adapter yet.
     */
    BuddyManager.BuddyChangeListener buddyListener = new BuddyManager.BuddyChangeListener() {
        @Override
        public void onBuddiesChanged(List<Buddy> accounts) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /*
     * call when ready
     */
    public abstract void onReady();

    /*
     * register buddy change listener
     */
    protected void registerBuddyListener(boolean register) {
        // Called with true in onCreateView and false in onDestroy, pairing each add with a remove.
        if (register) {
            BuddyManager.getInstance().addListener(buddyListener);
        } else {
            BuddyManager.getInstance().removeListener(buddyListener);
        }
    }

    /*
     * @return layout id of the selector view
     */
    public abstract int getLayoutId();

    /*
     * layout
     */
    public abstract void initViews();

    /*
     * data
     */
    public abstract void loadData();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a ContactFrameActivity because of the cast below; inflating without a
        // parent drops the root's layout params.
        rootView = inflater.inflate(getLayoutId(), null);
        sessionId = ((ContactFrameActivity) getActivity()).getRequestDes();
        // initViews has to create the adapter before refreshAdapterFilter can attach the filter,
        // and loadData runs only after that.
        initViews();
        refreshAdapterFilter();
        loadData();
        registerBuddyListener(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        registerBuddyListener(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d("11111", "onHiddenChanged: " + hidden);
    }

    public static final class RecentContactGroup extends BaseContactItem {
        public RecentContactGroup() {
            // Starts from the '?' group and fills the rest with letter groups instead of fixed
            // labels.
            addGroup("?", -1, "");
            addLetterGroups(0);
        }
    }

    public static class TeamGroup extends BaseContactItem {
        public TeamGroup() {
            // After the '?' group come the '*' and '@' groups for created and joined teams; labels
            // come from application resources, so no fragment context is needed.
            addGroup("?", 0, "");

            // team
            addGroup("*", 1, NimApplication.getInstance().getResources().getString(R.string.my_create_team));
            addGroup("@", 2, NimApplication.getInstance().getResources().getString(R.string.my_join_team));
        }
    }

    /**
     * root group for displaying buddy list
     */
    public static final class BuddyRootGroup extends BaseContactItem {
    }

    public static final class FavoriteGroup extends BaseContactItem {
        public FavoriteGroup() {
            // After the '?' group come the '★' special-concern and '#' recent-contact groups,
            // labelled from application resources.
            addGroup("?", -1, "");

            // special concern
            addGroup("★", 0, NimApplication.getInstance().getResources().getString(R.string.special_concern));
            // 最近联系人
            addGroup("#", 1, NimApplication.getInstance().getResources().getString(R.string.recent_contact_message));
        }
    }

    /**
     * Three shared singleton rows told apart by reference; getItemType 0 keeps them out of the
     * selection updates above.
     */
    public static final class FunctionItem extends ContactItem {
        static final FunctionItem EXTERNAL_MEMBER = new FunctionItem();

        static final FunctionItem GROUP = new FunctionItem();

        static final FunctionItem DEPARTMENT = new FunctionItem();

        @Override
        public int getItemType() {
            return 0;
        }

        public static final class FunctionItemHolder extends ContactAdapterBase<FunctionItem> {
            private ImageView iconView;
            private TextView title;
            private View topDivider;
            private View bottomDivider;

            @Override
            public View inflateView(LayoutInflater inflater) {
                View view = inflater.inflate(R.layout.item_contact_function, null);
                iconView = (ImageView) view.findViewById(R.id.iv_fun_img);
                title = (TextView) view.findViewById(R.id.tv_fun_name);
                topDivider = view.findViewById(R.id.contact_split_line);
                bottomDivider = view.findViewById(R.id.contact_split_line2);
                return view;
            }

            @Override
            public void bindView(ContactListAdapter adapter, int position, FunctionItem item) {
                // Matched by identity against the singletons; the group and department rows hide
                // the top divider and show the bottom one.
                if (item == EXTERNAL_MEMBER) {
                    title.setText(context.getString(R.string.external_member));
                    iconView.setImageResource(R.drawable.external_member);
                    iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (item == GROUP) {
                    title.setText(context.getString(R.string.main_tab_group));
                    iconView.setImageResource(R.drawable.icon_contact_group);
                    iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                    topDivider.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.VISIBLE);
                } else if (item == DEPARTMENT) {
                    title.setText(R.string.deptcontact);
                    iconView.setImageResource(R.drawable.icon_contact_department);
                    iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                    topDivider.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public String getSectionKey() {
            return null;
        }

        /**
         * Picks rows by selector type: 1 or 6 give department and external, 3 or 5 group and
         * department, 4 all three, 7 department only, any other value an empty list; e.g.
         * itemsForType(4) returns GROUP, DEPARTMENT, EXTERNAL_MEMBER.
         */
        public static List<ContactItem> itemsForType(int selectType) {
            List<ContactItem> items = new ArrayList<>();
            if (selectType == 1 || selectType == 6) {
                items.add(DEPARTMENT);
                items.add(EXTERNAL_MEMBER);
            } else if (selectType == 3 || selectType == 5) {
                items.add(GROUP);
                items.add(DEPARTMENT);
            } else if (selectType == 4) {
                items.add(GROUP);
                items.add(DEPARTMENT);
                items.add(EXTERNAL_MEMBER);
            } else if (selectType == 7) {
                items.add(DEPARTMENT);
            }
            return items;
        }

        public static void logStatistics(SelectorDataStatisticsBean selectorDataStatisticsBean, String type) {
            // Sends the bean's event and label with the given type string as the parameter.
            Analytics.onEventParam(selectorDataStatisticsBean.event, selectorDataStatisticsBean.label, type);
        }

        public static void onFunctionClick(ContactItem item) {
            // Routes a tapped row to its message: external sends 14, group logs "group" when a
            // statistics bean with a non-empty event is set and then sends 5, department sends 15;
            // any other item is ignored.
            if (item == EXTERNAL_MEMBER) {
                sendExternalSelected();
            } else if (item == GROUP) {
                if (statisticsBean != null && !TextUtils.isEmpty(statisticsBean.event)) {
                    logStatistics(statisticsBean, "group");
                }
                sendGroupSelected();
            } else if (item == DEPARTMENT) {
                sendDepartmentSelected();
            }
        }
    }
}
