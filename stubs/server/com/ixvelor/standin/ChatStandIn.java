/*
 * Stand-in for the chat side of the app's server (serviceBase /fsserver/app/*), served through
 * ServerStandIn, in memory: the members of the IM teams and the receipt messages sent to them,
 * with who has read each one; a receipt sent reaches the team as the sender's type-119 message,
 * through the IM stand-in. The RxVolley requests carry their fields as query parameters and
 * read {"code": "200", "body"} answers. Mystery packets (mysticthing/getcreateurl, getreceiveurl):
 * the page where the sender fills one and the page where a receiver opens it, for members only;
 * ServerStandIn unwraps and wraps their AES bodies.
 */
package com.ixvelor.standin;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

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
    private final Map<String, String[]> mysteries = new HashMap<>();  // group id -> {from, to, type}
    private long nextId = 1;

    synchronized void reset() {
        teams.clear();
        receipts.clear();
        mysteries.clear();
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

    /** A mystery packet someone sent to a team (type "1") or an account ("0"); returns its group id. */
    public synchronized String addMystery(String fromAccid, String to, String type) {
        String id = "mystic" + nextId++;
        mysteries.put(id, new String[]{fromAccid, to, type});
        return id;
    }

    // ---------------------------------------------------------------- HTTP

    /** p: the decrypted body; the answer's body is the page's address. */
    synchronized JSONObject mystery(String path, JSONObject p, String groupId) {
        String from = p.getString("fromAccount");
        String[] m;
        if (path.endsWith("/getcreateurl")) {
            m = new String[]{from, p.getString("toAccount"), p.getString("type")};
            if (!reaches(m, from)) {
                return mysteryAnswer("403", "not a member of " + m[1]);
            }
            groupId = addMystery(m[0], m[1], m[2]);
        } else if ((m = mysteries.get(groupId)) == null || !reaches(m, from)) {
            return mysteryAnswer(m == null ? "404" : "403", "no such packet for " + from);
        }
        String page = path.endsWith("/getcreateurl") ? "create" : "receive";
        return mysteryAnswer("200", "http://127.0.0.1:" + ServerStandIn.PORT + "/mystic/" + page + "?groupid=" + groupId);
    }

    /** Whether the packet {from, to, type} is the account's: a member of the team, or one of the two. */
    private boolean reaches(String[] m, String account) {
        List<String> members = teams.get(m[1]);
        return "1".equals(m[2]) ? members != null && members.contains(account) : account.equals(m[0]) || account.equals(m[1]);
    }

    private static JSONObject mysteryAnswer(String code, String text) {
        JSONObject o = new JSONObject();
        o.put("msgCode", code);
        o.put(code.equals("200") ? "body" : "msgString", text);
        return o;
    }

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
        JSONObject data = new JSONObject();
        data.put("id", body.getString("id"));
        data.put("content", content);
        JSONObject wire = new JSONObject();
        wire.put("type", 119);
        wire.put("data", data);
        final IMMessage receipt = MessageBuilder.createCustomMessage(teamId, SessionTypeEnum.Team,
                new WireAttachment(wire.toJSONString()));
        receipt.setFromAccount(from);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NIMClient.deliverIncoming(receipt);
            }
        });
        return answer("200", body);
    }

    /** A custom attachment as it travels: its JSON, which the app's parser reads on arrival. */
    static final class WireAttachment implements MsgAttachment {
        private final String json;

        WireAttachment(String json) {
            this.json = json;
        }

        @Override
        public String toJson(boolean send) {
            return json;
        }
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
