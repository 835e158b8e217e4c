/*
 * Stand-in for the servers of the services part, served through ServerStandIn, all in memory: the micro-service
 * catalogue and each user's added services (sfBaseServer and serviceBase /fsserver/microservices/service/user/get,
 * serviceBase /fsserver/app/*SubsystemUserOpt*) and their gesture locks (for ServerStandIn's gp/*), the boss online column (sfBaseServer fsserver/bossOnline/*),
 * pending ECP tasks (normalEcpBase, and coEcpBase under /co), analytics reports (sfGatherUrl, "/") and log uploads (the
 * log_upload_url setting, /bmc/pclog/upload) and the culture feed (kmsBase /culture/list, saveCulture, delete,
 * /KMS-MSERVER/culture/openOrClose, /cultureupload/image and media). Retrofit calls carry the token, RxVolley and HttpClient ones name
 * the account (user id). The boss online pictures are uploaded to sfBaseServer fsserver/file/uploadImg, their bytes
 * served (GET) at the address the upload answers; the culture feed's uploads at kmsImgBase /KMS/ and their path. Written from the app's callers; answers derive from the stored state and the request.
 */
package com.ixvelor.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServicesStandIn {

    private static final String BASE = "http://127.0.0.1:" + ServerStandIn.PORT;

    private final ServerStandIn server;
    private final List<JSONObject> microServices = new ArrayList<>();  // catalogue entries, as the app's sync reads them
    private final Map<Long, Map<String, String>> serviceOpts = new HashMap<>(); // userId -> syskey -> "1" added, "0" removed
    private final Map<Long, Map<String, String>> serviceLocks = new HashMap<>(); // userId -> syskey -> "1" gesture lock on, "0" off
    private final Map<Long, JSONObject> bossConfigs = new HashMap<>(); // companyId -> boss online config
    private final Map<Long, List<Long>> bossEditors = new HashMap<>(); // companyId -> userIds who may post and delete
    private final List<JSONObject> bossMoments = new ArrayList<>();    // newest first
    private final Map<String, byte[]> bossPictures = new HashMap<>();  // uploaded path -> picture
    private final List<Object[]> ecpTasks = new ArrayList<>();         // {userId, commercial, task}
    private final List<JSONObject> cultures = new ArrayList<>();       // culture feed posts, newest first
    private final Map<String, byte[]> culturePictures = new HashMap<>(); // uploaded path -> picture, voice or video
    private final List<JSONObject> gathered = new ArrayList<>();       // every event of every analytics report
    private final List<Map<String, String>> logParts = new ArrayList<>(); // uploaded log parts (form fields + "content")
    private long nextId = 1;

    ServicesStandIn(ServerStandIn server) {
        this.server = server;
    }

    synchronized void reset() {
        microServices.clear();
        serviceOpts.clear();
        serviceLocks.clear();
        bossConfigs.clear();
        bossEditors.clear();
        bossMoments.clear();
        bossPictures.clear();
        ecpTasks.clear();
        cultures.clear();
        culturePictures.clear();
        gathered.clear();
        logParts.clear();
    }

    // ---------------------------------------------------------------- seeding for tests

    /**
     * A micro service of the catalogue: type "1" offline package, "2" online page, "3" native screen, "4" online
     * page behind CAS. A default one is on every user's services page, the others once the user adds them.
     * Returns the service's extend1 for adjusting (permission, gesture, isnew, evalAvg, usercount; istj "1" makes its tile
     * open the service centre, titleBar "1" gives its page the title bar).
     */
    public synchronized JSONObject addService(String code, String name, String type, String url, boolean isDefault) {
        JSONObject extend = obj("isdefault", isDefault ? "1" : "0", "istj", "0", "isnew", "0", "permission", "1",
                "gesture", "0", "servorder", String.valueOf(microServices.size() + 1), "usercount", "0", "evalAvg", "");
        microServices.add(obj("syskey", code, "sysname", name, "type", type, "loadurl", url, "accessfile", "/index.html",
                "bigpicfile", "/img/" + code + ".png", "smallpicfile", "/img/" + code + ".png", "loginurl", "",
                "permversion", "1", "visiturl", url, "category1", "1", "extend1", extend));
        return extend;
    }

    /** Services the user added (state "1" of the user's options). */
    public synchronized List<String> addedServices(String mobile) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, String> e : optsOf(server.requireAccount(mobile).userId).entrySet()) {
            if ("1".equals(e.getValue())) {
                keys.add(e.getKey());
            }
        }
        return keys;
    }

    /** Turns on the boss online column of the editor's current company; the editor may post and delete. */
    public synchronized void enableBossOnline(String editorMobile, String categoryName) {
        ServerStandIn.Account a = server.requireAccount(editorMobile);
        bossConfigs.put(a.currentCompanyId, obj("companyId", a.currentCompanyId, "icon", BASE + "/img/boss.png",
                "state", 1, "categoryName", categoryName, "description", categoryName, "visible", true));
        List<Long> editors = new ArrayList<>();
        editors.add(a.userId);
        bossEditors.put(a.currentCompanyId, editors);
    }

    /** Texts of the boss online moments of the mobile's company, newest first. */
    public synchronized List<String> bossMomentTexts(String mobile) {
        String company = String.valueOf(server.requireAccount(mobile).currentCompanyId);
        List<String> texts = new ArrayList<>();
        for (JSONObject m : bossMoments) {
            if (m.getString("companyId").equals(company)) {
                texts.add(tweet(m).getJSONObject("content").getString("text"));
            }
        }
        return texts;
    }

    /**
     * A post of the culture feed by the admin: its text and media, each "type:src" or "type:src:extend" (type image,
     * audio or video; src a path under the kmsImg host's /KMS/; extend the length).
     */
    public synchronized void addCulture(String creatorName, String text, String... media) {
        JSONArray sequence = sequence(text, new JSONArray());
        for (String m : media) {
            String[] part = m.split(":");
            sequence.add(obj("type", part[0], "src", part[1], "extend", part.length > 2 ? part[2] : null));
        }
        post(creatorName, sequence, 1);
    }

    private JSONObject post(String creatorName, JSONArray sequence, int commentFlag) {
        cultures.add(0, obj("id", (int) nextId++, "title", "title", "createrId", "000001", "createrName", creatorName,
                "createrHeadImage", "head/admin.png", "contentSequence", sequence, "commentCount", 0, "praiseCount", 0,
                "commentFlag", commentFlag, "createDate", System.currentTimeMillis()));
        return obj("status", 1);
    }

    /**
     * A pending ECP task of the user on the normal or the commercial ECP server; description is the task kind code
     * (-1 pending, 15 talk, 21 handed on ...).
     */
    public synchronized void addEcpTask(String mobile, String subject, int description, boolean commercial) {
        ecpTasks.add(new Object[]{server.requireAccount(mobile).userId, commercial, obj("taskId", "T" + nextId++,
                "serviceType", "ecp", "subject", subject,
                "createTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date()),
                "description", String.valueOf(description))});
    }

    /** An uploaded boss online picture or culture feed file, by its address's path (its thumbnail's too); null for any other path. */
    synchronized byte[] picture(String path) {
        return path.startsWith("/KMS/") ? culturePictures.get(path.substring(5).replaceFirst("\\.thumbnail$", ""))
                : bossPictures.get(path.substring(1));
    }

    /** Events the analytics reports carried so far (each with event_id, type, properties ...). */
    public synchronized List<JSONObject> gatheredEvents() {
        return new ArrayList<>(gathered);
    }

    /** Log parts uploaded so far: their form fields plus "fileName" and "content", the part's text. */
    public synchronized List<Map<String, String>> uploadedLogParts() {
        return new ArrayList<>(logParts);
    }

    // ---------------------------------------------------------------- HTTP

    /** The answer for a path of this part, or null when the path is not one of them. */
    synchronized JSONObject route(String path, Map<String, String> p, String body, String type, byte[] raw,
            ServerStandIn.Account tokenUser) {
        switch (path) {
            case "/fsserver/microservices/service/user/get":
                return services(tokenUser != null ? tokenUser : account(p.get("account")));
            case "/fsserver/app/insertSubsystemUserOptList":
                return serviceOpt(JSON.parseObject(p.get("jsonParams")), "1");
            case "/fsserver/app/deleteSubsystemUserOptIds":
                return serviceOpt(JSON.parseObject(p.get("jsonParams")), "0");
            case "/fsserver/bossOnline/app/getBossConfig":
                return tokenUser == null ? noToken() : ok(bossConfig(tokenUser));
            case "/fsserver/bossOnline/findMsgList":
                return tokenUser == null ? noToken() : bossMoments(tokenUser, p);
            case "/fsserver/bossOnline/publishMsg":
                return tokenUser == null ? noToken() : bossPublish(tokenUser, JSON.parseObject(body));
            case "/fsserver/file/uploadImg":
                return tokenUser == null ? noToken() : bossPicture(tokenUser, multipart(type, raw, StandardCharsets.ISO_8859_1));
            case "/fsserver/bossOnline/delMsg":
                return tokenUser == null ? noToken() : bossDelete(tokenUser, p.get("uuid"));
            case "/culture/list":
                return cultureList(parseInt(p.get("startPage")), parseInt(p.get("pageSize")));
            case "/culture/saveCulture":
                return admin() == null ? notAdmin() : post(admin().name, sequence(p.get("content"),
                        JSON.parseArray(p.get("medias"))), parseInt(p.get("commentFlag")));
            case "/cultureupload/image":
            case "/cultureupload/media":
                return admin() == null ? notAdmin() : culturePicture(multipart(type, raw, StandardCharsets.ISO_8859_1));
            case "/KMS-MSERVER/culture/openOrClose":
                return admin() == null ? notAdmin() : cultureComments(parseInt(p.get("cultureId")), parseInt(p.get("commentFlag")));
            case "/culture/delete":
                return admin() == null ? notAdmin() : cultureDelete(parseInt(p.get("id")));
            case "/ecp/mobile/bpmffy/task/getPendingContent.ht":
                return ecpPending(account(p.get("account")), false);
            case "/co/ecp/mobile/bpmffy/task/getPendingContent.ht":
                return ecpPending(account(p.get("account")), true);
            case "/":
                return gatherReport(JSON.parseObject(body));
            case "/bmc/pclog/upload":
                return logUpload(multipart(type, raw, StandardCharsets.UTF_8));
            default:
                return null;
        }
    }

    private ServerStandIn.Account account(String id) {
        try {
            return server.account(Long.parseLong(id));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- micro services

    /** The service's gesture lock for the user: the user's own switch, else the catalogue's. */
    private String lockOf(ServerStandIn.Account a, JSONObject service) {
        String lock = serviceLocks.containsKey(a.userId) ? serviceLocks.get(a.userId).get(service.getString("syskey")) : null;
        return lock != null ? lock : service.getJSONObject("extend1").getString("gesture");
    }

    /** The user's services with their locks, as the unlock settings list them (serviceId: place in the catalogue). */
    synchronized JSONArray lockable(ServerStandIn.Account a) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < microServices.size(); i++) {
            JSONObject s = microServices.get(i);
            if (isMine(a, s)) {
                list.add(obj("serviceId", i + 1, "code", s.get("syskey"), "serviceName", s.get("sysname"),
                        "logoPath", s.get("smallpicfile"), "lockStatus", lockOf(a, s)));
            }
        }
        return list;
    }

    /** Turns the gesture lock of the user's service (serviceId as lockable gives it) on ("1") or off; false for no such service. */
    synchronized boolean lock(ServerStandIn.Account a, String serviceId, String status) {
        int i = parseInt(serviceId) - 1;
        if (i < 0 || i >= microServices.size()) {
            return false;
        }
        if (!serviceLocks.containsKey(a.userId)) {
            serviceLocks.put(a.userId, new HashMap<String, String>());
        }
        serviceLocks.get(a.userId).put(microServices.get(i).getString("syskey"), status);
        return true;
    }

    /** Whether the service is on the user's list: a default one, or one the user added. */
    private boolean isMine(ServerStandIn.Account a, JSONObject service) {
        return "1".equals(service.getJSONObject("extend1").getString("isdefault"))
                || "1".equals(optsOf(a.userId).get(service.getString("syskey")));
    }

    private Map<String, String> optsOf(long userId) {
        Map<String, String> opts = serviceOpts.get(userId);
        if (opts == null) {
            opts = new LinkedHashMap<>();
            serviceOpts.put(userId, opts);
        }
        return opts;
    }

    /**
     * One answer for both readers of the path: "services" and "imgdata" (ServicesBean, the services tab: the user's
     * default and added services) and "data" with "userdata" (the
     * sync into the local app table).
     */
    private JSONObject services(ServerStandIn.Account a) {
        if (a == null) {
            return obj("success", false, "msg", "account not found");
        }
        Map<String, String> opts = optsOf(a.userId);
        JSONArray data = new JSONArray();
        JSONArray userdata = new JSONArray();
        JSONArray mine = new JSONArray();
        for (JSONObject s : microServices) {
            String key = s.getString("syskey");
            JSONObject ext = s.getJSONObject("extend1");
            data.add(counted(s));
            if (opts.containsKey(key)) {
                userdata.add(obj("syskey", key, "state", opts.get(key)));
            }
            if (isMine(a, s)) {
                mine.add(obj("serviceType", s.get("type"), "code", key, "name", s.get("sysname"),
                        "appRequestUrl", s.get("loadurl"), "permission", ext.getIntValue("permission"),
                        "gesture", lockOf(a, s), "isNew", ext.get("isnew"),
                        "isTj", String.valueOf("1".equals(ext.getString("istj"))), "isNavigationBar", ext.get("titleBar"),
                        "serviceLogoPath", s.get("smallpicfile"), "servOrder", ext.get("servorder"),
                        "categorySub", "1"));
            }
        }
        JSONArray groups = new JSONArray();
        groups.add(obj("categorySub", "1", "categorySubName", "我的应用", "data", mine));
        return obj("host", BASE, "showTitle1", "我的应用", "showTitle2", "全部应用", "navTitle", "应用",
                "services", groups, "imgdata", obj("status", "1", "defaultImg", BASE + "/img/banner.png",
                        "dataList", new JSONArray()), "data", data, "userdata", userdata);
    }

    /** The catalogue entry as served: its usercount is the seeded count plus the accounts that hold it as added. */
    private JSONObject counted(JSONObject service) {
        int added = 0;
        for (Map<String, String> opts : serviceOpts.values()) {
            added += "1".equals(opts.get(service.getString("syskey"))) ? 1 : 0;
        }
        JSONObject extend = service.getJSONObject("extend1").clone();
        extend.put("usercount", String.valueOf(extend.getIntValue("usercount") + added));
        JSONObject served = service.clone();
        served.put("extend1", extend);
        return served;
    }

    /** Adds ("1") or removes ("0") the listed services (listOpt [{sysId}]) for the account. */
    private JSONObject serviceOpt(JSONObject p, String state) {
        ServerStandIn.Account a = p == null ? null : account(p.getString("account"));
        JSONArray list = p == null ? null : p.getJSONArray("listOpt");
        if (a == null || list == null || list.isEmpty()) {
            return obj("msgCode", "400", "msg", "bad request");
        }
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String key = list.getJSONObject(i).getString("sysId");
            boolean known = false;
            for (JSONObject s : microServices) {
                known |= s.getString("syskey").equals(key);
            }
            if (!known) {
                return obj("msgCode", "404", "msg", "service not found: " + key);
            }
            keys.add(key);
        }
        for (String key : keys) {
            optsOf(a.userId).put(key, state);
        }
        return obj("msgCode", "200", "msg", "success");
    }

    // ---------------------------------------------------------------- boss online

    private boolean isBossEditor(ServerStandIn.Account a) {
        List<Long> editors = bossEditors.get(a.currentCompanyId);
        return editors != null && editors.contains(a.userId);
    }

    private JSONObject bossConfig(ServerStandIn.Account a) {
        JSONObject c = bossConfigs.get(a.currentCompanyId);
        JSONObject o = c == null ? obj("companyId", a.currentCompanyId, "state", 0, "visible", false) : obj();
        if (c != null) {
            o.putAll(c);
        }
        o.put("editable", isBossEditor(a));
        return o;
    }

    private static JSONObject tweet(JSONObject moment) {
        try {
            return JSON.parseObject(URLDecoder.decode(moment.getString("tweet"), "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Page pageNo (from 0) of pageSize moments of the user's company, newest first. */
    private JSONObject bossMoments(ServerStandIn.Account a, Map<String, String> q) {
        int page = Math.max(0, parseInt(q.get("pageNo")));
        int size = Math.max(1, parseInt(q.get("pageSize")));
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject m : bossMoments) {
            if (m.getString("companyId").equals(String.valueOf(a.currentCompanyId))) {
                mine.add(m);
            }
        }
        JSONArray data = ServerStandIn.page(mine, page, size);
        return ok(obj("total", mine.size(), "data", data));
    }

    private JSONObject bossPublish(ServerStandIn.Account a, JSONObject p) {
        if (!isBossEditor(a)) {
            return error(403001, "无发布权限");
        }
        JSONObject content = p == null ? null : p.getJSONObject("content");
        String text = content == null ? null : content.getString("text");
        JSONArray images = content == null ? null : content.getJSONArray("imageList");
        if ((text == null || text.trim().isEmpty()) && (images == null || images.isEmpty())) {
            return error(400001, "内容不能为空");
        }
        try {
            bossMoments.add(0, obj("companyId", String.valueOf(a.currentCompanyId), "uuid", "M" + nextId++,
                    "userId", String.valueOf(a.userId), "tweet", URLEncoder.encode(p.toJSONString(), "UTF-8"),
                    "publishTime", System.currentTimeMillis()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ok(null);
    }

    /** Keeps the uploaded picture; its address and its thumbnail's go into the moment. */
    private JSONObject bossPicture(ServerStandIn.Account a, Map<String, String> form) {
        if (form.get("content") == null) {
            return error(400001, "文件不能为空");
        }
        long id = nextId++;
        String name = form.get("fileName");
        String suffix = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        String path = "bossonline/" + id + "-" + name;
        bossPictures.put(path, form.get("content").getBytes(StandardCharsets.ISO_8859_1));
        return ok(obj("id", id, "type", 1, "name", name, "originalName", name, "suffix", suffix, "path", path,
                "url", BASE + "/" + path, "miniUrl", BASE + "/" + path + "?mini=1", "createUser", a.userId,
                "createTime", System.currentTimeMillis()));
    }

    private JSONObject bossDelete(ServerStandIn.Account a, String uuid) {
        for (JSONObject m : bossMoments) {
            if (m.getString("uuid").equals(uuid) && m.getString("companyId").equals(String.valueOf(a.currentCompanyId))) {
                if (!isBossEditor(a)) {
                    return error(403001, "无删除权限");
                }
                bossMoments.remove(m);
                return ok(null);
            }
        }
        return error(404001, "消息不存在");
    }

    // ---------------------------------------------------------------- culture feed

    /** Page startPage (from 0) of pageSize posts, newest first. */
    private JSONObject cultureList(int page, int size) {
        if (page < 0 || size < 1) {
            return obj("status", 0, "errorMessage", "bad page");
        }
        JSONArray data = ServerStandIn.page(cultures, page, size);
        return obj("status", 1, "currentPage", page, "totalSize", cultures.size(), "data", data);
    }

    /** The culture requests name no account: they act for the one logged in, and only the admin (user id 1) posts. */
    private ServerStandIn.Account admin() {
        ServerStandIn.Account a = server.lastLoggedIn();
        return a != null && a.userId == 1 ? a : null;
    }

    private static JSONObject notAdmin() {
        return obj("status", 0, "errorMessage", "not the admin");
    }

    private static JSONArray sequence(String text, JSONArray media) {
        JSONArray sequence = new JSONArray();
        sequence.add(obj("type", "text", "text", text));
        sequence.addAll(media);
        return sequence;
    }

    /** Keeps the uploaded picture, voice or video; its path goes into the post. */
    private JSONObject culturePicture(Map<String, String> form) {
        if (form.get("content") == null) {
            return obj("status", 0, "errorMessage", "file required");
        }
        String path = "culture/" + nextId++ + "-" + form.get("fileName");
        culturePictures.put(path, form.get("content").getBytes(StandardCharsets.ISO_8859_1));
        JSONArray data = new JSONArray();
        data.add(path);
        return obj("status", 1, "data", data);
    }

    /** Opens (1) or closes (0) the post's comments. */
    private JSONObject cultureComments(int id, int commentFlag) {
        for (JSONObject c : cultures) {
            if (c.getIntValue("id") == id) {
                c.put("commentFlag", commentFlag);
                return obj("status", 1);
            }
        }
        return obj("status", 0, "errorMessage", "no such post");
    }

    private JSONObject cultureDelete(int id) {
        for (JSONObject c : cultures) {
            if (c.getIntValue("id") == id) {
                cultures.remove(c);
                return obj("status", 1);
            }
        }
        return obj("status", 0, "errorMessage", "no such post");
    }

    // ---------------------------------------------------------------- ECP

    private JSONObject ecpPending(ServerStandIn.Account a, boolean commercial) {
        if (a == null) {
            return obj("success", false, "msg", "account not found");
        }
        JSONArray list = new JSONArray();
        for (Object[] t : ecpTasks) {
            if (t[0].equals(a.userId) && t[1].equals(commercial)) {
                list.add(t[2]);
            }
        }
        return obj("success", true, "data", obj("taskList", list, "totalCount", String.valueOf(list.size())));
    }

    // ---------------------------------------------------------------- telemetry

    /** A report is one batch: {event_id: "batch", properties: [events]}. */
    private JSONObject gatherReport(JSONObject batch) {
        JSONArray events = batch == null ? null : batch.getJSONArray("properties");
        if (events == null || !"batch".equals(batch.getString("event_id"))) {
            return obj("code", 400, "msg", "not a batch");
        }
        for (int i = 0; i < events.size(); i++) {
            gathered.add(events.getJSONObject(i));
        }
        return obj("code", 0, "msg", "ok", "count", events.size());
    }

    private JSONObject logUpload(Map<String, String> form) {
        if (form.get("content") == null || form.get("userId") == null) {
            return obj("code", 400, "msg", "file and userId required");
        }
        logParts.add(form);
        return obj("code", 0, "msg", "ok");
    }

    /**
     * Form fields of a multipart body; the file part's text, read in the given charset (ISO-8859-1: one char per
     * byte sent), goes under "content", its name under "fileName".
     */
    private static Map<String, String> multipart(String type, byte[] body, Charset file) {
        Map<String, String> form = new LinkedHashMap<>();
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return form;
        }
        String boundary = "--" + type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || part.length() < split + 6) {
                continue;
            }
            String head = part.substring(0, split);
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fileName.find()) {
                form.put("fileName", fileName.group(1));
                form.put("content", new String(value, file));
            } else if (name.find()) {
                form.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    // ---------------------------------------------------------------- helpers

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** BaseEntity envelope the Retrofit calls read (success, errorCode, errorMessage, obj). */
    private static JSONObject ok(Object payload) {
        return obj("success", true, "errorCode", 0, "obj", payload);
    }

    private static JSONObject error(int code, String message) {
        return obj("success", false, "errorCode", code, "errorMessage", message);
    }

    private static JSONObject noToken() {
        return error(401, "token missing or expired");
    }
}
