/*
 * Presents a pickable list of the user's contacts and returns the chosen accounts to the activity
 * that started it, in single-pick or multi-pick mode. A PersonSelectorOption passed in the launch
 * intent sets the header rows, the filters, the pick limits and the analytics tags. Rows come from
 * the local friend list, a local keyword search or a remote search, and all three feed
 * showBuddies. Every pick is mirrored in a bottom grid of chips and a confirm button that shows
 * the count. Picks made in the group, department and external-member screens come back through
 * onActivityResult and merge into the same chips.
 */
package com.ixvelor.sfim.contactselector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.GsonUtils;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.textview.ClearableEditTextWithIcon;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.contactselector.adapter.PersonSelectorAdapter;
import com.ixvelor.sfim.contactselector.search.BuddySearch;
import com.ixvelor.sfim.contactselector.selection.BuddySelection;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.meeting.activity.DeptMembersActivity;
import com.ixvelor.sfim.meeting.activity.MeetingExternalMemberActivity;
import com.ixvelor.sfim.meeting.activity.TeamListActivity;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.util.UserGuideHelper;
import com.ixvelor.sfim.meeting.util.UserGuideView;
import com.ixvelor.sfim.search.remote.BuddySearcher;
import com.ixvelor.sfim.team.PinyinUtils;
import com.ixvelor.sfim.team.adapter.ContactSelectAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import evvirel.commons.util.Logger2;

/**
 * Acts as the row adapter's check listener, so row taps arrive in onItemChecked as positions into
 * displayItems.
 */
public class PersonSelectorActivity extends TActionBarActivity implements PersonSelectorAdapter.OnItemCheckListener {

    // 所有备选对象
    private List<BuddySelection> sourceItems = null;
    // 进行显示的对象，为当前词包对应的结果
    private List<BuddySelection> displayItems = null;

    private LinearLayout letterBar;
    /**
     * Pixel height of one letter in the side bar, set once in onWindowFocusChanged as the bar's
     * measured height divided by the 27 letters.
     */
    private int letterBarItemHeight;
    private TextView letterHint;
    private ListView listView;

    /**
     * Footer holding a remote-search button. It is created lazily on the first search-box edit, so
     * it stays null until the user types.
     */
    public View loadMoreView;

    private PersonSelectorAdapter selectorAdapter;

    /**
     * Supplies the full friend list, without robots, both on start and whenever the search box is
     * cleared.
     */
    private BuddyDao buddyManager = BuddyDao.getInstance();

    // 顶部header标题和图像等控件
    private View groupItemView;
    private ImageView groupIcon;
    private TextView groupLabel;

    private View departmentItemView;
    private ImageView departmentIcon;
    private TextView departmentLabel;

    private View externalItemView;
    private ImageView externalIcon;
    private TextView externalLabel;

    /**
     * Each text change runs the local search. Pressing Enter runs the remote search instead.
     */
    private ClearableEditTextWithIcon searchView;
    private TextView backButton;

    /**
     * Holds the chip grid and the confirm button. initViews hides it in single-pick mode.
     */
    private RelativeLayout bottomBar;
    private HorizontalScrollView selectedScroll;
    private GridView selectedGrid;
    /**
     * Chip adapter that is the single record of what is picked. Confirm, the count check and the
     * row check states are all read from it.
     */
    private ContactSelectAdapter selectedAdapter;
    private TextView confirmButton;

    private String eventName;
    private String category;

    /**
     * True until the first focus change builds the letter bar, so the bar is built only once.
     */
    private boolean letterBarMeasured = true;
    /**
     * Side-bar labels. A touch's row index is derived from them: "#" is index 0, "A" is 1, and so
     * on up to "Z" at 26.
     */
    private String[] letters = new String[] { "#", "A", "B", "C", "D", "E",
            "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z" };

    /**
     * Last local-search keyword. searchRemote reuses it, so remote search looks for whatever was
     * last typed.
     */
    public String searchKeyword;

    public final static String TAG = PersonSelectorActivity.class.getSimpleName();

