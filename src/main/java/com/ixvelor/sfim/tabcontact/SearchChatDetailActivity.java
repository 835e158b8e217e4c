/*
 * Shows the message search hits for one query inside a single P2P or team session. start packs the
 * query, the session type value and the session id into the intent, and onCreate reads them back.
 * It then builds the list and title and runs the Lucene session search once. A successful search
 * replaces the list contents, and each callback refreshes a tip showing the hit count and query.
 * Tapping a hit opens that chat anchored at the matched message.
 */
package com.ixvelor.sfim.tabcontact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.sfim.search.adapter.ChatLogSearchAdapter;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchChatDetailActivity extends TActionBarActivity {

    private SessionTypeEnum sessionType;
    private String sessionId;
    private String query;

    private TextView tipView;

    private ListView listView;

    private List<MsgIndexRecord> results;
    private ChatLogSearchAdapter adapter;

    /**
     * Each field is read only if its extra is present. A missing sessionType stays null, so
     * initViews sets no title.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("query")) {
            query = intent.getStringExtra("query");
        }
        if (intent.hasExtra("sessionType")) {
            sessionType = SessionTypeEnum.typeOfValue(intent.getIntExtra("sessionType", SessionTypeEnum.None.getValue()));
        }
        if (intent.hasExtra("sessionId")) {
            sessionId = intent.getStringExtra("sessionId");
        }
    }

    /**
     * sessionType must be a SessionTypeEnum integer value, because readIntent decodes it with
     * typeOfValue.
     */
    public static void start(Context activity, String query, int sessionType, String sessionId) {
        Intent intent = new Intent();
        intent.setClass(activity, SearchChatDetailActivity.class);
        intent.putExtra("query", query);
        intent.putExtra("sessionType", sessionType);
        intent.putExtra("sessionId", sessionId);
        activity.startActivity(intent);
    }

    private void initViews() {

        tipView = (TextView) findViewById(R.id.tv_tip);
        listView = (ListView) findViewById(R.id.lv_detail);

        // 初始化adapter
        results = new ArrayList<>();
        // The adapter shares the results list instance, so the clear and addAll in search followed
        // by notifyDataSetChanged update what is shown.
        adapter = new ChatLogSearchAdapter(this, results, true);
        listView.setAdapter(adapter);

        // The title is the buddy's display name for P2P and the cached team name for teams. Other
        // session types keep the default title.
        if (sessionType == SessionTypeEnum.P2P) {
            String name = BuddyManager.getInstance().getDisplayName(sessionId);
            setTitle(name);
        } else if (sessionType == SessionTypeEnum.Team) {
            // Falls back to the session id if the team is not cached locally.
            Team team = TeamManager.getInstance().getTeam(sessionId);
            String name = team != null ? team.getName() : sessionId;
            setTitle(name);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MsgIndexRecord record = (MsgIndexRecord) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                // The matched message travels as the "msgAnchor" extra. Hits from other session
                // types do nothing when tapped.
                intent.putExtra("msgAnchor", record.getMessage());
                if (record.getSessionType() == SessionTypeEnum.P2P) {
                    P2PMessageActivity.start(SearchChatDetailActivity.this, record.getSessionId(), intent);
                } else if (record.getSessionType() == SessionTypeEnum.Team) {
                    TeamMessageActivity.start(SearchChatDetailActivity.this, record.getSessionId(), intent);
                }
            }
        });
    }

    private void search() {
        NIMClient.getService(LuceneService.class).searchSession(query, sessionType, sessionId)
                .setCallback(new RequestCallback<List<MsgIndexRecord>>() {
                    @Override
                    public void onSuccess(List<MsgIndexRecord> param) {
                        // A null result keeps the current list, but the tip is still updated.
                        if (param != null) {
                            results.clear();
                            results.addAll(param);
                            adapter.notifyDataSetChanged();
                        }
                        updateTip();
                    }

                    @Override
                    public void onFailed(int code) {
                        // Search runs only once, from onCreate, so a failure leaves the list empty
                        // and the tip reports 0.
                        updateTip();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        updateTip();
                    }
                });
    }

    private void updateTip() {
        int count = results.size();
        // The count is passed first and the query second. For example, 3 hits for "abc" fill the
        // tip's placeholders with 3 and "abc".
        tipView.setText(String.format(getString(R.string.chatlog_detail_tip), count, query));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must exist before initViews finds its views, the intent
        // must be read before the title is chosen, and results and adapter must exist before
        // search fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatlog_detail);
        readIntent();
        initViews();
        search();
    }
}
