/*
 * Stand-in for the app's backend API (user/login, trips, chat groups, contacts, agreement page) and for
 * Aliyun OSS object storage (path-style PUT/GET of objects), used by the tests and the start command.
 * It listens on 127.0.0.1 on an ephemeral port and keeps everything in memory, seeded from seed.json.
 */
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static BackendServer shared;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final String baseUrl;
    private final String seedText;

    // In-memory store (guarded by this).
    private final Map<String, JSONObject> users = new LinkedHashMap<>();      // uid -> user (with password)
    private final Map<String, JSONObject> trips = new LinkedHashMap<>();      // trip id -> trip
    private final Map<String, String> unionIds = new HashMap<>();             // third-party id -> uid
    private final Map<String, String> smsCodes = new HashMap<>();             // phone -> last code
    private final Map<String, Set<String>> groups = new HashMap<>();          // groupId -> member uids
    private final Map<String, Set<String>> contacts = new HashMap<>();        // uid -> contact uids
    private final Map<String, StoredObject> objects = new HashMap<>();        // "/bucket/name" -> object
    private int nextUid;

    private static final class StoredObject {
        final byte[] bytes; final String type;
        StoredObject(byte[] bytes, String type) { this.bytes = bytes; this.type = type; }
    }

    private BackendServer() throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not found on the class path");
            seedText = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        reset();
        // Start from a daemon thread: the server's dispatcher thread inherits its daemon status,
        // so a running server never keeps the JVM alive.
        Thread starter = new Thread(http::start, "backend-stub-start");
        starter.setDaemon(true);
        starter.start();
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    public static synchronized BackendServer shared() {
        if (shared == null) {
            try { shared = new BackendServer(); } catch (IOException e) { throw new IllegalStateException(e); }
        }
        System.setProperty("dralabex.server", shared.baseUrl);
        return shared;
    }

    public String baseUrl() { return baseUrl; }

    public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }

    public synchronized void reset() {
        users.clear(); trips.clear(); unionIds.clear(); smsCodes.clear();
        groups.clear(); contacts.clear(); objects.clear();
        JSONObject seed = JSON.parseObject(seedText);
        int maxUid = 10000;
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            users.put(u.getString("uid"), u);
            maxUid = Math.max(maxUid, Integer.parseInt(u.getString("uid")));
            seedImage(u.getString("pic"));
        }
        for (Object o : seed.getJSONArray("trips")) {
            JSONObject t = (JSONObject) o;
            trips.put(t.getString("id"), t);
            seedImage(t.getString("background"));
        }
        nextUid = maxUid + 1;
    }

    /** Puts a small solid-colour PNG (colour taken from the path) under a seed image path. */
    private void seedImage(String path) {
        if (path == null || !path.startsWith("/") || objects.containsKey(path)) return;
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (path.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, 8, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        objects.put(path, new StoredObject(out.toByteArray(), "image/png"));
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("PUT")) { putObject(ex, path, body); return; }
            if (path.equals("/page/agreement")) { send(ex, 200, "text/html; charset=utf-8", agreement()); return; }
            JSONObject reply;
            synchronized (this) { reply = api(path, params(ex, body)); }
            if (reply != null) { sendJson(ex, 200, reply); return; }
            StoredObject obj;
            synchronized (this) { obj = objects.get(path); }
            if (obj != null && (method.equals("GET") || method.equals("HEAD"))) {
                ex.getResponseHeaders().set("ETag", "\"" + md5Hex(obj.bytes).toUpperCase(Locale.ROOT) + "\"");
                send(ex, 200, obj.type, obj.bytes);
                return;
            }
            // A missing object gets this JSON failure, whereas OSS answers a missing key with an
            // XML error body whose code is NoSuchKey.
            sendJson(ex, 404, fail(404, "接口或资源不存在: " + path));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, fail(500, "服务器内部错误"));
        } finally {
            ex.close();
        }
    }

    /**
     * Any PUT is stored without checking the Authorization header, the bucket or the object name,
     * unlike OSS, which checks the request signature and the bucket's permissions and can refuse
     * the upload with 403.
     */
    private void putObject(HttpExchange ex, String path, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // A PUT without a Content-Type is always stored as application/octet-stream here, whereas
        // OSS takes the type from the object name's extension when that extension is one it knows.
        synchronized (this) { objects.put(path, new StoredObject(body, type == null ? "application/octet-stream" : type)); }
        ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body).toUpperCase(Locale.ROOT) + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", randomHex(12));
        ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(body)));
        ex.sendResponseHeaders(200, -1);
    }

    private static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JSONObject json = JSON.parseObject(text);
            for (String k : json.keySet()) p.put(k, json.getString(k));
        } else {
            parseForm(text, p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject reply) throws IOException {
        byte[] bytes = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        send(ex, status, "application/json; charset=utf-8", bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static byte[] agreement() {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户服务协议</title></head><body>"
                + "<h2>用户服务协议</h2>"
                + "<p>1. 欢迎使用同行。注册或登录即表示您同意本协议。</p>"
                + "<p>2. 您应提供真实的手机号与行程信息，并妥善保管账号和密码。</p>"
                + "<p>3. 请文明交流，不得发布违法、骚扰或虚假信息。</p>"
                + "<p>4. 我们仅为向您提供同行服务而使用您的资料，不会擅自向第三方披露。</p>"
                + "</body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- API

    /** Answers an API path, or null when the path is not an API path. Called with the lock held. */
    private JSONObject api(String path, Map<String, String> p) {
        switch (path) {
            case "/user/checkPhone":
                return findByPhone(str(p, "phone")) != null ? fail(109, "该手机号已注册") : fail(107, "该手机号未注册");
            case "/user/sendRegisterSmscode": {
                String phone = str(p, "phone");
                if (phone.isEmpty()) return fail(111, "请输入手机号");
                String code = String.valueOf(1000 + RANDOM.nextInt(9000));
                smsCodes.put(phone, code);
                System.out.println("[sms] " + phone + " -> " + code);
                return ok(null);
            }
            case "/user/validateRegisterSmscode": {
                String code = smsCodes.get(str(p, "phone"));
                return code != null && code.equals(str(p, "smscode")) ? ok(null) : fail(110, "验证码错误");
            }
            case "/user/register": {
                String phone = str(p, "phone"), pwd = str(p, "password");
                if (phone.isEmpty()) return fail(111, "请输入手机号");
                if (pwd.isEmpty()) return fail(112, "请输入密码");
                if (findByPhone(phone) != null) return fail(109, "该手机号已注册");
                if (!validBirth(str(p, "birth"))) return fail(113, "生日格式错误");
                JSONObject u = newUser(phone, pwd, str(p, "nickName"), str(p, "picture"), str(p, "birth"), intOf(p, "sex", 0));
                JSONObject r = ok(view(u));
                r.put("uid", u.getString("uid"));
                r.put("nickName", u.getString("nickName"));
                r.put("pic", abs(u.getString("pic")));
                return r;
            }
            case "/user/findUserByPhoneAndPwd": {
                JSONObject u = findByPhone(str(p, "phone"));
                if (u == null || !u.getString("password").equalsIgnoreCase(str(p, "password")))
                    return fail(108, "手机号或密码错误");
                return ok(view(u));
            }
            case "/user/third/login": {
                String unionid = str(p, "unionid");
                if (unionid.isEmpty()) return fail(114, "第三方登录失败：缺少unionid");
                String uid = unionIds.get(unionid);
                if (uid == null) {
                    uid = newUser("", "", str(p, "nickName"), str(p, "picture"), "", intOf(p, "sex", 0)).getString("uid");
                    unionIds.put(unionid, uid);
                }
                return ok(view(users.get(uid)));
            }
            case "/user/newPwd": {
                JSONObject u = findByPhone(str(p, "phone"));
                if (u == null) return fail(107, "该手机号未注册");
                if (str(p, "newPwd").isEmpty()) return fail(112, "请输入新密码");
                u.put("password", str(p, "newPwd"));
                return ok(null);
            }
            case "/mine/user/info": {
                JSONObject u = users.get(str(p, "userId"));
                if (u == null) return fail(201, "用户不存在");
                if (p.containsKey("phone")) {
                    JSONObject other = findByPhone(p.get("phone"));
                    if (other != null && other != u) return fail(109, "该手机号已注册");
                    u.put("phone", p.get("phone"));
                }
                if (p.containsKey("birth")) {
                    if (!validBirth(p.get("birth"))) return fail(113, "生日格式错误");
                    u.put("birth", p.get("birth"));
                }
                if (p.containsKey("password")) u.put("password", p.get("password"));
                if (p.containsKey("picture")) u.put("pic", p.get("picture"));
                if (p.containsKey("nickName")) u.put("nickName", p.get("nickName"));
                if (p.containsKey("aboutme")) u.put("aboutme", p.get("aboutme"));
                if (p.containsKey("sex")) u.put("sex", intOf(p, "sex", 0));
                return ok(view(u));
            }
            case "/mine/user/info/get": {
                JSONObject u = users.get(str(p, "userId"));
                return u == null ? fail(201, "用户不存在") : ok(view(u));
            }
            case "/mine/trip/list": {
                JSONObject trip = trips.get(str(p, "tripId"));
                if (trip == null) return fail(202, "行程不存在");
                int sex = intOf(p, "sex", 0), same = intOf(p, "isSameFlightNo", 0);
                int pageNo = Math.max(0, intOf(p, "pageNo", 0)), pageSize = intOf(p, "pageSize", 10);
                if (pageSize <= 0) pageSize = 10;
                JSONArray all = new JSONArray();
                for (JSONObject t : companions(trip)) {
                    JSONObject u = users.get(t.getString("userId"));
                    int isSame = t.getString("flightNo").equalsIgnoreCase(trip.getString("flightNo")) ? 1 : 0;
                    if ((sex != 0 && u.getIntValue("sex") != sex) || (same == 1 && isSame == 0)) continue;
                    JSONObject item = new JSONObject(true);
                    item.put("userId", u.getString("uid"));
                    item.put("nickName", u.getString("nickName"));
                    item.put("headImg", abs(u.getString("pic")));
                    item.put("age", age(u.getString("birth")));
                    item.put("arriveCity", t.getString("arriveCity"));
                    item.put("isSameFlightNo", isSame);
                    all.add(item);
                }
                long from = (long) pageNo * pageSize;
                JSONObject data = new JSONObject(true);
                data.put("list", from >= all.size() ? new JSONArray()
                        : new JSONArray(all.subList((int) from, (int) Math.min(all.size(), from + pageSize))));
                data.put("total", all.size());
                data.put("pageNo", pageNo);
                data.put("pageSize", pageSize);
                return ok(data);
            }
            case "/mine/trip/my": {
                String uid = str(p, "userId");
                if (!users.containsKey(uid)) return fail(201, "用户不存在");
                JSONArray list = new JSONArray();
                for (JSONObject t : sortedTrips()) {
                    if (!t.getString("userId").equals(uid)) continue;
                    JSONObject item = new JSONObject(true);
                    for (String k : new String[]{"id", "flightNo", "arriveCity", "arriveTime", "status"}) item.put(k, t.get(k));
                    item.put("background", abs(t.getString("background")));
                    item.put("count", companions(t).size());
                    list.add(item);
                }
                JSONObject data = new JSONObject(true);
                data.put("list", list);
                return ok(data);
            }
            case "/mine/getChatGroupInfoByTripId":
            case "/mine/addToChatGroup": {
                JSONObject trip = trips.get(str(p, "tripId"));
                if (trip == null) return fail(202, "行程不存在");
                String city = trip.getString("arriveCity");
                JSONObject data = new JSONObject(true);
                data.put("groupId", "group_" + md5Hex(city.getBytes(StandardCharsets.UTF_8)).substring(0, 12));
                data.put("groupName", city + "群");
                if (path.equals("/mine/addToChatGroup"))
                    groups.computeIfAbsent(data.getString("groupId"), k -> new LinkedHashSet<>()).add(trip.getString("userId"));
                return ok(data);
            }
            case "/im/addUserContacts": {
                String uid = str(p, "userId"), other = str(p, "contactsUserId");
                if (!users.containsKey(uid) || !users.containsKey(other)) return fail(201, "用户不存在");
                if (uid.equals(other)) return fail(303, "不能添加自己为联系人");
                contacts.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(other);
                return ok(null);
            }
            case "/im/isExistContacts":
                return contacts.getOrDefault(str(p, "userId"), Collections.emptySet()).contains(str(p, "contactsUserId"))
                        ? fail(302, "已是联系人") : fail(301, "不是联系人");
            default:
                return null;
        }
    }

    /** One trip per other person (first by trip id) going to the same city as the given trip. */
    private List<JSONObject> companions(JSONObject trip) {
        List<JSONObject> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JSONObject t : sortedTrips()) {
            String owner = t.getString("userId");
            if (!owner.equals(trip.getString("userId")) && t.getString("arriveCity").equals(trip.getString("arriveCity"))
                    && users.containsKey(owner) && seen.add(owner)) out.add(t);
        }
        return out;
    }

    private List<JSONObject> sortedTrips() {
        List<JSONObject> list = new ArrayList<>(trips.values());
        list.sort(Comparator.comparing((JSONObject t) -> t.getString("id").length()).thenComparing(t -> t.getString("id")));
        return list;
    }

    private JSONObject newUser(String phone, String pwd, String nick, String pic, String birth, int sex) {
        JSONObject u = new JSONObject(true);
        u.put("uid", String.valueOf(nextUid++));
        u.put("phone", phone);
        u.put("password", pwd);
        u.put("nickName", nick);
        u.put("pic", pic);
        u.put("sex", sex);
        u.put("birth", birth);
        u.put("realName", "");
        u.put("aboutme", "");
        users.put(u.getString("uid"), u);
        return u;
    }

    private JSONObject findByPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (JSONObject u : users.values()) if (phone.equals(u.getString("phone"))) return u;
        return null;
    }

    /** The user as sent to the app: no password, absolute pic, computed age. */
    private JSONObject view(JSONObject u) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"uid", "phone", "nickName"}) v.put(k, u.getString(k));
        v.put("pic", abs(u.getString("pic")));
        v.put("sex", u.getIntValue("sex"));
        v.put("birth", u.getString("birth") == null ? "" : u.getString("birth"));
        v.put("age", age(u.getString("birth")));
        v.put("realName", u.getString("realName") == null ? "" : u.getString("realName"));
        v.put("aboutme", u.getString("aboutme") == null ? "" : u.getString("aboutme"));
        return v;
    }

    private String abs(String url) { return url != null && url.startsWith("/") ? baseUrl + url : (url == null ? "" : url); }

    private static boolean validBirth(String birth) {
        if (birth.isEmpty()) return true;
        try { LocalDate.parse(birth); return true; } catch (RuntimeException e) { return false; }
    }

    private static int age(String birth) {
        if (birth == null || birth.isEmpty()) return 0;
        try { return Math.max(0, Period.between(LocalDate.parse(birth), LocalDate.now()).getYears()); }
        catch (RuntimeException e) { return 0; }
    }

    private static JSONObject ok(Object data) {
        JSONObject r = new JSONObject(true);
        r.put("code", 0);
        r.put("msg", "成功");
        r.put("data", data);
        return r;
    }

    private static JSONObject fail(int code, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", null);
        return r;
    }

    private static String str(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

    private static int intOf(Map<String, String> p, String k, int def) {
        try { return Integer.parseInt(str(p, k)); } catch (NumberFormatException e) { return def; }
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    private static String randomHex(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    /** CRC-64/ECMA-182 as OSS reports it in x-oss-hash-crc64ecma. */
    private static long crc64(byte[] bytes) {
        long crc = ~0L;
        for (byte b : bytes) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(shared().baseUrl());
        new CountDownLatch(1).await();
    }
}
