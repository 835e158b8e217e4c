/*
 * Stand-in for the app's own servers: every host of src/main/assets/config/serveraddressconfig.xml
 * (sfBaseServer, xcBaseServer, serviceBase, casBase, xcLoginBase ...) is this one HTTP server on
 * 127.0.0.1:18080. It serves the start-path endpoints in memory: accounts, tokens, profile,
 * companies, colleagues, SMS and picture codes, register, password reset, area codes, CAS tickets,
 * version check, friend-apply count and urgent notices; the contacts part (colleagues, departments,
 * external friends and their applies, company members, teams, which reach the IM stand-in, and team
 * timeline marks); the Me part (profile edits, medals, addresses,
 * red-packet keys and wallet, favourites, gesture lock, help questions, robots and their chat,
 * function switches). Written from the app's callers; answers
 * derive from the stored state and the request. Unknown paths answer 404.
 */
package com.ixvelor.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import android.os.Handler;
import android.os.Looper;

import com.ixvelor.sfim.account.AesHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class ServerStandIn implements HttpHandler {

    public static final int PORT = 18080;
    /** The system property (shared by all test sandboxes of the JVM) that holds the HttpServer on PORT. */
    private static final String PORT_HOLDER = "com.ixvelor.standin.server";
    /** Login and SMS checks ask for a picture code after this many failures. */
    private static final int MAX_FAILURES = 3;
    private static final long TGT_LIFETIME = 7L * 24 * 60 * 60 * 1000;

    private static ServerStandIn instance;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<Long, Company> companies = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();          // sf token -> userId
    private final Map<String, Long> devices = new HashMap<>();         // device of an sf login -> userId
    private final Map<String, String> smsCodes = new HashMap<>();      // type:mobile -> code
    private final Map<String, String> pictureCodes = new HashMap<>();  // mobile -> code
    private final Map<String, Integer> failures = new HashMap<>();     // kind:mobile -> count
    private final Map<String, KeyPair> casKeys = new HashMap<>();      // keyid -> RSA key pair
    private final Map<String, Object[]> tgts = new HashMap<>();        // tgt -> {userId, device, expireTime}
    private final Map<String, Object[]> serviceTickets = new HashMap<>(); // st -> {userId, systemUrl}
    private final List<JSONObject> areaCodes = new ArrayList<>();
    private final List<JSONObject> companyConfigs = new ArrayList<>();
    private final List<Object[]> notices = new ArrayList<>();          // {userId, JSONObject}
    private final List<long[]> friendApplies = new ArrayList<>();      // {toUserId, fromUserId, time}
    private JSONObject latestVersion;
    private long nextId = 1000;
    // Me part
    private final List<Object[]> medals = new ArrayList<>();            // {userId, JSONObject}
    private final Map<Long, List<JSONObject>> addresses = new HashMap<>();
    private final Map<Long, String[]> userKeys = new HashMap<>();       // userId -> {hex AES key, expire ms}
    private final List<JSONObject> grabs = new ArrayList<>();           // red-packet grabs
    private final Map<String, List<Long>> packets = new HashMap<>();   // batch -> amounts (fen) left; null entry: expired
    private final Map<String, List<JSONObject>> favoriteLists = new HashMap<>(); // userId:companyId -> newest first
    private final Map<Long, String> gestures = new HashMap<>();         // userId -> MD5 of the pattern
    private final Map<Long, Integer> gestureFailures = new HashMap<>();
    private final List<JSONObject> helpQuestions = new ArrayList<>();
    private final List<JSONObject> feedbacks = new ArrayList<>();
    private final Map<Long, JSONObject> privacy = new HashMap<>();
    private final java.util.Set<Long> passwordChecked = new java.util.HashSet<>(); // confirmed the current password
    private final List<Long> robotIds = new ArrayList<>();
    private final Map<Long, Map<String, Integer>> permissions = new HashMap<>(); // userId -> function switch (0: off)
    private String hotline;
    private final Map<String, byte[]> apks = new HashMap<>();            // download path -> APK bytes
    private final Map<String, byte[]> avatars = new HashMap<>();         // icon path -> uploaded picture
    private Long deviceUser;                                            // the account that logged in last
    private final ScheduleStandIn schedule = new ScheduleStandIn(this); // meetings, tasks, memos, sharing
    private final InformationStandIn information = new InformationStandIn(this); // subscriptions, notifications
    private final ServicesStandIn services = new ServicesStandIn(this); // micro services, boss online, ECP, telemetry
    private final ChatStandIn chat = new ChatStandIn(); // team members, receipt messages

    static final class Account {
        long userId;
        String mobile, password, name, email, countryCode, accid, nimToken;
        String remark, phone, icon;
        Integer gender;
        Long currentCompanyId;
        final Map<Long, String[]> depts = new LinkedHashMap<>(); // companyId -> {deptId, deptName, jobNumber}
    }

    static final class Company {
        long id, creatorId, tradeId, scaleId;
        String name, description;
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Req {
        String method, path, token, keyid, rawBody, type, range;
        byte[] body;
        Account caller; // the account the token names, looked up once per request
        final Map<String, String> params = new HashMap<>();

        JSONObject json() {
            JSONObject o = rawBody == null || rawBody.trim().isEmpty() ? null : JSON.parseObject(rawBody);
            return o == null ? new JSONObject() : o;
        }
    }

    private ServerStandIn() throws IOException {
        seedReferenceData();
        // A member the IM service adds by itself (a passed application ...) joins the team's member list here too.
        NIMClient.observeTeamJoins(new Observer<TeamMember>() {
            @Override
            public void onEvent(TeamMember member) {
                synchronized (ServerStandIn.this) {
                    TeamRec t = contacts.teams.get(member.getTid());
                    if (t != null && !t.members.contains(member.getAccount())) {
                        t.members.add(member.getAccount());
                    }
                }
            }
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "server-stand-in");
                t.setDaemon(true);
                return t;
            }
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts the server; a
        // daemon one never keeps the test JVM alive, even when stop() leaves it running.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts the server once per JVM and test sandbox; later calls return the running instance. A test sandbox of
     * another graphics mode loads its own copy of this class: the copy that starts last takes the port over.
     */
    public static synchronized ServerStandIn start() {
        Object holder = System.getProperties().get(PORT_HOLDER);
        if (instance != null && holder != instance.server) {
            instance = null;
        }
        // The port is fixed by the config asset; another JVM holding it (a second test run on the same machine) is
        // waited for, up to ten minutes.
        for (int tries = 0; instance == null; tries++) {
            try {
                if (holder instanceof HttpServer) {
                    ((HttpServer) holder).stop(0);
                    holder = null;
                }
                instance = new ServerStandIn();
                System.getProperties().put(PORT_HOLDER, instance.server);
            } catch (IOException e) {
                if (tries >= 3000) {
                    throw new IllegalStateException("server stand-in cannot bind 127.0.0.1:" + PORT, e);
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException stop) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException("server stand-in cannot bind 127.0.0.1:" + PORT, e);
                }
            }
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            System.getProperties().remove(PORT_HOLDER, instance.server);
            instance = null;
        }
    }

    // ---------------------------------------------------------------- seeding for tests

    /** Clears all stored state and restores the reference lists (area codes, company properties). */
    public synchronized void reset() {
        accounts.clear();
        companies.clear();
        tokens.clear();
        devices.clear();
        smsCodes.clear();
        pictureCodes.clear();
        failures.clear();
        casKeys.clear();
        tgts.clear();
        serviceTickets.clear();
        notices.clear();
        friendApplies.clear();
        latestVersion = null;
        medals.clear();
        addresses.clear();
        userKeys.clear();
        grabs.clear();
        packets.clear();
        favoriteLists.clear();
        gestures.clear();
        gestureFailures.clear();
        helpQuestions.clear();
        feedbacks.clear();
        privacy.clear();
        passwordChecked.clear();
        robotIds.clear();
        permissions.clear();
        hotline = null;
        apks.clear();
        avatars.clear();
        deviceUser = null;
        schedule.reset();
        information.reset();
        services.reset();
        chat.reset();
        contacts = new ContactState();
        seedReferenceData();
    }

    public synchronized long addAccount(String mobile, String password, String name) {
        if (findByMobile(mobile) != null) {
            throw new IllegalArgumentException("mobile already registered: " + mobile);
        }
        Account a = new Account();
        a.userId = nextId++;
        a.mobile = mobile;
        a.password = password;
        a.name = name;
        a.countryCode = "86";
        a.accid = "acc" + a.userId;
        a.nimToken = newSecret(16);
        accounts.put(a.userId, a);
        return a.userId;
    }

    /** The culture feed's admin: user id 1, sent out as "000001". */
    public synchronized long addAdmin(String mobile, String password, String name) {
        long next = nextId;
        nextId = 1;
        addAccount(mobile, password, name);
        nextId = next;
        return 1;
    }

    public synchronized long addCompany(String name) {
        Company c = new Company();
        c.id = nextId++;
        c.name = name;
        companies.put(c.id, c);
        return c.id;
    }

    /** Puts the account into the company; its first company becomes its current one. */
    public synchronized void addMember(long companyId, String mobile, String deptName, String jobNumber) {
        Account a = requireAccount(mobile);
        if (!companies.containsKey(companyId)) {
            throw new IllegalArgumentException("no company " + companyId);
        }
        a.depts.put(companyId, new String[]{deptId(companyId, deptName), deptName, jobNumber});
        if (a.currentCompanyId == null) {
            a.currentCompanyId = companyId;
        }
    }

    public synchronized long userId(String mobile) {
        return requireAccount(mobile).userId;
    }

    /** IM account the profile hands to the app (for seeding the IM stand-in). */
    public synchronized String accid(String mobile) {
        return requireAccount(mobile).accid;
    }

    public synchronized String password(String mobile) {
        return requireAccount(mobile).password;
    }

    /** The last SMS code sent to the mobile for that type ("register", "forget", "alter"), or null. */
    public synchronized String smsCode(String mobile, String type) {
        return smsCodes.get(type + ":" + mobile);
    }

    public synchronized void addAreaCode(String dialCode, String nameZh, String nameEn, String shortName) {
        areaCodes.add(obj("countryId", areaCodes.size() + 1, "countryCode", dialCode, "phonecode", dialCode,
                "nameZh", nameZh, "nameEnUpper", nameEn.toUpperCase(), "nameEnLower", nameEn,
                "nameShort", shortName, "nameLong", nameEn));
    }

    /** Latest app version offered by the version check; force makes the answer a mandatory update. */
    public synchronized void setLatestVersion(String version, boolean force, String url, String explain) {
        latestVersion = obj("curVersion", version, "force", force, "url", url, "explain", explain, "md5", "");
    }

    public synchronized void addUrgentNotice(String mobile, String title, String content, String url) {
        notices.add(new Object[]{requireAccount(mobile).userId, obj("id", nextId++, "title", title,
                "content", content, "url", url, "time", System.currentTimeMillis())});
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            r.token = ex.getRequestHeaders().getFirst("token");
            r.keyid = ex.getRequestHeaders().getFirst("keyid");
            r.range = ex.getRequestHeaders().getFirst("Range");
            byte[] body = readAll(ex.getRequestBody());
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            r.type = type;
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            }
            synchronized (this) {
                reply = route(r, body);
            }
            if (reply == null) {
                reply = text(404, "not found: " + r.method + " " + r.path);
            }
        } catch (Answered e) {
            reply = e.reply;
        } catch (Exception e) {
            reply = text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(Req r, byte[] body) throws Exception {
        if (!"/cas/app/login".equals(r.path)) {
            r.rawBody = new String(body, StandardCharsets.UTF_8);
        }
        r.body = body;
        r.caller = authed(r);
        Reply me = meRoute(r);
        if (me != null) {
            return me;
        }
        JSONObject planned = schedule.route(r.path, r.params, r.rawBody, deviceUser == null ? null : accounts.get(deviceUser));
        if (planned != null) {
            return json(200, planned);
        }
        JSONObject informed = information.route(r.path, r.params, r.rawBody, r.caller);
        if (informed != null) {
            return json(200, informed);
        }
        JSONObject served = services.route(r.path, r.params, r.rawBody, r.type, body, r.caller);
        if (served != null) {
            return json(200, served);
        }
        byte[] picture = services.picture(r.path);
        if (picture != null) {
            return new Reply(200, "application/octet-stream", picture);
        }
        String page = information.page(r.path);
        if (page != null) {
            return new Reply(200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject chatted = chat.route(r.path, r.params);
        if (chatted != null) {
            return json(200, chatted);
        }
        Reply contact = contactRoute(r);
        if (contact != null) {
            return contact;
        }
        switch (r.method + " " + r.path) {
            // sfBaseServer / xcBaseServer, Retrofit ApiService, BaseEntity answers
            case "POST /user/auth/login":
                return login(r.json());
            case "POST /user/auth/logout":
                if (r.token != null) {
                    tokens.remove(r.token);
                }
                return ok(null);
            case "GET /services/user/detail/select":
                return ok(meBean(caller(r)));
            case "GET /services/user/companys":
                return ok(companiesOf(caller(r)));
            case "POST /services/company/change/default":
                return changeCompany(caller(r), r.json());
            case "POST /services/company/create":
                return createCompany(caller(r), r.json());
            case "GET /services/company/property":
                caller(r);
                return ok(configs(r.params.get("configType")));
            case "GET /services/user/colleagues":
                return ok(colleaguesOf(caller(r)));
            case "POST /fsserver/search/contact":
                return contactSearch(r.json());
            case "POST /services/user/sms/send":
                return sendSms(r.json());
            case "POST /services/user/sms/check":
                return checkSms(r.json());
            case "POST /auth/user/register":
                return register(r.json());
            case "POST /auth/user/password/update":
                return recoverPassword(r.json());
            case "POST /auth/countrys":
                return countries(r.json());
            case "GET /user/imageCode":
                return pictureImage(r.params.get("telphone"));
            // xcBaseServer, AES bodies (NimHttpClient)
            case "POST /sfplat/services/http/remote/versionNewAES":
                return aes(versionCheck(aesRequest(r)));
            case "POST /sfplat/services/http/remote/getFriendApplyNotifyAES":
                return aes(friendApplyNotify(aesRequest(r)));
            // serviceBase (RxVolley form or query)
            case "GET /fsserver/mobileapp/msg/queryaccountnotice":
            case "POST /fsserver/mobileapp/msg/queryaccountnotice":
                return urgentNotices(r.params.get("account"));
            case "POST /fsserver/video/meeting/auth":
                return ok(schedule.videoAuths(caller(r), r.json()));
            // casBase
            case "POST /cas/app/getkey":
                return casKey();
            case "POST /cas/app/login":
                return casLogin(r.keyid, body);
            case "POST /cas/app/grantservice":
                return grantService(r.json());
            case "POST /cas/app/changeticket":
                return changeTicket(r.json());
            // xcLoginBase: the CAS-protected login page the app opens with a service ticket
            case "GET /sfimcaslogin/loginAES/1":
                return casProtectedPage(r);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- login, profile

    private Reply login(JSONObject p) {
        String mobile = p.getString("userName");
        Account a = findByMobile(mobile);
        if (a == null) {
            return error(113002, "账号不存在");
        }
        Reply picture = checkPicture("login", mobile, p.getString("imageCode"), 153002);
        if (picture != null) {
            return picture;
        }
        if (!a.password.equals(p.getString("password"))) {
            int n = fail("login", mobile);
            return n >= MAX_FAILURES ? error(153002, "密码错误次数过多，请输入图形验证码") : error(113001, "账号或密码错误");
        }
        failures.remove("login:" + mobile);
        String token = newSecret(16);
        tokens.put(token, a.userId);
        deviceUser = a.userId;
        if (p.getString("deviceId") != null) {
            devices.put(p.getString("deviceId"), a.userId);
        }
        return ok(obj("userId", sent(a.userId), "userName", a.name, "phoneNumber", a.mobile, "token", token));
    }

    private JSONObject meBean(Account a) {
        JSONObject o = obj("userId", sent(a.userId), "accid", a.accid, "token", a.nimToken, "name", a.name,
                "mobile", a.mobile, "email", a.email, "gender", a.gender, "phone", a.phone, "remark", a.remark, "icon", a.icon);
        Company c = a.currentCompanyId == null ? null : companies.get(a.currentCompanyId);
        if (c != null) {
            String[] dept = a.depts.get(c.id);
            o.putAll(obj("currentCompanyId", c.id, "companyId", c.id, "companyName", c.name,
                    "deptId", Long.parseLong(dept[0]), "deptName", dept[1], "jobNumber", dept[2]));
        }
        return o;
    }

    private JSONArray companiesOf(Account a) {
        JSONArray list = new JSONArray();
        for (Long id : a.depts.keySet()) {
            Company c = companies.get(id);
            JSONObject o = obj("companyId", c.id, "name", c.name);
            Account creator = accounts.get(c.creatorId);
            if (creator != null) {
                JSONArray admins = new JSONArray();
                admins.add(obj("adminId", creator.userId, "adminName", creator.name));
                o.putAll(obj("creatorId", creator.userId, "creatorName", creator.name, "admins", admins));
            }
            o.put("defaultCompany", id.equals(a.currentCompanyId));
            o.put("currentCompany", id.equals(a.currentCompanyId));
            list.add(o);
        }
        return list;
    }

    private Reply changeCompany(Account a, JSONObject p) {
        Long id = p.getLong("companyId");
        if (id == null || !a.depts.containsKey(id)) {
            return error(120001, "您不是该企业成员");
        }
        a.currentCompanyId = id;
        return ok(meBean(a));
    }

    private Reply createCompany(Account a, JSONObject p) {
        String name = p.getString("name");
        if (name == null || name.trim().isEmpty()) {
            return error(120002, "企业名称不能为空");
        }
        long id = addCompany(name.trim());
        Company c = companies.get(id);
        c.creatorId = a.userId;
        c.description = p.getString("description");
        c.tradeId = p.getLongValue("tradeId");
        c.scaleId = p.getLongValue("scaleId");
        a.depts.put(id, new String[]{String.valueOf(nextId++), c.name, null});
        a.currentCompanyId = id;
        JSONArray users = p.getJSONArray("users");
        for (int i = 0; users != null && i < users.size(); i++) {
            Account m = findByMobile(users.getJSONObject(i).getString("mobile"));
            if (m != null && !m.depts.containsKey(id)) {
                addMember(id, m.mobile, c.name, null);
            }
        }
        return ok(meBean(a));
    }

    private JSONArray configs(String type) {
        JSONArray list = new JSONArray();
        for (JSONObject o : companyConfigs) {
            if (o.getString("configType").equals(type)) {
                list.add(o);
            }
        }
        return list;
    }

    private JSONArray colleaguesOf(Account me) {
        JSONArray list = new JSONArray();
        Long cid = me.currentCompanyId;
        if (cid == null) {
            return list;
        }
        for (Account a : accounts.values()) {
            String[] dept = a.depts.get(cid);
            if (a == me || dept == null) {
                continue;
            }
            list.add(buddyJson(me, a));
        }
        return list;
    }

    /** The searcher's (by mobile) colleagues whose name, its pinyin or mobile holds the key; isAll -1 when more than size. */
    private Reply contactSearch(JSONObject p) {
        Account me = findByMobile(p.getString("mobile"));
        if (me == null) {
            return text(404, "unknown account");
        }
        String key = p.getString("key").trim().toLowerCase();
        JSONArray users = new JSONArray();
        for (Object o : colleaguesOf(me)) {
            JSONObject b = (JSONObject) o;
            String words = b.getString("friendName") + "\n" + b.getString("friendPinyin") + "\n" + b.getString("friendMobile");
            if (!key.isEmpty() && words.toLowerCase().contains(key)) {
                users.add(b);
            }
        }
        int size = p.getIntValue("size");
        return json(200, obj("users", users.size() > size ? users.subList(0, size) : users, "isAll", users.size() > size ? -1 : 1));
    }

    // ---------------------------------------------------------------- SMS, picture code, register, reset

    private Reply sendSms(JSONObject p) {
        String mobile = p.getString("telphone");
        String type = p.getString("type");
        if (mobile == null || mobile.isEmpty()) {
            return error(143001, "手机号不能为空");
        }
        boolean registered = findByMobile(mobile) != null;
        if ("register".equals(type) && registered) {
            // the registered mobile gets a password reset code instead
            smsCodes.put("forget:" + mobile, String.format("%06d", random.nextInt(1000000)));
        }
        if (("register".equals(type) || "alter".equals(type)) && registered) {
            return error(143009, "该手机号已注册");
        }
        if ("forget".equals(type) && !registered) {
            return error(143011, "该手机号未注册");
        }
        smsCodes.put(type + ":" + mobile, String.format("%06d", random.nextInt(1000000)));
        return ok(null);
    }

    private Reply checkSms(JSONObject p) {
        return verifySms(p, p.getString("type"), false);
    }

    /** Null when the code is right; the picture code is asked for after repeated wrong codes. */
    private Reply verifySms(JSONObject p, String type, boolean consume) {
        String mobile = p.getString("telphone");
        Reply picture = checkPicture("sms", mobile, p.getString("imageCode"), 153001);
        if (picture != null) {
            return picture;
        }
        String expected = smsCodes.get(type + ":" + mobile);
        if (expected == null || !expected.equals(p.getString("smsCode"))) {
            int n = fail("sms", mobile);
            return n >= MAX_FAILURES ? error(153001, "请输入图形验证码") : error(143010, "验证码错误");
        }
        failures.remove("sms:" + mobile);
        if (consume) {
            smsCodes.remove(type + ":" + mobile);
            return null;
        }
        return ok(null);
    }

    private Reply register(JSONObject p) {
        String mobile = p.getString("telphone");
        if (findByMobile(mobile) != null) {
            return error(143009, "该手机号已注册");
        }
        String password = p.getString("password");
        if (password == null || password.isEmpty()) {
            return error(143012, "密码不能为空");
        }
        Reply bad = verifySms(p, "register", true);
        if (bad != null) {
            return bad;
        }
        long id = addAccount(mobile, password, mobile);
        if (p.getString("countryCode") != null) {
            accounts.get(id).countryCode = p.getString("countryCode");
        }
        return ok(null);
    }

    private Reply recoverPassword(JSONObject p) {
        Account a = findByMobile(p.getString("telphone"));
        if (a == null) {
            return error(143011, "该手机号未注册");
        }
        String password = p.getString("password");
        if (password == null || password.isEmpty()) {
            return error(143012, "密码不能为空");
        }
        Reply bad = verifySms(p, "forget", true);
        if (bad != null) {
            return bad;
        }
        a.password = password;
        failures.remove("login:" + a.mobile);
        return ok(null);
    }

    /** Once kind:mobile has failed MAX_FAILURES times, a matching picture code must come along. */
    private Reply checkPicture(String kind, String mobile, String imageCode, int requiredCode) {
        Integer n = failures.get(kind + ":" + mobile);
        if (n == null || n < MAX_FAILURES) {
            return null;
        }
        if (imageCode == null || imageCode.isEmpty()) {
            return error(requiredCode, "请输入图形验证码");
        }
        String expected = pictureCodes.remove(mobile);
        if (expected == null || !expected.equalsIgnoreCase(imageCode.trim())) {
            return error(113003, "图形验证码错误");
        }
        return null;
    }

    /** A fresh 4-digit picture code for the mobile, drawn as seven-segment digits into a PNG. */
    private Reply pictureImage(String mobile) throws IOException {
        if (mobile == null || mobile.isEmpty()) {
            return error(143001, "手机号不能为空");
        }
        String code = String.format("%04d", random.nextInt(10000));
        pictureCodes.put(mobile, code);
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] rects = {{2, 0, 10, 2}, {12, 2, 2, 10}, {12, 14, 2, 10}, {2, 24, 10, 2},
                {0, 14, 2, 10}, {0, 2, 2, 10}, {2, 12, 10, 2}};
        BufferedImage img = new BufferedImage(80, 34, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 34; y++) {
                img.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int d = 0; d < 4; d++) {
            int mask = segments[code.charAt(d) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) == 0) {
                    continue;
                }
                int[] r = rects[s];
                for (int x = 0; x < r[2]; x++) {
                    for (int y = 0; y < r[3]; y++) {
                        img.setRGB(6 + d * 19 + r[0] + x, 4 + r[1] + y, 0x203080);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    private Reply countries(JSONObject p) {
        int size = Math.max(1, p.getIntValue("pageSize"));
        int page = Math.max(1, p.getIntValue("pageNum"));
        JSONArray records = new JSONArray();
        for (int i = (page - 1) * size; i < areaCodes.size() && i < page * size; i++) {
            records.add(areaCodes.get(i));
        }
        return ok(obj("total", areaCodes.size(), "size", size, "current", page,
                "pages", (areaCodes.size() + size - 1) / size, "records", records));
    }

    // ---------------------------------------------------------------- AES endpoints (xcBaseServer)

    /** The body is the hex cipher text AesHelper.encrypt made (alone or as the one form value). */
    private JSONObject aesRequest(Req r) throws IOException {
        String body = r.rawBody.trim();
        if (body.contains("=")) {
            Map<String, String> form = new HashMap<>();
            parseForm(body, form);
            body = form.isEmpty() ? body : form.values().iterator().next();
        }
        String plain = AesHelper.decryptSecondKey(body);
        return plain.isEmpty() ? null : JSON.parseObject(plain);
    }

    /** Answers are encrypted with the same key the app decrypts with (AesHelper.decryptSecondKey). */
    private Reply aes(JSONObject answer) {
        return new Reply(200, "text/plain;charset=utf-8",
                AesHelper.encrypt(answer.toJSONString()).getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject versionCheck(JSONObject p) {
        if (p == null) {
            return msg(400, "bad request", null);
        }
        String version = p.getString("version");
        JSONObject body = new JSONObject(true);
        body.put("isUpdate", 0);
        body.put("limitVersion", "1");
        if (latestVersion != null && compareVersions(version, latestVersion.getString("curVersion")) < 0) {
            body.putAll(latestVersion);
            body.remove("force");
            body.put("isUpdate", latestVersion.getBooleanValue("force") ? 2 : 1);
            body.put("forceTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        } else {
            body.put("curVersion", version);
        }
        return msg(200, "success", body);
    }

    private JSONObject friendApplyNotify(JSONObject p) {
        Account a = p == null ? null : account(p.getString("userAccount"));
        if (a == null) {
            return msg(404, "user not found", null);
        }
        JSONArray list = new JSONArray();
        for (long[] apply : friendApplies) {
            Account from = accounts.get(apply[1]);
            if (apply[0] == a.userId && from != null) {
                list.add(obj("applyUserId", from.userId, "applyAccid", from.accid, "applyName", from.name,
                        "applyMobile", from.mobile, "applyTime", apply[2]));
            }
        }
        return msg(200, "success", obj("friendApplyNotify", list));
    }

    // ---------------------------------------------------------------- serviceBase

    private Reply urgentNotices(String account) {
        Account a = account(account);
        if (a == null) {
            return json(200, obj("status", 404, "msg", "account not found"));
        }
        JSONArray data = new JSONArray();
        for (Object[] n : notices) {
            if (n[0].equals(a.userId)) {
                data.add(n[1]);
            }
        }
        return json(200, obj("status", 200, "servertime", System.currentTimeMillis(), "data", data));
    }

    // ---------------------------------------------------------------- CAS

    private Reply casKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        String keyid = newSecret(8);
        casKeys.put(keyid, kp);
        return json(200, obj("success", true, "keyid", keyid,
                "publickey", Base64.getEncoder().encodeToString(kp.getPublic().getEncoded())));
    }

    /** The body is JSON cut into RSA blocks (no padding); each block decrypts to modulus length. */
    private Reply casLogin(String keyid, byte[] body) throws Exception {
        KeyPair kp = keyid == null ? null : casKeys.remove(keyid);
        if (kp == null) {
            return casStatus("NO_KEY_ID");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, kp.getPrivate());
        int k = (((java.security.interfaces.RSAKey) kp.getPrivate()).getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < body.length; i += k) {
            byte[] block = cipher.doFinal(body, i, Math.min(k, body.length - i));
            int start = 0;
            while (start < block.length && block[start] == 0) {
                start++;
            }
            plain.write(block, start, block.length - start);
        }
        JSONObject p = JSON.parseObject(new String(plain.toByteArray(), StandardCharsets.UTF_8));
        String username = p.getString("username");
        Account a = findByMobile(username);
        if (a == null) {
            a = account(username);
        }
        if (a == null) {
            return casStatus("ACCOUNT_NOT_FOUND");
        }
        String password = p.getString("password");
        String device = p.getString("device");
        if (password == null || password.isEmpty()) {
            // The app re-logs in with an empty password; only a device the user logged in from counts.
            if (device == null || !Long.valueOf(a.userId).equals(devices.get(device))) {
                return casStatus("REQUIRE_USERNAME_PASSWORD");
            }
        } else if (!password.equals(a.password)) {
            return casStatus("INVALID_PASSWORD");
        }
        return json(200, issueTgt(a.userId, device));
    }

    private JSONObject issueTgt(long userId, String device) {
        String tgt = "TGT-" + newSecret(16);
        long expire = System.currentTimeMillis() + TGT_LIFETIME;
        tgts.put(tgt, new Object[]{userId, device, expire});
        return obj("status", "SUCCESS", "tgt", tgt, "expireTime", expire);
    }

    /** Null when the tgt is live and was issued to this device; otherwise the status to answer. */
    private String tgtProblem(String tgt, String device) {
        Object[] t = tgt == null ? null : tgts.get(tgt);
        if (t == null || (Long) t[2] < System.currentTimeMillis()) {
            return "TICKET_NOT_EXISTS";
        }
        if (t[1] != null && !t[1].equals(device)) {
            return "DEVICE_CHANGED";
        }
        return null;
    }

    private Reply grantService(JSONObject p) {
        String tgt = p.getString("tgt");
        String problem = tgtProblem(tgt, p.getString("device"));
        if (problem != null) {
            return casStatus(problem);
        }
        String st = "ST-" + newSecret(16);
        serviceTickets.put(st, new Object[]{tgts.get(tgt)[0], p.getString("systemUrl")});
        return json(200, obj("status", "SUCCESS", "st", st, "tgt", tgt));
    }

    private Reply changeTicket(JSONObject p) {
        String tgt = p.getString("tgt");
        String problem = tgtProblem(tgt, p.getString("device"));
        if (problem != null) {
            return casStatus(problem);
        }
        Object[] old = tgts.remove(tgt);
        return json(200, issueTgt((Long) old[0], p.getString("device")));
    }

    /** A valid one-time service ticket for this page shows the user; anything else shows the login form. */
    private Reply casProtectedPage(Req r) {
        String st = r.params.get("ticket");
        Object[] t = st == null ? null : serviceTickets.remove(st);
        Account a = t == null ? null : accounts.get((Long) t[0]);
        if (a == null || t[1] == null || !String.valueOf(t[1]).contains(r.path)) {
            String form = "<html><body><form method=\"post\"><input type=\"hidden\" name=\"lt\" value=\"LT-"
                    + newSecret(8) + "\"/><input name=\"username\"/><input name=\"password\"/></form></body></html>";
            return new Reply(200, "text/html;charset=utf-8", form.getBytes(StandardCharsets.UTF_8));
        }
        return json(200, obj("success", true, "userId", a.userId, "mobile", a.mobile, "name", a.name));
    }

    private Reply casStatus(String status) {
        return json(200, obj("status", status));
    }

    // ---------------------------------------------------------------- Me: profile, medals, addresses, wallet,
    // favourites, gesture lock, customer service

    /** The IV AesHelper uses for every AES/CBC body; red-packet bodies use it with the account's own key. */
    private static final byte[] AES_IV = {-116, 86, 59, -90, 110, 13, 64, 101, -102, 125, 125, 3, 35, 59, 16, 109};
    private static final long USER_KEY_LIFETIME = 30L * 60 * 1000;
    private static final int GESTURE_MAX_FAILURES = 5;

    /** Routes the Me endpoints by path alone (RxVolley sends these as GET or POST); null when not one of them. */
    private Reply meRoute(Req r) throws Exception {
        if (apks.containsKey(r.path)) {
            return apk(apks.get(r.path), r.range);
        }
        if (avatars.containsKey(r.path)) {
            return new Reply(200, "image/png", avatars.get(r.path));
        }
        switch (r.path) {
            case "/services/user/remark/update":
                return updateProfile(caller(r), "remark", r.params.get("remark"));
            case "/services/user/email/update":
                return updateProfile(caller(r), "email", r.json().getString("email"));
            case "/services/user/phone/update":
                return updateProfile(caller(r), "phone", r.json().getString("mobile"));
            case "/services/user/headImage/update":
                return avatar(caller(r), r.body);
            case "/services/user/mobile/update":
                return changeMobile(caller(r), r.json());
            case "/services/user/password/check":
                return checkPassword(caller(r), r.json().getString("password"));
            case "/services/user/password/update":
                return newPassword(caller(r), r.json().getString("password"));
            case "/uuc-proxy/api/v1/privacy/query":
                return ok(privacyOf(caller(r)));
            case "/uuc-proxy/api/v1/privacy/setting":
                return setPrivacy(caller(r), r.json().getJSONObject("content"));
            case "/services/user/info/update":
                return updateProfile(caller(r), "gender", r.json().getString("gender"));
            case "/fsserver/mobileapp/getMedalUser.do":
                return medalsOf(r.params.get("account"));
            case "/key/getKey":
                return userKey(r.params.get("account"));
            case "/fsserver/app/mysticthing/list":
            case "/fsserver/app/mysticthing/save":
            case "/fsserver/app/mysticthing/updateaddress":
            case "/fsserver/app/mysticthing/delete":
            case "/fsserver/app/mysticthing/setdefaultaddress":
                return address(r);
            case "/appRedpacket/myPacketUrl":
            case "/appRedpacket/queryLuckGuys":
            case "/appRedpacket/grabOrOpenRedPacket":
            case "/appRedpacket/splicingUrl":
                return redPacket(r);
            case "/wallet/send":
                return sendPacketPage(r.params);
            case "/fsserver/app/mysticthing/getcreateurl":
            case "/fsserver/app/mysticthing/getreceiveurl":
                return mystery(r);
            case "/sfimecsusts/listCollectAES":
            case "/sfimecsusts/addCollectAES":
            case "/sfimecsusts/deleteTabCollectAES":
                return favorite(r);
            case "/fsserver/gp/issetGesturePwd.do":
            case "/fsserver/gp/setGesturePwd.do":
            case "/fsserver/gp/validateGesturePwd.do":
            case "/fsserver/gp/closeGesture.do":
            case "/fsserver/gp/updateGesturePwd.do":
            case "/fsserver/gp/findGesturePwd.do":
            case "/fsserver/gp/closeGesture/fsPassword.do":
            case "/fsserver/gp/setGesturePwdWithForget.do":
            case "/fsserver/gp/updateServiceGestureStatus.do":
                return gesture(r);
            case "/fsserver/api/v1/question/manage/listAll":
                return json(200, obj("success", true, "obj", helpQuestions));
            case "/fsserver/api/v1/consumer/service/config":
                return json(200, obj("success", true, "obj", obj("hotline", hotline,
                        "handbookUrl", "http://127.0.0.1:" + PORT + "/help/handbook.html",
                        "suggestUrl", "http://127.0.0.1:" + PORT + "/help/suggest.html",
                        "barrierSubmitUrl", "http://127.0.0.1:" + PORT + "/help/barrier.html")));
            case "/robot/robot/getRobotInfo":
                caller(r);
                return robots();
            case "/robot/robot/greeting":
                caller(r);
                return greet();
            case "/robot/robot/recommendQuestion":
                caller(r);
                return answerQuestion(r.json().getJSONObject("content"));
            case "/sfimecsusts/getUserPermissionsAES":
                return permissions(r);
            case "/fsserver/putFeedbackArray.do":
                return feedback(r.params.get("putdata"));
            default:
                return null;
        }
    }

    /** Offers version as the latest, its APK served at /download/sfim-VERSION.apk with the file's MD5. */
    public synchronized void publishApk(String version, boolean force, String explain, byte[] apk) throws Exception {
        String path = "/download/sfim-" + version + ".apk";
        apks.put(path, apk);
        setLatestVersion(version, force, "http://127.0.0.1:" + PORT + path, explain);
        latestVersion.put("md5", String.format("%032x", new java.math.BigInteger(1,
                java.security.MessageDigest.getInstance("MD5").digest(apk))));
    }

    /** The whole file, or from the "bytes=N-" offset a resumed download asks for. */
    private static Reply apk(byte[] apk, String range) {
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        if (from == 0 || from >= apk.length) {
            return new Reply(200, "application/vnd.android.package-archive", apk);
        }
        return new Reply(206, "application/vnd.android.package-archive", java.util.Arrays.copyOfRange(apk, from, apk.length));
    }

    /** A medal the account holds, as the medal list reads it. */
    public synchronized void addMedal(String mobile, String medalKey, String medalName, int level, String levelName) {
        medals.add(new Object[]{requireAccount(mobile).userId, obj("medalkey", medalKey, "medalname", medalName,
                "levelkey", medalKey + "_" + level, "levelname", levelName, "levelorder", String.valueOf(level))});
    }

    /** Someone grabbed amountFen from red packet batchNo. */
    public synchronized void addRedPacketGrab(String batchNo, String mobile, long amountFen) {
        Account a = requireAccount(mobile);
        grabs.add(obj("reBatchNo", batchNo, "detailId", nextId++, "userId", a.userId, "userName", a.name,
                "grabTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "grabAmt", amountFen));
    }

    /** A red packet of the given shares (fen); with no shares it has expired. */
    public synchronized void addRedPacket(String batchNo, Long... amountsFen) {
        packets.put(batchNo, amountsFen.length == 0 ? null : new ArrayList<>(java.util.Arrays.asList(amountsFen)));
    }

    /** Drops the account's red-packet key, as when it expires on the server. */
    public synchronized void expireUserKey(String mobile) {
        userKeys.remove(requireAccount(mobile).userId);
    }

    public synchronized void addHelpQuestion(String question, String detailUrl) {
        helpQuestions.add(obj("question", question, "detailUrl", detailUrl));
    }

    public synchronized void setHotline(String number) {
        hotline = number;
    }

    /** A robot account the online service hands out. */
    public synchronized long addRobot(String mobile, String name) {
        long id = addAccount(mobile, newSecret(8), name);
        robotIds.add(id);
        return id;
    }

    /** Turns a function of the account (m_send_picture, m_send_location ...) on or off, as its company's admin does. */
    public synchronized void setPermission(String mobile, String function, boolean on) {
        long id = requireAccount(mobile).userId;
        if (!permissions.containsKey(id)) {
            permissions.put(id, new LinkedHashMap<String, Integer>());
        }
        permissions.get(id).put(function, on ? 1 : 0);
    }

    /** The account's addresses as stored (copies). */
    public synchronized List<JSONObject> addresses(String mobile) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : addressesOf(requireAccount(mobile).userId)) {
            list.add(o.clone());
        }
        return list;
    }

    /** The account's favourites in its current company, newest first (copies). */
    public synchronized List<JSONObject> favorites(String mobile) {
        Account a = requireAccount(mobile);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : favoritesOf(a.userId + ":" + a.currentCompanyId)) {
            list.add(o.clone());
        }
        return list;
    }

    /** The MD5 of the account's gesture pattern, or null when none is set. */
    public synchronized String gesture(String mobile) {
        return gestures.get(requireAccount(mobile).userId);
    }

    public synchronized String profile(String mobile, String field) {
        Account a = requireAccount(mobile);
        return "remark".equals(field) ? a.remark : "email".equals(field) ? a.email : "phone".equals(field) ? a.phone
                : a.gender == null ? null : String.valueOf(a.gender);
    }

    private Reply updateProfile(Account a, String field, String value) {
        if ("email".equals(field) && (value == null || !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
            return error(143020, "邮箱格式不正确");
        }
        if ("gender".equals(field) && !"0".equals(value) && !"1".equals(value)) {
            return error(143021, "性别不正确");
        }
        if ("remark".equals(field)) {
            a.remark = value;
        } else if ("email".equals(field)) {
            a.email = value;
        } else if ("phone".equals(field)) {
            a.phone = value;
        } else {
            a.gender = Integer.valueOf(value);
        }
        return ok(true);
    }

    /** The file part of the multipart upload becomes the account's icon, served at /avatar/ID-N.png. */
    private Reply avatar(Account a, byte[] body) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int from = all.indexOf("\r\n\r\n", all.indexOf("filename=")) + 4;
        String path = "/avatar/" + a.userId + "-" + nextId++ + ".png";
        avatars.put(path, java.util.Arrays.copyOfRange(body, from, all.lastIndexOf("\r\n--")));
        a.icon = "http://127.0.0.1:" + PORT + path;
        return ok(a.icon);
    }

    /** The bytes of the account's uploaded icon, or null. */
    public synchronized byte[] avatar(String mobile) {
        String icon = requireAccount(mobile).icon;
        return icon == null ? null : avatars.get(icon.substring(icon.indexOf("/avatar/")));
    }

    /** The new mobile must be free and carry the SMS code sent to it for "alter". */
    private Reply changeMobile(Account a, JSONObject p) {
        if (findByMobile(p.getString("telphone")) != null) {
            return error(143009, "该手机号已注册");
        }
        Reply bad = verifySms(p, "alter", true);
        if (bad != null) {
            return bad;
        }
        a.mobile = p.getString("telphone");
        return ok(true);
    }

    /** The current password is confirmed before a new one is taken. */
    private Reply checkPassword(Account a, String password) {
        if (!a.password.equals(password)) {
            passwordChecked.remove(a.userId);
            return error(143014, "原密码错误");
        }
        passwordChecked.add(a.userId);
        return ok(true);
    }

    private Reply newPassword(Account a, String password) {
        if (!passwordChecked.remove(a.userId)) {
            return error(143015, "请先验证原密码");
        }
        if (password == null || !password.matches("(?=.*[a-zA-Z])(?=.*\\d)[\\x21-\\x7e]{6,20}")) {
            return error(143016, "密码格式不正确");
        }
        a.password = password;
        return ok(true);
    }

    /** Whether the account can be found and shows mobile, email and position ("1"/"0"); all hidden at first. */
    private JSONObject privacyOf(Account a) {
        JSONObject p = privacy.get(a.userId);
        if (p == null) {
            Company c = a.currentCompanyId == null ? null : companies.get(a.currentCompanyId);
            p = obj("visible", "0", "mobile", "0", "email", "0", "position", "0", "defaultCompanyName",
                    c == null ? "" : c.name, "currentCompanyMobile", "1", "currentCompanyEmail", "1", "currentCompanyPosition", "1");
            privacy.put(a.userId, p);
        }
        return p;
    }

    private Reply setPrivacy(Account a, JSONObject p) {
        String key = p == null ? null : p.getString("configKey");
        if (!java.util.Arrays.asList("visible", "mobile", "email", "position").contains(key)
                || !java.util.Arrays.asList("0", "1").contains(p.getString("configValue"))) {
            return error(20001, "参数错误");
        }
        privacyOf(a).put(key, p.getString("configValue"));
        return ok(null);
    }

    /** The account's privacy flag (visible, mobile, email, position). */
    public synchronized String privacy(String mobile, String key) {
        return privacyOf(requireAccount(mobile)).getString(key);
    }

    private Reply medalsOf(String account) {
        Account a = account(account);
        if (a == null) {
            return json(200, obj("msgCode", "404", "msg", "account not found"));
        }
        JSONArray body = new JSONArray();
        for (Object[] m : medals) {
            if (m[0].equals(a.userId)) {
                body.add(m[1]);
            }
        }
        return json(200, obj("msgCode", "200", "body", body));
    }

    /** A fresh AES key for the account, valid USER_KEY_LIFETIME; sent encrypted with AesHelper's first key. */
    private Reply userKey(String account) {
        Account a = account(account);
        if (a == null) {
            return json(200, obj("code", "404", "msg", "account not found"));
        }
        String[] key = {newSecret(16), String.valueOf(System.currentTimeMillis() + USER_KEY_LIFETIME)};
        userKeys.put(a.userId, key);
        return text(200, AesHelper.encrypt(obj("key", key[0], "time", key[1]).toJSONString(), true));
    }

    /** The account's key when the request names its current expiry time; otherwise it is answered "666" (fetch a new key). */
    private String[] liveKey(Account a, Req r) throws Answered {
        String[] key = a == null ? null : userKeys.get(a.userId);
        if (key == null || !key[1].equals(r.params.get("time")) || Long.parseLong(key[1]) <= System.currentTimeMillis()) {
            throw new Answered(json(200, obj("code", "666", "msg", "key expired")));
        }
        return key;
    }

    private List<JSONObject> addressesOf(long userId) {
        List<JSONObject> list = addresses.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            addresses.put(userId, list);
        }
        return list;
    }

    /** Address bodies and answers are AES with the second key; the request must carry a live key's time. */
    private Reply address(Req r) throws Answered {
        Account a = account(r.params.get("account"));
        liveKey(a, r);
        List<JSONObject> list = addressesOf(a.userId);
        if (r.path.endsWith("/list")) {
            return text(200, AesHelper.encrypt(obj("msgCode", "200", "body", obj("dataList", list)).toJSONString()));
        }
        String plain = AesHelper.decrypt(r.params.get("data"));
        JSONObject p = plain.isEmpty() ? new JSONObject() : JSON.parseObject(plain);
        JSONObject found = null;
        for (JSONObject o : list) {
            if (o.getString("addressId").equals(p.getString("addressId"))) {
                found = o;
            }
        }
        JSONObject answer = obj("msgCode", "200");
        if (r.path.endsWith("/save") || r.path.endsWith("/updateaddress")) {
            for (String f : new String[]{"name", "mobile", "address", "province", "city", "postcode"}) {
                if (p.getString(f) == null || p.getString(f).trim().isEmpty()) {
                    return text(200, AesHelper.encrypt(obj("msgCode", "400", "msgString", "地址信息不完整: " + f).toJSONString()));
                }
            }
            if (r.path.endsWith("/save")) {
                found = obj("addressId", String.valueOf(nextId++), "defult", list.isEmpty() ? "1" : "0");
                list.add(found);
            }
            if (found != null) {
                for (String f : new String[]{"name", "mobile", "address", "area", "city", "province", "postcode"}) {
                    found.put(f, p.getString(f));
                }
            }
        } else if (found != null && r.path.endsWith("/delete")) {
            list.remove(found);
            if ("1".equals(found.getString("defult")) && !list.isEmpty()) {
                list.get(0).put("defult", "1");
            }
        } else if (found != null) {
            for (JSONObject o : list) {
                o.put("defult", o == found ? "1" : "0");
            }
        }
        if (found == null) {
            answer = obj("msgCode", "404", "msgString", "地址不存在");
        }
        return text(200, AesHelper.encrypt(answer.toJSONString()));
    }

    /** Mystery-packet bodies and answers are AES with the account's own key; ChatStandIn does the work. */
    private Reply mystery(Req r) throws Exception {
        String[] key = liveKey(account(r.params.get("account")), r);
        JSONObject p = JSON.parseObject(userCipher(key[0], r.params.get("data"), false));
        return text(200, userCipher(key[0], chat.mystery(r.path, p, r.params.get("groupid")).toJSONString(), true));
    }

    /** Red-packet bodies are AES with the account's own key (from /key/getKey), as are the answers. */
    private Reply redPacket(Req r) throws Exception {
        Account a = account(r.params.get("account"));
        String[] key = liveKey(a, r);
        JSONObject p = JSON.parseObject(userCipher(key[0], r.params.get("data"), false));
        Object body;
        if (r.path.endsWith("/myPacketUrl")) {
            String base = "http://127.0.0.1:" + PORT + "/wallet/";
            body = obj("isbind", "0", "url", base + "home?userId=" + a.userId,
                    "myPacketUrl", base + "packets?userId=" + a.userId);
        } else if (r.path.endsWith("/splicingUrl")) {
            String page = "http://127.0.0.1:" + PORT + "/wallet/send?userId=" + a.userId + "&sendType="
                    + p.getString("sendType") + "&receiverId=" + URLEncoder.encode(p.getJSONObject("sendRPRule")
                    .getString("receiverId"), "UTF-8") + "&forwardUrl=" + URLEncoder.encode(p.getString("forwardUrl"), "UTF-8");
            body = obj("isbind", "0", "redpacketUrl", page, "url", page);
        } else if (r.path.endsWith("/grabOrOpenRedPacket")) {
            body = obj("isbind", "0", "params", obj("rltCode", "00", "status", packetStatus(a, p)));
        } else {
            long after = p.getLongValue("lastDetailId");
            int size = Math.max(1, p.getIntValue("pageSize"));
            JSONArray page = new JSONArray();
            for (JSONObject g : grabs) {
                if (g.getString("reBatchNo").equals(p.getString("reBatchNo")) && g.getLongValue("detailId") > after
                        && page.size() < size) {
                    page.add(g);
                }
            }
            body = obj("dataList", page);
        }
        return text(200, userCipher(key[0], obj("msgCode", "200", "body", body).toJSONString(), true));
    }

    /** The page where the sender fills a red packet for the person (by IM account) or the team it goes to. */
    private Reply sendPacketPage(Map<String, String> q) {
        Account from = account(q.get("userId"));
        String id = q.get("receiverId");
        String to = null;
        for (Account a : "PERSONAL".equals(q.get("sendType")) ? accounts.values() : new ArrayList<Account>()) {
            to = a.accid.equals(id) ? a.name : to;
        }
        if ("GROUP".equals(q.get("sendType")) && contacts.teams.containsKey(id)) {
            to = contacts.teams.get(id).name;
        }
        if (from == null || to == null) {
            return text(404, "no such sender or receiver");
        }
        String page = "<html><body><h3>" + from.name + " &#8594; " + to + "</h3><input name=\"amount\"/>"
                + "<input name=\"blessWord\"/><a href=\"" + q.get("forwardUrl") + "\">OK</a></body></html>";
        return new Reply(200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Grab (method 1) only looks; open (method 2) takes the next share and records the grab. */
    private String packetStatus(Account a, JSONObject p) {
        String batchNo = p.getString("reBatchNo");
        for (JSONObject g : grabs) {
            if (g.getString("reBatchNo").equals(batchNo) && g.getLongValue("userId") == a.userId) {
                return "HAVE_RECEIVE";
            }
        }
        List<Long> left = packets.get(batchNo);
        if (left == null) {
            return "RP_EXPIRE";
        } else if (left.isEmpty()) {
            return "RP_RUN_OUT";
        } else if (!"2".equals(p.getString("method"))) {
            return "GRAB_SUCC";
        }
        addRedPacketGrab(batchNo, a.mobile, left.remove(0));
        return "OPEN_SUCC";
    }

    private static String userCipher(String hexKey, String s, boolean encrypt) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = new byte[hexKey.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
        }
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(AES_IV));
        if (encrypt) {
            return AesHelper.bytesToHex(cipher.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        }
        byte[] in = new byte[s.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
    }

    private List<JSONObject> favoritesOf(String owner) {
        List<JSONObject> list = favoriteLists.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            favoriteLists.put(owner, list);
        }
        return list;
    }

    /** Favourite bodies and answers are AES with AesHelper's first key; one list per account and company. */
    private Reply favorite(Req r) {
        String plain = AesHelper.decrypt(r.rawBody.trim(), true);
        JSONObject p = plain.isEmpty() ? new JSONObject() : JSON.parseObject(plain);
        Account a = account(p.getString("favorAccount"));
        JSONObject answer;
        if (a == null) {
            answer = obj("msgCode", 404, "msg", "account not found");
        } else if (r.path.endsWith("/addCollectAES")) {
            List<JSONObject> list = favoritesOf(a.userId + ":" + p.getString("companyId"));
            for (int i = list.size() - 1; i >= 0; i--) {
                if (p.getString("contentId") != null && p.getString("contentId").equals(list.get(i).getString("contentId"))) {
                    list.remove(i);
                }
            }
            Object params = p.get("params");
            list.add(0, obj("favorId", String.valueOf(nextId++), "favorType", p.getString("favorType"),
                    "favorDate", System.currentTimeMillis(), "contentId", p.getString("contentId"),
                    "clientType", p.getString("clientType"), "sourceType", p.getString("sourceType"),
                    "params", params == null ? null : params.toString(), "extend", p.get("extend")));
            answer = obj("msgCode", 200, "msg", "success");
        } else if (r.path.endsWith("/deleteTabCollectAES")) {
            answer = obj("msgCode", 404, "msg", "favorite not found");
            List<JSONObject> list = favoritesOf(a.userId + ":" + p.getString("companyId"));
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getString("favorId").equals(p.getString("favorId"))) {
                    list.remove(i);
                    answer = obj("msgCode", 200, "msg", "success");
                    break;
                }
            }
        } else {
            String keyWord = p.getString("keyWord");
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject o : favoritesOf(a.userId + ":" + p.getString("companyId"))) {
                if (keyWord == null || keyWord.isEmpty() || String.valueOf(o.getString("params")).contains(keyWord)) {
                    hits.add(o);
                }
            }
            int size = Math.max(1, p.getIntValue("pageCount"));
            int page = Math.max(1, p.getIntValue("curPage"));
            JSONArray collects = new JSONArray();
            for (int i = (page - 1) * size; i < hits.size() && i < page * size; i++) {
                collects.add(hits.get(i));
            }
            answer = obj("msgCode", 200, "body", obj("totalPages", (hits.size() + size - 1) / size,
                    "totalRows", hits.size(), "collects", collects));
        }
        return text(200, AesHelper.encrypt(answer.toJSONString(), true));
    }

    /**
     * Gesture requests carry no account (the real server knows its CAS session); the stand-in serves one
     * device, so they act for the account that logged in last. Patterns arrive as MD5 digests.
     */
    private Reply gesture(Req r) {
        Account a = deviceUser == null ? null : accounts.get(deviceUser);
        if (a == null) {
            return json(200, obj("code", "401", "msg", "not logged in"));
        }
        String stored = gestures.get(a.userId);
        Integer failed = gestureFailures.get(a.userId);
        int failures = failed == null ? 0 : failed;
        String status;
        JSONObject answer = obj("code", "200");
        if (r.path.endsWith("/issetGesturePwd.do")) {
            status = stored == null ? "0" : "1";
            answer.put("obj", services.lockable(a));
        } else if (r.path.endsWith("/updateServiceGestureStatus.do")) {
            status = services.lock(a, r.params.get("micServiceId"), r.params.get("lockStatus")) ? "1" : "0";
        } else if (r.path.endsWith("/setGesturePwd.do")) {
            String pwd = r.params.get("gesturepwd");
            status = pwd == null || pwd.isEmpty() ? "0" : "1";
            if ("1".equals(status)) {
                gestures.put(a.userId, pwd);
                gestureFailures.remove(a.userId);
            }
        } else if (r.params.containsKey("userpwd")) {
            // forgotten pattern: the account password stands in for it
            status = a.password.equals(r.params.get("userpwd")) ? "1" : "0";
            if ("1".equals(status)) {
                gestureFailures.remove(a.userId);
                if (r.path.endsWith("/fsPassword.do")) {
                    gestures.remove(a.userId);
                } else if (r.path.endsWith("/setGesturePwdWithForget.do")) {
                    gestures.put(a.userId, r.params.get("gesturepwd"));
                }
            }
        } else if (stored == null) {
            status = "0";
        } else if (failures >= GESTURE_MAX_FAILURES) {
            status = r.path.endsWith("/validateGesturePwd.do") ? "-2" : "0";
        } else {
            boolean update = r.path.endsWith("/updateGesturePwd.do");
            boolean match = stored.equals(r.params.get(update ? "oldgesturepwd" : "gesturepwd"));
            if (match) {
                gestureFailures.remove(a.userId);
                if (update) {
                    gestures.put(a.userId, r.params.get("newgesturepwd"));
                } else if (r.path.endsWith("/closeGesture.do")) {
                    gestures.remove(a.userId);
                }
                status = "1";
            } else {
                gestureFailures.put(a.userId, ++failures);
                status = !r.path.endsWith("/validateGesturePwd.do") ? "0" : failures >= GESTURE_MAX_FAILURES ? "-2" : "-1";
                answer.put("times", String.valueOf(GESTURE_MAX_FAILURES - failures));
            }
        }
        answer.put("status", status);
        return json(200, answer);
    }

    /** Feedback entries (a JSON array of account, name, app version, device and text); each needs an account. */
    private Reply feedback(String putdata) {
        JSONArray entries = JSON.parseArray(putdata);
        for (int i = 0; i < entries.size(); i++) {
            if (account(entries.getJSONObject(i).getString("account")) == null) {
                return text(400, "unknown account");
            }
        }
        for (int i = 0; i < entries.size(); i++) {
            feedbacks.add(entries.getJSONObject(i));
        }
        return json(200, obj("code", "200"));
    }

    /** Feedback received so far (copies). */
    public synchronized List<JSONObject> feedbacks() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : feedbacks) {
            list.add(o.clone());
        }
        return list;
    }

    private Reply robots() {
        JSONArray list = new JSONArray();
        for (Long id : robotIds) {
            Account a = accounts.get(id);
            list.add(obj("friendId", a.userId, "accid", a.accid, "friendName", a.name, "friendType", "robot"));
        }
        return ok(list);
    }

    /** The robot the online service hands out (the first) greets in its chat, offering the help questions by number. */
    private Reply greet() {
        if (robotIds.isEmpty()) {
            return error(404, "no robot");
        }
        Account robot = accounts.get(robotIds.get(0));
        JSONArray questions = new JSONArray();
        for (int i = 0; i < helpQuestions.size(); i++) {
            questions.add(obj("questionId", i + 1, "questionContent", helpQuestions.get(i).getString("question")));
        }
        robotSays(robot, 100, obj("message", "您好，我是" + robot.name, "recommend", questions));
        return ok(null);
    }

    /** The robot answers a help question picked by its number with the question's page. */
    private Reply answerQuestion(JSONObject p) {
        int id = p == null ? 0 : p.getIntValue("questionId");
        if (robotIds.isEmpty() || id < 1 || id > helpQuestions.size()) {
            return error(404, "no such question");
        }
        JSONObject q = helpQuestions.get(id - 1);
        robotSays(accounts.get(robotIds.get(0)), 101, obj("content", q.getString("question"),
                "detailUrl", q.getString("detailUrl")));
        return ok(null);
    }

    /** A robot message (custom type 125 of the given msgType) reaches the client in its chat with the robot. */
    private static void robotSays(final Account robot, int msgType, JSONObject data) {
        final String wire = obj("type", 125, "msgType", msgType, "data", data).toJSONString();
        onMain(new Runnable() {
            @Override
            public void run() { // made here, after what the user sent before asking
                IMMessage m = MessageBuilder.createCustomMessage(robot.accid, SessionTypeEnum.P2P,
                        new ChatStandIn.WireAttachment(wire));
                m.setFromAccount(robot.accid);
                NIMClient.deliverIncoming(m);
            }
        });
    }

    /** The account's function switches; bodies and answers are AES with AesHelper's first key. */
    private Reply permissions(Req r) {
        String plain = AesHelper.decrypt(r.rawBody.trim(), true);
        Account a = plain.isEmpty() ? null : account(JSON.parseObject(plain).getString("userAccount"));
        JSONObject answer = obj("msgCode", 404, "msg", "account not found");
        if (a != null) {
            JSONArray list = new JSONArray();
            if (permissions.containsKey(a.userId)) {
                for (Map.Entry<String, Integer> e : permissions.get(a.userId).entrySet()) {
                    list.add(obj("name", e.getKey(), "switchType", e.getValue()));
                }
            }
            answer = obj("msgCode", 200, "body", obj("permissions", list));
        }
        return text(200, AesHelper.encrypt(answer.toJSONString(), true));
    }

    // ---------------------------------------------------------------- contacts, departments, external friends, teams

    /** What the contacts part keeps besides accounts and companies; reset() starts it afresh. */
    private static final class ContactState {
        final Map<Long, Set<Long>> removed = new HashMap<>();      // userId -> colleagues taken off the contact list
        final Map<Long, Set<Long>> attention = new HashMap<>();    // userId -> colleagues followed
        final Map<Long, Set<Long>> friends = new HashMap<>();      // userId -> external friends (both ways)
        final Map<String, Long> deptIds = new LinkedHashMap<>();   // companyId/deptName -> deptId
        final Map<String, Object[]> applies = new LinkedHashMap<>(); // applyId -> {fromId, toId, time, msg}
        final Map<String, TeamRec> teams = new LinkedHashMap<>();
        final Map<String, Map<String, String[]>> labels = new HashMap<>(); // tid -> labelid -> {name, creator}
        final Map<String, Map<String, Mark>> marks = new HashMap<>();      // tid -> msgid -> mark
    }

    static final class TeamRec {
        String tid, name, owner, announcement, intro;
        int joinmode;
        final List<String> members = new ArrayList<>();
    }

    private ContactState contacts = new ContactState();

    /** Another user asks the user of toMobile to be friends (as friendship/apply does); returns the apply id. */
    public synchronized String applyFriend(String fromMobile, String toMobile, String message) {
        return newApply(requireAccount(fromMobile), requireAccount(toMobile), message);
    }

    /** Makes the member of mobile the company's creator (its administrator). */
    public synchronized void setCompanyCreator(long companyId, String mobile) {
        companies.get(companyId).creatorId = requireAccount(mobile).userId;
    }

    /** The names of the companies the user belongs to, its current company first. */
    public synchronized List<String> companyNames(String mobile) {
        Account a = requireAccount(mobile);
        List<String> names = new ArrayList<>();
        for (Long id : a.depts.keySet()) {
            names.add(id.equals(a.currentCompanyId) ? 0 : names.size(), companies.get(id).name);
        }
        return names;
    }

    /** "name: message" of each friend application waiting for the user of toMobile. */
    public synchronized List<String> friendApplications(String toMobile) {
        List<String> list = new ArrayList<>();
        for (Object[] apply : contacts.applies.values()) {
            if ((Long) apply[1] == userId(toMobile)) {
                list.add(accounts.get((Long) apply[0]).name + ": " + apply[3]);
            }
        }
        return list;
    }

    /** True when the two users are external friends. */
    public synchronized boolean areFriends(String mobile, String otherMobile) {
        return setOf(contacts.friends, userId(mobile)).contains(userId(otherMobile));
    }

    /** The members (IM accounts) of a team, or null when there is no such team. */
    public synchronized List<String> teamMembers(String tid) {
        TeamRec t = contacts.teams.get(tid);
        return t == null ? null : new ArrayList<>(t.members);
    }

    /** Creates a team anyone may join, owned by the user of ownerMobile with the given members (mobiles); returns its id. */
    public synchronized String addTeam(String name, String ownerMobile, String... memberMobiles) {
        TeamRec t = new TeamRec();
        t.tid = String.valueOf(nextId++);
        t.name = name;
        t.owner = accid(ownerMobile);
        t.joinmode = 0;
        t.members.add(t.owner);
        for (String m : memberMobiles) {
            t.members.add(accid(m));
        }
        contacts.teams.put(t.tid, t);
        deliverTeam(t);
        return t.tid;
    }

    /** How the team takes new members: 0 anyone, 1 on the owner's approval, 2 nobody. */
    public synchronized void setJoinMode(String tid, int joinmode) {
        TeamRec t = contacts.teams.get(tid);
        t.joinmode = joinmode;
        deliverTeam(t);
    }

    private Reply contactRoute(Req r) throws Exception {
        String key = r.method + " " + r.path;
        if (!key.contains("/colleague/") && !key.contains("/dept/") && !key.contains("/uuc-proxy/api/v1/")
                && !key.contains("/services/company/") && !key.contains("/in/company") && !key.contains("/to/company")) {
            return null;
        }
        JSONObject c = r.json().getJSONObject("content");
        if (c == null) {
            c = new JSONObject();
        }
        switch (key) {
            case "POST /services/user/colleague/add":
                return colleagueMark(caller(r), r.json(), contacts.removed, false);
            case "POST /services/user/colleague/delete":
                return colleagueMark(caller(r), r.json(), contacts.removed, true);
            case "POST /services/user/colleague/attention":
                return colleagueMark(caller(r), r.json(), contacts.attention, true);
            case "POST /services/user/colleague/ordinary":
                return colleagueMark(caller(r), r.json(), contacts.attention, false);
            case "GET /services/dept/members/simple":
                return deptPage(caller(r), parseId(r.params.get("deptId")));
            case "GET /services/dept/member/depts":
                return memberDepts(caller(r), parseId(r.params.get("userId")));
            case "POST /services/dept/all/members":
                return deptMembers(caller(r), r.json().getJSONArray("deptIds"));
            case "POST /uuc-proxy/api/v1/user/getUserList":
            case "POST /uuc-proxy/api/v1/user/getUserListByUserId":
                return usersOf(caller(r), c.getJSONArray("data"));
            case "POST /uuc-proxy/api/v1/user/query":
                return searchUsers(caller(r), c.getString("keyword"));
            case "POST /uuc-proxy/api/v1/friendship/friendList":
                return friendList(caller(r));
            case "POST /uuc-proxy/api/v1/friendship/apply":
                return applyFriend(caller(r), c);
            case "POST /uuc-proxy/api/v1/friendship/approve":
                return approveFriend(caller(r), c);
            case "POST /uuc-proxy/api/v1/friendship/delete":
                return deleteFriend(caller(r), parseId(c.getString("friendId")));
            case "GET /services/company/leave":
                return leaveCompany(caller(r), parseId(r.params.get("companyId")));
            case "GET /services/company/delete":
                return deleteCompany(caller(r), parseId(r.params.get("companyId")));
            case "POST /services/user/batchadd/to/company":
                return inviteMembers(caller(r), r.json());
            case "GET /services/user/mobile/in/company":
                caller(r);
                return mobileInCompany(parseId(r.params.get("companyId")), r.params.get("mobile"));
            case "POST /uuc-proxy/api/v1/team/create_pull":
                return createTeam(caller(r), c);
            case "POST /uuc-proxy/api/v1/team/pull":
            case "POST /uuc-proxy/api/v1/team/kick":
            case "POST /uuc-proxy/api/v1/team/leave":
            case "POST /uuc-proxy/api/v1/team/remove":
            case "POST /uuc-proxy/api/v1/team/update":
            case "POST /uuc-proxy/api/v1/team/changeOwner":
            case "POST /uuc-proxy/api/v1/team/scan_pull":
                return changeTeam(caller(r), r.path.substring(r.path.lastIndexOf('/') + 1), c);
            case "POST /uuc-proxy/api/v1/timeline/doTmark":
            case "POST /uuc-proxy/api/v1/timeline/getTlabels":
            case "POST /uuc-proxy/api/v1/timeline/getMsgDaysList":
            case "POST /uuc-proxy/api/v1/timeline/getMsgByDay":
            case "POST /uuc-proxy/api/v1/timeline/doDelete":
            case "POST /uuc-proxy/api/v1/timeline/doDelTlabel":
            case "POST /uuc-proxy/api/v1/timeline/recallMsg":
                return timeline(caller(r), r.path.substring(r.path.lastIndexOf('/') + 1), c);
            default:
                return null;
        }
    }

    private static Set<Long> setOf(Map<Long, Set<Long>> map, long userId) {
        Set<Long> s = map.get(userId);
        if (s == null) {
            s = new LinkedHashSet<>();
            map.put(userId, s);
        }
        return s;
    }

    /** Departments are known by name within a company: the same name gives the same id. */
    private String deptId(long companyId, String deptName) {
        String key = companyId + "/" + deptName;
        Long id = contacts.deptIds.get(key);
        if (id == null) {
            id = nextId++;
            contacts.deptIds.put(key, id);
        }
        return String.valueOf(id);
    }

    /** a as the viewer sees it: a colleague in the viewer's current company, else an outside user. */
    private JSONObject buddyJson(Account viewer, Account a) {
        Long cid = viewer.currentCompanyId != null && a.depts.containsKey(viewer.currentCompanyId)
                ? viewer.currentCompanyId : a.currentCompanyId;
        boolean colleague = cid != null && cid.equals(viewer.currentCompanyId);
        String type = colleague ? (setOf(contacts.removed, viewer.userId).contains(a.userId) ? "colleague" : "colleagueFriend")
                : (setOf(contacts.friends, viewer.userId).contains(a.userId) ? "externalFriend" : "external");
        JSONObject o = obj("friendId", a.userId, "accid", a.accid, "friendName", a.name, "friendPinyin", pinyin(a.name),
                "friendMobile", a.mobile, "friendEmail", a.email, "friendGender", a.gender, "remark", a.remark, "friendType", type,
                "attention", setOf(contacts.attention, viewer.userId).contains(a.userId), "friendCdStatus", "1",
                "friendStatus", "1");
        Company company = cid == null ? null : companies.get(cid);
        if (company != null) {
            String[] dept = a.depts.get(cid);
            o.putAll(obj("friendCompanyId", cid, "friendCompanyName", company.name, "deptId", Long.parseLong(dept[0]),
                    "deptName", dept[1], "friendJobNumber", dept[2]));
        }
        return o;
    }

    /** The name as the server files it for search: each Chinese character as toneless pinyin, the rest as it is. */
    private static String pinyin(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; name != null && i < name.length(); i++) {
            try {
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(name.charAt(i), format);
                sb.append(readings == null || readings.length == 0 ? String.valueOf(name.charAt(i)) : readings[0]);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
        }
        return name == null ? null : sb.toString();
    }

    private Reply colleagueMark(Account me, JSONObject p, Map<Long, Set<Long>> marks, boolean on) {
        Account other = accounts.get(p.getLongValue("friendId"));
        if (other == null || me.currentCompanyId == null || !other.depts.containsKey(me.currentCompanyId)) {
            return error(130001, "该用户不是您的同事");
        }
        if (on) {
            setOf(marks, me.userId).add(other.userId);
        } else {
            setOf(marks, me.userId).remove(other.userId);
        }
        return ok(true);
    }

    /** Department 0 is the company: its departments; any other: its members. */
    private Reply deptPage(Account me, long deptId) {
        JSONArray depts = new JSONArray();
        JSONArray members = new JSONArray();
        Long cid = me.currentCompanyId;
        if (cid == null) {
            return error(120001, "您不是该企业成员");
        }
        for (Map.Entry<String, Long> d : contacts.deptIds.entrySet()) {
            if (deptId == 0 && d.getKey().startsWith(cid + "/")) {
                int count = membersOf(cid, d.getValue()).size();
                depts.add(obj("deptId", d.getValue(), "name", d.getKey().substring(d.getKey().indexOf('/') + 1), "count", count));
            }
        }
        if (deptId != 0) {
            members.addAll(membersOf(cid, deptId));
        }
        return ok(obj("addrBookDeptList", depts, "deptMembersVoList", members));
    }

    private JSONArray membersOf(long companyId, long deptId) {
        JSONArray list = new JSONArray();
        for (Account a : accounts.values()) {
            String[] dept = a.depts.get(companyId);
            if (dept != null && (deptId == 0 || String.valueOf(deptId).equals(dept[0]))) {
                JSONArray parents = new JSONArray();
                parents.add(Long.parseLong(dept[0]));
                list.add(obj("accid", a.accid, "friendId", a.userId, "friendName", a.name, "parentDeptIds", parents));
            }
        }
        return list;
    }

    private Reply memberDepts(Account me, long userId) {
        Account a = accounts.get(userId);
        JSONArray ids = new JSONArray();
        if (a != null && me.currentCompanyId != null && a.depts.containsKey(me.currentCompanyId)) {
            ids.add(Long.parseLong(a.depts.get(me.currentCompanyId)[0]));
        }
        return ok(ids);
    }

    private Reply deptMembers(Account me, JSONArray deptIds) {
        JSONArray list = new JSONArray();
        for (int i = 0; me.currentCompanyId != null && deptIds != null && i < deptIds.size(); i++) {
            list.addAll(membersOf(me.currentCompanyId, deptIds.getLongValue(i)));
        }
        return ok(list);
    }

    private Reply usersOf(Account me, JSONArray conditions) {
        JSONArray list = new JSONArray();
        for (int i = 0; conditions != null && i < conditions.size(); i++) {
            JSONObject cond = conditions.getJSONObject(i);
            for (Account a : accounts.values()) {
                if (a.accid.equals(cond.getString("accid")) || Long.valueOf(a.userId).equals(cond.getLong("userId"))) {
                    JSONObject detail = buddyJson(me, a);
                    detail.put("attentionForContact", detail.getBooleanValue("attention")); // the detail page reads this flag
                    list.add(detail);
                }
            }
        }
        return ok(list);
    }

    /** Digits find the user of that mobile; other words find users whose name contains them. */
    private Reply searchUsers(Account me, String keyword) {
        JSONArray list = new JSONArray();
        String k = keyword == null ? "" : keyword.trim();
        for (Account a : accounts.values()) {
            boolean match = k.matches("\\d+") ? a.mobile.equals(k) : !k.isEmpty() && a.name != null && a.name.contains(k);
            if (match && a != me) {
                list.add(buddyJson(me, a));
            }
        }
        return ok(list);
    }

    private Reply friendList(Account me) {
        JSONArray list = new JSONArray();
        for (Long id : setOf(contacts.friends, me.userId)) {
            list.add(buddyJson(me, accounts.get(id)));
        }
        return ok(list);
    }

    private Reply applyFriend(Account me, JSONObject c) {
        Account other = account(c.getString("friendId"));
        if (other == null || other == me) {
            return error(113002, "账号不存在");
        }
        if (setOf(contacts.friends, me.userId).contains(other.userId)) {
            return error(205, "已经是好友");
        }
        newApply(me, other, c.getString("msg"));
        return ok(null);
    }

    /** Stores the apply and tells the receiver over IM (custom notification 20001). */
    private String newApply(Account from, Account to, String message) {
        String id = String.valueOf(nextId++);
        long time = System.currentTimeMillis();
        contacts.applies.put(id, new Object[]{from.userId, to.userId, time, message});
        friendApplies.add(new long[]{to.userId, from.userId, time});
        Company company = from.currentCompanyId == null ? null : companies.get(from.currentCompanyId);
        notifyIm(to, from, 20001, obj("accid", from.accid, "applyId", id, "applyTime", time,
                "companyName", company == null ? null : company.name, "message", message, "userId", from.userId,
                "userName", from.name));
        return id;
    }

    private Reply approveFriend(Account me, JSONObject c) {
        String id = c.getString("applyId");
        Object[] apply = id == null ? null : contacts.applies.get(id);
        if (apply == null || (Long) apply[1] != me.userId) {
            return error(404, "申请不存在");
        }
        contacts.applies.remove(id);
        Account from = accounts.get((Long) apply[0]);
        for (int i = friendApplies.size() - 1; i >= 0; i--) {
            if (friendApplies.get(i)[0] == me.userId && friendApplies.get(i)[1] == from.userId) {
                friendApplies.remove(i);
            }
        }
        if (c.getBooleanValue("agree")) {
            setOf(contacts.friends, me.userId).add(from.userId);
            setOf(contacts.friends, from.userId).add(me.userId);
            notifyIm(from, me, 20002, obj("accid", me.accid, "applyId", id, "userId", me.userId, "userName", me.name));
        }
        return ok(null);
    }

    private Reply deleteFriend(Account me, long friendId) {
        if (!setOf(contacts.friends, me.userId).remove(friendId)) {
            return error(404, "不是好友");
        }
        setOf(contacts.friends, friendId).remove(me.userId);
        return ok(null);
    }

    /** The IM side of the server: a custom notification for the receiver, kept by the IM service until it logs in. */
    void notifyIm(Account to, Account from, int subtype, JSONObject data) {
        final CustomNotification n = new CustomNotification();
        n.setSessionId(to.accid);
        n.setSessionType(SessionTypeEnum.P2P);
        n.setFromAccount(from.accid);
        n.setContent(obj("subtype", subtype, "data", data).toJSONString());
        n.setSendToOnlineUserOnly(false);
        final String receiver = to.accid;
        onMain(new Runnable() {
            @Override
            public void run() {
                NIMClient.deliverCustomNotification(n, receiver);
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private Reply leaveCompany(Account me, long companyId) {
        Company c = companies.get(companyId);
        if (c == null || !me.depts.containsKey(companyId)) {
            return error(120001, "您不是该企业成员");
        }
        if (c.creatorId == me.userId) {
            return error(120003, "创建者不能退出企业");
        }
        dropMember(me, companyId);
        return ok(meBean(me));
    }

    private Reply deleteCompany(Account me, long companyId) {
        Company c = companies.get(companyId);
        if (c == null || c.creatorId != me.userId) {
            return error(120004, "只有创建者可以解散企业");
        }
        for (Account a : accounts.values()) {
            dropMember(a, companyId);
        }
        companies.remove(companyId);
        return ok(meBean(me));
    }

    /** Takes the account out of the company; its current company becomes another of its companies, if any. */
    private void dropMember(Account a, long companyId) {
        a.depts.remove(companyId);
        if (Long.valueOf(companyId).equals(a.currentCompanyId)) {
            a.currentCompanyId = a.depts.isEmpty() ? null : a.depts.keySet().iterator().next();
        }
    }

    /** Registered mobiles join the company (unregistered ones are left out). */
    private Reply inviteMembers(Account me, JSONObject p) {
        long cid = p.getLongValue("companyId");
        if (!me.depts.containsKey(cid)) {
            return error(120001, "您不是该企业成员");
        }
        JSONArray list = p.getJSONArray("list");
        for (int i = 0; list != null && i < list.size(); i++) {
            Account a = findByMobile(list.getJSONObject(i).getString("mobile"));
            if (a != null && !a.depts.containsKey(cid)) {
                addMember(cid, a.mobile, companies.get(cid).name, null);
            }
        }
        return ok(true);
    }

    /** True when the mobile already belongs to the company. */
    private Reply mobileInCompany(long companyId, String mobile) {
        Account a = findByMobile(mobile);
        return ok(a != null && a.depts.containsKey(companyId));
    }

    private Reply createTeam(Account me, JSONObject c) {
        JSONObject g = c.getJSONObject("group");
        if (g == null || g.getString("tname") == null || g.getString("tname").trim().isEmpty()) {
            return error(801, "群名称不能为空");
        }
        TeamRec t = new TeamRec();
        t.tid = String.valueOf(nextId++);
        t.name = g.getString("tname").trim();
        t.owner = me.accid;
        t.joinmode = g.getIntValue("joinmode");
        t.announcement = g.getString("announcement");
        t.intro = g.getString("intro");
        t.members.add(me.accid);
        JSONArray failures = addTeamMembers(t, c.getJSONArray("members"));
        contacts.teams.put(t.tid, t);
        deliverTeam(t);
        return ok(obj("tid", t.tid, "failureMembers", failures));
    }

    /** Known accounts join; the unknown ones come back as failures. */
    private JSONArray addTeamMembers(TeamRec t, JSONArray accids) {
        JSONArray failures = new JSONArray();
        for (int i = 0; accids != null && i < accids.size(); i++) {
            String accid = accids.getString(i);
            boolean known = false;
            for (Account a : accounts.values()) {
                known |= a.accid.equals(accid);
            }
            if (!known) {
                failures.add(accid);
            } else if (!t.members.contains(accid)) {
                t.members.add(accid);
            }
        }
        return failures;
    }

    private Reply changeTeam(Account me, String action, JSONObject c) {
        String tid = c.getString("tid");
        if (tid == null && c.getJSONObject("group") != null) {
            tid = c.getJSONObject("group").getString("tid");
        }
        TeamRec t = tid == null ? null : contacts.teams.get(tid);
        if (t == null) {
            return error(804, "群不存在");
        }
        boolean owner = me.accid.equals(t.owner);
        boolean member = t.members.contains(me.accid);
        Object answer = null;
        switch (action) {
            case "scan_pull":
                if (t.joinmode == 2) {
                    return error(803, "该群不允许任何人加入");
                }
                if (!t.members.contains(me.accid)) {
                    t.members.add(me.accid);
                }
                answer = obj("tid", t.tid);
                break;
            case "pull":
                if (!member) {
                    return error(802, "您不是群成员");
                }
                answer = obj("failureMembers", addTeamMembers(t, c.getJSONArray("members")));
                break;
            case "leave":
                if (!member) {
                    return error(802, "您不是群成员");
                }
                if (owner) {
                    return error(805, "群主不能退出群，请先转让群主");
                }
                t.members.remove(me.accid);
                break;
            default:
                if (!owner) {
                    return error(806, "只有群主可以操作");
                }
                if ("kick".equals(action)) {
                    JSONArray kicked = c.getJSONArray("members");
                    for (int i = 0; kicked != null && i < kicked.size(); i++) {
                        if (!t.owner.equals(kicked.getString(i))) {
                            t.members.remove(kicked.getString(i));
                        }
                    }
                } else if ("remove".equals(action)) {
                    t.members.clear();
                    contacts.teams.remove(t.tid);
                } else if ("update".equals(action)) {
                    t.name = c.getString("tname") == null ? t.name : c.getString("tname");
                    t.announcement = c.getString("announcement") == null ? t.announcement : c.getString("announcement");
                    t.intro = c.getString("intro") == null ? t.intro : c.getString("intro");
                    t.joinmode = c.getString("joinmode") == null ? t.joinmode : c.getIntValue("joinmode");
                } else {
                    String next = c.getString("newowner");
                    if (next == null || !t.members.contains(next)) {
                        return error(807, "新群主不是群成员");
                    }
                    t.owner = next;
                    if (c.getIntValue("leave") == 1) {
                        t.members.remove(me.accid);
                    }
                }
        }
        deliverTeam(t);
        return ok(answer);
    }

    /** A message marked in a team's timeline: who sent it, its content, when, and its labels (by id). */
    static final class Mark {
        String msgid, account, content;
        long msgtime, createtime;
        final Set<String> labelIds = new LinkedHashSet<>();
    }

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Team timeline: labels are named per team (labelid -> {name, creator userId}); marks per message. */
    private Reply timeline(Account me, String action, JSONObject c) {
        String tid = c.getString("tid");
        TeamRec team = tid == null ? null : contacts.teams.get(tid);
        if (team == null || !team.members.contains(me.accid)) {
            return error(802, "您不是群成员");
        }
        Map<String, String[]> labels = contacts.labels.get(tid);
        Map<String, Mark> marks = contacts.marks.get(tid);
        if (labels == null) {
            labels = new LinkedHashMap<>();
            marks = new LinkedHashMap<>();
            contacts.labels.put(tid, labels);
            contacts.marks.put(tid, marks);
        }
        String labelid = c.getString("labelid");
        boolean anyLabel = labelid == null || "all".equals(labelid);
        switch (action) {
            case "doTmark": {
                Mark m = marks.get(c.getString("msgid"));
                if (m == null) {
                    m = new Mark();
                    m.msgid = c.getString("msgid");
                    m.account = c.getString("account");
                    m.content = c.getString("content");
                    m.msgtime = parseId(c.getString("msgtime"));
                    m.createtime = System.currentTimeMillis();
                    marks.put(m.msgid, m);
                }
                JSONArray names = JSON.parseArray(c.getString("labels"));
                for (int i = 0; names != null && i < names.size(); i++) {
                    String id = null;
                    for (Map.Entry<String, String[]> l : labels.entrySet()) {
                        id = l.getValue()[0].equals(names.getString(i)) ? l.getKey() : id;
                    }
                    if (id == null) {
                        id = String.valueOf(nextId++);
                        labels.put(id, new String[]{names.getString(i), String.valueOf(me.userId)});
                    }
                    m.labelIds.add(id);
                }
                return ok(obj("code", "0", "msg", null));
            }
            case "getTlabels": {
                JSONArray data = new JSONArray();
                for (Map.Entry<String, String[]> l : labels.entrySet()) {
                    if ("Y".equals(c.getString("allflag")) || l.getValue()[1].equals(String.valueOf(me.userId))) {
                        data.add(obj("labelid", l.getKey(), "labelname", l.getValue()[0]));
                    }
                }
                return ok(obj("count", data.size(), "data", data));
            }
            case "getMsgDaysList": {
                List<Long> days = new ArrayList<>();
                for (Mark m : marks.values()) {
                    long day = dayOf(m.msgtime);
                    if ((anyLabel || m.labelIds.contains(labelid)) && !days.contains(day)) {
                        days.add(day);
                    }
                }
                days.sort(java.util.Collections.reverseOrder());
                return ok(obj("count", days.size(), "data", days));
            }
            case "getMsgByDay": {
                JSONArray data = new JSONArray();
                long day = dayOf(c.getLongValue("msgtime"));
                for (Mark m : marks.values()) {
                    if (dayOf(m.msgtime) == day && (anyLabel || m.labelIds.contains(labelid))) {
                        JSONArray label = new JSONArray();
                        for (String id : m.labelIds) {
                            label.add(obj("labelid", id, "labelname", labels.get(id)[0]));
                        }
                        data.add(obj("label", label, "content", m.content, "client_msg_id", m.msgid,
                                "account", m.account, "count", m.labelIds.size(), "createtime", m.createtime));
                    }
                }
                return ok(obj("data", data));
            }
            case "doDelete": {
                Mark m = marks.get(c.getString("msgid"));
                if (m == null) {
                    return error(404, "标记不存在");
                }
                JSONArray ids = JSON.parseArray(c.getString("labels"));
                for (int i = 0; ids != null && i < ids.size(); i++) {
                    m.labelIds.remove(ids.getString(i));
                }
                if ("Y".equals(c.getString("alldelete")) || m.labelIds.isEmpty()) {
                    marks.remove(m.msgid);
                }
                return ok("");
            }
            case "recallMsg": { // the sender's recalled message leaves the timeline
                Mark m = marks.get(c.getString("msgid"));
                if (m != null && !m.account.equals(me.accid)) {
                    return error(403, "只能撤回自己的消息");
                }
                marks.remove(c.getString("msgid"));
                return ok("");
            }
            case "doDelTlabel": {
                if (labels.remove(labelid) == null) {
                    return error(404, "标签不存在");
                }
                for (java.util.Iterator<Mark> it = marks.values().iterator(); it.hasNext(); ) {
                    Mark m = it.next();
                    m.labelIds.remove(labelid);
                    if (m.labelIds.isEmpty()) {
                        it.remove();
                    }
                }
                return ok("");
            }
            default:
                return null;
        }
    }

    /** Midnight (server time zone) of the day the time falls in. */
    private static long dayOf(long time) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** The labels of the message marks in the team, as "message id: label, label". */
    public synchronized List<String> teamMarks(String tid) {
        List<String> list = new ArrayList<>();
        Map<String, Mark> marks = contacts.marks.get(tid);
        for (Mark m : marks == null ? new ArrayList<Mark>() : marks.values()) {
            StringBuilder sb = new StringBuilder(m.msgid + ":");
            for (String id : m.labelIds) {
                sb.append(' ').append(contacts.labels.get(tid).get(id)[0]);
            }
            list.add(sb.toString());
        }
        return list;
    }

    /** The IM side of the server: the team as it now stands reaches the IM service. */
    private void deliverTeam(TeamRec t) {
        final Team team = new Team(t.tid, t.name, TeamTypeEnum.Advanced, t.owner);
        team.setAnnouncement(t.announcement);
        team.setIntroduce(t.intro);
        team.setVerifyType(t.joinmode == 0 ? VerifyTypeEnum.Free : t.joinmode == 2 ? VerifyTypeEnum.Private : VerifyTypeEnum.Apply);
        final List<TeamMember> members = new ArrayList<>();
        for (String accid : t.members) {
            members.add(new TeamMember(t.tid, accid, accid.equals(t.owner) ? TeamMemberType.Owner : TeamMemberType.Normal));
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                NIMClient.deliverTeam(team, members);
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    /** Ends a request early with its answer: no caller (401), a red-packet key not live ("666"). */
    private static final class Answered extends Exception {
        final Reply reply;

        Answered(Reply reply) {
            this.reply = reply;
        }
    }

    /** The account the request's token names; without one the request is answered 401 (the app logs the user out). */
    private static Account caller(Req r) throws Answered {
        if (r.caller == null) {
            throw new Answered(unauthorized());
        }
        return r.caller;
    }

    private Account authed(Req r) {
        Long id = r.token == null ? null : tokens.get(r.token);
        return id == null ? null : accounts.get(id);
    }

    private Account findByMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    /** The information part (subscriptions, notification categories, application messages) for seeding. */
    public InformationStandIn information() {
        return information;
    }

    /** The services part (micro services, boss online, ECP tasks, analytics and log uploads) for seeding. */
    public ServicesStandIn services() {
        return services;
    }

    /** The chat part (team members, receipt messages) for seeding. */
    public ChatStandIn chat() {
        return chat;
    }

    /** The schedule part (meetings, tasks, memos, sharing, video meeting authorisations) for seeding. */
    public ScheduleStandIn schedule() {
        return schedule;
    }

    /** User ids as the server writes them: the admin's with its zeros. */
    private static Object sent(long userId) {
        return userId == 1 ? "000001" : userId;
    }

    /** The account requests that name none act for (the stand-in serves one device). */
    Account lastLoggedIn() {
        return deviceUser == null ? null : accounts.get(deviceUser);
    }

    Account account(long userId) {
        return accounts.get(userId);
    }

    /** The account a request names by its user id, or null. */
    private Account account(String userId) {
        return accounts.get(parseId(userId));
    }

    /** The members of the company. */
    List<Account> members(Long companyId) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.depts.containsKey(companyId)) {
                list.add(a);
            }
        }
        return list;
    }

    Account requireAccount(String mobile) {
        Account a = findByMobile(mobile);
        if (a == null) {
            throw new IllegalArgumentException("no account for " + mobile);
        }
        return a;
    }

    private int fail(String kind, String mobile) {
        Integer n = failures.get(kind + ":" + mobile);
        int next = n == null ? 1 : n + 1;
        failures.put(kind + ":" + mobile, next);
        return next;
    }

    private String newSecret(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }

    private static long parseId(String s) {
        try {
            return s == null ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Compares dotted versions number by number; missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\D+");
        String[] y = b == null ? new String[0] : b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private void seedReferenceData() {
        areaCodes.clear();
        addAreaCode("86", "中国", "China", "CN");
        addAreaCode("852", "中国香港", "Hong Kong", "HK");
        addAreaCode("853", "中国澳门", "Macao", "MO");
        addAreaCode("886", "中国台湾", "Taiwan", "TW");
        addAreaCode("65", "新加坡", "Singapore", "SG");
        addAreaCode("1", "美国", "United States", "US");
        companyConfigs.clear();
        String[][] configs = {{"trade", "互联网"}, {"trade", "物流"}, {"trade", "制造业"},
                {"scale", "1-50人"}, {"scale", "51-500人"}, {"scale", "500人以上"}};
        for (int i = 0; i < configs.length; i++) {
            companyConfigs.add(obj("id", (long) i + 1, "configType", configs[i][0],
                    "configKey", configs[i][0] + (i + 1), "configName", configs[i][1], "sort", i + 1));
        }
    }

    /** Page page (from 0) of size items of the list, as the stand-ins' lists answer it. */
    static JSONArray page(List<JSONObject> all, int page, int size) {
        JSONArray data = new JSONArray();
        for (int i = page * size; i < all.size() && i < (page + 1) * size; i++) {
            data.add(all.get(i));
        }
        return data;
    }

    /** An ordered JSON object from key, value pairs; null values are left out when written. */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject msg(int code, String text, JSONObject body) {
        return obj("msgCode", code, "msg", text, "body", body);
    }

    /** BaseEntity envelope the Retrofit calls read (success, errorCode, errorMessage, obj). */
    private static Reply ok(Object payload) {
        return json(200, obj("success", true, "errorCode", 0, "obj", payload));
    }

    private static Reply error(int code, String message) {
        return json(200, obj("success", false, "errorCode", code, "errorMessage", message));
    }

    /** The app maps HTTP 401 to "S_401" and logs the user out. */
    private static Reply unauthorized() {
        return text(401, "token missing or expired");
    }

    private static Reply json(int status, JSONObject o) {
        return new Reply(status, "application/json;charset=utf-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain;charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
