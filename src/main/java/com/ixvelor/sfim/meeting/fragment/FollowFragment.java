/*
 * Shows the users whose schedules the current account follows, as a letter-indexed pull-to-refresh
 * contact list, and lets the user add or remove them. Each reload goes through loadSharedList,
 * which shows a loading dialog and starts a SyncTask. The FollowUserListEvent handler then stores
 * the ids in sharedUserIds, fetches details for ids not cached in BuddyManager, and renders them
 * through showSharedUsers. Adding goes through the contact selector and a SingleNameTask, and
 * removing goes through a long-press confirm dialog and a LogoutTask. Add and cancel events reload
 * the list on success, and EventBus registration spans onCreate to onDestroy.
 */
package com.ixvelor.sfim.meeting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.meeting.AddSharedUserEvent;
import com.ixvelor.sfim.common.eventbus.meeting.CancelSharedUserEvent;
import com.ixvelor.sfim.common.eventbus.meeting.FollowUserListEvent;
import com.ixvelor.sfim.common.task.LogoutTask;
import com.ixvelor.sfim.common.task.SingleNameTask;
import com.ixvelor.sfim.common.task.SyncTask;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.listview.PullToRefreshBase;
import com.ixvelor.sfim.common.ui.listview.PullToRefreshListView;
import com.ixvelor.sfim.common.ui.liv.IndexController;
import com.ixvelor.sfim.common.ui.liv.LetterIndexView;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.core.adapter.ItemList;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.adapter.ContactDataSource;
import com.ixvelor.sfim.contact.core.adapter.BaseContactItem;
import com.ixvelor.sfim.contact.core.viewholder.ContactItemView;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contact.query.BuddyQuery;
import com.ixvelor.sfim.contactselector.activity.PersonSelectorActivity;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.main.list.ContactBuddyHolder;
import com.ixvelor.sfim.meeting.activity.ScheduleSharedDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import evvirel.commons.ui.StateRestorable;

public class FollowFragment extends TFragment {
    private PullToRefreshListView contactListView;
    private ContactListAdapter contactAdapter;
    private IndexController letterIndexHelper;

    private BuddyDao userInfoManager = BuddyDao.getInstance();

    /**
     * Set when the selector is launched and cleared on every onResume, so only the one resume that
     * follows the selector skips its reload.
     */
    private boolean selectorOpened = false; // 选择器是否打开

    /**
     * Ids from the last successful FollowUserListEvent, refilled from scratch each time;
     * onActivityResult uses them to drop selected users who are already followed.
     */
    private List<Long> sharedUserIds = new ArrayList<>();