    // =================================================
    // 选择菜单控件相应
    // =================================================
    public static class PersonSelectorOption implements Serializable {
        // 头部类型
        public int headType = 8;
        // 选择类型
        public int selectType = 2;
        // 人员来源
        public int sourceType = 7;
        // 过滤类型
        public int filterType = 2;
        // 是否过滤自己
        public int filterSelf = 10;
        // 最少选择人数
        public int minNum = 0;
        // 最多选择人数
        public int maxNum = 2000;
        // 已有人员的账号
        public ArrayList<String> alreadySelectedAccounts = null;
        // 备注
        public String memo = "";
        //埋点
        public String event = "";
        public String category = "";
    }

    /**
     * Set in readOption from the launch intent. Its minNum and maxNum are read by checkCount and
     * onItemChecked.
     */
    private PersonSelectorOption selectOption;

    /**
     * Accounts the caller already has. Entries starting with "external_" are sent only to the
     * external-member screen; every other entry must parse as a long.
     */
    private List<String> alreadySelected;

    /**
     * These defaults match the option class defaults and are overwritten in readOption before any
     * view is built.
     */
    private int sourceType = 7;
    private int headType = 8;
    private int selectType = 2;
    private int filterType = 2;
    private int filterSelf = 10;

    /**
     * The context is cast to Activity so the screen can be started for a result. Passing any other
     * Context throws ClassCastException.
     */
    public static void start(Context context, int req, PersonSelectorOption option) {
        Intent intent = new Intent();
        intent.putExtra("OPTION_DATA", option);
        intent.setClass(context, PersonSelectorActivity.class);
        ((Activity) context).startActivityForResult(intent,req);
    }

    /**
     * Linear scan of displayItems for the first row whose friendId equals the buddy's. Rows with
     * no id are skipped, and a null buddy, null id or empty list gives -1.
     */
    private int indexOfBuddy(Buddy b) {
        if (b == null || b.friendId == null) return -1;
        if (displayItems == null || displayItems.isEmpty()) return -1;
        for (int i = 0;i < displayItems.size(); ++i) {
            BuddySelection bs = displayItems.get(i);
            if (bs.buddy.friendId == null) continue;
            if (b.friendId.equals(bs.buddy.friendId)) return i;
        }
        return -1;
    }

    /**
     * External members picked on the external-member screen. finishWithResult returns them
     * alongside the plain account list.
     */
    private ArrayList<ParticipantsBean> externalMembers;

    /**
     * Adds every returned bean to externalMembers and builds a chip for each from its name, email
     * and account. The account is parsed as a long, so a non-numeric account throws here. refresh
     * runs only if at least one bean came back.
     */
    private void restoreExternalMembers(Intent intent) {

        if (externalMembers == null) {
            externalMembers = new ArrayList<ParticipantsBean>();
        }
        ArrayList<ParticipantsBean> sels = (ArrayList<ParticipantsBean>) intent.getSerializableExtra("externalmembers");
        if (sels != null && ! sels.isEmpty()) {
            for (int i = 0;i < sels.size(); ++i) {
                ParticipantsBean pb = sels.get(i);
                externalMembers.add(pb);
                Buddy b = new Buddy();
                b.friendName = pb.getName();
                b.friendEmail = pb.getEmail();
                b.friendId = Long.parseLong(pb.getAccount());
                selectedAdapter.addBuddy(b);
            }
            refresh();
        }
    }

    /**
     * Finds an external member by exact account string. It lets a removed chip drop its matching
     * external entry.
     */
    private int indexOfAccount(String account) {
        if (TextUtils.isEmpty(account)) return -1;
        if (externalMembers == null || externalMembers.isEmpty()) return -1;
        for (int i = 0;i < externalMembers.size(); ++i) {
            String acc = externalMembers.get(i).getAccount();
            if (! TextUtils.isEmpty(acc) && acc.equals(account)) return i;
        }
        return -1;
    }

