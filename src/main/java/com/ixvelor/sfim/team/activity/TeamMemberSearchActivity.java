/*
 * Lets the user search one team's members by typed keywords and open a member's contact page. The
 * team's members are loaded once into a Buddy list when the screen is created. Each edit of the
 * search box then re-runs filterMembers over that list. Results are written into searchItems, the
 * list object the BuddySearchAdapter was built on, so the adapter only needs notifyDataSetChanged.
 */
package com.ixvelor.sfim.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.common.ui.textview.ClearableEditTextWithIcon;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.sys.KeyboardUtil;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.search.adapter.BuddySearchAdapter;
import com.ixvelor.sfim.search.model.SearchItem;
import com.ixvelor.sfim.search.util.SearchUtil;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.team.helper.BuddyFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 群成员模糊查询
 *
 */
public class TeamMemberSearchActivity extends Activity {

    private ListView memberList;
    private TextView backButton;
    private ClearableEditTextWithIcon searchInput;
    private BuddySearchAdapter resultAdapter;
    private View noMoreFooter;

    private String teamId;
    private BuddyDao sessionCache = BuddyDao.getInstance();
    /**
     * Snapshot of the team's members as Buddy objects, filled once in onCreate and not refreshed
     * while the screen is open; every search filters this list.
     */
    private List<Buddy> buddies;
    /**
     * Shared with resultAdapter, so filterMembers clears and refills it in place rather than
     * assigning a new list.
     */
    private List<SearchItem> searchItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_member_search);
        // Runs in this order because loadMembers needs teamId and bindListeners needs the views;
        // the listeners read searchItems only when they fire, so creating it afterwards in
        // setupAdapter works.
        readTeamId();
        bindViews();
        loadMembers();
        bindListeners();
        setupAdapter();
    }

    private void setupAdapter() {
        searchItems = new ArrayList<>();
        resultAdapter = new BuddySearchAdapter(this, searchItems);
        memberList.setAdapter(resultAdapter);
    }

    public static void start(Context context, String teamId) {
        Intent intent = new Intent(context, TeamMemberSearchActivity.class);
        intent.putExtra("team_id", teamId);
        context.startActivity(intent);
    }

    private void bindListeners() {
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes searchItems directly; the footer view is added as not selectable, so
                // taps on it never reach here.
                SearchItem item = searchItems.get(position);
                if (item.getType() == SearchItem.Type.BUDDY) {
                    MyContactDetail.start(TeamMemberSearchActivity.this, item.getBuddy().accid);
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Over 40 (as StringUtil.countLength measures the trimmed text), characters just
                // before the cursor are deleted one at a time until the untrimmed text is within
                // 40 or the cursor reaches the start. Each delete makes Android call this watcher
                // again recursively, and that nested call runs the search once the text is within
                // the limit.
                int cursor = searchInput.getSelectionEnd();
                if (StringUtil.countLength(editable.toString().trim()) > 40) {
                    while ( StringUtil.countLength(editable.toString()) > 40 && cursor > 0) {
                        editable.delete(cursor - 1, cursor);
                        cursor--;
                    }
                } else {
                    String key = editable.toString().trim();
                    filterMembers(key);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.toggleKeyboard(TeamMemberSearchActivity.this, false);
                finish();
            }
        });
    }

    private void loadMembers() {
        // Each TeamMember is mapped to the cached Buddy for its account, keeping member order;
        // searching works on these Buddy records.
        List<TeamMember> list = TeamManager.getInstance().getMembers(teamId);
        buddies = new ArrayList<>();
        for (TeamMember m : list) {
            buddies.add(BuddyManager.getInstance().getBuddy(m.getAccount()));
        }
    }

    private void bindViews() {
        memberList = (ListView) findViewById(R.id.lv_team_member_search);
        backButton = (TextView)findViewById(R.id.tv_team_member_search_back);
        searchInput = (ClearableEditTextWithIcon) findViewById(R.id.cet_team_member_search);
        noMoreFooter = getLayoutInflater().inflate(R.layout.search_nomore_result, null, false);
    }

    private void readTeamId() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("team_id")) {
            teamId = intent.getStringExtra("team_id");
        } else {
            finish();
        }
    }

    /**
     * Splits the key on single spaces, matches each keyword with the filter its kind selects, and
     * intersects the lists so a member must match every keyword. For "zhang 138": if isEnglish
     * accepts "zhang", its matches come from the pinyin filter; if isNumeric accepts "138",
     * retainAll keeps only those also found by job or mobile. An empty key just clears the list.
     */
    public void filterMembers(String key) {
        searchItems.clear();
        // Removed on every call so the footer appears at most once and only for the latest empty
        // result.
        memberList.removeFooterView(noMoreFooter);
        if (!key.isEmpty()) {
            String[] keywords = key.split(" ");
            List<Buddy> result = new ArrayList<>();
            List<SearchUtil.SearchType> searchTypes = new ArrayList<>();
            for (int i = 0; i < keywords.length; i++) {
                String keyword = keywords[i];
                List<Buddy> filter;
                if (SearchUtil.isNumeric(keyword)) {
                    filter = BuddyFilter.filterByJobOrMobile(buddies, keyword);
                    // searchTypes grows in step with keywords, so entry i of one describes entry i
                    // of the other when both reach the adapter.
                    searchTypes.add(SearchUtil.SearchType.NUMBER);
                } else if (SearchUtil.isEnglish(keyword)) {
                    filter = BuddyFilter.filterByPinyin(buddies, keyword);
                    searchTypes.add(SearchUtil.SearchType.ENGLISH);
                } else {
                    filter = BuddyFilter.filterByNameDeptPosition(buddies, keyword);
                    searchTypes.add(SearchUtil.SearchType.CHINESE);
                }
                if (i == 0) {
                    result = filter;
                } else {
                    result.retainAll(filter);
                }
            }
            // The HashSet drops duplicate Buddy entries but also loses list order, so results
            // appear in hash order.
            for (Buddy b : new HashSet<>(result)) {
                SearchItem item = new SearchItem();
                item.setBuddy(b);
                item.setType(SearchItem.Type.BUDDY);
                searchItems.add(item);
            }
            resultAdapter.setKeywords(keywords);
            resultAdapter.setSearchTypes(searchTypes);
            if (searchItems.size() == 0) {
                memberList.addFooterView(noMoreFooter, null, false);
            }
        }
        resultAdapter.notifyDataSetChanged();
    }


}
