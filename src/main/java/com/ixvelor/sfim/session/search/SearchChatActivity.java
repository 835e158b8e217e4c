/*
 * Searches the messages of a single chat as the user types, using the SDK's LuceneService, and
 * lists the hits through a ChatLogSearchAdapter. start passes the chat id and type as extras,
 * which onCreate reads back before building the input, tip and list views in code. Every text
 * change calls search, which records the latest query. Each callback compares its own text with
 * that field, so only the newest answer fills the shared results list. Picking a hit opens the P2P
 * or team chat with the hit's message as the anchor extra.
 */
package com.ixvelor.sfim.session.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.search.adapter.ChatLogSearchAdapter;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the messages of one chat (from the chat's info page) while the user types. A result
 * opens the chat at that message.
 */
public class SearchChatActivity extends TActionBarActivity {

    private String sessionId;
    private SessionTypeEnum sessionType;
    /**
     * Shared with the adapter, which reads it directly; it is only changed in place, and
     * notifyDataSetChanged follows every change.
     */
    private final List<MsgIndexRecord> results = new ArrayList<>();
    private ChatLogSearchAdapter adapter;
    private TextView tipView;
    /**
     * Newest query text that answers are matched against; starts empty, the same as a cleared
     * field.
     */
    private String query = "";

    public static void start(Context context, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, SearchChatActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("sessionType", sessionType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getIntent().getStringExtra("sessionId");
        // The enum travels as a Serializable extra, so it is read back with getSerializableExtra
        // and cast.
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("sessionType");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setHint(R.string.message_search_hint);
        tipView = new TextView(this);
        ListView listView = new ListView(this);
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(tipView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the list take all the height the input and tip leave.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setTitle(R.string.message_search_title);

        adapter = new ChatLogSearchAdapter(this, results, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, not from results, so the cast relies on the
                // adapter returning MsgIndexRecord items.
                MsgIndexRecord record = (MsgIndexRecord) parent.getItemAtPosition(position);
                Intent extras = new Intent();
                extras.putExtra("msgAnchor", record.getMessage());
                // Only P2P and team hits open a chat; a hit of any other session type does
                // nothing.
                if (record.getSessionType() == SessionTypeEnum.P2P) {
                    P2PMessageActivity.start(SearchChatActivity.this, record.getSessionId(), extras);
                } else if (record.getSessionType() == SessionTypeEnum.Team) {
                    TeamMessageActivity.start(SearchChatActivity.this, record.getSessionId(), extras);
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so typing only spaces counts as empty and clears the results.
                search(s.toString().trim());
            }
        });
    }

    private void search(final String text) {
        query = text;
        // An empty query clears the list and tip without asking the service; query is already set
        // to the empty text, so any answer still in flight is dropped as well.
        if (TextUtils.isEmpty(text)) {
            results.clear();
            adapter.notifyDataSetChanged();
            tipView.setText("");
            return;
        }
        NIMClient.getService(LuceneService.class).searchSession(text, sessionType, sessionId)
                .setCallback(new RequestCallback<List<MsgIndexRecord>>() {
                    @Override
                    public void onSuccess(List<MsgIndexRecord> records) {
                        // An answer to an older query is dropped.
                        if (!TextUtils.equals(text, query)) {
                            return;
                        }
                        results.clear();
                        if (records != null) {
                            results.addAll(records);
                        }
                        adapter.notifyDataSetChanged();
                        // Example: 3 hits for "abc" fill chatlog_detail_tip with 3 and abc, in
                        // that order.
                        tipView.setText(String.format(getString(R.string.chatlog_detail_tip), results.size(), text));
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
    }
}
