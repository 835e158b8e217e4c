/*
 * A contact picker that returns the tapped contact to the caller as the "data" extra with
 * RESULT_OK. Colleagues other than the current account are loaded, and refreshList turns them into
 * rows. buildSectionIndex mixes initials with every pinyin and sorts them, and selectByLetters
 * expands that into letter header placeholders followed by matching contacts. letterIndex then
 * maps each letter to its header row for the side bar. Typing filters locally through BuddySearch,
 * an empty box reloads the non-robot friend list, and Enter or the footer button runs a server
 * search for the last keyword. The side bar is built once, on first window focus.
 */
package com.ixvelor.sfim.session.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.textview.ClearableEditTextWithIcon;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contactselector.search.BuddySearch;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.search.remote.BuddySearcher;
import com.ixvelor.sfim.session.adapter.GroupContactAdapter;
import com.ixvelor.sfim.team.PinyinUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class SelectSendCard extends TActionBarActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

    public static final String TAG = "SelectSendCard";
    /**
     * Holds 27 side-bar entries: an arrow, then A to Z. The side bar height is split evenly among
     * them, and a touch maps to an entry by its y position.
     */
    private String[]                letters       = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private GroupContactAdapter     adapter;
    private ListView                listView;
    private LinearLayout            sideBar;
    /**
     * Maps each letter to the position of its header row in displayBuddies; rebuilt on every
     * refreshList.
     */
    private HashMap<String, Integer> letterIndex;
    private TextView                letterHint;
    /**
     * Height of one side-bar entry, set once on first window focus.
     */
    private int                     itemHeight;

    private ClearableEditTextWithIcon searchEdit;
    /**
     * Holds source contacts with the own account removed. It is null until loadBuddies runs, so it
     * must be loaded before any search text change.
     */
    private List<Buddy>             allBuddies     = null;
    /**
     * Rows shown by the adapter: header placeholders, recognised by a null friendPinyin,
     * interleaved with contacts.
     */
    private List<Buddy>             displayBuddies = new ArrayList<>();
    public View   footerView;
    /**
     * Holds the last local search text, which searchRemote reuses.
     */
    private String keyword;
    /**
     * Guards onWindowFocusChanged so the side bar is built only once.
     */
    private boolean        initialized = false;
    private BuddyDao       contactManager  = BuddyDao.getInstance();
    private List<String>   selectedAccids  = null;

    /**
     * 按关键字搜索联系人
     */
    private void filterBuddies(String search) {
        this.keyword = search;
        allBuddies.clear();
        displayBuddies.clear();

        List<Buddy> sr = BuddySearch.search(search);
        for (Buddy b : sr) {

            // The own account is left out by comparing friendId, as a string, with the current
            // account.
            if(String.valueOf(b.friendId).equals(AccountManager.getAccount())) {

                continue;

            } else {

                allBuddies.add(b);
            }
        }

        refreshList();
        // Removing before adding keeps a single footer however many times the search runs.
        listView.removeFooterView(this.footerView);
        listView.addFooterView(this.footerView);
    }

    /**
     * Entries of length one add a section header placeholder once per letter; every entry is also
     * matched to buddies by pinyin, each buddy added at most once.
     */
    private void selectByLetters(String[] letters) {
        for (int i = 0; i < letters.length; i++) {
            // Headers are matched ignoring case, so a contact whose pinyin is a single letter,
            // such as "a" following header "A", does not get a second header.
            if (letters[i].length() == 1 && !hasHeader(letters[i])) {
                Buddy group = new Buddy();
                group.friendName = letters[i];
                displayBuddies.add(group);
            }
            for (int j = 0; j < allBuddies.size(); j++) {
                if (letters[i].equals(allBuddies.get(j).friendPinyin)) {
                    // Two contacts with the same pinyin appear twice in the index; the first pass
                    // adds both, and this check skips them on the second.
                    if(!displayBuddies.contains(allBuddies.get(j))) {
                        displayBuddies.add(allBuddies.get(j));
                    }
                }
            }
        }
    }

    /**
     * A header is any row without a pinyin; buildSectionIndex sets a pinyin on each contact before
     * the rows are built.
     */
    private boolean isHeader(Buddy b) {
        return b.friendPinyin == null;
    }

    /**
     * Does a linear, case-insensitive scan of the rows built so far.
     */
    private boolean hasHeader(String letter) {
        for (Buddy b : displayBuddies) {
            if (isHeader(b) && letter.equalsIgnoreCase(b.friendName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the list with the given contacts, minus the own account, and rebuilds the rows;
     * footer handling is left to the caller.
     */
    private void setBuddies(List<Buddy> buddies) {
        allBuddies.clear();
        displayBuddies.clear();

        Iterator<Buddy> it = buddies.iterator();
        while (it.hasNext()) {
            Buddy sub = it.next();
            if(String.valueOf(sub.friendId).equals(AccountManager.getAccount())) {

                continue;

            } else {

                allBuddies.add(sub);
            }
        }

        refreshList();
    }

    private void bindSearchListeners() {

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The footer is created on the first keystroke, so filterBuddies always has one to
                // attach.
                String searchKeyword = s.toString().trim();
                if(footerView == null) {
                    createFooter();
                }

                try {
                    // An empty box reloads the non-robot friend list, not the colleague list
                    // loaded at start, and hides the footer since there is nothing further to
                    // search.
                    if (TextUtils.isEmpty(searchKeyword)) {
                        List<Buddy> buddies = contactManager.getFriendsNotRobot();
                        setBuddies(buddies);
                        listView.removeFooterView(footerView);
                    } else {
                        filterBuddies(searchKeyword);
                    }
                } catch (Exception e) {
                    // Any failure is logged and the footer hidden.
                    Log.e(TAG, Log.getStackTraceString(e));
                    listView.removeFooterView(footerView);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers, so one press runs one server search;
                // returning true consumes the event.
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ScreenUtil.hideSoftInput(SelectSendCard.this);
                    searchRemote();

                    return true;
                }

                return false;
            }
        });
    }

    /**
     * 设置显示的联系人列表
     */
    private void refreshList() {
        // Example: contacts with pinyin "zhang" and "li" give initials L and Z, and the sorted
        // index L, li, Z, zhang. selectByLetters then yields header L, li, header Z, zhang, and
        // letterIndex maps L to 0 and Z to 2.
        String[] temp = buildSectionIndex(allBuddies);
        selectByLetters(temp);

        letterIndex = new HashMap<>();
        for (int i = 0; i < letters.length; i++) {
            for (int j = 0; j < displayBuddies.size(); j++) {
                // Only header placeholders count, so the map points each letter at its header
                // row, not at a contact whose name is that letter.
                if (isHeader(displayBuddies.get(j)) && displayBuddies.get(j).friendName.equals(letters[i])) {
                    letterIndex.put(letters[i], j);
                }
            }
        }

        // A new adapter is set each time, over the same displayBuddies list.
        adapter = new GroupContactAdapter(this, displayBuddies);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void loadBuddies() {
        Log.e(TAG,"初始化数据");

        if (allBuddies == null) {
            allBuddies = new ArrayList<>();
        } else {
            allBuddies.clear();
            displayBuddies.clear();
        }

        // The returned list is kept, then cleared and refilled by setBuddies and filterBuddies, so
        // it must be mutable.
        allBuddies = contactManager.getColleaguesExcept(AccountManager.getAccount());
        System.currentTimeMillis();

        refreshList();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filters only for input that is 5 or more digits, 2 or more Latin letters, one or more
        // CJK ideographs in U+4E00 to U+9FA5, or digits and letters in either order. For example,
        // "ab" filters, while "a" and "1234" do not.
        if (s.matches("[0-9]{5,}") || s.matches("[a-zA-Z]{2,}") || s.matches("[\u4e00-\u9fa5]+") || s.matches("[0-9]+[A-Za-z]+") || s.matches("[A-Za-z]+[0-9]+")) {
            filterBuddies(s);
        }

        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (initialized) {
            return;
        }

        // The measured height is only known after layout, so this waits for window focus. Example:
        // 540 px over 27 entries gives 20 px per entry.
        itemHeight = sideBar.getMeasuredHeight() / letters.length;
        buildSideBar();
        initialized = true;
    }

    public void buildSideBar() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight);
        for (int i = 0; i < letters.length; i++) {
            TextView label = new TextView(this);
            label.setLayoutParams(lp);
            label.setText(letters[i]);
            label.setPadding(10, 0, 10, 0);
            sideBar.addView(label);
            // The touch listener covers the whole side bar, and the row under y picks the letter.
            // Example: with 20 px rows, y = 45 gives index 2, which is B.
            sideBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float  y    = event.getY();
                    int index = (int) (y / itemHeight);

                    // The cast truncates toward zero, so y just above the top still maps to index
                    // 0. Dragging further past either end moves nothing, and letters with no
                    // header row are skipped.
                    if (index > -1 && index < letters.length) {
                        String key = letters[index];
                        if (letterIndex.containsKey(key)) {
                            int pos = letterIndex.get(key);
                            if (listView.getHeaderViewsCount() > 0) {
                                // ListView positions count header views, so they are added to the
                                // data index.
                                listView.setSelectionFromTop(pos + listView.getHeaderViewsCount(), 0);
                            } else {
                                listView.setSelectionFromTop(pos, 0);
                            }

                            letterHint.setVisibility(View.VISIBLE);
                            letterHint.setText(letters[index]);
                        }
                    }

                    switch (event.getAction()) {
                        // The bar is tinted grey while pressed, and on release it is cleared and
                        // the hint hidden.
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

    /**
     * Returns one array holding each distinct upper-case initial plus the pinyin of every contact,
     * sorted ignoring case, so each initial lands just before the pinyins it starts. An initial
     * comes from the pinyin when one exists, otherwise from the first character of the name.
     */
    public String[] buildSectionIndex(List<Buddy> contacts) {
        TreeSet<String> sectionSet = new TreeSet<>();
        Iterator<Buddy> iter = contacts.iterator();

        while (iter.hasNext()) {
            Buddy c = iter.next();
            String    pinyin = c.friendPinyin;
            String    initial;

            if(!TextUtils.isEmpty(pinyin)) {
                initial = pinyin.substring(0, 1).toUpperCase();
            } else {
                initial = PinyinUtils.toInitials(c.friendName.substring(0, 1));
            }

            sectionSet.add(initial);
        }

        // Sized for all initials plus all pinyins; the initials fill the front and the pinyins are
        // copied in after them.
        String[] sections = new String[contacts.size() + sectionSet.size()];
        Iterator siter = sectionSet.iterator();
        int index = 0;

        while (siter.hasNext()) {
            sections[index++] = (String) siter.next();
        }

        String[] pinyins = new String[contacts.size()];
        for (int i = 0; i < contacts.size(); i++) {
            Buddy c      = contacts.get(i);
            String pinyin = c.friendPinyin;

            if(!TextUtils.isEmpty(pinyin)) {
                contacts.get(i).friendPinyin = pinyin;
                pinyins[i] = pinyin;
            } else {
                // A contact without pinyin gets one from its name here, a side effect that the
                // pinyin matching in selectByLetters relies on.
                contacts.get(i).friendPinyin = PinyinUtils.toPinyin(contacts.get(i).friendName);
                pinyins[i] = PinyinUtils.toPinyin(contacts.get(i).friendName);
            }
        }

        System.arraycopy(pinyins, 0, sections, sectionSet.size(), pinyins.length);
        // Object sorting is stable and the initials come first in the array, so an upper-case
        // initial stays before any pinyin equal to it ignoring case.
        Arrays.sort(sections, String.CASE_INSENSITIVE_ORDER);

        return sections;
    }

    public void createFooter() {
        // Inflated without a parent; filterBuddies attaches it under the list.
        footerView = getLayoutInflater().inflate(R.layout.search_loadmore_item, null, false);
        Button search_more_text = (Button) footerView.findViewById(R.id.search_load_more);

        search_more_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchRemote();
            }
        });
    }

    public void searchRemote() {
        String accountId = AccountManager.getAccount();

        // A missing keyword searches with an empty string.
        if(this.keyword == null) {
            this.keyword = "";
        }

        // Asterisks are removed from the keyword before it is sent.
        this.keyword = this.keyword.replaceAll("\\*", "");
        LoadingDialog.show(SelectSendCard.this, null);
        BuddySearcher.getInstance().searchBuddies(accountId, this.keyword, (BuddyCallback) new BuddyCallback<List<Buddy>>() {
            @Override
            public void onSuccess(List<Buddy> o) {
                try {
                    LoadingDialog.dismiss();
                    List<Buddy> userlist = o;
                    // Server results replace the local list through the same own-account filter.
                    SelectSendCard.this.setBuddies(userlist);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                } finally {
                    SelectSendCard.this.listView.removeFooterView(SelectSendCard.this.footerView);
                }

            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                LoadingDialog.dismiss();
                // Error code 10001 shows the empty-result message; every other code shows the
                // service error message.
                if(String.valueOf(10001).equals(errCode)) {
                    DialogHelper.showFinishedToast(SelectSendCard.this, SelectSendCard.this.getString(R.string.userlist_null), null);
                } else {
                    DialogHelper.showFinishedToast(SelectSendCard.this, SelectSendCard.this.getString(R.string.service_err), null);
                }

            }
        });
        // The footer is hidden as soon as the request is sent, not when it returns.
        this.listView.removeFooterView(this.footerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_contact);
        setContentView(R.layout.activity_sendcard);

        sideBar = (LinearLayout) findViewById(R.id.layout);
        sideBar.setBackgroundColor(Color.parseColor("#00ffffff"));
        listView = (ListView) findViewById(R.id.listView);

        letterHint = (TextView) findViewById(R.id.tv);
        letterHint.setVisibility(View.GONE);

        searchEdit = (ClearableEditTextWithIcon) findViewById(R.id.sv);
        searchEdit.setIconResource(R.drawable.action_bar_search_view_icon);

        // Listeners are bound first; loadBuddies then fills allBuddies, which each later search
        // step clears and refills.
        bindSearchListeners();
        loadBuddies();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchEdit.setText("");
        ScreenUtil.hideSoftInput(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int posion, long id) {
        // Position comes from the list, so it must match displayBuddies order; header placeholders
        // are ignored.
        Buddy info = displayBuddies.get(posion);
        if (info == null || isHeader(info)) {
            return;
        }

        Intent intent = new Intent();
        // putExtra accepts the Buddy only as Serializable or Parcelable, so Buddy must stay one of
        // them for this line to compile.
        intent.putExtra("data", info);
        setResult(RESULT_OK, intent);
        finish();
    }
}
