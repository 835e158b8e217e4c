/*
 * Lets the user pick contacts from an alphabetically indexed list and returns the chosen contact
 * ids to the caller through setResult under "RESULT_DATA". The caller passes an Option under
 * "EXTRA_DATA". onCreate reads that Option, builds a MultiSelectAdapter whose query depends on the
 * selection type, and wires up the list, search bar and selected-items strip. It then loads
 * buddies from the memory cache, then from an async cache build, then from the server. Two
 * adapters hold the selection state together: contactAdapter marks rows in the list, and
 * selectedAdapter holds the chosen Contact objects for the strip. Every click handler updates both
 * and then calls refreshSelectState. Typing in the search field swaps the list for local search
 * results and can add a footer that starts a remote search.
 */
package com.ixvelor.sfim.contactselector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.listview.PullToRefreshBase;
import com.ixvelor.sfim.common.ui.listview.PullToRefreshListView;
import com.ixvelor.sfim.common.ui.liv.IndexController;
import com.ixvelor.sfim.common.ui.liv.LetterIndexView;
import com.ixvelor.sfim.common.ui.textview.ClearableEditTextWithIcon;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.core.adapter.BaseContactItem;
import com.ixvelor.sfim.contact.core.adapter.ContactDataSource;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.core.item.ContactItemFilter;
import com.ixvelor.sfim.contact.core.viewholder.NicknameHolder;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.query.BuddyQuery;
import com.ixvelor.sfim.contact.query.TeamQuery;
import com.ixvelor.sfim.contactselector.adapter.ContactListAdapter;
import com.ixvelor.sfim.contactselector.adapter.MultiSelectAdapter;
import com.ixvelor.sfim.contactselector.item.CheckableSelectItem;
import com.ixvelor.sfim.contactselector.item.ContactSelectItem;
import com.ixvelor.sfim.contactselector.search.BuddySearch;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.search.remote.BuddySearcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.util.CodeException;

/**
 * 联系人选择界面
 */