    /**
     * In single-pick mode the first returned account becomes this screen's result at once. Any
     * later accounts are ignored, and an empty list keeps the screen open.
     */
    private void handleSelectResult(Intent intent) {
        ArrayList<String> sels = intent.getStringArrayListExtra("accounts");
        if (selectType == 1) {
            if ((sels == null) || sels.isEmpty()) return;
            String account = sels.get(0);
            Intent i = new Intent();
            i.putExtra("RESULT_DATA", account);
            this.setResult(Activity.RESULT_OK, i);
            this.finish();
            return;
        }

        // In multi-pick mode each returned id is resolved from the buddy cache. If the id is not
        // cached, a bare buddy with only that id is used.
        if ((sels == null) || sels.isEmpty()) return;
        for (int i = 0;i < sels.size(); ++i) {
            Long account = Long.parseLong(sels.get(i));
            Buddy b = BuddyManager.getInstance().getBuddy(account);
            if (b == null) {
                b = new Buddy();
                b.friendId = account;
            }
            // Only accounts not already in the chips are added, so the same account returned twice
            // gives one chip. A visible row with the same id is checked as well.
            int idx = selectedAdapter.indexOfBuddy(b);
            int didx = this.indexOfBuddy(b);
            if (idx < 0) {
                selectedAdapter.addBuddy(b);
                if (didx >= 0) {
                    BuddySelection selection = displayItems.get(didx);
                    selection.selected = true;
                }
            }
        }

        refresh();
    }

