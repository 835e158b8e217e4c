/*
 * Stand-in for the app's own servers: every host of src/main/assets/config/serveraddressconfig.xml
 * (sfBaseServer, xcBaseServer, serviceBase, casBase, xcLoginBase ...) is this one HTTP server on
 * 127.0.0.1:18080. It serves the start-path endpoints in memory: accounts, tokens, profile,
 * companies, colleagues, SMS and picture codes, register, password reset, area codes, CAS tickets,
 * version check, friend-apply count and urgent notices. Written from the app's callers; answers
 * derive from the stored state and the request. Unknown paths answer 404.
 */
package com.ixvelor.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.account.AesHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public final class ServerStandIn implements HttpHandler {

    public static final int PORT = 18080;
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

    static final class Account {
        long userId;
        String mobile, password, name, email, countryCode, accid, nimToken;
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
        String method, path, token, keyid, rawBody;
        final Map<String, String> params = new HashMap<>();

        JSONObject json() {
            JSONObject o = rawBody == null || rawBody.trim().isEmpty() ? null : JSON.parseObject(rawBody);
            return o == null ? new JSONObject() : o;
        }
    }

    private ServerStandIn() throws IOException {
        seedReferenceData();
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

    /** Starts the server once per JVM; later calls return the running instance. */
    public static synchronized ServerStandIn start() {
        if (instance == null) {
            try {
                instance = new ServerStandIn();
            } catch (IOException e) {
                throw new IllegalStateException("server stand-in cannot bind 127.0.0.1:" + PORT, e);
            }
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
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
        a.depts.put(companyId, new String[]{String.valueOf(nextId++), deptName, jobNumber});
        if (a.currentCompanyId == null) {
            a.currentCompanyId = companyId;
        }
    }

    public synchronized long userId(String mobile) {
        return requireAccount(mobile).userId;
    }

    /** IM account and IM token the profile hands to the app (for seeding the IM stand-in). */
    public synchronized String accid(String mobile) {
        return requireAccount(mobile).accid;
    }

    public synchronized String nimToken(String mobile) {
        return requireAccount(mobile).nimToken;
    }

    public synchronized String password(String mobile) {
        return requireAccount(mobile).password;
    }

    /** The last SMS code sent to the mobile for that type ("register", "forget", "alter"), or null. */
    public synchronized String smsCode(String mobile, String type) {
        return smsCodes.get(type + ":" + mobile);
    }

    /** The code drawn on the last picture served for the mobile, or null. */
    public synchronized String pictureCode(String mobile) {
        return pictureCodes.get(mobile);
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

    public synchronized void addFriendApply(String toMobile, String fromMobile) {
        friendApplies.add(new long[]{requireAccount(toMobile).userId, requireAccount(fromMobile).userId,
                System.currentTimeMillis()});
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
            byte[] body = readAll(ex.getRequestBody());
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            }
            synchronized (this) {
                reply = route(r, body);
            }
            if (reply == null) {
                reply = text(404, "not found: " + r.method + " " + r.path);
            }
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
                return authed(r) == null ? unauthorized() : ok(meBean(authed(r)));
            case "GET /services/user/companys":
                return authed(r) == null ? unauthorized() : ok(companiesOf(authed(r)));
            case "POST /services/company/change/default":
                return authed(r) == null ? unauthorized() : changeCompany(authed(r), r.json());
            case "POST /services/company/create":
                return authed(r) == null ? unauthorized() : createCompany(authed(r), r.json());
            case "GET /services/company/property":
                return authed(r) == null ? unauthorized() : ok(configs(r.params.get("configType")));
            case "GET /services/user/colleagues":
                return authed(r) == null ? unauthorized() : ok(colleaguesOf(authed(r)));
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
        if (p.getString("deviceId") != null) {
            devices.put(p.getString("deviceId"), a.userId);
        }
        return ok(obj("userId", a.userId, "userName", a.name, "phoneNumber", a.mobile, "token", token));
    }

    private JSONObject meBean(Account a) {
        JSONObject o = obj("userId", a.userId, "accid", a.accid, "token", a.nimToken, "name", a.name,
                "mobile", a.mobile, "email", a.email);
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
            list.add(obj("friendId", a.userId, "accid", a.accid, "friendName", a.name, "friendMobile", a.mobile,
                    "friendEmail", a.email, "friendCompanyId", cid, "friendCompanyName", companies.get(cid).name,
                    "deptId", Long.parseLong(dept[0]), "deptName", dept[1], "friendJobNumber", dept[2]));
        }
        return list;
    }

    // ---------------------------------------------------------------- SMS, picture code, register, reset

    private Reply sendSms(JSONObject p) {
        String mobile = p.getString("telphone");
        String type = p.getString("type");
        if (mobile == null || mobile.isEmpty()) {
            return error(143001, "手机号不能为空");
        }
        boolean registered = findByMobile(mobile) != null;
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
        Account a = p == null ? null : accounts.get(parseId(p.getString("userAccount")));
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
        Account a = accounts.get(parseId(account));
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
            a = accounts.get(parseId(username));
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

    // ---------------------------------------------------------------- helpers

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

    private Account requireAccount(String mobile) {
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