    private RelativeLayout noUsersLayout; // 无数据
    private RelativeLayout sharedUsersLayout; // 有数据
    private TextView addUsersText; // 添加

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so the bus stops delivering events to this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> bindedRefreshTypes) {
        super.bindRefreshTypes(bindedRefreshTypes);

        // buddy information refresh.
        bindedRefreshTypes.put("BUDDY_INFO_UPDATE", new StateRestorable() {
            @Override
            public void restoreState(Bundle bundle) {
                // The BUDDY_INFO_UPDATE refresh only redraws the existing rows so changed buddy
                // details show; the null check covers a refresh that arrives before onCreateView
                // has built the adapter.
                if (contactAdapter != null) {
                    contactAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.activity_shared_schedule_layout, container, false);
        // initViews must run before initLetterIndex, because the index controller is built from
        // contactAdapter and contactListView, which initViews creates.
        initViews(root);
        setRefreshListener();
        initLetterIndex(root);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a return from the selector, onActivityResult starts the add request and the
        // AddSharedUserEvent handler reloads, so this automatic reload is skipped once.
        if (!selectorOpened) {
            loadSharedList();
        }
        selectorOpened = false;
    }

    /**
     * 设置下拉刷新事件
     */
    private void setRefreshListener() {
        //set listener
        contactListView.setOnRefreshListener(new PullToRefreshBase.OnPullRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadSharedList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up does no paging; it completes the refresh at once so the indicator does
                // not stay active.
                contactListView.onRefreshComplete();
            }
        });
    }

    /**
     * 初始化字母索引
     */
    private void initLetterIndex(View root) {
        LetterIndexView livIndex = (LetterIndexView) root.findViewById(R.id.livIndex);
        livIndex.setNormalColor(getResources().getColor(R.color.contacts_letters_color));
        ImageView imgBack = (ImageView) root.findViewById(R.id.imgBackLetter);
        TextView lblLetterHit = (TextView) root.findViewById(R.id.lblLetterHit);

        // The controller comes from the adapter and is tied to the inner ListView plus the
        // sidebar, hint label and back image found above.
        letterIndexHelper = contactAdapter
                .createIndexController(contactListView.getRefreshableView(),
                        livIndex, lblLetterHit, imgBack);
        letterIndexHelper.show();
    }

    /**
     * 显示被关注的用户列表
     *
     * @param ids 被关注的用户id
     */

    private void showSharedUsers(JSONArray ids) {

        // A null or empty array only switches to the no-data layout; the adapter keeps whatever
        // data it had.
        if (ids == null || ids.isEmpty()) {
            noUsersLayout.setVisibility(View.VISIBLE);
            sharedUsersLayout.setVisibility(View.GONE);
        } else {
            int count = ids.size();
            noUsersLayout.setVisibility(View.GONE);
            sharedUsersLayout.setVisibility(View.VISIBLE);

            // Each id is resolved from BuddyManager's cache, and ids with no cached Buddy are
            // skipped. For example, ids [5, 8] with only 5 cached give one row. Items use type 1,
            // which initAdapter maps to ContactBuddyHolder.
            ContactDataSource source = new ContactDataSource(new PlaceholderSection());
            for (int i = 0; i < count; i++) {
                Buddy buddy = BuddyManager.getInstance().getBuddy(ids.getLong(i));
                if (buddy != null) {
                    source.add(new ContactItem2(buddy, 1));
                }
            }
            source.build();
            contactAdapter.setData(source);
        }
        // Runs on both branches, so a pull-down refresh that reaches here always ends.
        contactListView.onRefreshComplete();
    }

    private void initAdapter() {
        BuddyQuery query =
                new BuddyQuery(new int[]{1});
        // The placeholder sections and query give the adapter its initial empty structure; real
        // rows arrive later through setData in showSharedUsers.
        contactAdapter = new ContactListAdapter(getActivity(), new PlaceholderSection(), query);

        // late binding
        contactAdapter.addViewHolder(-1, ContactItemView.class);
        contactAdapter.addViewHolder(1, ContactBuddyHolder.class);
    }

    private void initViews(View root) {
        initAdapter();

        contactListView = (PullToRefreshListView) root.findViewById(R.id.lvContacts);

        AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated against contactListView without attaching, then given AbsListView layout
        // params, which list header rows use.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.schedule_follow_head, contactListView, false);

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonSelector();
            }
        });

        headerView.setLayoutParams(param);
        headerView.setBackgroundResource(R.drawable.item_click_selector);
        // This header is one of the rows ahead of the adapter's data, which ItemClickHandler
        // accounts for when it maps clicked positions.
        contactListView.getRefreshableView().addHeaderView(headerView);

        // item click
        contactListView.setAdapter(contactAdapter);
        // One handler object serves both tap and long-press.
        ItemClickHandler itemClickHandler = new ItemClickHandler();
        contactListView.setOnItemClickListener(itemClickHandler);
        contactListView.setOnItemLongClickListener(itemClickHandler);

        noUsersLayout = (RelativeLayout) root.findViewById(R.id.no_users_layout);
        sharedUsersLayout = (RelativeLayout) root.findViewById(R.id.shared_users);
        addUsersText = (TextView) root.findViewById(R.id.add_users);

        addUsersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonSelector();
            }
        });
    }

    /**
     * 打开联系人选择器
     */
    private void openPersonSelector() {
        // Set first, so the onResume that follows the selector's return leaves the refresh to
        // onActivityResult.
        selectorOpened = true;
        PersonSelectorActivity.PersonSelectorOption personSelectorOption = new PersonSelectorActivity.PersonSelectorOption();
        personSelectorOption.maxNum = Integer.MAX_VALUE;

        ArrayList<String> currAccounts = new ArrayList<String>();

        // 收集列表中已关注的用户
        ItemList sections = contactAdapter.getItemList();
        if (sections != null) {
            List<ContactItem> items = sections.getItems();
            if (items != null && !items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    ContactItem item = items.get(i);
                    if (item != null) {
                        int type = item.getItemType();
                        if (type != -1) {
                            if (type == 1) {
                                Contact contact = ((ContactItem2) item).getContact();
                                currAccounts.add(contact.getContactId());
                            }
                        }
                    }
                }
            }
        }

        personSelectorOption.alreadySelectedAccounts = currAccounts;
        personSelectorOption.headType = 5;
        personSelectorOption.filterType = 1;
        personSelectorOption.sourceType = 1;
        personSelectorOption.memo = "选择人员关注日程";
        // Request code 7 is the value onActivityResult checks to recognize this selector's result.
        ContactFrameActivity.startSelector(this, 7, getString(R.string.select_contact), 5, true, false);
    }

    /**
     * 获取共享日程列表
     */
    private void loadSharedList() {
        // The dialog stays up until one of the event handlers below dismisses it.
        LoadingDialog.show(getActivity(), getString(R.string.loading));
        new SyncTask().execute();
    }

    /**
     * 选择联系人
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed selection does nothing.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 7) {
            // The selector returns a serializable list of SelectorBean under "RESULT_DATA_LIST".
            List<SelectorBean> list = (ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
            // Runs only when the adapter has rows. It removes selections already in sharedUserIds
            // and the signed-in account, compared as the string form of the user id. For example,
            // following [3] as account "9" and picking [3, 4, 9] leaves [4].
            if (contactAdapter.getCount() > 0) {
                Iterator<SelectorBean> it = list.iterator();
                while (it.hasNext()) {
                    Long uid = it.next().getUserId();
                    if (!sharedUserIds.contains(uid) && !AccountManager.getAccount().equals("" + uid)) {
                        continue;
                    } else {
                        it.remove();
                    }
                }
            }
            // If nothing remains after filtering, no request is sent and no dialog is shown.
            if (list == null || list.isEmpty()) {
                return;
            }
            LoadingDialog.show(getActivity(), getString(R.string.loading));
            // Ids are joined with commas and no trailing comma, so [4, 6] becomes "4,6".
            String ids = "";
            for (int i = 0; i < list.size(); i++) {
                ids += list.get(i).getUserId() + (i == list.size() - 1 ? "" : ",");
            }
            // The AddSharedUserEvent handler reloads on success, or dismisses the dialog and shows
            // a toast on failure.
            new SingleNameTask(ids).execute();
        }
    }


    /**
     * Both callbacks subtract 2 from the ListView position to get the adapter index, skipping the
     * leading rows, which include the header added in initViews.
     */
    private final class ItemClickHandler implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ContactItem item = contactAdapter.getItem(position - 2);

            // Null and placeholder (-1) rows ignore the tap.
            if (item == null) return;

            int type = item.getItemType();
            if (-1 == type) return;

            switch (type) {
                case 1: {
                    Contact contact = ((ContactItem2) item).getContact();
                    // Opens the followed user's shared schedule with the display name and the user
                    // id as a string.
                    ScheduleSharedDetailActivity.start(getActivity(), contact.getDisplayname(), contact.getUserId() + "");
                    break;
                }
            }
        }


        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ContactItem item = contactAdapter.getItem(position - 2);
            if (item == null) return false;
            // Any non-buddy row returns true, consuming the long-press without a menu; only a null
            // item returns false.
            if (item.getItemType() != 1) return true;
            final Contact contact = ((ContactItem2) item).getContact();
            ActionDialog actionDialog = new ActionDialog(getActivity());
            actionDialog.addItem(getString(R.string.cancel_concern), new ActionDialog.ActionCallback() {
                @Override
                public void onClick() {
                    DialogHelper.showTwoButtonTipDialog(getActivity(),
                            getString(R.string.is_cancel_concern),
                            getString(R.string.cancel),
                            getString(R.string.confirm),
                            new DialogHelper.ConfirmListener() {
                                @Override
                                public void onConfirm(String confirmText) {
                                    LoadingDialog.show(getActivity(), getString(R.string.loading));
                                    // Confirming sends a LogoutTask keyed by the user id string,
                                    // and the CancelSharedUserEvent handler reloads or reports
                                    // failure.
                                    new LogoutTask(contact.getUserId() + "").execute();
                                }
                            });
                }
            });
            actionDialog.show();
            return true;
        }
    }

    /**
     * 占位列表项.
     */
    private static final class PlaceholderSection extends BaseContactItem {
        /**
         * Section layout used both for the adapter's initial state and for every data source built
         * in showSharedUsers: a "?" group of type -1 followed by the letter groups.
         */
        public PlaceholderSection() {
            addGroup("?", -1, "");
            addLetterGroups(0);
        }
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread for the matching
     * event type. On success, the reload shows the loading dialog again and keeps it up until the
     * new list arrives.
     */
    public void onEventMainThread(AddSharedUserEvent event) {
        if (event.success) {
            loadSharedList();
        } else {
            LoadingDialog.dismiss();
            ToastUtil.show(getActivity(), getString(R.string.add_failed));
        }
    }

    /**
     * Removal uses the same pattern: success reloads, and failure dismisses the dialog and asks
     * the user to try again.
     */
    public void onEventMainThread(CancelSharedUserEvent event) {
        if (event.success) {
            loadSharedList();
        } else {
            LoadingDialog.dismiss();
            ToastUtil.show(getActivity(), getString(R.string.try_again));
        }
    }

    public void onEventMainThread(FollowUserListEvent event) {
        // A failure ends the pull refresh and shows the message carried by the event.
        if (!event.success) {
            LoadingDialog.dismiss();
            contactListView.onRefreshComplete();
            ToastUtil.show(getActivity(), event.message);
            return;
        }
        // Cleared before refilling, so unfollowed users do not stay in the set and keep blocking a
        // new add in onActivityResult.
        sharedUserIds.clear();

        final JSONArray userIds = event.userIds;
        if (userIds != null && !userIds.isEmpty()) {
            final List<Long> accountList = new ArrayList<Long>();
            BuddyManager buddyManager = BuddyManager.getInstance();
            for (int i = 0; i < userIds.size(); i++) {
                Long userId = userIds.getLong(i);
                sharedUserIds.add(userId);
                // Only ids missing from BuddyManager's cache are queued for fetching; ids [5, 8]
                // with 5 cached fetch just [8].
                if (!buddyManager.hasBuddy(userId)) {
                    accountList.add(userId);
                }
            }
            // 不存在于本地的用户需要重新加载
            if (!accountList.isEmpty()) {
                // Both callbacks render the same way, so after a failed fetch the uncached users
                // are left out by showSharedUsers.
                CommonHelper.queryBuddyDetailByUserId(FollowFragment.this,
                        accountList,
                        new BuddyCallback<List<Buddy>>() {
                            @Override
                            public void onFailure(String errCode, String errMsg) {
                                LoadingDialog.dismiss();
                                showSharedUsers(userIds);
                            }

                            @Override
                            public void onSuccess(List<Buddy> buddies) {
                                LoadingDialog.dismiss();
                                showSharedUsers(userIds);
                            }
                        });
            } else {
                LoadingDialog.dismiss();
                // 直接显示
                contactListView.onRefreshComplete();
                showSharedUsers(userIds);
            }
        } else {
            // A missing or empty id list shows the no-data layout without touching the adapter.
            LoadingDialog.dismiss();
            contactListView.onRefreshComplete();
            noUsersLayout.setVisibility(View.VISIBLE);
            sharedUsersLayout.setVisibility(View.GONE);
        }
    }
}