public class ContactSelectActivity extends TActionBarActivity implements SearchView.OnQueryTextListener, View.OnClickListener {
    /**
     * 默认索引项
     */
    private static class DefaultPlaceholderGroup extends BaseContactItem {
        /**
         * The adapter is created with this group as its placeholder, while showContacts builds
         * each new data source with SearchPlaceholderGroup; both register the same "?" group and
         * letter groups.
         */
        public DefaultPlaceholderGroup() {
            addGroup("?", -1, "");
            addLetterGroups(0);
        }
    }
    /**
     * 搜索-索引项
     */
    private static final class SearchPlaceholderGroup extends BaseContactItem {
        public SearchPlaceholderGroup() {
            addGroup("?", -1, "");
            addLetterGroups(0);
        }
    }
    /*
     * 界面参数类
     */
    public static class Option implements Serializable {
        /**
         * The Option travels inside the intent by Java serialization, so any filter object stored
         * in it must be serializable as well.
         */
        public ContactSelectType type = ContactSelectType.BUDDY;
        public String title = "联系人选择器";
        /**
         * When true, rows are checkable and the OK button and strip are shown. When false, the
         * first tap on a contact returns that contact at once.
         */
        public boolean multi = true; // 多选
        /**
         * Besides choosing TeamQuery in initAdapter, a non-null teamId stops searchContacts from
         * adding the remote "load more" footer.
         */
        public String teamId = null; //联系人类型为群组成员时需要此参数
        public int minSelectNum = 0;
        /**
         * The maximum is enforced on every tap in the list; both limits are checked again by
         * checkSelectNum when OK is pressed.
         */
        public int maxSelectNum = 2000; // 最多选择人数
        public boolean showContactSelectArea = true; // 是否显示已选择的联系人区域
        /**
         * These ids are marked in the list and copied into the strip by initSelectArea before any
         * buddies are loaded.
         */
        public ArrayList<String> alreadySelectedUids = null; // 已经预选择的用户
        public ContactItemFilter itemFilter = null; // 联系人过滤器
        public ContactItemFilter itemDisableFilter = null; // 联系人disable过滤器
        /**
         * When left empty, readOption fills both tips in from minSelectNum and maxSelectNum.
         */
        public String minSelectedTip = null; // 最少选择多少个人的文字提示
        public String maxSelectedTip = null; // 最多选择多少个人的文字提示
        public boolean searchVisible = true; // 搜索栏是否可见
        public ArrayList<String> zjAlreadyJoinUids = null;
    }
    /**
     * Read only by initAdapter, where it picks the query; TEAM also forces showContactSelectArea
     * off.
     */
    public enum ContactSelectType {
        /**
         * 已加入联系人
         */
        BUDDY,
        /**
         * 选择群聊联系人
         */
        TEAM_MEMBER,
        /**
         * 选择群联系人
         */
        TEAM
    }
    /** 当前搜索关键字 */
    private String query;
    /** 设置 */
    private Option option;
    /**
     * Built by the adapter in initListView, where it links the list to the side letter bar.
     */
    private IndexController letterIndexController;
    /** 联系人列表 */
    private PullToRefreshListView contactListView;
    /**
     * Created in onCreate and used only when the local buddy cache is still empty after loading.
     */
    private ApiRequests buddyRequester;
    /** 已选择的联系人 */
    private ContactListAdapter selectedAdapter;
    /** 联系人列表适配器 */
    private MultiSelectAdapter contactAdapter;
    private LinearLayout searchBar;
    private RelativeLayout selectControlLayout;
    private HorizontalScrollView selectAreaScroll;
    private GridView selectAreaGrid;
    private Button selectButton;
    /**
     * Used when the search text becomes empty, to refill the list with non-robot friends.
     */
    private BuddyDao buddyCacheManager = BuddyDao.getInstance();
    private ClearableEditTextWithIcon searchEdit;
    /**
     * Drives searching: every text change either restores the full friend list or runs a local
     * search.
     */
    private TextWatcher queryWatcher = new TextWatcher() {

        /**
         * 内容变化事件
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming means a query of only spaces is treated like an empty one.
            String q = s.toString().trim();
            // The footer view is created lazily so that the removeFooterView calls below always
            // get a real view.
            if (loadMoreView == null) {
                createLoadMoreView();
            }
            try {
                if (TextUtils.isEmpty(q)) {
                    // An empty query rebuilds the list from the DAO's non-robot friends rather
                    // than reloading the adapter's own query.
                    List<Buddy> data = buddyCacheManager.getFriendsNotRobot();  // 搜索关键字为空
                    showContacts(data);
                    contactListView.getRefreshableView().removeFooterView(loadMoreView);
                    return;
                }
                // searchContacts also decides whether the remote "load more" footer is shown.
                searchContacts(q);
            } catch (Exception e) {
                Log.e("ContactSelectActivity", Log.getStackTraceString(e));
                contactListView.getRefreshableView().removeFooterView(loadMoreView);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 构建OK按钮文本
     * @param selected
     * @return
     */
    private String buildOkLabel(int selected) {
        // For example, 3 gives the ok string followed by " (3)", and a negative count is shown as
        // " (0)".
        String ok = getString(R.string.ok);
        selected = selected >= 1 ? selected : 0;
        ok = ok + " (" + selected + ")";
        return ok;
    }

    /**
     * Always uses request code 0x1. Through startForResult the context must be an Activity, or the
     * cast fails.
     */
    public static void start(Context context, Option option) {
        startForResult(context, option, 0x1);
    }

    /**
     * Casting to Activity throws ClassCastException for a non-Activity context such as an
     * application context.
     */
    public static void startForResult(Context context, Option option, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", option);
        intent.setClass(context, ContactSelectActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Starting through the fragment delivers the result to the fragment's own onActivityResult.
     */
    public static void startFromFragment(Fragment fragment, Option option, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", option);
        intent.setClass(fragment.getActivity(), ContactSelectActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 显示联系人到列表 内部自动更新索引
     * @param buddies
     */
    private void showContacts(List<Buddy> buddies) {
        // A fresh data source is built on every call, so the list shows only the given buddies and
        // the letter index is rebuilt from them.
        final ContactDataSource dataSource = new ContactDataSource(new SearchPlaceholderGroup()); // 数据源
        for (int i = 0; i < buddies.size(); i++) {
            // Every buddy is wrapped with the same value 1, whatever the selection type.
            ContactItem contactItem = new ContactItem2(buddies.get(i), 1);
            // A filter result of true means the item is left out of the list.
            if (option.itemFilter != null && option.itemFilter.filter(contactItem)) {
                continue;
            }
            dataSource.add(contactItem);
        }
        // The source must be built before the adapter receives it, so that groups and index are
        // ready.
        dataSource.build();
        contactAdapter.setData(dataSource);
    }

    /**
     * 显示超出选择上限提示
     * @param min
     * @return
     */
    private boolean showSelectLimitTip(boolean min) {
        // Always returns false, so that checkSelectNum can return this call's result directly as a
        // failed check.
        Toast.makeText(this, min ? option.minSelectedTip : option.maxSelectedTip, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * With minSelectNum 2 and maxSelectNum 5: a count of 1 shows the min tip and gives false, 6
     * shows the max tip and gives false, and 3 gives true.
     */
    private boolean checkSelectNum(int selcetCount) {
        // 少与限制
        if (option.minSelectNum > selcetCount) {
            return showSelectLimitTip(true);
        }
        // 多余限制
        if (option.maxSelectNum < selcetCount) {
            return showSelectLimitTip(false);
        }
        return true;
    }

    private void initSearchBar() {
        searchBar = (LinearLayout) findViewById(R.id.ll_search_bar);
        // The bar is hidden when option is null or searchVisible is false.
        searchBar.setVisibility(option != null && option.searchVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 读取选择器配置
     */
    private void readOption() {
        // 外部传入
        option = (Option) getIntent().getSerializableExtra("EXTRA_DATA");
        { // 默认值
            // With the default maxSelectNum of 2000, the tip built here names 2000 as the maximum.
            if (TextUtils.isEmpty(option.maxSelectedTip)) {
                option.maxSelectedTip = "最多选择" + option.maxSelectNum + "人";
            }
            if (TextUtils.isEmpty(option.minSelectedTip)) {
                option.minSelectedTip = "至少选择" + option.minSelectNum + "人";
            }
        }
        // 更新Toolbar本部
        setTitle(option.title);
    }
    /**
     * 初始化选择器adapter
     */
    private void initAdapter() {
        // The query chosen here decides what contactAdapter.load fetches.
        BuddyQuery query;
        // 选择群成员
        if (option.type == ContactSelectType.TEAM_MEMBER && !TextUtils.isEmpty(option.teamId)) {
            // TEAM_MEMBER with an empty teamId does not take this branch and falls through to the
            // plain buddy query.
            query = new TeamQuery(option.teamId, 10, 3);
        }
        // 选择群,取群并且不显示已选择区域
        else if (option.type == ContactSelectType.TEAM) {
            // Changes the shared option, so this must run before initSelectArea reads
            // showContactSelectArea.
            option.showContactSelectArea = false;
            query = new BuddyQuery(new int[]{2});
        }
        // 选择联系人
        else {
            query = new BuddyQuery(new int[]{1});
        }
        //  适配器
        contactAdapter = new MultiSelectAdapter(this, new DefaultPlaceholderGroup(), query) {
            boolean searched = false;

            @Override
            protected void onPostLoad(boolean running, String loadedKey, boolean success) {
                if (running && TextUtils.isEmpty(loadedKey)) {
                    searched = true;
                }
            }
            // Returning an empty list means the adapter adds no extra items ahead of the contacts.
            @Override
            protected List<ContactItem> getExtraItems() {
                // 空子项目，相当于去掉索引的头部(数据源的第一个)
                return new ArrayList<ContactItem>();
            }
        };
        // 注册子项布局类型
        Class childViewItemCls = null;
        // One row class is used for all contact view types, so single and multi mode differ only
        // here.
        if (option.multi) {
            childViewItemCls = CheckableSelectItem.class;
        } else {
            childViewItemCls = ContactSelectItem.class;
        }
        // Items of type -1 render as NicknameHolder, and types 1, 3 and 2 all use the contact row
        // class chosen above.
        contactAdapter.addViewHolder(-1, NicknameHolder.class);
        contactAdapter.addViewHolder(1, childViewItemCls);
        contactAdapter.addViewHolder(3, childViewItemCls);
        contactAdapter.addViewHolder(2, childViewItemCls);
        //  过滤器
        contactAdapter.setItemFilter(option.itemFilter);
        contactAdapter.setDisableFilter(option.itemDisableFilter);
        // 所选项目列表适配器
        selectedAdapter = new ContactListAdapter(this);
    }

    /**
     * 初始化列表视图
     */
    private void initListView() {
        // 联系人列表
        contactListView = (PullToRefreshListView) findViewById(R.id.lvContacts);
        contactListView.setAdapter(contactAdapter);
        // Pull-to-refresh is turned off, so the view acts as a plain list.
        contactListView.setMode(PullToRefreshBase.Mode.DISABLED);
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the soft keyboard, so scrolling closes it.
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        //item单击事件监听
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int position = i;
                // 调整index，也就是去掉ListView头部所占的位置
                int index = position - contactListView.getRefreshableView().getHeaderViewsCount();
                ContactItem item = contactAdapter.getItem(index);
                // A null item, such as a tap on a header or footer, is ignored.
                if (item == null) {
                    return;
                }
                // 多选联系人
                if (option.multi) {
                    // Rows disabled through itemDisableFilter cannot be toggled.
                    if (!contactAdapter.isEnabled(index)) {
                        return;
                    }
                    Contact contact = null;
                    // Only ContactItem2 rows carry a Contact. Other rows toggle in the list but
                    // are never added to the strip.
                    if (item instanceof ContactItem2) {
                        contact = ((ContactItem2) item).getContact();
                    }
                    if (contactAdapter.isSelected(index)) {
                        contactAdapter.deselect(index);
                        if (contact != null) {
                            selectedAdapter.removeItem(contact);
                        }
                    } else {
                        // The limit is checked against the strip count. With maxSelectNum 2 and
                        // two contacts chosen, a third tap only shows the tip.
                        if (selectedAdapter.getCount() < option.maxSelectNum) {
                            contactAdapter.select(index);
                            if (contact != null) {
                                selectedAdapter.addItem(contact);
                            }
                        } else {
                            Toast.makeText(ContactSelectActivity.this, option.maxSelectedTip, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // 单选
                } else {
                    // Single mode returns one id and finishes at once; refreshSelectState below
                    // still runs before the activity closes.
                    if (item instanceof ContactItem2) {
                        Contact contact = ((ContactItem2) item).getContact();
                        ArrayList<String> result = new ArrayList<String>();
                        result.add(contact.getContactId());
                        returnResult(result);
                    }
                }
                // 刷新选择状态
                refreshSelectState();
            }
        });
        // 右则字母索引控制器
        TextView txtHintIndex = (TextView) findViewById(R.id.lblLetterHit);
        LetterIndexView indexView = (LetterIndexView) findViewById(R.id.livIndex);
        indexView.setLetters(getResources().getStringArray(R.array.letter_list2));
        ImageView btnBackLetter = (ImageView) findViewById(R.id.imgBackLetter);
        // The controller links the list, the letter bar, the hint label and the back button; init
        // must follow creation.
        letterIndexController = contactAdapter.createIndexController(contactListView.getRefreshableView(),
                indexView, txtHintIndex, btnBackLetter);
        letterIndexController.init();
    }

    /**
     * 初始化所选区域
     */
    private void initSelectArea() {
        // 选择按钮
        selectButton = (Button) findViewById(R.id.btnSelect);
        // Stays disabled until refreshSelectState sees at least one selected contact.
        selectButton.setEnabled(false);
        selectButton.setOnClickListener(this);
        // 选择控制层
        selectControlLayout = (RelativeLayout) findViewById(R.id.rlCtrl);
        selectAreaScroll = (HorizontalScrollView) findViewById(R.id.contact_select_area);
        // 显示已选择
        if (option.multi) {
            selectControlLayout.setVisibility(View.VISIBLE);
            // 显示所选项
            if (option.showContactSelectArea) {
                selectAreaScroll.setVisibility(View.VISIBLE);
                selectButton.setVisibility(View.VISIBLE);
            } else {
                selectAreaScroll.setVisibility(View.GONE);
                selectButton.setVisibility(View.GONE);
            }
            selectButton.setText(buildOkLabel(0));
        } else {
            selectControlLayout.setVisibility(View.GONE);
        }
        // 所选项目列表
        selectAreaGrid = (GridView) findViewById(R.id.contact_select_area_grid);
        // The grid must have its adapter before refreshSelectArea sizes it from the adapter count.
        selectAreaGrid.setAdapter(selectedAdapter);
        refreshSelectArea();
        // 所选项点击
        selectAreaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // 检查是否存在
                    if (selectedAdapter.getItem(position) == null) {
                        return;
                    }
                    // 移除所选项并取消列表中的选择
                    Contact contact = selectedAdapter.removeAt(position);
                    if (contact != null) {
                        contactAdapter.deselectContact(contact);
                    }
                    // 刷新选择状态
                    refreshSelectState();
                } catch (Exception e) {
                    Log.e("ContactSelectActivity", Log.getStackTraceString(e));
                }
            }
        });
        // 已选择的用户
        List<String> selectedUserIds = option.alreadySelectedUids;
        if (selectedUserIds != null && !selectedUserIds.isEmpty()) {
            // 预选择的
            contactAdapter.selectIds(selectedUserIds);
            // 默认选择已有数据
            for (ContactItem2 contactItem : contactAdapter.getSelectedBuddies()) {
                selectedAdapter.addItem(contactItem.getContact());
            }
            // 刷新选择状态
            refreshSelectState();
        }
    }

    /**
     * 加载联系人列表，先从缓存清单加载，无则从服务器获取
     */
    private void loadBuddies() {
        // Tries three sources in order: the in-memory BuddyManager cache, an async cache build,
        // and finally the server.
        if (BuddyManager.getInstance().isEmpty()) {
            LogUtil.warn("ContactSelectActivity", "buddy cache is empty");
            BuddyManager.getInstance().loadAsync(new BuddyManager.BuddyLoadCallback() {
                @Override
                public void onLoaded() {
                    if (BuddyManager.getInstance().isEmpty()) {
                        LogUtil.warn("ContactSelectActivity", "build buddy cache from db, but cache is empty");
                        fetchBuddiesFromServer();
                    } else {
                        // The cache now has data, so the adapter loads its query from it.
                        contactAdapter.load(true);
                    }
                }
            });
        } else {
            contactAdapter.load(true);
        }
    }

    /**
     * 从服务器取联系人列表
     */
    private void fetchBuddiesFromServer() {
        buddyRequester.getBuddyList(new ResultCallback<BaseEntity<List<Buddy>>>() {
            @Override
            public void onSuccess(BaseEntity<List<Buddy>> data) {
                // A null or empty server list changes nothing, and the list stays as it was.
                if (data.obj == null || data.obj.isEmpty()) {
                    return;
                }
                // 加入联系人管理器
                BuddyManager.getInstance().addBuddies(data.obj);
                // 刷新至地址簿
                contactAdapter.load(true);
            }

            @Override
            public void onError(Throwable t) {
                // CodeException carries a code and message; any other error logs only its
                // localized message.
                LogUtil.warn("ContactSelectActivity", "request addressbook failed: "
                        + (t instanceof CodeException ? ((CodeException) t).getCodeAndMessage() : t.getLocalizedMessage()));
            }
        });
    }

    /**
     * 刷新选择状态
     */
    private void refreshSelectState() {
        // Repaints the check marks in the list in both modes.
        contactAdapter.notifyDataSetChanged();
        // Only multi mode has the button and strip to update.
        if (option.multi) {
            int selectCount = selectedAdapter.getCount();
            selectButton.setEnabled(selectCount > 0);
            selectButton.setText(buildOkLabel(selectCount));
            // 刷新所选区
            refreshSelectArea();
        }
    }

    /**
     * 刷新所选区
     */
    private void refreshSelectArea() {
        // 当ContactSelectActivity中ListView中Item样式改变,此处进行相应的内容改变
        final int itemWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46,
                getResources().getDisplayMetrics()));
        ViewGroup.LayoutParams params = selectAreaGrid.getLayoutParams();
        params.width = selectedAdapter.getCount() * itemWidth;
        params.height = itemWidth;
        selectAreaGrid.setLayoutParams(params);
        selectAreaGrid.setNumColumns(selectedAdapter.getCount());
        try {
            final int a = params.width;
            final int b = params.height;
            final Handler handler = new Handler();
            // The scroll is posted so that it runs after the new layout params take effect;
            // scrolling to the full width brings the newest item into view.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    selectAreaScroll.scrollTo(a, b);
                }
            });
        } catch (Exception e) {
            Log.e("ContactSelectActivity", Log.getStackTraceString(e));
        }
        selectedAdapter.notifyDataSetChanged();
    }

