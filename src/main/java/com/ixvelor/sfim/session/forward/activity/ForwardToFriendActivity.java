/*
 * Builds the contact picker used to choose a friend as a forward target, returning the choice to
 * the caller through setResult and finish. onCreate reads the intent flag, creates the adapter and
 * views, attaches the search listeners and the letter index, then loads the list. Typing filters
 * the list locally through searchContacts, and Enter or the load-more footer runs a remote search
 * through loadMoreResults; every path ends in fillContacts, which replaces the adapter data. The
 * static dickOnlineEnabled flag is shared with the static FunctionItem, and picking a group goes
 * through ForwardToTeamOrGroupActivity, whose result comes back in onActivityResult.
 */
package com.ixvelor.sfim.session.forward.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.listview.PullToRefreshBase;
import com.ixvelor.sfim.common.ui.listview.PullToRefreshListView;
import com.ixvelor.sfim.common.ui.liv.LetterIndexView;
import com.ixvelor.sfim.common.ui.textview.ClearableEditTextWithIcon;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.adapter.BaseContactItem;
import com.ixvelor.sfim.contact.core.adapter.ContactDataSource;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.core.viewholder.ContactAdapterBase;
import com.ixvelor.sfim.contact.core.viewholder.ContactItemView;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.query.BuddyQuery;
import com.ixvelor.sfim.contactselector.search.BuddySearch;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.main.list.ContactItemHolder;
import com.ixvelor.sfim.search.remote.BuddySearcher;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.util.Logger2;

/**
 * 转发到好友列表目录选择Activity
 * <p/>
 */
public class ForwardToFriendActivity extends TActionBarActivity {

    private ClearableEditTextWithIcon searchView;

    private PullToRefreshListView contactListView;

    private ContactListAdapter contactAdapter;

    private com.ixvelor.sfim.common.ui.liv.IndexController letterIndexHelper;

    private com.ixvelor.sfim.buddy.db.BuddyDao buddyManager = com.ixvelor.sfim.buddy.db.BuddyDao.getInstance();

    /**
     * Static so that the static FunctionItem.buildItems can read it; it is shared by every
     * instance, so it holds whatever the most recently created activity read from its intent.
     */
    private static boolean dickOnlineEnabled;

    /**
     * Replaces the whole list with the given buddies. It uses a fresh ContactTypeList for each
     * call, wraps each buddy as a ContactItem2 with type 1 (the type bound to ContactItemHolder
     * and handled in onItemClick), and builds before handing the data to the adapter. An empty
     * list leaves only what the type list and adapter add on their own.
     */
    private void fillContacts(
            List<Buddy> contacts) {
        ContactDataSource dataSource = new ContactDataSource(
                new ContactTypeList());
        for (int i = 0; i < contacts.size(); i++) {
            dataSource.add(new ContactItem2(contacts.get(i), 1));
        }
        dataSource.build();
        contactAdapter.setData(dataSource);
    }

    /**
     * Creates the adapter lazily if initViews has not run yet, then asks it to load through its
     * BuddyQuery; isResume is passed straight through to the adapter.
     */
    private void refreshContacts(boolean isResume) {
        if (contactAdapter == null) {
            createContactAdapter();
        }

        contactAdapter.load(isResume);
    }

