/*
 * Lets the user pick contacts for a team from a list grouped by letter, with a letter sidebar and
 * a strip of chosen avatars, and returns the chosen job numbers to the caller. onCreate reads the
 * Option from the intent, creates the chosen-strip adapter and loads friends from BuddyDao. Typing
 * a keyword switches to a local BuddySearch, and Enter or the footer button runs a remote
 * BuddySearcher query for the same keyword. Each load path fills allMembers, marks rows already
 * held by selectedAdapter and calls refreshList, which rebuilds shownMembers, letterIndex and a
 * new list adapter. selectedAdapter holds the chosen set, and the row flags and the confirm count
 * are derived from it.
 */
package com.ixvelor.sfim.team.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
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
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.ui.textview.ClearableEditTextWithIcon;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contactselector.activity.ContactSelectActivity;
import com.ixvelor.sfim.contactselector.search.BuddySearch;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.search.remote.BuddySearcher;
import com.ixvelor.sfim.team.PinyinUtils;
import com.ixvelor.sfim.team.adapter.ContactSelectAdapter;
import com.ixvelor.sfim.team.adapter.GroupContactsAdapter;
import com.ixvelor.sfim.team.model.SelectedBuddy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class ChooseGroupMember extends TActionBarActivity implements SearchView.OnQueryTextListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView backButton;

    /**
     * Maps a sidebar letter to the position of its header row in shownMembers, and is rebuilt by
     * every refreshList.
     */
    public HashMap<String, Integer> letterIndex;
    /**
     * Holds 27 sidebar entries; letterHeight is the sidebar height divided by this count, and a
     * touch's y divided by letterHeight indexes into this array.
     */
    public String[] letters = { "↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    /**
     * Holds the last non-empty key passed to searchContacts; loadMoreSearch sends it to the remote
     * search.
     */
    public String keyword;

    private int sourceType = 1;
    public ContactSelectActivity.Option option;

    /**
     * Holds the candidate rows from the latest load or search, before header rows are added; it is
     * null until the first loadContacts.
     */
    public List<SelectedBuddy> allMembers = null;
    /**
     * Holds the rows the list adapter shows: letter header rows mixed with member rows, in sorted
     * order.
     */
    public List<SelectedBuddy> shownMembers = new ArrayList<SelectedBuddy>();
    public LinearLayout sideBar;
    public ListView listView;
    public TextView letterHint;
    public ClearableEditTextWithIcon searchView;
    public View loadMoreView;
    public GroupContactsAdapter adapter;

    public BuddyDao buddyRepository = BuddyDao.getInstance();

    public List<String> selectedJobNumbers = null;
    public ContactSelectAdapter selectedAdapter;
    public RelativeLayout ctrlLayout;
    public HorizontalScrollView selectScroll;
    public GridView selectGrid;
    public TextView selectButton;

    public int letterHeight;
    /**
     * Set once, on the first window focus, after the sidebar has a measured height.
     */
    public boolean sidebarReady = false;
    private boolean searchPending = false;
    public boolean searchStarted = false;

    /**
     * Must run after selectedAdapter is created, because the grid adapter and adjustGridWidth read
     * it. Tapping a chosen item removes it from the strip and clears its check in the main list
     * adapter.
     */
    public void initViews() {
        selectButton = (TextView) findViewById(R.id.btnSelect);
        selectButton.setEnabled(true);
        selectButton.setOnClickListener(this);

        ctrlLayout = (RelativeLayout) findViewById(R.id.rlCtrl);
        selectScroll = (HorizontalScrollView) findViewById(R.id.contact_select_area);
        ctrlLayout.setVisibility(View.VISIBLE);
        selectScroll.setVisibility(View.VISIBLE);
        selectButton.setVisibility(View.VISIBLE);
        selectButton.setText(confirmText(0));

        selectGrid = (GridView) findViewById(R.id.contact_select_area_grid);
        selectGrid.setAdapter(selectedAdapter);
        adjustGridWidth();
        selectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // A tap on a position whose item is null is ignored.
                    if (selectedAdapter.getItem(position) == null) return;
                    Buddy removed = selectedAdapter.removeAt(position);
                    if (removed != null) adapter.uncheck(removed);
                    updateSelectedState();
                } catch (Exception e) {
                    Log.e("ChooseGroupMember", Log.getStackTraceString(e));
                }
            }

        });
    }

    /**
     * Hands the chosen job numbers back under RESULT_DATA with RESULT_OK and closes. The back
     * button path finishes without setting a result, so the caller sees RESULT_CANCELED.
     */
    public void returnResult(ArrayList<String> ret) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("RESULT_DATA", ret);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Updates the confirm label immediately, then posts the list refresh and the grid resize to
     * the current thread's looper so they run after the current handler returns.
     */
    public void updateSelectedState() {
        int count = selectedAdapter.getCount();

        selectButton.setEnabled(true);

        selectButton.setText(confirmText(count));

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                adjustGridWidth();
            }
        });
    }

    /**
     * Returns true only when minSelectNum <= count <= maxSelectNum; otherwise it shows the
     * matching limit toast. With min 1 and max 10, a count of 0 toasts the minimum and 11 toasts
     * the maximum.
     */
    public boolean checkSelectCount(int count) {
        if (option.minSelectNum > count) {
            return showSelectLimitToast(true);
        } else if (option.maxSelectNum < count) {
            return showSelectLimitToast(false);
        } else {
            return true;
        }
    }

    public boolean showSelectLimitToast(boolean min) {//为true时最小限制
        Toast.makeText(this, min ? "至少选择" + option.minSelectNum + "人" : "最多选择" + option.maxSelectNum + "人", Toast.LENGTH_SHORT).show();
        // Always returns false, so callers can return its result directly.
        return false;
    }

    /**
     * Expects a ContactSelectActivity.Option under EXTRA_DATA; the option fields are dereferenced
     * without a null check. Empty tips get a default built from the limits, using the same wording
     * as the limit toasts.
     */
    public void readIntent() {
        Intent intent = getIntent();

        option = (ContactSelectActivity.Option) intent.getSerializableExtra("EXTRA_DATA");

        if (TextUtils.isEmpty(option.maxSelectedTip)) {
            option.maxSelectedTip = "最多选择" + option.maxSelectNum + "人";
        }

        if (TextUtils.isEmpty(option.minSelectedTip)) {
            option.minSelectedTip = "至少选择" + option.minSelectNum + "人";
        }

        setTitle(option.title);

        // sourceType stays 1 unless the caller passes source_type.
        if (getIntent().hasExtra("source_type")) {
            sourceType = getIntent().getIntExtra("source_type", 1);
        }
    }

    /**
     * Rows are marked selected by matching job numbers against selectedAdapter, so choices made
     * during a search survive clearing the box. Only the current user is skipped here, by job
     * number. The search paths skip by account id and also drop anyone in
     * option.zjAlreadyJoinUids.
     */
    public void loadContacts() {
        // The first call allocates the list; later calls clear both lists so refreshList starts
        // from empty.
        if (allMembers == null) {
            allMembers = new ArrayList<SelectedBuddy>();
        } else {
            allMembers.clear();
            shownMembers.clear();
        }

        List<Buddy> contacts = this.buddyRepository.getFriendsNotRobot();

        String currentUser = AccountManager.getCurrentUser().jobNumber;
        for (Buddy b : contacts) {
            if (b.friendJobNumber.equals(currentUser)) continue; //需要排除自己！！！

            SelectedBuddy sb = new SelectedBuddy();
            sb.buddy = b;
            for (Buddy s : selectedAdapter.getBuddies()) {
                if (s.friendJobNumber.equals(b.friendJobNumber)) sb.selected = true;
            }
            if (!allMembers.contains(sb)) allMembers.add(sb);
        }

        refreshList();
    }

    /**
     * Built lazily on the first text change. The same view is removed and re-added as the list
     * footer.
     */
    public void createLoadMoreFooter() {
        loadMoreView = getLayoutInflater().inflate(R.layout.search_loadmore_item, null, false);
        Button loadMore;
        loadMore = (Button) loadMoreView.findViewById(R.id.search_load_more);
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreSearch();
            }
        });
    }

    /**
     * Runs the remote search for keyword and, on success, replaces the list with the results,
     * filtering them and marking chosen rows as searchContacts does. The footer is removed as soon
     * as the request is issued and again when the success callback finishes.
     */
    public void loadMoreSearch() {
        String accountId = AccountManager.getAccount();

        BuddySearcher.getInstance().searchBuddies(accountId, keyword, new BuddyCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    allMembers.clear();
                    shownMembers.clear();

                    // The callback result is cast to a list of Buddy; a failure here is caught and
                    // logged below.
                    List<Buddy> buddies = (List<Buddy>) result;
                    List<Buddy> buddiesAlreadySelected = selectedAdapter.getBuddies();
                    for (Buddy b : buddies) {
                        if (String.valueOf(b.friendId).equals(AccountManager.getAccount())) continue; //防止出现自己
                        if (option.zjAlreadyJoinUids.contains(b.friendJobNumber)) continue; //过滤已加入人员
                        if (allMembers.contains(b)) continue;

                        SelectedBuddy bd = new SelectedBuddy();
                        bd.buddy = b;
                        for (Buddy s : buddiesAlreadySelected) {
                            if (s.friendJobNumber.equals(b.friendJobNumber)) {
                                bd.selected = true;
                            }
                        }

                        allMembers.add(bd);
                    }
                    //建立索引
                    refreshList();

                } catch (Exception e) {
                    Log.e("ChooseGroupMember", Log.getStackTraceString(e));
                } finally {
                    listView.removeFooterView(loadMoreView); //完成搜索
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                // Error code 10001 shows the empty-result message; any other code shows the
                // generic service error.
                if (String.valueOf(10001).equals(errCode)) {
                    Toast.makeText(ChooseGroupMember.this, R.string.userlist_null, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChooseGroupMember.this, R.string.service_err, Toast.LENGTH_SHORT).show();
                }
            }
        });
        searchStarted = true;
        listView.removeFooterView(loadMoreView);
    }

    /**
     * Order matters: buildLetterIndex fills friendPinyin, which buildIndexItems then matches on. A
     * new adapter replaces the list's adapter on each call.
     */
    public void refreshList() {
        String[] ids = buildLetterIndex(allMembers);
        buildIndexItems(ids);

        //建立索引关系，通过确定分组，得到分组对应的存放顺序
        letterIndex = new HashMap<String, Integer>();
        // Header rows carry their letter in friendName, so this loop finds each letter's row.
        // Letters with no members get no entry, and the sidebar ignores touches on them.
        for (int i = 0; i < letters.length; i++) {
            for (int j = 0; j < shownMembers.size(); j++) {
                if (letters[i].equals(shownMembers.get(j).buddy.friendName)) {
                    letterIndex.put(letters[i], j);
                }
            }
        }

        adapter = new GroupContactsAdapter(ChooseGroupMember.this, shownMembers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    /**
     * Single-character entries become header rows that hold only a name. Longer entries add every
     * member whose pinyin equals them. If two members share the pinyin li, the first li entry adds
     * both and the second finds both already shown.
     */
    public void buildIndexItems(String[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].length() != 1) {
                for (int j = 0; j < allMembers.size(); j++) {
                    if (ids[i].equals(allMembers.get(j).buddy.friendPinyin) &&
                            !shownMembers.contains(allMembers.get(j))) {
                        shownMembers.add(allMembers.get(j));
                    }
                }
            } else {
                SelectedBuddy bd = new SelectedBuddy();
                Buddy s = new Buddy();
                s.friendName = ids[i].toUpperCase();
                bd.buddy = s;
                shownMembers.add(bd);
            }
        }
    }

    /**
     * Returns the members' pinyin strings plus one upper-case first letter per non-empty name,
     * sorted case-insensitively so each letter lands just before its names. For pinyin li, liu and
     * zhang, the result is L, li, liu, Z, zhang, because a shorter equal prefix sorts first.
     */
    public String[] buildLetterIndex(List<SelectedBuddy> sbs) {

        TreeSet<String> letterSet = new TreeSet<String>();
        //根据文字生成拼音索引
        String[] ids = new String[sbs.size()];

        for (int i = 0; i < sbs.size(); i++) {
            Buddy sb = sbs.get(i).buddy;
            // A null name is converted as an empty string and adds no letter.
            String pinyin = PinyinUtils.toPinyin(sb.friendName == null ? "" : sb.friendName);
            if (!TextUtils.isEmpty(sb.friendName)) letterSet.add(pinyin.substring(0, 1).toUpperCase());
            sb.friendPinyin = pinyin;
            ids[i] = pinyin;
        }

        // Sized for every member plus one slot per distinct letter; the TreeSet keeps the letters
        // unique and ordered.
        String[] letterIds = new String[sbs.size() + letterSet.size()];

        int pos = 0;
        for (String s : letterSet) {
            letterIds[pos] = s;
            pos++;
        }

        System.arraycopy(ids, 0, letterIds, letterSet.size(), ids.length);

        Arrays.sort(letterIds, String.CASE_INSENSITIVE_ORDER);

        return letterIds;
    }

    /**
     * Sizes the chosen strip at 46 dp per item in a single row. For example, three items at
     * density 2.0 give 92 px cells and a 276 px wide grid. After 60 ms it scrolls the surrounding
     * HorizontalScrollView to that width so the newest item is visible.
     */
    public void adjustGridWidth() {
        int sizeDp = 46;
        int sizePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, getResources().getDisplayMetrics()));
        ViewGroup.LayoutParams params = selectGrid.getLayoutParams();
        params.width = selectedAdapter.getCount() * sizePx;
        params.height = sizePx;
        selectGrid.setLayoutParams(params);
        selectGrid.setNumColumns(selectedAdapter.getCount());

        try {
            final int scrollX = params.width;
            final int scrollY = params.height;
            //scroll to rear
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectScroll.scrollTo(scrollX, scrollY);
                    selectedAdapter.notifyDataSetChanged();
                }
            }, 60);
        } catch (Exception e) {
            Log.e("ChooseGroupMember", Log.getStackTraceString(e));
        }
    }

    /**
     * Local search path used while the box has text. Exceptions are logged, and the footer is
     * still removed and then added, so exactly one copy ends up at the bottom offering the remote
     * search.
     */
    public void searchContacts(String key) {

        try {
            keyword = key;
            allMembers.clear();
            shownMembers.clear();
            List<Buddy> buddies = BuddySearch.search(key);

            for (Buddy b : buddies) {
                if (String.valueOf(b.friendId).equals(AccountManager.getAccount())) continue; //防止出现自己
                if (option.zjAlreadyJoinUids.contains(b.friendJobNumber)) continue; //过滤已加入人员
                if (allMembers.contains(b)) continue;

                SelectedBuddy bd = new SelectedBuddy();
                bd.buddy = b;
                List<Buddy> chosen = selectedAdapter.getBuddies();
                for (Buddy s : chosen) {
                    if (s.friendJobNumber.equals(b.friendJobNumber)) {
                        bd.selected = true;
                    }
                }
                allMembers.add(bd);
            }

            //建立索引
            refreshList();

        }catch (Exception e) {
            Log.e("ChooseGroupMember", Log.getStackTraceString(e));
        }
        listView.removeFooterView(loadMoreView);
        listView.addFooterView(loadMoreView);
    }

    /**
     * Adds one TextView per letter, each letterHeight tall, and installs the touch handler. It
     * needs letterHeight first, so it runs from onWindowFocusChanged.
     */
    public void sideBar() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f);
        params.height = letterHeight;

        for (int i = 0; i < letters.length; i++) {
            TextView textView = new TextView(this);
            textView.setLayoutParams(params);
            textView.setText(letters[i]);
            textView.setPadding(10, 0, 10, 0);
            sideBar.addView(textView);
            sideBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Maps the finger's y to a letter. For example, letterHeight 30 and y 95 give
                    // index 3, which is C. Positions outside 0..26 are ignored.
                    int idx = (int) (event.getY() / letterHeight);
                    //防止越界
                    if (idx > -1 && idx < letters.length) {
                        String key = letters[idx];
                        if (letterIndex.containsKey(key)) {
                            int pos = letterIndex.get(key);
                            //若有添加headerview，要uniqueLength+headerViewlength得到真正index位置
                            if (listView.getHeaderViewsCount() > 0) {
                                pos += listView.getHeaderViewsCount();
                            }
                            listView.setSelectionFromTop(pos, 0);
                            letterHint.setVisibility(View.VISIBLE);
                            letterHint.setText(letters[idx]);
                        }
                    }

                    // Darkens the bar while it is pressed and hides the hint on release. Returning
                    // true keeps move events arriving, so dragging scrolls the list.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            sideBar.setBackgroundColor(Color.parseColor("#606060"));
                            break;
                        case MotionEvent.ACTION_UP:
                            sideBar.setBackgroundColor(Color.parseColor("#00ffffff"));
                            letterHint.setVisibility(View.GONE);
                            break;
                    }
                    return true;
                }
            });
        }
    }


    public void onCreate(Bundle savedInstanceState) {
        // Order matters: listeners are set first, readIntent must run before option is used,
        // selectedAdapter must exist before initViews, and the first load comes last.
        super.onCreate(savedInstanceState);

        //--- 初始化 UI ---
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_addteammember);

        sideBar = (LinearLayout) findViewById(R.id.layout);
        sideBar.setBackgroundColor(Color.parseColor("#00ffffff"));
        listView = (ListView) findViewById(R.id.listView);
        letterHint = (TextView) findViewById(R.id.tv);
        letterHint.setVisibility(View.GONE);

        searchView = (ClearableEditTextWithIcon) findViewById(R.id.sv);
        searchView.setIconResource( R.drawable.action_bar_search_view_icon );

        backButton = (TextView) findViewById(R.id.search_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Clears the box, hides the keyboard and closes without setting a result.
             searchView.setText("");
             ScreenUtil.hideSoftInput(ChooseGroupMember.this);
             finish();
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit reloads: an empty box restores the full friend list without the
                // footer, and any other text runs the local search.
                String key = s.toString().trim();

                if (loadMoreView == null) {
                    createLoadMoreFooter();
                }

                try {
                    if (TextUtils.isEmpty(key)) {
                        loadContacts();
                        listView.removeFooterView(loadMoreView);
                    } else {
                        searchContacts(key);
                    }
                }catch (Exception e) {
                    Log.e("ChooseGroupMember", Log.getStackTraceString(e));
                    listView.removeFooterView(loadMoreView);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });//搜索框关键字更改事件
        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down hides the keyboard and runs the remote search for the current
                // keyword. Key-up events and other keys fall through.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
                        (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    ScreenUtil.hideSoftInput(ChooseGroupMember.this);
                    loadMoreSearch();
                    return true;
                }
                return false;
            }
        });//键盘回车事件处理

        readIntent();

        selectedAdapter = new ContactSelectAdapter(this);
        initViews();

        onLoadFinished();

        loadContacts();
    }

    /**
     * Empty hook, run once in onCreate between view setup and the first load.
     */
    public void onLoadFinished() {
    }


    /**
     * For a count of 3, returns the confirm string followed by " (3)".
     */
    public String confirmText(int count) {
        return getString(R.string.confirm) + " (" + count + ")";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the confirm button is handled, and the result is returned only when the count
        // passes checkSelectCount.
        if (id == R.id.btnSelect) {
            List<Buddy> buddies = selectedAdapter.getBuddies();
            if (checkSelectCount(buddies.size())) {
                //对结果二次处理
                ArrayList<String> ret = new ArrayList<String>();
                for (Buddy b : buddies) {
                    ret.add(b.friendJobNumber);
                }

                returnResult(ret);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs once, because the measured height is only meaningful after layout and a second run
        // would add the letter views again. For example, an 810 px bar gives a letterHeight of 30.
        if (sidebarReady == false) {
            letterHeight = sideBar.getMeasuredHeight() / letters.length;
            sideBar();
            sidebarReady = true;
        }
    }


    /**
     * Clicking a header row does nothing: its buddy is an empty Buddy with no job number, so it
     * returns before the selection code. Selection stops at maxSelectNum here. The minimum is only
     * checked when confirming.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        //选择切换状态
        SelectedBuddy sb = shownMembers.get(pos);
        Buddy buddy = sb.buddy;
        if (buddy == null || buddy.friendJobNumber == null) return;

        // A selected row is deselected without any limit check. Adding is refused once the strip
        // already holds maxSelectNum buddies.
        if (sb.selected) {
            sb.selected = false;
            //do selected removal from add area
            selectedAdapter.removeBuddy(buddy);
        } else {
            if (selectedAdapter.getCount() < option.maxSelectNum) {
                sb.selected = true;
                //add to selected area
                selectedAdapter.addBuddy(buddy);
            } else {
                DialogHelper.showFinishedToast(this, "最多选择" + option.maxSelectNum + "人", null);
            }
        }

        updateSelectedState();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Both SearchView callbacks return false and do nothing; searching here is driven by the
        // text watcher on the custom search box.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the text runs the text watcher like any other edit.
        searchView.setText("");
        ScreenUtil.hideSoftInput(this);
    }
}