    // 加载更多
    public View loadMoreView;

    public void createLoadMoreView() {
        loadMoreView = getLayoutInflater().inflate(R.layout.search_loadmore_item, null, false);
        Button button = (Button) loadMoreView.findViewById(R.id.search_load_more);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the remote search with the last query stored by searchContacts.
                searchRemote();
            }
        });
    }

    /**
     * 搜索本地的过程
     *
     * @param query
     */
    public void searchContacts(String query) {
        try {
            // Stored so that searchRemote can reuse it when the footer button is pressed.
            this.query = query;
            List<Buddy> buddies = BuddySearch.search(query);
            showContacts(buddies);
        } catch (Exception e) {
            Log.e("ContactSelectActivity", Log.getStackTraceString(e));
        }
        // The footer is removed before it is added, so repeated searches never stack more than one
        // footer.
        contactListView.getRefreshableView().removeFooterView(loadMoreView);
        // 非群成员选择时显示"加载更多"
        if (option == null || option.teamId == null) {
            contactListView.getRefreshableView().addFooterView(loadMoreView);
        }
    }

    /**
     * 返回结果
     *
     * @param result
     */
    public void returnResult(ArrayList<String> result) {
        // The caller reads the selected ids from "RESULT_DATA" in onActivityResult.
        Intent data = new Intent();
        data.putStringArrayListExtra("RESULT_DATA", result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * 远程搜索
     */
    public void searchRemote() {
        String uid = AccountManager.getAccount();
        // Asterisks are stripped before the remote call, so "ab*c" is sent as "abc".
        query = query.replaceAll("\\*","");
        // The loading dialog is dismissed in both the success and the failure callback.
        LoadingDialog.show(this, null);
                BuddySearcher.getInstance().searchBuddies(uid, query, new BuddyCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        try {
                            LoadingDialog.dismiss();
                            // The callback result is cast to a list of Buddy without a check.
                            List<Buddy> buddies = (List<Buddy>) obj;
                            showContacts(buddies);
                        } catch (Exception e) {
                            Log.e("ContactSelectActivity", Log.getStackTraceString(e));
                        } finally {
                            // The footer is removed even if showing the results fails.
                            contactListView.getRefreshableView().removeFooterView(loadMoreView);
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LoadingDialog.dismiss();
                        // Code "10001" is reported as an empty user list, and every other code as
                        // a service error.
                        if (String.valueOf(10001).equals(code)) {
                            DialogHelper.showFinishedToast(ContactSelectActivity.this, getString(R.string.userlist_null), null);
                        } else {
                            DialogHelper.showFinishedToast(ContactSelectActivity.this, getString(R.string.service_err), null);
                        }
                    }
                });
        // The footer is removed right away, before the remote call returns, so it cannot be
        // pressed twice for one query.
        contactListView.getRefreshableView().removeFooterView(loadMoreView);
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
        showKeyboard(false);
        finish();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves SearchView to its default handling; searching here is driven by
        // queryWatcher on searchEdit.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is handled here.
        switch (v.getId()) {
            case R.id.btnSelect: {
                // Ids are returned in the order the contacts appear in the strip.
                List<Contact> selectedContactList = selectedAdapter.getItems();
                if (checkSelectNum(selectedContactList.size())) {
                    ArrayList<String> result = new ArrayList<String>();
                    for (Contact contact : selectedContactList) {
                        result.add(contact.getContactId());
                    }
                    returnResult(result);
                } else {
                    showSelectLimitTip(true);
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_select);
        buddyRequester = new ApiRequests(this);
        searchEdit = (ClearableEditTextWithIcon) findViewById(R.id.sv);
        searchEdit.setIconResource(R.drawable.action_bar_search_view_icon);
        searchEdit.addTextChangedListener(queryWatcher);
        // 读取设置
        readOption();
        // 初始化adapter
        initAdapter();
        // 初始化列表
        initListView();
        // 初始化搜索区
        initSearchBar();
        // 初始化选择区
        initSelectArea();
        // 加载联系人
        loadBuddies();
    }
    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field fires queryWatcher once more with an empty query.
        searchEdit.setText("");
        ScreenUtil.hideSoftInput(this);
    }
}