    private void setupSearchListeners() {
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String sText = s.toString().trim();

                // The footer is created on first use so the remove and add calls below always have
                // a view to work on.
                if (loadMoreFooter == null) {
                    createLoadMoreFooter();
                }
                try {
                    // Clearing the box restores the full list from getFriendsNotRobot and hides
                    // the load-more footer; any other text goes to the local search, which shows
                    // the footer.
                    if (TextUtils.isEmpty(sText)) {
                        List<Buddy> contacts = buddyManager
                                .getFriendsNotRobot();
                        fillContacts(contacts);
                        ((ListView) contactListView.getRefreshableView())
                                .removeFooterView(loadMoreFooter);
                        return;
                    }
                    searchContacts(sText);

                } catch (Exception e) {
                    ((ListView) contactListView.getRefreshableView())
                            .removeFooterView(loadMoreFooter);
                    Logger2.error(ForwardToFriendActivity.class, "Exception.", e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN half of Enter is consumed to hide the keyboard and start
                // the remote search; every other key, including Enter's ACTION_UP, returns false
                // and goes on to the default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ScreenUtil.hideSoftInput(ForwardToFriendActivity.this);
                    loadMoreResults();
                    return true;
                }
                return false;
            }
        });
    }

    private void readIntentExtras() {
        // Must run before the adapter first loads, because buildItems reads this flag when the
        // adapter asks for extra items; a missing extra counts as false.
        dickOnlineEnabled = getIntent().getBooleanExtra("showDickOnline", false);
    }

    private void initViews() {
        // The adapter must exist before setAdapter below and before initLetterIndex asks it for an
        // index controller.
        createContactAdapter();

        contactListView = (PullToRefreshListView) findViewById(R.id.lvContacts);
        contactListView.setMode(PullToRefreshBase.Mode.DISABLED);
        contactListView.setAdapter(contactAdapter);

        ContactItemClickListener contactItemListener = new ContactItemClickListener();
        // One listener object handles both short and long clicks.
        contactListView.setOnItemClickListener(contactItemListener);
        contactListView.setOnItemLongClickListener(contactItemListener);

        searchView = (ClearableEditTextWithIcon) findViewById(R.id.sv);
        searchView.setIconResource(R.drawable.action_bar_search_view_icon);
    }

    private void initLetterIndex() {
        LetterIndexView letterIndex = (LetterIndexView) findViewById(R.id.livIndex);
        letterIndex
                .setNormalColor(getResources().getColor(
                        R.color.contacts_letters_color));

        ImageView imgBackLetter = (ImageView) findViewById(R.id.imgBackLetter);
        TextView lblHit = (TextView) findViewById(R.id.lblLetterHit);
        // Needs contactAdapter and contactListView from initViews, so it has to run after it.
        letterIndexHelper = contactAdapter.createIndexController((ListView) contactListView
                .getRefreshableView(), letterIndex, lblHit, imgBackLetter);
    }

    private void createContactAdapter() {
        // Queries contacts of type 1, the same type that fillContacts gives to each search result.
        BuddyQuery contactQuery = new BuddyQuery(new int[]{1});
        contactAdapter = new ContactListAdapter(this, new ContactTypeList(),
                contactQuery) {

            @Override
            protected void onPostLoad(boolean isResume, String listDate,
                                      boolean onlineOnly) {
            }

            @Override
            protected void onPreLoad() {
            }

            @Override
            protected List<ContactItem> getExtraItems() {
                // Adds the function rows (at most dickOnlineItem) on top of the queried contacts.
                return FunctionItem.buildItems();
            }
        };
        // 所有类型注册成ViewHolder放入ViewTypeList中
        contactAdapter.addViewHolder(-1,
                ContactItemView.class);
        // Type 0 is what FunctionItem.getItemType returns, so the function rows render with
        // FunctionItemHolder.
        contactAdapter.addViewHolder(0,
                FunctionItem.FunctionItemHolder.class);
        contactAdapter.addViewHolder(1,
                ContactItemHolder.class);
    }

    public View loadMoreFooter;

    /**
     * Inflates the footer with a load-more button whose click runs the same remote search as the
     * Enter key.
     */
    public void createLoadMoreFooter() {

        loadMoreFooter = getLayoutInflater().inflate(
                R.layout.search_loadmore_item, null, false);
        Button load_more = (Button) loadMoreFooter
                .findViewById(R.id.search_load_more);

        load_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadMoreResults();
            }
        });

    }

    public String searchKeyword;

    public void searchContacts(String searchText) {
        try {
            // Kept so that loadMoreResults can send the same text to the remote search.
            searchKeyword = searchText;
            // A failed local search is logged, and the footer is still shown below, so a remote
            // search stays possible.
            fillContacts(BuddySearch
                    .search(searchText));
        } catch (Exception e) {
            Logger2.error(ForwardToFriendActivity.class, "Exception.", e);
        }
        ((ListView) contactListView.getRefreshableView())
                .removeFooterView(loadMoreFooter);
        ((ListView) contactListView.getRefreshableView()).addFooterView(
                loadMoreFooter);
    }

    /**
     * Runs the remote buddy search for the stored keyword under the current account and shows the
     * results in place of the list. A null keyword becomes an empty string, and every asterisk is
     * stripped first, so "li*n" is sent as "lin". A loading dialog stays up until a callback
     * dismisses it.
     */
    public void loadMoreResults() {
        String userId = com.ixvelor.sfim.account.AccountManager.getAccount();
        if (null == searchKeyword) {
            searchKeyword = "";
        }
        searchKeyword = searchKeyword.replaceAll("\\*", "");
        LoadingDialog.show(ForwardToFriendActivity.this, null);
        BuddySearcher
                .getInstance()
                .searchBuddies(
                        userId,
                        searchKeyword,
                        new com.ixvelor.sfim.contact.callback.BuddyCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                try {
                                    LoadingDialog.dismiss();
                                    // On success the returned object is treated as a list of
                                    // buddies and fills the list; the footer is removed in
                                    // finally, whether or not filling succeeds.
                                    List<Buddy> buddies = (List<Buddy>) object;
                                    fillContacts(buddies);
                                } catch (Exception e) {

                                    Logger2.error(ForwardToFriendActivity.class, "Exception.", e);
                                } finally {
                                    ((ListView) contactListView
                                            .getRefreshableView())
                                            .removeFooterView(loadMoreFooter);
                                }
                            }

                            @Override
                            public void onFailure(String retrunCode, String msg) {
                                // Return code 10001 shows the userlist_null tip; any other failure
                                // code shows the service_err tip.
                                LoadingDialog.dismiss();
                                if (String.valueOf(10001)
                                        .equals(retrunCode)) {

                                    DialogHelper.showSingleButtonTipDialog(ForwardToFriendActivity.this,
                                            getString(R.string.userlist_null), null,
                                            null);
                                } else {
                                    DialogHelper.showSingleButtonTipDialog(ForwardToFriendActivity.this,
                                            getString(R.string.service_err), null,
                                            null);

                                }
                            }
                        });
        ((ListView) contactListView.getRefreshableView())
                .removeFooterView(loadMoreFooter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result from a child page leaves this picker open.
        if (resultCode != Activity.RESULT_OK)
            return;

        // 12291 为选择群组页面的请求码，选中结果直接返回给调用方
        switch (requestCode) {
            case 12291:
                // The group picker's data is passed to this activity's caller unchanged, so the
                // caller receives a group choice the same way it receives a friend choice.
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forward_to_friend);

        // The order matters: the flag is read before any loading, views exist before listeners and
        // the letter index, and refreshContacts runs last.
        readIntentExtras();
        initViews();

        setupSearchListeners();
        initLetterIndex();

        letterIndexHelper.show();
        refreshContacts(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting empty text fires the TextWatcher, which takes its empty-text branch and reloads
        // the full friend list.
        searchView.setText("");
        ScreenUtil.hideSoftInput(this);
    }

    /**
     * 内部类（列表点击监听）
     *
     * <p/>
     */
    private final class ContactItemClickListener implements
            AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener {
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long l) {
            // The click position is shifted down by one before indexing the adapter; a position
            // with no item is ignored.
            com.ixvelor.sfim.contact.core.item.ContactItem item = (com.ixvelor.sfim.contact.core.item.ContactItem) contactAdapter.getItem(position - 1);
            if (item == null)
                return;

            final int viewType = item.getItemType();

            switch (viewType) {
                // Type -1 rows, the "?" group from ContactTypeList, do nothing when clicked.
                case -1:
                    break;
                case 0:
                    FunctionItem.handleClick(
                            ForwardToFriendActivity.this, item);
                    break;
                default:
                    switch (viewType) {
                        // Returns a one-to-one forward target: the P2P session type, the contact
                        // id as account and the display name, then closes the picker.
                        case 1:
                            com.ixvelor.sfim.contact.model.Contact contact = ((ContactItem2) item)
                                    .getContact();

                            Intent intent = new Intent();
                            intent.putExtra("ForwardType", SessionTypeEnum.P2P);
                            intent.putExtra("account", contact.getContactId());
                            intent.putExtra("name", contact.getDisplayname());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            break;
                        default:
                    }
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                       int i, long l) {
            // Returning true consumes the long press, so it does nothing and no item click follows
            // it.
            return true;
        }
    }

    /**
     * 父类方法重写（构造列表数据项信息）
     *
     * <p/>
     */
    public static final class FunctionItem extends ContactItem {
        /**
         * Both items are singletons that are recognised by reference, in handleClick and in
         * bindView.
         */
        static final FunctionItem teamItem = new FunctionItem();

        static final FunctionItem dickOnlineItem = new FunctionItem();

        /**
         * The context must be an Activity because of the startActivityForResult and finish calls
         * on it. The team item opens the group picker with request code 12291, whose result comes
         * back in onActivityResult, and logs an analytics event; the other item returns a
         * System-type target at once. Any other item is ignored.
         */
        static void handleClick(Context context, ContactItem item) {

            if (item == teamItem) {

                ForwardToTeamOrGroupActivity.start(context);
                com.ixvelor.sfim.analytics.Analytics.onEvent(context, "forward-select-group", "");

            } else if (item == dickOnlineItem) {

                Intent intent = new Intent();
                intent.putExtra("ForwardType", SessionTypeEnum.System);
                intent.putExtra("account", "000001");
                intent.putExtra("name", context.getString(R.string.dick_online));

                Activity activity = (Activity) context;
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }

        /**
         * Builds a new list on each call, holding dickOnlineItem only when dickOnlineEnabled is
         * set, and empty otherwise.
         */
        static List<com.ixvelor.sfim.contact.core.item.ContactItem> buildItems() {
            List<com.ixvelor.sfim.contact.core.item.ContactItem> items = new ArrayList<>();

            if (dickOnlineEnabled)
                items.add(dickOnlineItem);

            return items;
        }

        @Override
        public int getItemType() {
            // Type 0 matches the view holder registered for FunctionItemHolder and the case in
            // onItemClick that calls handleClick.
            return 0;
        }

        @Override
        public String getSectionKey() {
            return null;
        }

        public static final class FunctionItemHolder extends
                ContactAdapterBase<FunctionItem> {
            private ImageView icon;
            private TextView label;

            /**
             * The icon and label views are kept in fields so that bindView can fill them for this
             * row.
             */
            @Override
            public View inflateView(LayoutInflater inflater) {
                View view = inflater.inflate(R.layout.func_contacts_item,
                        null);

                icon = (ImageView) view.findViewById(R.id.imgHead);
                label = (TextView) view.findViewById(R.id.lblfuncname);

                return view;
            }

            @Override
            public void bindView(ContactListAdapter adapter,
                                 int position, FunctionItem data) {
                if (data == teamItem) {
                    label.setText(context.getString(R.string.choose_from_team));
                    icon.setImageResource(R.drawable.ic_add_friends);
                } else if (data == dickOnlineItem) {

                    label.setText(context.getString(R.string.dick_online));
                    icon.setImageResource(R.drawable.dickonline);

                } else {

                    // An item other than the two singletons leaves the recycled row as it was and
                    // skips the scale type below.
                    return;
                }
                icon.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    /**
     * 内部类（列表条目类型集合类型重写）
     * <p/>
     */
    private static final class ContactTypeList extends
            BaseContactItem {

        public ContactTypeList() {
            super();
            // Registers a "?" group for type -1 with an empty title, then calls
            // addLetterGroups(0).
            addGroup("?", -1, "");
            addLetterGroups(0);
        }
    }
}