    // =================初始化页面=================
    private void initViews(){
        // Views are looked up by id, so the layout set in onCreate must hold all of them.
        letterBar = (LinearLayout) findViewById(R.id.layout);
        letterHint = (TextView) findViewById(R.id.tv);
        listView = (ListView) findViewById(R.id.listView);
        searchView = (ClearableEditTextWithIcon) findViewById(R.id.sv);
        searchView.setIconResource(R.drawable.action_bar_search_view_icon);
        backButton = (TextView) findViewById(R.id.search_back);
        bottomBar = (RelativeLayout) findViewById(R.id.rlCtrl);
        confirmButton = (TextView) findViewById(R.id.btnSelect);
        // The button starts at zero picks; updateSelectedBar rewrites the count after each change.
        confirmButton.setText(confirmText(0));
        selectedScroll = (HorizontalScrollView)findViewById(R.id.contact_select_area);
        selectedGrid = (GridView) findViewById(R.id.contact_select_area_grid);

        // 如果是单选，那么底部工具栏就隐藏
        if (selectType == 1) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * displayItems is handed to the row adapter by reference. Later code therefore clears and
     * refills the same list object and never replaces it.
     */
    private void initAdapters() {
        sourceItems = new ArrayList<BuddySelection>();
        displayItems = new ArrayList<BuddySelection>();
        selectorAdapter = new PersonSelectorAdapter(this, displayItems, this);
        listView.setAdapter(selectorAdapter);

        selectedAdapter = new ContactSelectAdapter(this);
        selectedGrid.setAdapter(selectedAdapter);

        // 预先将已有人员加入已选列表
        if (filterType == 2) {
            // With filterType 2 the caller's accounts start out as chips. "external_" entries are
            // skipped, and accounts not in the cache become id-only buddies.
            if (alreadySelected != null && ! alreadySelected.isEmpty()) {
                for (int i = 0;i < alreadySelected.size(); ++i) {
                    if (alreadySelected.get(i).startsWith("external_")) continue;
                    Long account = Long.parseLong(alreadySelected.get(i));
                    Buddy b = BuddyManager.getInstance().getBuddy(account);
                    if (b == null) {
                        b = new Buddy();
                        b.friendId = account;
                    }
                    int idx = selectedAdapter.indexOfBuddy(b);
                    if (idx < 0) selectedAdapter.addBuddy(b);
                }
            }
        }
    }

    /**
     * Wires back, search, Enter-to-search, confirm and chip removal. It runs after initAdapters
     * because the handlers read the chip adapter.
     */
    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ScreenUtil.hideSoftInput(PersonSelectorActivity.this);
                PersonSelectorActivity.this.finish();
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The text is trimmed, so typing only spaces counts as clearing the box.
                String keyword = s.toString().trim();
                if (loadMoreView == null) createLoadMore();
                try {
                    // An empty box reloads the whole friend list and removes the remote-search
                    // footer. Any other text goes through search, which puts the footer back.
                    if (TextUtils.isEmpty(keyword)) {
                        List<Buddy> buddies = buddyManager.getFriendsNotRobot();
                        showBuddies(buddies);
                        listView.removeFooterView(loadMoreView);
                    } else {
                        search(keyword);
                    }
                } catch (Exception e) {
                    Log.e(TAG,Log.getStackTraceString(e));
                    listView.removeFooterView(loadMoreView);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press starts one remote search, not a
                // second one on key-up.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    ScreenUtil.hideSoftInput(PersonSelectorActivity.this);
                    searchRemote();
                    return true;
                }
                return false;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Buddy> buddies = selectedAdapter.getBuddies();
                // checkCount shows a toast and returns false when the count is out of range, and
                // the screen then stays open. For example, with minNum 2 and one chip, nothing is
                // returned.
                if (! checkCount(buddies.size())) return;
                ArrayList<String> accounts = new ArrayList<String>();
                for (int i = 0;i < buddies.size(); ++i) {
                    Buddy b = buddies.get(i);
                    Long acc = b.friendId;
                    // Chips without an id are left out of the returned accounts.
                    if (acc != null) accounts.add("" + acc);
                }
                finishWithResult(accounts);
            }
        });

        selectedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // removeAt takes the chip out of the grid and returns its buddy for the
                    // clean-up below.
                    if (selectedAdapter.getItem(position) == null) return;
                    Buddy b = selectedAdapter.removeAt(position);
                    // A chip with an id is looked up among the external members, and every
                    // chip is matched against the display list to clear its checkbox.
                    if (b.friendId != null) {
                        int idx = indexOfAccount("" + b.friendId);
                        if(idx >= 0) externalMembers.remove(idx);
                    }
                    int idx = indexOfBuddy(b);
                    if (idx >= 0) {
                        BuddySelection selection = displayItems.get(idx);
                        selection.selected = false;
                    }
                    refresh();
                } catch (Exception e) {
                    Log.e(TAG,Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Points the first-use guide at the external-member header row under the "EXTERNAL_MEMBER"
     * key. It is called only when that header is shown.
     */
    private void showGuide() {
        UserGuideView.GuideConfig config = new UserGuideView.GuideConfig();
        config.targetView = externalItemView.findViewById(R.id.name_area);
        BitmapDrawable drawable = (BitmapDrawable)getResources().getDrawable(R.drawable.external_joiner_guide);
        config.tipBitmap = drawable != null ? drawable.getBitmap() : null;
        config.padding = evvirel.commons.util.DensityUtils.dip2px(this, 10);
        UserGuideHelper.showGuide(this, "EXTERNAL_MEMBER", config);
    }

    /**
     * Builds the list sent to the department screen: the current chips first, then the caller's
     * accounts, with the user's own account dropped from both.
     */
    private ArrayList<String> collectSelectedAccounts() {
        List<Buddy> sels = selectedAdapter.getBuddies();
        ArrayList<String> result = new ArrayList<String>();
        if (sels != null && ! sels.isEmpty()) {
            String myAcc = AccountManager.getAccount();
            for (int i = 0;i < sels.size(); ++i) {
                // The id is turned into a string by concatenation, so a null id becomes the text
                // "null".
                String acc = "" + sels.get(i).friendId;
                if (acc.equals(myAcc)) continue;
                result.add(acc);
            }
        }
        if (alreadySelected != null && ! alreadySelected.isEmpty()) {
            for (int i = 0;i < alreadySelected.size(); ++i) {
                String acc = alreadySelected.get(i);
                if (acc.equals(AccountManager.getAccount())) continue;
                result.add(acc);
            }
        }
        return result;
    }


    // =================用于准备加载好友数据=================
    public void prepareItems() {
        // 规范好友的拼音
        String[] pinyinList = new String[sourceItems.size()];
        // Each buddy's friendPinyin is replaced by PinyinUtils.toPinyin of its current value, and
        // a null value becomes "". The letter index is built from these values.
        for (int i = 0;i < sourceItems.size(); ++i) {
            Buddy b = sourceItems.get(i).buddy;
            b.friendPinyin = pinyinList[i] = b.friendPinyin == null ? "" : PinyinUtils.toPinyin(b.friendPinyin);
        }

        // Rows are appended to the same list the adapter holds, and refresh then redraws them.
        displayItems.addAll(sourceItems);
    }

    @Override
    public void onItemChecked(int position) {

        // The tap is logged only when the caller supplied an event name.
        if(!TextUtils.isEmpty(eventName)) {
            Analytics.onEventParam(eventName, category, "Maillist");
        }

        // Tapping a checked row unchecks it and removes its chip. Tapping an unchecked row adds a
        // chip only while the chip count is below maxNum.
        BuddySelection bs = displayItems.get(position);
        if (bs == null) return;
        if (bs.selected) {
            bs.selected = false;
            selectedAdapter.removeBuddy(bs.buddy);
        } else {
            int curSelected = selectedAdapter.getCount();
            // The test is strict. With maxNum 3 and three chips, a fourth tap shows the limit
            // toast and leaves the row unchecked.
            if (curSelected < selectOption.maxNum) {
                bs.selected = true;
                selectedAdapter.addBuddy(bs.buddy);
            } else {
                // 最多再选择多少人
                DialogHelper.showFinishedToast(this, "最多选择" + selectOption.maxNum + "人",null);
            }
        }
        refresh();

        // 在单选状态下，直接就触发返回
        if (selectType == 1) {
            Intent i = new Intent();
            i.putExtra("RESULT_DATA", "" + bs.buddy.friendId);
            this.setResult(Activity.RESULT_OK, i);
            this.finish();
        }
    }

    // 搜索本地
    public void search(String keyword) {
        // Both lists are cleared before the search. If the search finds nothing, the list stays
        // empty, because showBuddies ignores empty input.
        try {
            searchKeyword = keyword;
            sourceItems.clear();
            displayItems.clear();
            List<Buddy> buddies = BuddySearch.search(keyword);
            showBuddies(buddies);
        } catch (Exception e) {
            Log.e(TAG,Log.getStackTraceString(e));
        }
        // Removing the footer before adding it keeps exactly one footer, however many searches
        // run.
        listView.removeFooterView(loadMoreView);
        listView.addFooterView(loadMoreView);
    }

    /**
     * Returns the account list under "RESULT_DATA". External members are added under
     * "EXTERNAL_MEMBER" only when there are some.
     */
    public void finishWithResult(ArrayList<String> accounts) {
        Intent i = new Intent();
        i.putStringArrayListExtra("RESULT_DATA", accounts);
        if (externalMembers != null && ! externalMembers.isEmpty()) {
            i.putExtra("EXTERNAL_MEMBER", externalMembers);
        }
        // The external members are logged as JSON for debugging only; this does not change the
        // result.
        String json = GsonUtils.toJson(externalMembers);
        Logger2.info(PersonSelectorActivity.class,"-----externalMembers: " + json);

        setResult(Activity.RESULT_OK, i);
        finish();
    }

    public void showBuddies(List<Buddy> buddies) {
        // Null or empty input changes nothing and only redraws, so callers that want an empty list
        // must clear the lists first.
        if (buddies != null && ! buddies.isEmpty()) {
            sourceItems.clear();
            displayItems.clear();
            for (int i = 0; i < buddies.size(); ++i) {
                Buddy buddy = buddies.get(i);
                BuddySelection bs = new BuddySelection();
                // 过滤自己
                Long id = buddy.friendId;
                // A buddy with no id, or with the current user's id, is dropped only when
                // filterSelf is 10. For any other value it is kept.
                if ((id == null) || id.equals(AccountManager.getCurrentUser().userId)) {
                    if (filterSelf == 10) continue;
                }
                // 过滤已有人员
                if (filterType == 1) {
                    // With filterType 1 the caller's accounts are hidden rather than pre-checked.
                    // The comparison uses the id's string form.
                    if ((alreadySelected != null) && alreadySelected.contains(id + "")) continue;
                }
                // 按来源类型排除外部联系人
                if (sourceType == 1) {
                    // With sourceType 1, external buddies are left out of the list.
                    if (buddy instanceof ExternalBuddy) continue;
                }

                // 对于已选人而言，进行设置
                if (selectedAdapter.indexOfBuddy(buddy) >= 0) bs.selected = true;
                bs.buddy = buddy;
                sourceItems.add(bs);
            }
            // Accepted rows keep the check state of any matching chip, so picks survive a new
            // search.
            prepareItems();
        }
        refresh();
    }

    // =================对选择人数提前进行判断和控制=================
    // 发现不合格时，显示提示消息，这里方便返回 false
    public boolean showLimitToast(boolean checkMin) {
        // Always returns false, so checkCount can return its result directly. The toast states the
        // minimum when checkMin is true and the maximum otherwise.
        String msg = checkMin
                ? "至少选择" + selectOption.minNum + "人"
                : "最多选择" + selectOption.maxNum + "人";
        DialogHelper.showFinishedToast(this, msg,null);
        return false;
    }

    // =================一些小函数=================
    // 确认按钮格式
    public String confirmText(int count) {
        // Builds the confirm label from the confirm string and the count; for 3 picks this is
        // "<confirm> (3)".
        return this.getString(R.string.confirm) + " (" + count + ")";
    }

    // 根据选项参数，读取初始化的各项配置
    public void readOption() {
        // Requires the OPTION_DATA extra that start() adds. Without it selectOption is null and
        // the next line throws.
        Serializable serOpt = getIntent().getSerializableExtra("OPTION_DATA");
        selectOption = (PersonSelectorOption)serOpt;

        // alreadySelected stays null when the caller gives no accounts, and every user of it
        // checks for that.
        if (selectOption.alreadySelectedAccounts != null) {
            alreadySelected = selectOption.alreadySelectedAccounts;
        }
        sourceType = selectOption.sourceType;
        headType = selectOption.headType;
        selectType = selectOption.selectType;
        filterType = selectOption.filterType;
        filterSelf = selectOption.filterSelf;

        category = selectOption.category;
        eventName = selectOption.event;
    }

    public void buildLetterBar() {
        // Every letter gets the same height, so a touch's y position divided by that height gives
        // its letter.
        LinearLayout.LayoutParams ltp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, letterBarItemHeight);
        for (int i = 0; i < letters.length; ++i) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(ltp);
            tv.setText(letters[i]);
            tv.setPadding(10, 0, 10, 0);
            letterBar.addView(tv);
            // The bar, not each letter, gets the touch listener, so a drag across the bar keeps
            // moving the list.
            letterBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // For example, with 20-pixel letters a touch at y=65 gives index 3, which is
                    // "C". A touch above or below the bar falls outside the range and is ignored.
                    int index = (int) (event.getY() / letterBarItemHeight);

                    if (index > -1 && index < letters.length) {
                        String key = letters[index];
                        // "#" jumps to the very top. Other letters ask the adapter for a position,
                        // and when a letter has no row the list stays where it is but the hint
                        // still shows.
                        if (key.equals(letters[0])) {
                            listView.setSelection(0);
                        } else {
                            int position = selectorAdapter.getPositionForLetter(key.charAt(0));
                            if (position >= 0) {
                                listView.setSelection(position);
                            }
                        }
                        letterHint.setVisibility(View.VISIBLE);
                        letterHint.setText(letters[index]);
                        letterBar.setBackgroundColor(getResources().getColor(R.color.maingray));

                    }

                    // Lifting or cancelling the touch hides the hint and restores the white
                    // background, whichever letter was last shown.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        letterHint.setVisibility(View.GONE);
                        letterBar.setBackgroundColor(getResources().getColor(com.zenrinex.avchat.R.color.white));
                    }

                    return true;
                }
            });
        }

        // Measured with no limits to get the bar's natural width. The list then gets that width as
        // its right margin so the bar does not cover the rows.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        letterBar.measure(widthSpec, heightSpec);

        // The list's parent must be a FrameLayout for these layout params to apply.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(listView.getLayoutParams());
        flp.setMargins(0, 0, letterBar.getMeasuredWidth(), 0);
        listView.setLayoutParams(flp);
    }

    /**
     * Allowed counts run from minNum to maxNum inclusive. With the defaults of 0 and 2000, any
     * count up to 2000 passes, including zero.
     */
    public boolean checkCount(int count) {
        if (selectOption.minNum > count) {
            return showLimitToast(true);
        }
        if (selectOption.maxNum < count) {
            return showLimitToast(false);
        }
        return true;
    }

    public void updateSelectedBar() {
        final int selCount = selectedAdapter.getCount();
        confirmButton.setText(confirmText(selCount));

        // Each chip cell is 46dp square. At a density of 2.0 that is 92 px, so three chips make a
        // grid 276 px wide.
        int gridSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                46, getResources().getDisplayMetrics()));

        ViewGroup.LayoutParams params = selectedGrid.getLayoutParams();
        // The grid is sized to hold every chip in one row, which lets the enclosing horizontal
        // scroll view scroll it.
        params.width = selectedAdapter.getCount() * gridSize;
        params.height = gridSize;

        selectedGrid.setLayoutParams(params);
        selectedGrid.setNumColumns(selectedAdapter.getCount());

        final int scrollX = params.width;
        final int scrollY = params.height;
        try {
            // The scroll is delayed so the new grid width is laid out first, and it then moves to
            // the far right end.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    selectedScroll.scrollTo(scrollX, scrollY);
                    selectedAdapter.notifyDataSetChanged();
                }
            }, 60);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Defers the redraw to the next message on the main thread's queue, so a caller's edits to the
     * lists and chips land before the views are redrawn.
     */
    public void refresh() {
        new Handler().post(new Runnable(){
            @Override
            public void run() {
                selectorAdapter.notifyDataSetChanged();
                updateSelectedBar();
            }
        });
    }

    /**
     * The footer's button starts the same remote search as pressing Enter.
     */
    public void createLoadMore() {
        loadMoreView = getLayoutInflater().inflate(R.layout.search_loadmore_item, null, false);
        /* 点击加载 */
        Button btnShow = (Button) loadMoreView.findViewById(R.id.search_load_more);
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchRemote();
            }
        });
    }

    /* 从远程服务器搜索好友 */
    public void searchRemote() {
        // The remote search uses the signed-in account and the last local keyword.
        String userId = AccountManager.getAccount();
        if(null == searchKeyword){
            searchKeyword = "";
        }
        // Asterisks are removed from the keyword, so "*li*" is sent as "li". A null keyword is
        // sent as "".
        searchKeyword = searchKeyword.replaceAll("\\*", "");
        // 网络请求开始
        LoadingDialog.show(this,null);

        // Both callbacks dismiss the loading dialog shown just before the request.
        BuddySearcher.getInstance().searchBuddies(userId,searchKeyword, new BuddyCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object param) {
                try {
                    LoadingDialog.dismiss();
                    // 显示数据
                    sourceItems.clear();
                    displayItems.clear();
                    List<Buddy> buddies = (List<Buddy>)param;
                    showBuddies(buddies);
                } catch (Exception e) {
                    Log.e(TAG,Log.getStackTraceString(e));
                } finally {
                    // Removing the footer in finally hides the load-more button even if showing
                    // the results throws.
                    listView.removeFooterView(loadMoreView);
                }
            }

            @Override
            public void onFailure(String code, String reason) {
                // 显示错误原因
                LoadingDialog.dismiss();
                // Failure code "10001" shows the empty-user-list message, and any other code shows
                // the service-error message.
                if(String.valueOf(10001).equals(code)) {
                    DialogHelper.showFinishedToast(PersonSelectorActivity.this,PersonSelectorActivity.this.getString(R.string.userlist_null),null);
                } else {
                    DialogHelper.showFinishedToast(PersonSelectorActivity.this,PersonSelectorActivity.this.getString(R.string.service_err),null);
                }
            }
        });
        // The footer is also removed as soon as the request is sent, so the button cannot be
        // tapped again while waiting.
        listView.removeFooterView(loadMoreView);
    }

    /*-******************** 头部(群组、部门) ********************-*/
    public void initHeaders() {
        // 1. 准备群组
        groupItemView = getLayoutInflater().inflate(R.layout.func_contacts_item, null);
        // Three header rows are always built, but headType decides which ones are attached to the
        // list.
        groupIcon = (ImageView) groupItemView.findViewById(R.id.imgHead);
        groupIcon.setImageResource(R.drawable.icon_contact_group);
        groupLabel = (TextView) groupItemView.findViewById(R.id.lblfuncname);
        groupLabel.setText(getString(R.string.main_tab_group));

        // 2.准备部门
        departmentItemView = getLayoutInflater().inflate(R.layout.func_contacts_item, null);
        departmentIcon = (ImageView) departmentItemView.findViewById(R.id.imgHead);
        departmentIcon.setImageResource(R.drawable.icon_contact_department);
        departmentLabel = (TextView) departmentItemView.findViewById(R.id.lblfuncname);
        departmentLabel.setText(getString(R.string.deptcontact));

        // 3.准备外部会议成员
        externalItemView = getLayoutInflater().inflate(R.layout.func_contacts_item,null);
        externalIcon = (ImageView)externalItemView.findViewById(R.id.imgHead);
        externalIcon.setImageResource(R.drawable.external_member);
        externalLabel = (TextView)externalItemView.findViewById(R.id.lblfuncname);
        externalLabel.setText(getString(R.string.external_member));

        // 4. 显示头
        if (headType == 8) {
            // Headers are added before initAdapters calls setAdapter, which older Android releases
            // require for header views. headType 8 shows all three headers plus the guide.
            listView.addHeaderView(groupItemView);
            listView.addHeaderView(departmentItemView);
            listView.addHeaderView(externalItemView);
            showGuide();
        } else if (headType == 5) {
            listView.addHeaderView(groupItemView);
            listView.addHeaderView(departmentItemView);
        } else if (headType == 3) {
            listView.addHeaderView(departmentItemView);
        }

        // 群组
        groupItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(eventName)) {
                    Analytics.onEventParam(eventName, category, "group");
                }
                // The group screen reports back with request code 1.
                TeamListActivity.startForResult(PersonSelectorActivity.this,1, null,true);
            }
        });
        // 部门
        departmentItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(eventName)) {
                    Analytics.onEventParam(eventName, category, "Dep_book");
                }
                Intent newIntent = new Intent();
                // The department screen gets the accounts already picked, the pick mode and the
                // source type, and reports back with request code 2.
                ArrayList<String> hasselected = collectSelectedAccounts();
                newIntent.putStringArrayListExtra("hasselected",hasselected);
                newIntent.putExtra("select_type", selectType);
                newIntent.putExtra("source_type", sourceType);
                DeptMembersActivity.launchForResult(PersonSelectorActivity.this,2, newIntent);
            }
        });
        // 外部成员
        externalItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The external screen gets the caller's "external_" accounts plus the accounts of
                // external members picked here, and reports back with request code 3.
                ArrayList<String> extAccounts = new ArrayList<String>();
                if (alreadySelected != null && ! alreadySelected.isEmpty()) {
                    for (int i = 0;i < alreadySelected.size(); ++i) {
                        String acc = alreadySelected.get(i);
                        if (acc.startsWith("external_")) {
                            extAccounts.add(acc);
                        }
                    }
                }
                if (externalMembers != null && ! externalMembers.isEmpty()) {
                    for (int i = 0;i < externalMembers.size(); ++i) {
                        extAccounts.add(externalMembers.get(i).getAccount());
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("extaccounts", extAccounts);
                MeetingExternalMemberActivity.startForResult(PersonSelectorActivity.this,3,intent);
                // A memo of "7" or "5" sends a separate analytics event after the external screen
                // is opened.
                String memo = selectOption.memo;
                if(!TextUtils.isEmpty(memo)) {
                    if(memo.equals(String.valueOf(7))) {
                        Analytics.onEvent("kxr_visitor_tap");
                    } else if(memo.equals(String.valueOf(5))) {
                        Analytics.onEvent("bxr_visitor_tap");
                    }
                }
            }
        });
    }

    /*-******************** Activity回调 ********************-*/

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK child result is stored as this screen's own result without closing it, and the
        // returned data is ignored.
        if (resultCode != RESULT_OK) {
            setResult(resultCode);
            return;
        }
        // Group and department results share handleSelectResult, while external-member results go
        // to restoreExternalMembers.
        switch (requestCode) {
            // 群组、部门
            case 1:
            case 2:
                handleSelectResult(data);
                break;
            // 外部成员
            case 3:
                restoreExternalMembers(data);
                break;
            default:
                break;
        }
    }

    /*-******************** 生命周期 ********************-*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_addteammember);
        // readOption must run first because initViews reads selectType, initHeaders reads headType
        // and initAdapters reads filterType.
        readOption();
        initViews();
        initHeaders();
        initAdapters();
        initListeners();
        // The full friend list is shown last, after the chip adapter exists, so pre-picked
        // accounts appear checked.
        List<Buddy> allBuddies = buddyManager.getFriendsNotRobot();
        showBuddies(allBuddies);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard as the screen closes.
        ScreenUtil.hideSoftInput(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The first focus change is the first point where the bar has a measured height to divide
        // among the letters.
        if(letterBarMeasured) {
            // For example, a bar measured at 540 px gives 540 / 27 = 20 px per letter.
            letterBarItemHeight = letterBar.getMeasuredHeight() / letters.length;
            buildLetterBar();
            letterBarMeasured = false;
        }
    }
}
