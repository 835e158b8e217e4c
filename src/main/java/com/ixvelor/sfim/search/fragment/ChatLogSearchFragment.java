/*
 * Searches the local message index of all chat sessions for the current keyword and lists the
 * matching records. onCreateView builds the views and adapter before the first search, and refresh
 * reruns the same search; both go through searchSessions, which asks LuceneService for up to 100
 * records. The asynchronous callback refills the shared records list in place and updates the
 * count or empty tip. It then collects the team sessions that have no stored avatar URL and hands
 * them to loadMemberInfo. Tapping a row opens either a detail list for that session or the
 * conversation itself.
 */
package com.ixvelor.sfim.search.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.favor.FavorUtil;
import com.ixvelor.sfim.search.adapter.ChatLogSplitSearchAdapter;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.tabcontact.SearchChatDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录搜索
 */
public class ChatLogSearchFragment extends GeneralSearchBaseFragment {

    private TextView noResultTip;
    private TextView countTip;

    private ListView listView;
    /**
     * Backing list shared with the adapter. It is only cleared and refilled, never replaced, so
     * the adapter keeps seeing current data.
     */
    private List<MsgIndexRecord> records;

    private ChatLogSplitSearchAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_chat_log, null);
        initViews(view);
        setupItemClick();
        // The adapter and records list must exist before initialSearch, because the search
        // callback writes into both.
        initAdapter();
        initialSearch();
        return view;
    }

    @Override
    public void refresh() {
        String keyword = getKeyword();
        searchSessions(keyword);
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_search_chat_log);
        noResultTip = (TextView) view.findViewById(R.id.tv_noresult_tip);
        countTip = (TextView) view.findViewById(R.id.tv_search_count_tips);
        addListHeader(listView, getString(R.string.setting_clear_cache_chat_log));
    }

    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the list's own adapter, so the header position is
                // accounted for. A row with no record gives null and is ignored.
                MsgIndexRecord record  = (MsgIndexRecord) parent.getItemAtPosition(position);
                if(record == null) {
                    return;
                }
                // A session with several hits opens a detail list of them. With a single hit, the
                // conversation opens anchored at that message through the msgAnchor extra, and
                // session types other than P2P and Team open nothing.
                if(record.getCount() > 1) {
                    SearchChatDetailActivity.start(getActivity(), record.getQuery(), record.getSessionType().getValue(), record.getSessionId());
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("msgAnchor", record.getMessage());
                    if(record.getSessionType() == SessionTypeEnum.P2P) {
                        P2PMessageActivity.start(getActivity(), record.getSessionId(), intent);
                    } else if(record.getSessionType() == SessionTypeEnum.Team) {
                        TeamMessageActivity.start(getActivity(), record.getSessionId(), intent);
                    }
                }
            }
        });
    }

    private void searchSessions(String query) {
        // An empty or null keyword skips the search and leaves the current rows as they are.
        if(TextUtils.isEmpty(query)) {
            return;
        }
        // 100 caps the number of records returned; the result arrives asynchronously in the
        // callback below.
        NIMClient.getService(LuceneService.class).searchAllSession(query, 100).setCallback(new RequestCallback(){

            public void handleRecords(List<MsgIndexRecord> results) {
                // Null results, failures, exceptions and results that arrive after the fragment
                // has left its screen all leave the current list unchanged.
                if(results != null && isAdded()) {
                    records.clear();
                    records.addAll(results);
                    adapter.notifyDataSetChanged();
                    // Visibility follows the new list size, so zero results hides the list and
                    // count and shows the no-result tip.
                    updateResultVisibility();
                    // 按照需要查询群头像
                    int i = 0;
                    // Collects the ids of team sessions whose avatar URL is not yet stored. For
                    // example, three records with two Team sessions, one of which already has a
                    // URL, give an array with one id.
                    JSONArray teamIds = new JSONArray();
                    int len = records.size();
                    for(; i < len; i++) {
                        MsgIndexRecord record = results.get(i);
                        if(record.getSessionType() == SessionTypeEnum.Team) {
                            String teamAvatarUrl = FavorUtil.getTeamAvatarUrlByTeamId(getActivity(), record.getSessionId());
                            if(TextUtils.isEmpty(teamAvatarUrl)) {
                                teamIds.add(record.getSessionId());
                            }
                        }
                    }
                    // 请求群头像
                    loadMemberInfo(teamIds, adapter);
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleRecords((List<MsgIndexRecord>)result);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    private void initAdapter() {
        records = new ArrayList<>();
        adapter = new ChatLogSplitSearchAdapter(getActivity(), records, false);
        listView.setAdapter(adapter);
    }


    /**
     * Runs the same search as refresh, for the keyword present when the view is created.
     */
    private void initialSearch() {
        String keyword = getKeyword();
        searchSessions(keyword);
    }

    private void updateResultVisibility() {
        if(records == null || records.isEmpty()) {
            countTip.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noResultTip.setVisibility(View.VISIBLE);
        } else {
            // The count text is the search_team_remind_count format filled with the number of
            // records; for example, 12 records put 12 into that string.
            countTip.setText(String.format(getString(R.string.search_team_remind_count), records.size()));
            countTip.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            noResultTip.setVisibility(View.GONE);
        }
    }


}
