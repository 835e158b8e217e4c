/*
 * Stand-in for the information and notification servers (serviceBase /fsserver/mp/*,
 * /fsserver/mobileapp/*; sfBaseServer fsserver/api/v1/* and fsserver/new/msgs/list), served
 * through ServerStandIn, all in memory: subscription accounts and who follows them, notification
 * categories and the application messages of each category, the articles each subscription (or group account)
 * published (and took back), also as its history (/fsserver/info/appGetInformation.do), as the followed ones' feed
 * (/fsserver/mobileapp/syncInfoFlow.do) and, for a group account, since a time (/fsserver/mp/syncAllBySourceId.do);
 * the subscriptions not banned are the default ones offered to a new user, and those of them the user doesn't follow
 * the recommended ones (/fsserver/mobileapp/getRecommendSubV34, most followed first); the information search looks through
 * those articles, the schedule search through ScheduleStandIn's meetings, tasks and memos of the user, the global
 * search through both; each company's news (fsserver/api/v1/news/list, a page newest first), whose publishing sends the
 * members a "news" message and the news push; the pages of a news item and an article. The RxVolley requests
 * name the account (user id) in their parameters; the Retrofit ones carry
 * the token. Answers use the envelopes the app reads: {"msgCode": "200", "data"} for mp, {"status": "0", "data"} for the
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
    private final Map<String, List<JSONObject>> articles = new HashMap<>();    // subId -> article groups, oldest first
    private final Map<String, JSONArray> withdrawn = new HashMap<>();          // subId -> recalled articles
    private final Map<Long, List<String>> refused = new HashMap<>();           // userId -> message types not received
    private final Map<String, JSONObject> officeAccounts = new LinkedHashMap<>(); // sourceId -> group (office) account
    private final Map<Long, List<JSONObject>> news = new HashMap<>();          // companyId -> company news, newest first
    private long nextId = 1;

    InformationStandIn(ServerStandIn server) {
        this.server = server;
        reset();
    }

    synchronized void reset() {
        subscriptions.clear();
        follows.clear();
        messageTypes.clear();
        appMessages.clear();
        articles.clear();
        withdrawn.clear();
        refused.clear();
        officeAccounts.clear();
        news.clear();
        addMessageType("100", "Group applications"); // reference: the category the app files team applications under
        addMessageType("ntsc", "Tasks");             // reference: the categories of the schedule server's messages,
        addMessageType("AGENDA", "Meetings");        // whose keys the app opens a task and a meeting by
        addMessageType("news", "News");              // reference: the company news, whose push the app keeps its row by
    }

    // ---------------------------------------------------------------- seeding for tests

    /** A subscription account (mp) anyone may search and follow; returns its subId. */
    public synchronized String addSubscription(String name, String intro) {
        String id = "sub" + nextId++;
        subscriptions.put(id, obj("subId", id, "name", name, "intro", intro, "imgurl", "", "subaccount", "mp" + id,
                "state", "1"));
        return id;
    }

    /** The platform bans a subscription (state 2): its followers still list it, marked banned. */
    public synchronized void banSubscription(String subId) {
        subscriptions.get(subId).put("state", "2");
    }

    /** A group (office) account every member reads (type "2"); returns its source id. */
    public synchronized String addOfficeAccount(String name, String intro) {
        String id = "mp" + nextId++;
        officeAccounts.put(id, obj("sourceId", id, "name", name, "intro", intro, "imgurl", "", "sourceAccount",
                "acc" + id, "type", "2", "menu", "", "sort", String.valueOf(officeAccounts.size()), "state", "1"));
        return id;
    }

    public synchronized void follow(String mobile, String subId) {
        follow(server.account(server.userId(mobile)), Collections.singletonList(subId), true);
    }

    /** The subscription or group account publishes an article (a group of one); returns the article id. */
    public synchronized String publishArticle(String subId, String title) {
        long now = System.currentTimeMillis() + nextId;
        String id = "art" + nextId++;
        JSONArray contents = new JSONArray();
        contents.add(obj("articleid", id, "title", title, "intro", title, "detailurl",
                "http://127.0.0.1:" + ServerStandIn.PORT + "/mp/article/" + id, "pubtime", now, "canShare", "Y", "textType", "1",
                "picurl", "", "picurl2", "", "picurl3", "", "publish_status", "1"));
        groupsOf(subId).add(obj("groupid", "grp" + id, "grouppubtime", now, "contentList", contents));
        return id;
    }

    /** The subscription takes an article back: it stays in the history marked recalled and is listed as withdrawn. */
    public synchronized void recallArticle(String subId, String articleId) {
        for (JSONObject group : groupsOf(subId)) {
            for (Object o : group.getJSONArray("contentList")) {
                JSONObject article = (JSONObject) o;
                if (article.getString("articleid").equals(articleId)) {
                    article.put("publish_status", "3");
                    if (!withdrawn.containsKey(subId)) {
                        withdrawn.put(subId, new JSONArray());
                    }
                    withdrawn.get(subId).add(obj("receiveTime", System.currentTimeMillis(), "groupid",
                            group.getString("groupid"), "articleid", articleId, "type", "3", "mpId", subId));
                }
            }
        }
    }

    /** The current company of the mobile's account publishes a news item, by that account; returns its id. */
    public synchronized String publishNews(String mobile, String title, String intro) {
        ServerStandIn.Account a = server.requireAccount(mobile);
        String id = "news" + nextId++;
        if (!news.containsKey(a.currentCompanyId)) {
            news.put(a.currentCompanyId, new ArrayList<JSONObject>());
        }
        String url = "http://127.0.0.1:" + ServerStandIn.PORT + "/news/" + id;
        news.get(a.currentCompanyId).add(0, obj("id", id, "title", title, "intro", intro, "author", a.name,
                "pubTime", System.currentTimeMillis(), "picUrl", "", "detailUrl", url, "fileNum", 0, "isWaterMark", 0));
        for (ServerStandIn.Account m : server.members(a.currentCompanyId)) { // the news push (4000), as sendJumpMessage
            JSONObject push = sendLinkMessage(m.mobile, "news", title, intro, url);
            if (push != null) {
                server.notifyIm(m, a, 4000, push);
            }
        }
        return id;
    }

    public synchronized List<String> followedSubscriptions(String mobile) {
        return new ArrayList<>(followsOf(server.userId(mobile)));
    }

    /** A category of application messages (notifications); its type is also a new-information type. */
    public synchronized void addMessageType(String type, String name) {
        messageTypes.put(type, obj("typeId", type, "typeName", name, "headImage", "", "position", "1",
                "extend", ""));
    }

    /**
     * The server sends an application message of a known category to the user: it is kept for the
     * category's message list; the answer is the push the IM server carries ("data" of subtype 1401),
     * or null when the user turned the category's receiving off.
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
        if (refusedBy(server.userId(mobile)).contains(type)) {
            return null;
        }
        return obj("syskey", type, "sysname", category.getString("typeName"), "title", title, "content", content,
                "module", "", "params", "", "receiveTime", now, "remind", "1", "type", type,
                "typename", category.getString("typeName"), "msgid", id);
    }

    /** As sendAppMessage, for a message whose card opens a web page when tapped (jump type 4). */
    public synchronized JSONObject sendLinkMessage(String mobile, String type, String title, String content, String url) {
        JSONObject push = sendAppMessage(mobile, type, title, content);
        JSONObject json = lastJson();
        json.put("jumpType", "4");
        json.put("appUrl", url);
        return push;
    }

    /**
     * The schedule server tells the user of a task or a meeting: a message of its category ("ntsc", "AGENDA"), whose card
     * opens it by that key (jump type 0, the id under jumpParams' param), and the news of the category over the IM.
     */
    synchronized void sendJumpMessage(ServerStandIn.Account to, ServerStandIn.Account from, String type, String title,
                                      String content, String param, String id) {
        if (sendAppMessage(to.mobile, type, title, content) != null) {
            server.notifyIm(to, from, 4001, obj("type", type, "receiveTime", System.currentTimeMillis()));
        }
        lastJson().putAll(obj("jumpType", "0", "jumpParams", obj(param, id)));
    }

    private JSONObject lastJson() {
        return ((JSONObject) appMessages.get(appMessages.size() - 1)[1]).getJSONObject("json");
    }

    // ---------------------------------------------------------------- HTTP

    /** The page of a company news item (/news/{id}) or an article (/mp/article/{id}): its title and text; else null. */
    synchronized String page(String path) {
        if (!path.startsWith("/news/") && !path.startsWith("/mp/article/")) {
            return null; // not an item's page: the items aren't gathered for every other request
        }
        String url = "http://127.0.0.1:" + ServerStandIn.PORT + path;
        List<JSONObject> items = new ArrayList<>();
        for (List<JSONObject> company : news.values()) {
            items.addAll(company);
        }
        for (List<JSONObject> groups : articles.values()) {
            for (JSONObject group : groups) {
                items.addAll(group.getJSONArray("contentList").toJavaList(JSONObject.class));
            }
        }
        for (JSONObject item : items) {
            if (url.equals(item.getString("detailUrl")) || url.equals(item.getString("detailurl"))) {
                String title = escape(item.getString("title"));
                return "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
                        + escape(item.getString("intro")) + "</p></body></html>";
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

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
            case "/fsserver/mp/getDefaultSub.do":
                return account(p) == null ? mp("404", "account not found", null) : mp("200", "success", openSubscriptions());
            case "/fsserver/mobileapp/getRecommendSubV34":
                return account(p) == null ? mp("404", "account not found", null) : mp("200", "success", recommended(account(p)));
            case "/fsserver/mp/getMyMpDetail.do":
                return officeAccounts.containsKey(p.get("mpid")) ? mp("200", "success", officeDetail(officeAccounts.get(p.get("mpid"))))
                        : mp("404", "account not found", null);
            case "/fsserver/mp/syncAllBySourceId.do":
                return account(p) == null ? mp("404", "account not found", null) : sourceSync(p.get("sourceId"), p.get("serverTime"));
            case "/fsserver/search/bdp/info":
                return infoSearch(JSON.parseObject(body));
            case "/fsserver/search/bdp/schedule":
                return scheduleSearch(JSON.parseObject(body));
            case "/fsserver/search/bdp/global":
                return obj("schedule_module", scheduleSearch(JSON.parseObject(body)), "info_module", infoSearch(JSON.parseObject(body)));
            case "/fsserver/mp/getMyMpListDeptV25.do":
                return account(p) == null ? mp("404", "account not found", null)
                        : mp("200", "success", new JSONArray(new ArrayList<Object>(officeAccounts.values())));
            case "/fsserver/mp/subDetail.do":
                return subscriptions.containsKey(p.get("subId")) && account(p) != null
                        ? mp("200", "success", subscriptionFor(subscriptions.get(p.get("subId")), account(p)))
                        : mp("404", "subscription not found", null);
            case "/fsserver/zxplat/mobileapp/queryHistoryArticle":
                return history(p.get("publicId"), p.get("sendTimeBegin"), p.get("pageSize"));
            case "/fsserver/info/appGetInformation.do":
                return information(p.get("publicId"), p.get("sendTimeBegin"), p.get("pageSize"));
            case "/fsserver/mobileapp/syncInfoFlow.do":
                return account(p) == null ? mp("404", "account not found", null)
                        : infoFlow(account(p), p.get("publicIdType"), p.get("sendTimeBegin"), p.get("pageSize"));
            case "/fsserver/mp/queryPreviewMsg.do":
                return mp("200", "success", new JSONArray()); // previews exist only for a subscription's editors
            case "/fsserver/mp/getwithdraw.do":
                return mp("200", "success", withdrawn.containsKey(p.get("sourceid")) ? withdrawn.get(p.get("sourceid")) : new JSONArray());
            case "/fsserver/mobileapp/queryallmsg":
                return obj("status", "0", "data", new JSONArray(new ArrayList<Object>(messageTypes.values())));
            case "/fsserver/mobileapp/queryallusermsg":
                return account(p) == null ? obj("status", "1", "msg", "account not found") : receiveSettings(account(p));
            case "/fsserver/mobileapp/savemsgkey":
                if (account(p) == null || !messageTypes.containsKey(p.get("typeId"))) {
                    return obj("status", "1", "msg", "no such account or type");
                }
                refusedBy(account(p).userId).remove(p.get("typeId"));
                if ("0".equals(p.get("flag"))) {
                    refusedBy(account(p).userId).add(p.get("typeId"));
                }
                return obj("status", "0");
            case "/fsserver/mobileapp/delUserCommonMsgAllV31.do":
                if (account(p) == null) {
                    return obj("code", "404", "msg", "account not found");
                }
                final long userId = account(p).userId;
                appMessages.removeIf(m -> m[0].equals(userId) && ((JSONObject) m[1]).getString("msgkey").equals(p.get("typeId")));
                return obj("code", "200");
            case "/fsserver/mobileapp/querymsgbytypeid":
                return messageTypes.containsKey(p.get("typeId")) ? obj("status", "0", "data", messageTypes.get(p.get("typeId")))
                        : obj("status", "1", "msg", "no such type");
            case "/fsserver/api/v1/news/list":
                return tokenUser == null ? refused() : ok(newsPage(tokenUser, JSON.parseObject(body).getJSONObject("content")));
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

    /** The subscriptions not banned: the ones a new user is offered to follow. */
    private JSONArray openSubscriptions() {
        JSONArray list = new JSONArray();
        for (JSONObject sub : subscriptions.values()) {
            if ("1".equals(sub.getString("state"))) {
                list.add(sub);
            }
        }
        return list;
    }

    /** The open subscriptions the user doesn't follow, most followed first, ranked from 1 with their follower count. */
    private JSONArray recommended(ServerStandIn.Account a) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : openSubscriptions()) {
            JSONObject sub = (JSONObject) o;
            int followers = 0;
            for (List<String> mine : follows.values()) {
                followers += mine.contains(sub.getString("subId")) ? 1 : 0;
            }
            if (!followsOf(a.userId).contains(sub.getString("subId"))) {
                list.add(obj("subId", sub.getString("subId"), "name", sub.getString("name"), "intro", sub.getString("intro"),
                        "imgurl", sub.getString("imgurl"), "hot", String.valueOf(followers)));
            }
        }
        Collections.sort(list, (x, y) -> Integer.compare(y.getIntValue("hot"), x.getIntValue("hot")));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put("orderno", i + 1);
        }
        return new JSONArray(new ArrayList<Object>(list));
    }

    private static JSONObject officeDetail(JSONObject office) {
        return obj("mpId", office.getString("sourceId"), "name", office.getString("name"), "intro", office.getString("intro"),
                "imgurl", office.getString("imgurl"), "state", office.getString("state"));
    }

    /** A group account's article groups published after serverTime, newest first, each under the account's id. */
    private JSONObject sourceSync(String sourceId, String serverTime) {
        if (!officeAccounts.containsKey(sourceId)) {
            return mp("404", "account not found", null);
        }
        long after = serverTime == null ? 0 : Long.parseLong(serverTime);
        JSONArray data = new JSONArray();
        for (JSONObject group : groupsOf(sourceId)) {
            if (group.getLongValue("grouppubtime") > after) {
                data.add(0, obj("sourceId", sourceId, "articleId", group.getString("groupid"),
                        "pubtime", group.getLongValue("grouppubtime"), "contentList", group.getJSONArray("contentList")));
            }
        }
        return mp("200", "success", data);
    }

    private List<JSONObject> groupsOf(String subId) {
        if (!articles.containsKey(subId)) {
            articles.put(subId, new ArrayList<JSONObject>());
        }
        return articles.get(subId);
    }

    /** A page of a subscription's article groups published before sendTimeBegin ("0": the newest), newest first. */
    private JSONObject history(String subId, String before, String pageSize) {
        if (!subscriptions.containsKey(subId)) {
            return obj("code", "404", "msg", "subscription not found");
        }
        long end = "0".equals(before) ? Long.MAX_VALUE : Long.parseLong(before);
        int size = Integer.parseInt(pageSize);
        List<JSONObject> groups = new ArrayList<>(groupsOf(subId));
        Collections.reverse(groups);
        JSONArray page = new JSONArray();
        boolean more = false;
        for (JSONObject group : groups) {
            if (group.getLongValue("grouppubtime") < end) {
                more = page.size() == size;
                if (more) {
                    break;
                }
                page.add(group);
            }
        }
        return obj("code", "200", "data", obj("sendMsgList", page, "isMore", more ? "Y" : "N"));
    }

    /** The same page as the history, in the shape of the information list: each group's articles under "mpcontent". */
    private JSONObject information(String subId, String before, String pageSize) {
        JSONObject history = history(subId, before, pageSize);
        if (!"200".equals(history.getString("code"))) {
            return obj("status", "0", "msg", history.getString("msg"));
        }
        JSONArray list = new JSONArray();
        for (Object o : history.getJSONObject("data").getJSONArray("sendMsgList")) {
            JSONObject group = (JSONObject) o;
            JSONArray contents = group.getJSONArray("contentList");
            list.add(obj("groupid", group.getString("groupid"), "grouppubtime", group.getLong("grouppubtime"),
                    "canShare", contents.getJSONObject(0).getString("canShare"), "mpcontent", contents));
        }
        return obj("status", "1", "data", obj("sendMsgList", list));
    }

    /**
     * The feed of the user's followed subscriptions (publicIdType "3", the only kind the app asks for): up to pageSize
     * article groups published after sendTimeBegin, oldest first, each under its subscription's sourceId.
     */
    private JSONObject infoFlow(ServerStandIn.Account a, String publicIdType, String after, String pageSize) {
        long begin = Long.parseLong(after);
        List<Object[]> newer = new ArrayList<>(); // {subId, group}
        for (String subId : "3".equals(publicIdType) ? followsOf(a.userId) : Collections.<String>emptyList()) {
            for (JSONObject group : groupsOf(subId)) {
                if (group.getLongValue("grouppubtime") > begin) {
                    newer.add(new Object[]{subId, group});
                }
            }
        }
        Collections.sort(newer, (x, y) -> Long.compare(((JSONObject) x[1]).getLongValue("grouppubtime"),
                ((JSONObject) y[1]).getLongValue("grouppubtime")));
        JSONArray data = new JSONArray();
        for (Object[] n : newer.subList(0, Math.min(newer.size(), Integer.parseInt(pageSize)))) {
            JSONObject group = (JSONObject) n[1];
            JSONArray contents = new JSONArray();
            for (Object o : group.getJSONArray("contentList")) {
                JSONObject content = obj();
                content.putAll((JSONObject) o);
                content.put("artpubtime", content.remove("pubtime"));
                contents.add(content);
            }
            data.add(obj("sourceId", n[0], "articleId", group.getString("groupid"),
                    "pubtime", group.getLongValue("grouppubtime"), "contentList", contents));
        }
        return mp("200", "success", data);
    }

    // ---------------------------------------------------------------- search

    /** Published articles, not recalled, whose title holds the keyword (publish_tm in seconds). */
    private JSONObject infoSearch(JSONObject q) {
        String key = q == null ? null : q.getString("keyword");
        if (key == null || key.trim().isEmpty()) {
            return obj("totalHits", 0, "msg", "empty keyword");
        }
        JSONArray hits = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> sub : articles.entrySet()) {
            String name = (subscriptions.containsKey(sub.getKey()) ? subscriptions : officeAccounts).get(sub.getKey()).getString("name");
            for (JSONObject group : sub.getValue()) {
                for (Object o : group.getJSONArray("contentList")) {
                    JSONObject a = (JSONObject) o;
                    if (!"3".equals(a.getString("publish_status")) && a.getString("title").contains(key.trim())) {
                        hits.add(obj("id", a.getString("articleid"), "author", name, "pictext_title", a.getString("title"),
                                "publish_tm", a.getLongValue("pubtime") / 1000, "abstract_content", a.getString("intro"),
                                "info_content", obj("public_id", sub.getKey(), "public_name", name,
                                        "pictext_title", a.getString("title"), "pictext_url", a.getString("detailurl"),
                                        "cover_pic_url", "", "tem_abstract", a.getString("intro"),
                                        "id", a.getString("articleid"), "can_share", "Y").toJSONString()));
                    }
                }
            }
        }
        return obj("totalHits", hits.size(), "info", hits);
    }

    /** The user's meetings, tasks and memos whose title holds the keyword (begin_dt in seconds). */
    private JSONObject scheduleSearch(JSONObject q) {
        ServerStandIn.Account a = q == null ? null : server.account(q.getLongValue("user_worknumber"));
        String key = q == null ? null : q.getString("keyword");
        if (a == null || key == null || key.trim().isEmpty()) {
            return obj("totalHits", 0, "msg", "no such user or empty keyword");
        }
        JSONArray hits = new JSONArray();
        ScheduleStandIn schedule = server.schedule();
        for (JSONObject m : schedule.meetingsOf(a.mobile)) {
            addHit(hits, key, "meeting", m.getString("meetingId"), m.getString("meetingName"), m.getLongValue("expectedStartTime"));
        }
        for (JSONObject t : schedule.tasksOf(a.mobile)) {
            addHit(hits, key, "task", t.getString("taskId"), t.getString("taskTitle"), t.getLongValue("beginDate"));
        }
        for (JSONObject e : schedule.memosOf(a.mobile)) {
            addHit(hits, key, "own", e.getString("id"), e.getString("content"), e.getLongValue("startDate"));
        }
        return obj("totalHits", hits.size(), "schedules", hits);
    }

    private static void addHit(JSONArray hits, String key, String type, String id, String title, long begin) {
        if (title != null && title.contains(key.trim())) {
            hits.add(obj("id", id, "type", type, "msg_title", title, "begin_dt", begin / 1000, "abstract_content", title));
        }
    }

    // ---------------------------------------------------------------- application messages

    private List<String> refusedBy(long userId) {
        if (!refused.containsKey(userId)) {
            refused.put(userId, new ArrayList<String>());
        }
        return refused.get(userId);
    }

    /** Every category with the user's receiving flag (1: received, 0: turned off). */
    private JSONObject receiveSettings(ServerStandIn.Account a) {
        JSONArray data = new JSONArray();
        for (JSONObject type : messageTypes.values()) {
            data.add(obj("typeId", type.getString("typeId"), "typeName", type.getString("typeName"),
                    "flag", refusedBy(a.userId).contains(type.getString("typeId")) ? 0 : 1));
        }
        return obj("status", "0", "data", data);
    }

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
        JSONArray data = ServerStandIn.page(mine, page, size);
        return obj("totalSize", mine.size(), "pageNo", page, "pageSize", size, "data", data);
    }

    // ---------------------------------------------------------------- company news

    /** One page (pageNum from 0) of the news of the user's current company, newest first. */
    private JSONObject newsPage(ServerStandIn.Account a, JSONObject q) {
        List<JSONObject> all = news.containsKey(a.currentCompanyId) ? news.get(a.currentCompanyId) : new ArrayList<JSONObject>();
        int size = Math.max(1, q.getIntValue("pageSize"));
        int page = Math.max(0, q.getIntValue("pageNum"));
        JSONArray data = ServerStandIn.page(all, page, size);
        return obj("totalSize", all.size(), "pageNum", page, "pageSize", size, "data", data);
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
