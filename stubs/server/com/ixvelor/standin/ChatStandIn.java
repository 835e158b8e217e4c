/*
 * Stand-in for the chat side of the app's server (serviceBase /fsserver/app/*), served through
 * ServerStandIn, in memory: the members of the IM teams and the receipt messages sent to them,
 * with who has read each one. The RxVolley requests carry their fields as query parameters and
 * read {"code": "200", "body"} answers.
 */
package com.ixvelor.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ChatStandIn {

    /** A receipt message: who sent it to which team, and who has read it. */
    public static final class Receipt {
        public final String id, teamId, from, content;
        public final Set<String> readers = new LinkedHashSet<>();

        Receipt(String id, String teamId, String from, String content) {
            this.id = id;
            this.teamId = teamId;
            this.from = from;
            this.content = content;
        }
    }

    private final Map<String, List<String>> teams = new HashMap<>();  // teamId -> member accids
    private final Map<String, Receipt> receipts = new HashMap<>();    // receipt id -> receipt
    private long nextId = 1;

    synchronized void reset() {
        teams.clear();
        receipts.clear();
    }

    // ---------------------------------------------------------------- seeding for tests

    /** The members (IM accounts) of an IM team, as the server knows them. */
    public synchronized void addTeam(String teamId, String... accids) {
        teams.put(teamId, new ArrayList<>(Arrays.asList(accids)));
    }

    /** A receipt message someone sent to a team; returns its id. */
    public synchronized String addReceipt(String teamId, String fromAccid, String content) {
        String id = "receipt" + nextId++;
        receipts.put(id, new Receipt(id, teamId, fromAccid, content));
        return id;
    }

    /** The receipts sent to the team, oldest first. */
    public synchronized List<Receipt> receipts(String teamId) {
        List<Receipt> list = new ArrayList<>();
        for (long i = 1; i < nextId; i++) {
            Receipt r = receipts.get("receipt" + i);
            if (r != null && r.teamId.equals(teamId)) {
                list.add(r);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- HTTP

    synchronized JSONObject route(String path, Map<String, String> p) {
        switch (path) {
            case "/fsserver/app/sendReceipt":
                return sendReceipt(p.get("fromAccount"), p.get("teamId"), p.get("content"));
            case "/fsserver/app/sendRead":
                return read(p.get("id"), p.get("account"));
            case "/fsserver/app/getReceiptStatus":
                return status(p.get("id"));
            default:
                return null;
        }
    }

    private JSONObject sendReceipt(String from, String teamId, String content) {
        List<String> members = teams.get(teamId);
        if (from == null || members == null || !members.contains(from)) {
            return answer("403", null);
        }
        if (content == null || content.trim().isEmpty()) {
            return answer("400", null);
        }
        JSONObject body = new JSONObject();
        body.put("id", addReceipt(teamId, from, content));
        return answer("200", body);
    }

    private JSONObject read(String id, String account) {
        Receipt r = receipts.get(id);
        if (r == null || !teams.get(r.teamId).contains(account)) {
            return answer("404", null);
        }
        if (!account.equals(r.from)) {
            r.readers.add(account);
        }
        return answer("200", null);
    }

    /** Read: the members who reported reading it; unread: the other members but the sender. */
    private JSONObject status(String id) {
        Receipt r = receipts.get(id);
        if (r == null) {
            return answer("404", null);
        }
        JSONArray read = new JSONArray();
        JSONArray unread = new JSONArray();
        for (String member : teams.get(r.teamId)) {
            if (r.readers.contains(member)) {
                read.add(member);
            } else if (!member.equals(r.from)) {
                unread.add(member);
            }
        }
        JSONObject body = new JSONObject();
        body.put("readAccount", read);
        body.put("unreadAccount", unread);
        return answer("200", body);
    }

    private static JSONObject answer(String code, JSONObject body) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        if (body != null) {
            o.put("body", body);
        }
        return o;
    }
}
