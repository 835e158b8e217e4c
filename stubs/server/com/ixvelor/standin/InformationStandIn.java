/*
 * Stand-in for the information and notification servers (serviceBase /fsserver/mp/*,
 * /fsserver/mobileapp/*; sfBaseServer fsserver/api/v1/* and fsserver/new/msgs/list), served
 * through ServerStandIn, all in memory: subscription accounts and who follows them, notification
 * categories and the application messages of each category. The RxVolley requests name the
 * account (user id) in their parameters; the Retrofit ones carry the token. Answers use the
 * envelopes the app reads: {"msgCode": "200", "data"} for mp, {"status": "0", "data"} for the
 * categories, BaseEntity {"success", "errorCode", "obj"} for sfBaseServer.
 */
package com.ixvelor.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class InformationStandIn {

    private final ServerStandIn server;
    private final Map<String, JSONObject> subscriptions = new LinkedHashMap<>(); // subId -> subscription account
    private final Map<Long, List<String>> follows = new HashMap<>();             // userId -> followed subIds
    private final Map<String, JSONObject> messageTypes = new LinkedHashMap<>(); // type -> notification category
    private final List<Object[]> appMessages = new ArrayList<>();               // {userId, message}, oldest first
    private long nextId = 1;

    InformationStandIn(ServerStandIn server) {
        this.server = server;
    }

    synchronized void reset() {
        subscriptions.clear();
        follows.clear();
        messageTypes.clear();
        appMessages.clear();
    }

    // ---------------------------------------------------------------- seeding for tests

    /** A subscription account (mp) anyone may search and follow; returns its subId. */
    public synchronized String addSubscription(String name, String intro) {
        String id = "sub" + nextId++;
        subscriptions.put(id, obj("subId", id, "name", name, "intro", intro, "imgurl", "", "subaccount", "mp" + id));
        return id;
    }

    public synchronized List<String> followedSubscriptions(String mobile) {
        return new ArrayList<>(followsOf(server.userId(mobile)));
    }

    /** A category of application messages (notifications); its type is also a new-information type. */
    public synchronized void addMessageType(String type, String name) {
        messageTypes.put(type, obj("typeId", type, "typeName", name, "headImage", "", "position", "1",
                "extend", "", "fromAccount", ""));
    }

    /**
     * The server sends an application message of a known category to the user: it is kept for the
     * category's message list; the answer is the push the IM server carries ("data" of subtype 1401).
     */
    public synchronized JSONObject sendAppMessage(String mobile, String type, String title, String content) {
        JSONObject category = messageTypes.get(type);
        if (category == null) {
            throw new IllegalArgumentException("no message type " + type);
        }
        long now = System.currentTimeMillis();
        String id = "msg" + nextId++;
        JSONArray fields = new JSONArray();
        fields.add(obj("name", category.getString("typeName"), "value", content));
        appMessages.add(new Object[]{server.userId(mobile), obj("msgId", id, "pubTime", now, "msgkey", type,
                "abstracts", content, "json", obj("syskey", type, "top", obj("title", title, "noticeTime",
                String.valueOf(now)), "content", fields))});
        return obj("syskey", type, "sysname", category.getString("typeName"), "title", title, "content", content,
                "module", "", "params", "", "receiveTime", now, "remind", "1", "type", type,
                "typename", category.getString("typeName"), "msgid", id);
    }

    // ---------------------------------------------------------------- HTTP

    /** The answer for a path of this part, or null when the path is not one of them. */
    synchronized JSONObject route(String path, Map<String, String> p, String body, ServerStandIn.Account tokenUser) {
        switch (path) {
            case "/fsserver/mp/searchSub.do":
                return searchSubscriptions(account(p), p.get("subName"));
            case "/fsserver/mp/follow.do":
                return follow(account(p), JSON.parseArray(p.get("subId"), String.class), true);
            case "/fsserver/mp/disfollow.do":
                return follow(account(p), Collections.singletonList(p.get("subId")), false);
            case "/fsserver/mp/getMySubListV25.do":
                return mySubscriptions(account(p));
            case "/fsserver/mobileapp/queryallmsg":
                return obj("status", "0", "data", new JSONArray(new ArrayList<Object>(messageTypes.values())));
            case "/fsserver/mobileapp/querymsgbytypeid":
                return messageTypes.containsKey(p.get("typeId")) ? obj("status", "0", "data", messageTypes.get(p.get("typeId")))
                        : obj("status", "1", "msg", "no such type");
            case "/fsserver/api/v1/mp/sync":
                return tokenUser == null ? refused() : ok(newInformation(tokenUser, JSON.parseObject(body).getJSONArray("content")));
            case "/fsserver/new/msgs/list":
                return tokenUser == null ? refused() : ok(appMessagePage(tokenUser, JSON.parseObject(body).getJSONObject("content")));
            default:
                return null;
        }
    }

    private ServerStandIn.Account account(Map<String, String> p) {
        try {
            return server.account(Long.parseLong(p.get("account")));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- subscriptions (mp)

    private List<String> followsOf(long userId) {
        List<String> list = follows.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            follows.put(userId, list);
        }
        return list;
    }

    private JSONObject subscriptionFor(JSONObject sub, ServerStandIn.Account a) {
        JSONObject o = obj();
        o.putAll(sub);
        o.put("follow", followsOf(a.userId).contains(sub.getString("subId")) ? "1" : "0");
        return o;
    }

    private JSONObject searchSubscriptions(ServerStandIn.Account a, String name) {
        if (a == null || name == null || name.trim().isEmpty()) {
            return mp("400", "bad request", null);
        }
        JSONArray data = new JSONArray();
        for (JSONObject sub : subscriptions.values()) {
            if (sub.getString("name").contains(name.trim())) {
                data.add(subscriptionFor(sub, a));
            }
        }
        return mp("200", "success", data);
    }

    private JSONObject follow(ServerStandIn.Account a, List<String> subIds, boolean on) {
        if (a == null || subIds == null || subIds.isEmpty() || !subscriptions.keySet().containsAll(subIds)) {
            return mp("404", "subscription not found", null);
        }
        List<String> mine = followsOf(a.userId);
        for (String id : subIds) {
            mine.remove(id);
            if (on) {
                mine.add(id);
            }
        }
        return mp("200", "success", null);
    }

    private JSONObject mySubscriptions(ServerStandIn.Account a) {
        if (a == null) {
            return mp("404", "account not found", null);
        }
        JSONArray data = new JSONArray();
        for (String id : followsOf(a.userId)) {
            data.add(subscriptionFor(subscriptions.get(id), a));
        }
        return mp("200", "success", data);
    }

    // ---------------------------------------------------------------- application messages

    private List<JSONObject> messagesOf(long userId, String type) {
        List<JSONObject> list = new ArrayList<>();
        for (Object[] m : appMessages) {
            if (m[0].equals(userId) && ((JSONObject) m[1]).getString("msgkey").equals(type)) {
                list.add((JSONObject) m[1]);
            }
        }
        return list;
    }

    /** The state of each asked category: its latest message and how many the user has. */
    private JSONArray newInformation(ServerStandIn.Account a, JSONArray asked) {
        JSONArray list = new JSONArray();
        for (int i = 0; asked != null && i < asked.size(); i++) {
            String type = asked.getJSONObject(i).getString("type");
            JSONObject category = messageTypes.get(type);
            if (category == null) {
                continue;
            }
            List<JSONObject> mine = messagesOf(a.userId, type);
            JSONObject last = mine.isEmpty() ? null : mine.get(mine.size() - 1);
            list.add(obj("type", type, "title", category.getString("typeName"), "icon", "",
                    "pubTime", last == null ? 0L : last.getLongValue("pubTime"),
                    "lastMessage", last == null ? "" : last.getString("abstracts"),
                    "updateNum", String.valueOf(mine.size())));
        }
        return list;
    }

    /** One page (from 0) of the user's messages of a category, newest first. */
    private JSONObject appMessagePage(ServerStandIn.Account a, JSONObject q) {
        List<JSONObject> mine = messagesOf(a.userId, q.getString("msgType"));
        Collections.reverse(mine);
        int size = Math.max(1, q.getIntValue("pageSize"));
        int page = Math.max(0, q.getIntValue("pageNo"));
        JSONArray data = new JSONArray();
        for (int i = page * size; i < mine.size() && i < (page + 1) * size; i++) {
            data.add(mine.get(i));
        }
        return obj("totalSize", mine.size(), "pageNo", page, "pageSize", size, "data", data);
    }

    // ---------------------------------------------------------------- helpers

    /** BaseEntity envelope of sfBaseServer. */
    private static JSONObject ok(Object payload) {
        return obj("success", true, "errorCode", 0, "obj", payload);
    }

    private static JSONObject refused() {
        return obj("success", false, "errorCode", 401, "errorMessage", "token missing or expired");
    }


    private static JSONObject mp(String code, String msg, Object data) {
        return obj("msgCode", code, "msg", msg, "data", data);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }
}
