package com.netease.nimlib.sdk.lucene;

import com.netease.nimlib.sdk.DoneFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM SDK: full-text search over the stored messages: a message matches when its
 * text contains the query (ignoring case).
 */
public class LuceneService {

    /** One record per session with hits (its latest hit and the hit count), up to limit sessions. */
    public InvocationFuture<List<MsgIndexRecord>> searchAllSession(String query, int limit) {
        List<MsgIndexRecord> result = new ArrayList<MsgIndexRecord>();
        for (RecentContact recent : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            if (result.size() >= limit) {
                break;
            }
            List<IMMessage> hits = hits(query, recent.getSessionType(), recent.getContactId());
            if (!hits.isEmpty()) {
                result.add(new MsgIndexRecord(hits.get(0), query, hits.size()));
            }
        }
        return DoneFuture.success(result);
    }

    /** One record per hit in one session, the latest first. */
    public InvocationFuture<List<MsgIndexRecord>> searchSession(String query, SessionTypeEnum sessionType, String sessionId) {
        List<MsgIndexRecord> result = new ArrayList<MsgIndexRecord>();
        for (IMMessage message : hits(query, sessionType, sessionId)) {
            result.add(new MsgIndexRecord(message, query, 1));
        }
        return DoneFuture.success(result);
    }

    private static List<IMMessage> hits(String query, SessionTypeEnum sessionType, String sessionId) {
        List<IMMessage> hits = new ArrayList<IMMessage>();
        final List<IMMessage> session = new ArrayList<IMMessage>();
        NIMClient.getService(MsgService.class).queryMessageList(sessionId, sessionType, 0, Integer.MAX_VALUE)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        if (messages != null) {
                            session.addAll(messages);
                        }
                    }
                });
        String q = query.toLowerCase();
        for (int i = session.size() - 1; i >= 0; i--) {
            String text = session.get(i).getContent();
            if (text != null && text.toLowerCase().contains(q)) {
                hits.add(session.get(i));
            }
        }
        return hits;
    }
}
