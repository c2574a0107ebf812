/*
 * Stands in for the app's backend: every API endpoint and web page the main version reaches under
 * URLName.getRootUrl() (normally https://api.sample-site.example/), plus WeChat's own sign-in
 * endpoints (sns/oauth2/access_token and refresh_token, normally on api.weixin.qq.com), served on
 * 127.0.0.1 from in-memory state seeded by backend-seed.json. Built from
 * shared/map/backend-api.md and the app's network code; answers carry no envelope, only exactly
 * 200 is success, 400 bodies carry "Message", "ModelState" or the OAuth "error", and 401 is sent
 * only when a protected call lacks a valid token (never from oauth/token).
 *
 * Tests start it in-process with start(0), point the app at root() through the system property
 * "creativebutton.root", and read or change the state through the public fields and hooks below
 * (synchronize on the server while touching the state from a test thread).
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {

    /** Free idea reads per day for a non-VIP user. */
    public static final int FREE_READS = 36;
    /** Ideas handed out per generation call (the app's "per 18" tip page follows each batch). */
    public static final int BATCH = 18;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final SecureRandom RND = new SecureRandom();

    // ---- state (public so that tests can read and change it) ----

    public static class User {
        public int id, cityId, gender = 2, quotaAdjust;
        public String userName, mobile, openId, unionId, password, email = "", signature = "", organization = "", avatar = "";
        public boolean isVip, isSingleVip;
        /** "yyyy-MM-dd" or null */
        public String vipStart, vipEnd, singleVipStart, singleVipEnd;
        public String rongCloudToken;
    }

    public static class Category {
        public int id;
        public String name, pinyin, pic;
        public final List<Product> products = new ArrayList<>();
    }

    public static class Product {
        public int id, categoryId;
        public String name, pinyin, pic;
    }

    public static class Idea {
        public int id, productId;
        public String content;
    }

    /** An IdeaPin (type 1, published work) or an IdeaLock (type 2, a held idea shown with a remark). */
    public static class Post {
        public int id, type, userId, ideaId, productId;
        public String remark = "";
        /** paths under the root, e.g. "uploads/3.png" */
        public final List<String> images = new ArrayList<>();
        public long created, time;
    }

    /** A like, share, favourite or follow: userId marks (entityType, entityId); follows use entityType 0. */
    public static class Mark {
        public int id, userId, entityType, entityId;
        public long time;
    }

    /** A comment (entityType 1/2 = post, 4 = suggestion); toUserId 0 = plain comment. */
    public static class Comment {
        public int id, entityType, entityId, fromUserId, toUserId;
        public String content;
        public long time;
    }

    /** type 1 system, 2 comment, 3 reply, 4 like; fromUserId 0 = the system */
    public static class Notice {
        public int id, userId, type, fromUserId, entityType, entityId;
        public String content, originalContent = "", thumbPic = "", redirectUrl = "";
        public boolean read;
        public long time;
    }

    public static class Suggestion {
        public int id, userId, device;
        public String content;
        public long time;
    }

    public static class Article {
        public int id, type;
        public String title, content, imgUrl;
        public long time;
    }

    public static class Order {
        public int id, userId, type, status;
        public String number, prepayId, body, detail, lastNote;
        public double amount;
        public long created, updated, paidAt;
    }

    public static class CustomType {
        public String name, type, holder, prefix;
    }

    public static class Token {
        public final int uid;
        public final String openId;
        public volatile long expires;

        Token(int uid, String openId, long expires) {
            this.uid = uid;
            this.openId = openId;
            this.expires = expires;
        }

        boolean valid() {
            return System.currentTimeMillis() < expires;
        }
    }

    public static class Passcode {
        public String code;
        public int sendFor;
        public long expires;
        public boolean used;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final List<Category> categories = new ArrayList<>();
    public final Map<Integer, Product> products = new LinkedHashMap<>();
    public final Map<Integer, Idea> ideas = new LinkedHashMap<>();
    /** idea ids per product ("101") and per custom request ("101|festival|中秋") */
    public final Map<String, List<Integer>> ideaSets = new HashMap<>();
    public final List<CustomType> customTypes = new ArrayList<>();
    public final Map<Integer, Post> posts = new LinkedHashMap<>();
    public final List<Mark> likes = new ArrayList<>(), shares = new ArrayList<>(), favs = new ArrayList<>(), follows = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Suggestion> suggestions = new ArrayList<>();
    public final List<Article> articles = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    /** "viewerId:userId" -> mark name */
    public final Map<String, String> markNames = new HashMap<>();
    /** "userId|yyyy-MM-dd" -> idea ids read that day (userId 0 = logged-out readers) */
    public final Map<String, Set<Integer>> reads = new HashMap<>();
    public final Map<String, Passcode> passcodes = new HashMap<>();
    public final Map<String, Token> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    public final Map<String, Token> wxAccessTokens = new HashMap<>(), wxRefreshTokens = new HashMap<>();
    public final Set<String> wxUsedCodes = new HashSet<>();
    /** served files by path under the root: uploads, generated images, the update apk */
    public final Map<String, byte[]> files = new HashMap<>();
    /** PackagePrice, PackageIdeaCount, PackageIdeaHours, SingleVipPrice */
    public final Map<String, Object> config = new LinkedHashMap<>();
    public int major, minor, revision;
    public boolean mandatory;
    /** lifetimes in seconds of new tokens */
    public volatile int accessLifetime = 86400, refreshLifetime = 2592000, wxLifetime = 7200;
    public volatile boolean verbose = Boolean.getBoolean("backend.verbose");

    private int seq = 100;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String root;
    private final List<Route> routes = new ArrayList<>();

    // ---- start, stop ----

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        routes();
        seed();
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public String root() {
        return root;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.verbose = true;
        System.out.println("[backend] serving " + s.root());
    }

    // ---- test hooks ----

    /** The last SMS passcode issued for the mobile (also printed to stdout), or null. */
    public synchronized String lastPasscode(String mobile) {
        Passcode p = passcodes.get(mobile);
        return p == null ? null : p.code;
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized User userByMobile(String mobile) {
        return find(users.values(), u -> mobile != null && mobile.equals(u.mobile));
    }

    /** Sets what api/Ideas/v3/list reports as TodayRemainCount for a non-VIP user today. */
    public synchronized void setTodayRemainCount(int uid, int remain) {
        User u = users.get(uid);
        u.quotaAdjust += remain - remain(u);
    }

    /** Makes the user a (yearly) VIP from today, or not a VIP. */
    public synchronized void setVip(int uid, boolean vip) {
        User u = users.get(uid);
        u.isVip = vip;
        u.vipStart = vip ? LocalDate.now().toString() : null;
        u.vipEnd = vip ? LocalDate.now().plusYears(1).toString() : null;
    }

    /** What the pay provider's notification would do: marks the order paid and grants what it bought. */
    public synchronized Order markOrderPaid(int orderId) {
        Order o = find(orders, x -> x.id == orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.status = 2;
        o.lastNote = "支付成功";
        o.paidAt = o.updated = System.currentTimeMillis();
        if (o.type == 2) {
            User u = users.get(o.userId);
            LocalDate from = u.isSingleVip && u.singleVipEnd != null && LocalDate.parse(u.singleVipEnd).isAfter(LocalDate.now())
                    ? LocalDate.parse(u.singleVipEnd) : LocalDate.now();
            if (!u.isSingleVip || u.singleVipStart == null) u.singleVipStart = LocalDate.now().toString();
            u.isSingleVip = true;
            u.singleVipEnd = from.plusYears(1).toString();
        }
        return o;
    }

    /** Every access token issued so far stops working now (refresh tokens stay valid). */
    public synchronized void expireAccessTokens() {
        for (Token t : accessTokens.values()) t.expires = 0;
    }

    /** Publishes a version record; a higher one than the app's 2.3.10 offers the apk at DownloadUrl. */
    public synchronized void setVersion(int major, int minor, int revision, boolean mandatory) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.mandatory = mandatory;
        files.put(apkPath(), apk());
    }

    // ---- routing ----

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String regex, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** A finished answer: status, content type, bytes. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static class Fail extends RuntimeException {
        final Reply reply;

        Fail(int status, Object json) {
            super(null, null, false, false);
            reply = json(status, json);
        }
    }

    static Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    /** 400 with the Message the app shows. */
    static Fail bad(String message) {
        return new Fail(400, map("Message", message));
    }

    static class Req {
        String method, path, body;
        byte[] raw;
        Map<String, String> q = new HashMap<>();
        String contentType, auth;
        User user;
        Matcher m;
        JsonObject json;

        JsonObject json() {
            if (json == null) {
                JsonElement e = body.trim().isEmpty() ? null : JsonParser.parseString(body);
                json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            return json;
        }

        String s(String key) {
            JsonElement e = json().get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int i(String key) {
            try {
                JsonElement e = json().get(key);
                return e == null || e.isJsonNull() ? 0 : e.getAsInt();
            } catch (RuntimeException x) {
                throw bad(key + " 格式不正确");
            }
        }

        int qi(String key, int def) {
            try {
                return q.containsKey(key) ? Integer.parseInt(q.get(key).trim()) : def;
            } catch (NumberFormatException x) {
                return def;
            }
        }

        int g(int group) {
            return Integer.parseInt(m.group(group));
        }
    }

    private void on(String method, String regex, boolean auth, Handler h) {
        routes.add(new Route(method, regex, auth, h));
    }

    private void routes() {
        // auth and account
        on("POST", "oauth/token", false, this::oauthToken);
        on("POST", "api/SMS/v2/Passcode", false, this::sendPasscode);
        on("POST", "api/SMS/v2/VerifyPasscode", false, this::verifyPasscode);
        on("POST", "api/Account/ResetPassword", false, this::resetPassword);
        on("POST", "api/Account/Register", false, this::register);
        on("POST", "api/Account/ChangePassword", true, r -> {
            r.user.password = checkPassword(r.s("NewPassword"));
            return null;
        });
        on("POST", "api/Account/ChangePhoneNumber", true, r -> {
            r.user.mobile = freeMobile(r.s("PhoneNumber"), r.user);
            return null;
        });
        on("GET", "api/Account/UserInfo", true, r -> userJson(r.user, r.user, true));
        on("POST", "api/Account/UserInfo", true, this::updateUser);
        on("POST", "api/Account/v2/Avatar", false, this::uploadAvatar);
        on("POST", "api/Account/ExternalLoginToken", false, this::externalLogin);
        on("POST", "api/Account/RegisterExternalToken", false, this::registerExternal);
        on("POST", "api/Account/BindExternalAccount", true, this::bindExternal);
        on("POST", "api/Account/BindMobile", true, this::bindMobile);
        // users and social
        on("GET", "api/Users/(\\d+)", false, this::getUser);
        on("POST", "api/Users/RefreshRongcloudToken", true, r -> {
            throw bad("暂时无法刷新聊天令牌");
        });
        on("POST", "api/Users/Follow/(\\d+)", true, this::follow);
        on("GET", "api/Users/(\\d+)/(Followed|Follower)", false, this::followList);
        on("POST", "api/Users/Markname", true, this::markName);
        on("GET", "api/Search/User", false, this::searchUsers);
        // products and ideas
        on("GET", "api/Products/v2", false, r -> productTree());
        on("GET", "api/MetaDatas/CustomTypes", false, r -> customTypes.stream()
                .map(c -> map("Name", c.name, "Type", c.type, "Holder", c.holder)).collect(Collectors.toList()));
        on("GET", "api/Ideas/v3/list", false, this::generateIdeas);
        on("POST", "api/Ideas/v2/read", false, this::readIdea);
        on("POST", "api/IdeaFavs", true, r -> {
            entity(r.i("EntityType"), r.i("EntityID"));
            toggle(favs, r.user.id, r.i("EntityType"), r.i("EntityID"));
            return null;
        });
        on("GET", "api/IdeaFavs/i", true, r -> page(r, sorted(mine(favs, r.user.id)), f -> favCard(f, r.user)));
        on("POST", "api/IdeaFavs/Delete", true, r -> {
            favs.removeIf(f -> f.userId == r.user.id && f.entityType == r.i("EntityType") && f.entityId == r.i("EntityID"));
            return null;
        });
        // posts (IdeaPins and IdeaLocks)
        on("GET", "api/IdeaPins", false, r -> page(r, feed(null), p -> postCard(p, r.user, false)));
        on("GET", "api/IdeaPins/Followed", true, r -> page(r, feed(r.user), p -> postCard(p, r.user, false)));
        on("GET", "api/IdeaPins/v2/(\\d+)", false, r -> postCard(post(r.g(1), r.qi("type", 1)), r.user, true));
        on("POST", "api/IdeaPins", true, r -> addPost(r, 1));
        on("POST", "api/IdeaLocks", true, r -> addPost(r, 2));
        on("GET", "api/IdeaLocks/(\\d+)", true, r -> page(r, sortedPosts(p -> p.type == 2 && p.userId == r.g(1)), p -> postCard(p, r.user, false)));
        on("*", "api/Idea(Pin|Lock)s/Delete/(\\d+)", true, this::deletePost);
        on("POST", "api/Idea(Pin|Lock)s/(\\d+)", true, this::uploadWorks);
        on("POST", "api/Likes", true, this::like);
        on("POST", "api/Shares", true, r -> {
            entity(r.i("EntityType"), r.i("EntityID"));
            shares.add(mark(r.user.id, r.i("EntityType"), r.i("EntityID")));
            return null;
        });
        on("POST", "api/Messages", true, this::comment);
        // notices, suggestions, articles
        on("GET", "api/Notices/i", true, r -> page(r, notices.stream().filter(n -> n.userId == r.user.id
                && (r.qi("type", 0) <= 0 || n.type == r.qi("type", 0))).sorted(Comparator.comparingLong((Notice n) -> -n.time))
                .collect(Collectors.toList()), this::noticeJson));
        on("POST", "api/Notices/MarkRead", true, this::markRead);
        on("GET", "api/Notices/NewCountGroupByType", false, this::noticeCounts);
        on("GET", "api/Notices/version", false, r -> map("Major", "" + major, "Minor", "" + minor, "Revision", "" + revision,
                "DownloadUrl", root + apkPath(), "IsMandatory", mandatory));
        on("GET", "api/Suggestions", false, r -> page(r, suggestions.stream().sorted(Comparator.comparingLong((Suggestion s) -> -s.time))
                .collect(Collectors.toList()), s -> suggestionJson(s, r.user)));
        on("GET", "api/Suggestions/(\\d+)", false, r -> suggestionJson(suggestion(r.g(1)), r.user));
        on("POST", "api/Suggestions", true, this::suggest);
        on("GET", "api/Articles", false, r -> page(r, articles.stream().filter(a -> a.type == r.qi("type", 1))
                .sorted(Comparator.comparingLong((Article a) -> -a.time)).collect(Collectors.toList()), this::articleJson));
        // configs and orders
        on("GET", "api/Configs", false, r -> config);
        on("POST", "api/Orders", true, this::newOrder);
        on("GET", "api/Orders", true, this::getOrders);
        // WeChat's sign-in
        on("GET", "sns/oauth2/access_token", false, this::wxAccessToken);
        on("GET", "sns/oauth2/refresh_token", false, this::wxRefreshToken);
        // files and pages
        on("GET", "(img|uploads|download)/([\\w.-]+)", false, this::file);
        on("GET", "articles/slide\\.aspx", false, this::articlePage);
        on("GET", "ideas\\.aspx", false, this::ideasPage);
        on("GET", "my/(notices|favs|pins|locks|attention/followed|attention/follower)\\.aspx", false, this::myPage);
        on("GET", "home/profile\\.aspx", false, r -> profilePage(users.get(r.qi("id", 0))));
        on("GET", "content\\.aspx", false, r -> contentPage(post(r.qi("id", 0), r.qi("type", 1))));
        on("GET", "Suggestion/detail\\.aspx", false, r -> suggestionPage(suggestion(r.qi("id", 0))));
    }

    private void serve(HttpExchange ex) {
        Reply reply;
        Req r = new Req();
        try (InputStream in = ex.getRequestBody()) {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            r.raw = in.readAllBytes();
            r.body = new String(r.raw, StandardCharsets.UTF_8);
            r.q = form(ex.getRequestURI().getRawQuery());
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                reply = dispatch(r);
            }
        } catch (Fail f) {
            reply = f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, map("Message", "服务器内部错误"));
        }
        if (verbose) System.out.println("[backend] " + r.method + " /" + r.path + " -> " + reply.status);
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) ex.getResponseBody().write(reply.body);
        } catch (IOException e) {
            if (verbose) e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Reply dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals("*") && !route.method.equalsIgnoreCase(r.method)) continue;
            r.m = m;
            r.user = caller(r.auth);
            if (route.auth && r.user == null)
                return json(401, map("Message", "Authorization has been denied for this request."));
            Object out = route.handler.handle(r);
            if (out instanceof Reply) return (Reply) out;
            return out == null ? new Reply(200, "text/plain; charset=utf-8", new byte[0]) : json(200, out);
        }
        return pathKnown ? json(405, map("Message", "The requested resource does not support http method '" + r.method + "'."))
                : json(404, map("Message", "No HTTP resource was found that matches the request URI."));
    }

    /** The user behind "Authorization: bearer <token>", or null when absent, unknown or expired. */
    private User caller(String header) {
        if (header == null) return null;
        String[] parts = header.trim().split("\\s+");
        if (parts.length != 2 || !parts[0].equalsIgnoreCase("bearer")) return null;
        Token t = accessTokens.get(parts[1]);
        return t != null && t.valid() ? users.get(t.uid) : null;
    }

    // ---- auth and account ----

    private Object oauthToken(Req r) {
        Map<String, String> f = form(r.body);
        String grant = f.getOrDefault("grant_type", "");
        if (grant.equals("password")) {
            String name = f.getOrDefault("username", ""), pw = f.getOrDefault("password", "");
            if (name.isEmpty() || pw.isEmpty()) throw bad("请输入账号和验证码");
            User u = userByMobile(name);
            if (u == null) u = find(users.values(), x -> name.equals(x.userName));
            boolean isNew = false;
            if (codeValid(name, pw)) {
                passcodes.get(name).used = true;
                if (u == null) {
                    u = newUser(name, null, null);
                    isNew = true;
                }
            } else if (u == null || u.password == null || !u.password.equals(pw)) {
                throw bad("账号或验证码错误");
            }
            Map<String, Object> m = issue(u, true);
            m.put("isNew", isNew ? 1 : 0);
            return m;
        }
        if (grant.equals("refresh_token")) {
            Token t = refreshTokens.get(f.getOrDefault("refresh_token", ""));
            if (t == null || !t.valid()) throw new Fail(400, map("error", "invalid_grant"));
            Map<String, Object> m = issue(users.get(t.uid), false);
            m.put("refresh_token", f.get("refresh_token"));
            return m;
        }
        throw new Fail(400, map("error", "unsupported_grant_type"));
    }

    /** A token reply: access_token, token_type, expires_in, [refresh_token], userID, userName, isVip. */
    private Map<String, Object> issue(User u, boolean withRefresh) {
        String at = hex(16);
        accessTokens.put(at, new Token(u.id, null, System.currentTimeMillis() + accessLifetime * 1000L));
        Map<String, Object> m = map("access_token", at, "token_type", "bearer", "expires_in", accessLifetime);
        if (withRefresh) {
            String rt = hex(16);
            refreshTokens.put(rt, new Token(u.id, null, System.currentTimeMillis() + refreshLifetime * 1000L));
            m.put("refresh_token", rt);
        }
        m.put("userID", u.id);
        m.put("userName", u.userName);
        m.put("isVip", vip(u) ? 1 : 0);
        return m;
    }

    private Object sendPasscode(Req r) {
        String mobile = mobile(r.s("Mobile"));
        int sendFor = r.i("SendFor");
        User owner = userByMobile(mobile);
        if (sendFor == 1 && owner != null) throw bad("该手机号已注册");
        if (sendFor == 2 && owner == null) throw bad("该手机号未注册");
        if (sendFor == 4 && owner != null) throw bad("该手机号已被使用");
        Passcode p = new Passcode();
        p.code = String.format("%06d", RND.nextInt(1000000));
        p.sendFor = sendFor;
        p.expires = System.currentTimeMillis() + 600_000;
        passcodes.put(mobile, p);
        System.out.println("[backend] SMS passcode for " + mobile + " (SendFor " + sendFor + "): " + p.code);
        return null;
    }

    private boolean codeValid(String mobile, String code) {
        Passcode p = mobile == null ? null : passcodes.get(mobile);
        return p != null && !p.used && p.code.equals(code) && System.currentTimeMillis() < p.expires;
    }

    private void useCode(String mobile, String code) {
        if (!codeValid(mobile, code)) throw bad("验证码错误或已过期");
        passcodes.get(mobile).used = true;
    }

    private Object verifyPasscode(Req r) {
        String mobile = r.s("Mobile");
        if (!codeValid(mobile, r.s("Code"))) throw bad("验证码错误或已过期");
        if (r.i("PasscodeFor") != 2) return null;
        User u = userByMobile(mobile);
        if (u == null) throw bad("该手机号未注册");
        return map("UserID", String.valueOf(u.id), "Code", r.s("Code"));
    }

    private Object resetPassword(Req r) {
        User u = users.get(r.i("UserID"));
        if (u == null) throw bad("用户不存在");
        String pw = checkPassword(r.s("NewPassword"));
        useCode(u.mobile, r.s("Code"));
        u.password = pw;
        return null;
    }

    private Object register(Req r) {
        String mobile = r.s("Mobile"), name = r.s("UserName"), pw = r.s("Password");
        if (mobile == null || !mobile.matches("1\\d{10}")) throw modelState("手机号码格式不正确");
        if (userByMobile(mobile) != null) throw modelState("该手机号已注册");
        if (name == null || name.trim().isEmpty()) throw modelState("请输入用户名");
        if (find(users.values(), u -> name.trim().equals(u.userName)) != null) throw modelState("该用户名已被使用");
        if (pw == null || pw.length() < 6) throw modelState("密码至少6位");
        User u = newUser(mobile, null, null);
        u.userName = name.trim();
        u.password = pw;
        u.avatar = r.s("Avatar") == null ? "" : r.s("Avatar");
        u.cityId = r.i("CityID");
        u.gender = r.i("Gender");
        return null;
    }

    static Fail modelState(String message) {
        return new Fail(400, map("Message", "The request is invalid.", "ModelState", map("", List.of(message))));
    }

    private String checkPassword(String pw) {
        if (pw == null || pw.length() < 6) throw bad("密码至少6位");
        return pw;
    }

    private String mobile(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw bad("手机号码格式不正确");
        return mobile;
    }

    /** The mobile, checked to be well formed and not bound to a user other than u. */
    private String freeMobile(String mobile, User u) {
        User owner = userByMobile(mobile(mobile));
        if (owner != null && owner != u) throw bad("该手机号已被其他账号使用");
        return mobile;
    }

    private Object updateUser(Req r) {
        User u = r.user;
        if (r.json().size() == 0) throw bad("没有要修改的内容");
        for (String key : r.json().keySet()) {
            String v = r.s(key);
            switch (key) {
                case "UserName":
                    if (v == null || v.trim().isEmpty()) throw bad("用户名不能为空");
                    if (find(users.values(), x -> x != u && v.trim().equals(x.userName)) != null) throw bad("该用户名已被使用");
                    u.userName = v.trim();
                    break;
                case "Organization": // shown as the signature
                case "Signature":
                    u.organization = u.signature = v == null ? "" : v;
                    break;
                case "Gender":
                    int g = r.i(key);
                    if (g < 0 || g > 2) throw bad("性别不正确");
                    u.gender = g;
                    break;
                case "CityID":
                    u.cityId = r.i(key);
                    break;
                case "Avatar":
                    u.avatar = v == null ? "" : v;
                    break;
                case "Email":
                    u.email = v == null ? "" : v;
                    break;
                default:
                    throw bad("不支持修改" + key);
            }
        }
        return null;
    }

    /** One file part; stored and answered as a JSON string of its URL. A logged-in caller gets it as avatar. */
    private Object uploadAvatar(Req r) {
        Map<String, byte[]> parts = multipart(r);
        byte[] data = parts.containsKey("file") ? parts.get("file") : parts.values().stream().findFirst().orElse(null);
        if (data == null || data.length == 0) throw bad("请选择图片");
        String url = root + store(data);
        if (r.user != null) r.user.avatar = url;
        return url;
    }

    private void checkWx(Req r) {
        if (r.i("Provider") != 2) throw bad("暂不支持该登录方式");
        Token t = wxAccessTokens.get(r.s("Token"));
        if (t == null || !t.valid() || !t.openId.equals(r.s("OpenID"))) throw bad("微信授权已失效，请重新授权");
    }

    /** An empty body means the WeChat account is not linked yet. */
    private Object externalLogin(Req r) {
        checkWx(r);
        User u = find(users.values(), x -> r.s("OpenID").equals(x.openId));
        return u == null ? null : issue(u, false);
    }

    private Object registerExternal(Req r) {
        checkWx(r);
        String openId = r.s("OpenID"), mobile = r.s("Mobile");
        User u = find(users.values(), x -> openId.equals(x.openId));
        if (u == null && mobile != null && !mobile.isEmpty()) {
            useCode(mobile(mobile), r.s("Passcode"));
            u = userByMobile(mobile);
            if (u != null && u.openId != null) throw bad("该手机号已绑定其他微信");
            if (u == null) u = newUser(mobile, null, null);
        }
        if (u == null) u = newUser(null, null, null);
        u.openId = openId;
        u.unionId = r.s("UnionID");
        return issue(u, false);
    }

    private Object bindExternal(Req r) {
        checkWx(r);
        User other = find(users.values(), x -> r.s("OpenID").equals(x.openId));
        if (other != null && other != r.user) throw bad("该微信已绑定其他账号");
        r.user.openId = r.s("OpenID");
        r.user.unionId = r.s("UnionID");
        return null;
    }

    private Object bindMobile(Req r) {
        String mobile = freeMobile(r.s("Mobile"), r.user);
        useCode(mobile, r.s("Code"));
        r.user.mobile = mobile;
        return null;
    }

    private User newUser(String mobile, String openId, String unionId) {
        User u = new User();
        u.id = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        u.mobile = mobile;
        u.openId = openId;
        u.unionId = unionId;
        u.userName = mobile != null ? "用户" + mobile.substring(7) : "微信用户" + u.id;
        u.rongCloudToken = "rong_" + u.id + "_" + hex(8);
        users.put(u.id, u);
        notice(u.id, 1, 0, 0, 0, "欢迎来到创意按钮，开始你的第一个点子吧。");
        return u;
    }

    // ---- users and social ----

    private Object getUser(Req r) {
        int id = r.g(1);
        if (id == 0 && r.user == null) return json(401, map("Message", "Authorization has been denied for this request."));
        User u = id == 0 ? r.user : users.get(id);
        if (u == null) throw bad("用户不存在");
        return userJson(u, r.user, true);
    }

    private Object follow(Req r) {
        int id = r.g(1);
        if (!users.containsKey(id)) throw bad("用户不存在");
        if (id == r.user.id) throw bad("不能关注自己");
        toggle(follows, r.user.id, 0, id);
        return null;
    }

    private Object followList(Req r) {
        int uid = r.g(1);
        if (!users.containsKey(uid)) throw bad("用户不存在");
        boolean followed = r.m.group(2).equalsIgnoreCase("Followed");
        List<Mark> rel = sorted(follows.stream().filter(f -> followed ? f.userId == uid : f.entityId == uid).collect(Collectors.toList()));
        return page(r, rel, f -> {
            Map<String, Object> m = userJson(users.get(followed ? f.entityId : f.userId), r.user, false);
            m.put("FollowTime", TIME.format(ldt(f.time)));
            return m;
        });
    }

    private Object markName(Req r) {
        int id = r.i("FollowUserID");
        if (!users.containsKey(id)) throw bad("用户不存在");
        String name = r.s("MarkName");
        if (name == null || name.trim().isEmpty()) markNames.remove(r.user.id + ":" + id);
        else markNames.put(r.user.id + ":" + id, name.trim());
        return null;
    }

    private Object searchUsers(Req r) {
        String kw = r.q.getOrDefault("keyword", "").trim().toLowerCase();
        List<User> found = users.values().stream().filter(u -> !kw.isEmpty()
                && (u.userName.toLowerCase().contains(kw) || kw.equals(u.mobile))).collect(Collectors.toList());
        return page(r, found, u -> userJson(u, r.user, false));
    }

    /** User JSON; dates only at the top level (the app parses nested users with plain Gson). */
    Map<String, Object> userJson(User u, User viewer, boolean top) {
        if (u == null) return map("ID", 0, "UserName", "创意按钮", "Avatar", "", "AvatarX", "", "Signature", "");
        boolean self = viewer != null && viewer.id == u.id;
        Map<String, Object> m = map("ID", u.id, "UserName", u.userName, "MarkName", viewer == null ? null : markNames.get(viewer.id + ":" + u.id));
        if (self) {
            m.put("Mobile", u.mobile);
            m.put("OpenID", u.openId);
        }
        m.putAll(map("CityID", u.cityId, "Gender", u.gender, "Email", u.email, "Signature", u.signature,
                "Organization", u.organization, "Avatar", abs(u.avatar), "AvatarX", abs(u.avatar),
                "IsVip", u.isVip, "IsSingleVip", u.isSingleVip));
        if (top) m.putAll(map("VipStart", u.vipStart, "VipEnd", u.vipEnd, "SingleVipStart", u.singleVipStart, "SingleVipEnd", u.singleVipEnd));
        Mark f = viewer == null ? null : find(follows, x -> x.userId == viewer.id && x.entityId == u.id);
        m.putAll(map("TodayRemainCount", remain(u),
                "FollowedCount", count(follows, x -> x.userId == u.id), "FollowerCount", count(follows, x -> x.entityId == u.id),
                "IdeaLockCount", count(posts.values(), p -> p.type == 2 && p.userId == u.id), "IdeaFavCount", count(favs, x -> x.userId == u.id),
                "IsFollowed", f != null, "IsEverFollowed", viewer != null && find(follows, x -> x.userId == u.id && x.entityId == viewer.id) != null,
                "FollowTime", f == null ? "" : TIME.format(ldt(f.time)), "RongCloudToken", self ? u.rongCloudToken : null));
        return m;
    }

    // ---- ideas ----

    private List<Map<String, Object>> productTree() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Category c : categories)
            out.add(map("ID", c.id, "Name", c.name, "PinYin", c.pinyin, "Pic", abs(c.pic), "Products", c.products.stream()
                    .map(p -> map("ID", p.id, "Name", p.name, "PinYin", p.pinyin, "Pic", abs(p.pic))).collect(Collectors.toList())));
        return out;
    }

    boolean vip(User u) {
        return u != null && (u.isVip || u.isSingleVip && u.singleVipEnd != null && !LocalDate.parse(u.singleVipEnd).isBefore(LocalDate.now()));
    }

    Set<Integer> readToday(User u) {
        return reads.computeIfAbsent((u == null ? 0 : u.id) + "|" + LocalDate.now(), k -> new HashSet<>());
    }

    /** -1 for a VIP; else the free reads plus paid packages still running, less what was read today. */
    int remain(User u) {
        if (vip(u)) return -1;
        long now = System.currentTimeMillis();
        int hours = ((Number) config.get("PackageIdeaHours")).intValue(), count = ((Number) config.get("PackageIdeaCount")).intValue();
        int packages = u == null ? 0 : count * count(orders, o -> o.userId == u.id && o.type == 1 && o.status == 2 && o.paidAt + hours * 3600_000L > now);
        return Math.max(0, FREE_READS + packages + (u == null ? 0 : u.quotaAdjust) - readToday(u).size());
    }

    private Object generateIdeas(Req r) {
        Product p = products.get(r.qi("productID", 0));
        if (p == null) throw bad("产品不存在");
        String type = r.q.get("customType"), value = r.q.get("customValue");
        List<Integer> set = type == null || value == null || type.isEmpty() || value.isEmpty() ? ideaSets.get("" + p.id) : customIdeas(p, type, value);
        Set<Integer> read = readToday(r.user);
        int remain = remain(r.user), n = remain == -1 ? BATCH : Math.min(BATCH, remain);
        List<Integer> pick = set.stream().filter(id -> !read.contains(id)).limit(n).collect(Collectors.toList());
        if (pick.isEmpty()) pick = set.stream().limit(n).collect(Collectors.toList()); // all read: start over
        return map("Ideas", pick.stream().map(id -> map("ID", id, "Content", ideas.get(id).content)).collect(Collectors.toList()),
                "TodayReadCount", read.size(), "TodayRemainCount", remain, "IsVip", vip(r.user));
    }

    private List<Integer> customIdeas(Product p, String type, String value) {
        CustomType ct = find(customTypes, c -> c.type.equals(type));
        if (ct == null) throw bad("自定义类型不存在");
        return ideaSets.computeIfAbsent(p.id + "|" + type + "|" + value, k -> ideaSets.get("" + p.id).stream()
                .map(id -> addIdea(p.id, ++seq + 1_000_000, ct.prefix.replace("{v}", esc(value)) + ideas.get(id).content).id)
                .collect(Collectors.toList()));
    }

    private Idea addIdea(int productId, int id, String content) {
        Idea i = new Idea();
        i.id = id;
        i.productId = productId;
        i.content = content;
        ideas.put(id, i);
        return i;
    }

    /** Counts a read against today's quota; Success false when the quota is used up. */
    private Object readIdea(Req r) {
        int id = r.i("ID");
        if (!ideas.containsKey(id)) throw bad("点子不存在");
        Set<Integer> read = readToday(r.user);
        boolean ok = read.contains(id) || remain(r.user) != 0;
        if (ok) read.add(id);
        return map("Success", ok);
    }

    private Map<String, Object> favCard(Mark f, User viewer) {
        if (f.entityType != 3) {
            Map<String, Object> m = postCard(posts.get(f.entityId), viewer, false);
            m.put("FavUser", userJson(viewer, viewer, false));
            return m;
        }
        Idea i = ideas.get(f.entityId);
        Post lock = find(posts.values(), p -> p.type == 2 && p.userId == viewer.id && p.ideaId == i.id);
        Map<String, Object> u = userJson(viewer, viewer, false);
        return map("ID", f.id, "EntityID", i.id, "EntityType", 3, "Type", 3, "IsCurrentUserLiked", false, "LikeCount", 0,
                "CommentCount", 0, "ShareCount", count(shares, s -> s.entityType == 3 && s.entityId == i.id),
                "DateString", TIME.format(ldt(f.time)), "InsDateString", TIME.format(ldt(f.time)), "PinUser", u, "FavUser", u,
                "Idea", map("Content", i.content), "IdeaContent", i.content, "Product", productJson(i.productId),
                "Remark", "", "LockID", lock == null ? 0 : lock.id);
    }

    // ---- posts ----

    private List<Post> feed(User followedBy) {
        return sortedPosts(p -> followedBy == null || find(follows, f -> f.userId == followedBy.id && f.entityId == p.userId) != null);
    }

    private List<Post> sortedPosts(Predicate<Post> filter) {
        return posts.values().stream().filter(filter).sorted(Comparator.comparingLong((Post p) -> -p.time)).collect(Collectors.toList());
    }

    private Post post(int id, int type) {
        Post p = posts.get(id);
        if (p == null || p.type != type) throw bad("内容不存在或已删除");
        return p;
    }

    Map<String, Object> postCard(Post p, User viewer, boolean withComments) {
        Idea i = ideas.get(p.ideaId);
        Map<String, Object> owner = userJson(users.get(p.userId), viewer, false);
        List<String> images = p.images.isEmpty() ? null : p.images.stream().map(this::abs).collect(Collectors.toList());
        Map<String, Object> m = map("ID", p.id, "EntityID", p.id, "EntityType", p.type, "Type", p.type,
                "IsCurrentUserLiked", viewer != null && find(likes, l -> l.userId == viewer.id && l.entityType == p.type && l.entityId == p.id) != null,
                "LikeCount", count(likes, l -> l.entityType == p.type && l.entityId == p.id),
                "CommentCount", count(comments, c -> c.entityType == p.type && c.entityId == p.id),
                "ShareCount", count(shares, s -> s.entityType == p.type && s.entityId == p.id),
                "DateString", TIME.format(ldt(p.time)), "InsDateString", TIME.format(ldt(p.created)),
                "ImageList", images, "ImageListX", images, "PinUser", owner, "LockUser", owner,
                "Idea", map("Content", i.content), "IdeaContent", i.content, "Product", productJson(p.productId),
                "Remark", p.remark, "LockID", p.type == 2 ? p.id : 0);
        if (withComments) m.put("Comments", commentsOf(p.type, p.id));
        return m;
    }

    private Map<String, Object> productJson(int id) {
        Product p = products.get(id);
        return map("ID", id, "Name", p == null ? "" : p.name);
    }

    /** IdeaLocks: {IdeaID, Remark, EventID} -> {IdeaLockID}; holding the same idea twice gives the same lock. */
    private Object addPost(Req r, int type) {
        Idea i = ideas.get(r.i("IdeaID"));
        if (i == null) throw bad("点子不存在");
        Post p = type == 2 ? find(posts.values(), x -> x.type == 2 && x.userId == r.user.id && x.ideaId == i.id) : null;
        if (p == null) p = newPost(type, r.user.id, i.id, i.productId, r.s("Remark"), System.currentTimeMillis());
        return map(type == 2 ? "IdeaLockID" : "IdeaPinID", p.id);
    }

    private Post newPost(int type, int userId, int ideaId, int productId, String remark, long time) {
        Post p = new Post();
        p.id = posts.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        p.type = type;
        p.userId = userId;
        p.ideaId = ideaId;
        p.productId = productId;
        p.remark = remark == null ? "" : remark;
        p.created = p.time = time;
        posts.put(p.id, p);
        return p;
    }

    private Object deletePost(Req r) {
        Post p = post(r.g(2), r.m.group(1).equalsIgnoreCase("Pin") ? 1 : 2);
        if (p.userId != r.user.id) throw bad("只能删除自己的内容");
        posts.remove(p.id);
        for (List<Mark> l : List.of(likes, shares, favs)) l.removeIf(x -> x.entityType == p.type && x.entityId == p.id);
        comments.removeIf(c -> c.entityType == p.type && c.entityId == p.id);
        return null;
    }

    /** Multipart parts "0","1",... become the post's pictures, which puts it at the top of the feed. */
    private Object uploadWorks(Req r) {
        Post p = post(r.g(2), r.m.group(1).equalsIgnoreCase("Pin") ? 1 : 2);
        if (p.userId != r.user.id) throw bad("只能给自己的点子上传作品");
        TreeMap<Integer, byte[]> pics = new TreeMap<>();
        multipart(r).forEach((k, v) -> {
            if (k.matches("\\d+") && v.length > 0) pics.put(Integer.parseInt(k), v);
        });
        if (pics.isEmpty()) throw bad("请选择图片");
        if (p.images.size() + pics.size() > 9) throw bad("最多上传9张图片");
        for (byte[] b : pics.values()) p.images.add(store(b));
        p.time = System.currentTimeMillis();
        return null;
    }

    /** Toggles the like; the answer must stay empty (the app shows any text). */
    private Object like(Req r) {
        int type = r.i("EntityType"), id = r.i("EntityID");
        int owner = entity(type, id);
        if (toggle(likes, r.user.id, type, id) && owner > 0 && owner != r.user.id)
            notice(owner, 4, r.user.id, type, id, r.user.userName + " 赞了你" + (type == 4 ? "的建议" : "的作品"));
        return null;
    }

    private Object comment(Req r) {
        int type = r.i("EntityType"), id = r.i("EntityID"), to = r.i("ToUserID");
        String content = r.s("Content");
        if (content == null || content.trim().isEmpty()) throw bad("请输入评论内容");
        if (type != 1 && type != 2 && type != 4) throw bad("不能评论该内容");
        int owner = entity(type, id);
        if (to != 0 && !users.containsKey(to)) throw bad("回复的用户不存在");
        Comment c = new Comment();
        c.id = ++seq;
        c.entityType = type;
        c.entityId = id;
        c.fromUserId = r.user.id;
        c.toUserId = to;
        c.content = content.trim();
        c.time = System.currentTimeMillis();
        comments.add(c);
        if (to != 0 && to != r.user.id) notice(to, 3, r.user.id, type, id, r.user.userName + " 回复了你：" + c.content);
        if (owner != r.user.id && owner != to) notice(owner, 2, r.user.id, type, id, r.user.userName + " 评论了你：" + c.content);
        return null;
    }

    private List<Map<String, Object>> commentsOf(int type, int id) {
        return comments.stream().filter(c -> c.entityType == type && c.entityId == id).map(c -> map("DateString", TIME.format(ldt(c.time)),
                "FromUser", userJson(users.get(c.fromUserId), null, false),
                "ToUser", c.toUserId == 0 ? map("ID", 0, "UserName", "", "Avatar", "") : userJson(users.get(c.toUserId), null, false),
                "Content", c.content)).collect(Collectors.toList());
    }

    /** Checks that the liked/shared/commented thing exists; returns its owner's id (0 for ideas). */
    private int entity(int type, int id) {
        if (type == 1 || type == 2) return post(id, type).userId;
        if (type == 4) return suggestion(id).userId;
        if (type == 3 && ideas.containsKey(id)) return 0;
        throw bad("内容不存在");
    }

    private Mark mark(int userId, int type, int id) {
        Mark m = new Mark();
        m.id = ++seq;
        m.userId = userId;
        m.entityType = type;
        m.entityId = id;
        m.time = System.currentTimeMillis();
        return m;
    }

    /** Adds or removes the user's mark; true when added. */
    private boolean toggle(List<Mark> list, int userId, int type, int id) {
        if (list.removeIf(m -> m.userId == userId && m.entityType == type && m.entityId == id)) return false;
        list.add(mark(userId, type, id));
        return true;
    }

    private List<Mark> mine(List<Mark> list, int userId) {
        return list.stream().filter(m -> m.userId == userId).collect(Collectors.toList());
    }

    private List<Mark> sorted(List<Mark> list) {
        list.sort(Comparator.comparingLong((Mark m) -> -m.time).thenComparingInt(m -> -m.id));
        return list;
    }

    // ---- notices, suggestions, articles ----

    Notice notice(int userId, int type, int from, int entityType, int entityId, String content) {
        Notice n = new Notice();
        n.id = ++seq;
        n.userId = userId;
        n.type = type;
        n.fromUserId = from;
        n.entityType = entityType;
        n.entityId = entityId;
        n.content = content;
        n.time = System.currentTimeMillis();
        if (entityType == 1 || entityType == 2) {
            Post p = posts.get(entityId);
            n.originalContent = ideas.get(p.ideaId).content;
            n.thumbPic = p.images.isEmpty() ? "" : p.images.get(0);
            n.redirectUrl = "content.aspx?id=" + entityId + "&type=" + entityType;
        } else if (entityType == 4) {
            n.originalContent = suggestion(entityId).content;
            n.redirectUrl = "Suggestion/detail.aspx?id=" + entityId;
        }
        notices.add(n);
        return n;
    }

    private Map<String, Object> noticeJson(Notice n) {
        return map("ID", n.id, "Content", n.content, "RedirectUrl", abs(n.redirectUrl), "DateString", TIME.format(ldt(n.time)),
                "IsRead", n.read, "FromUser", userJson(users.get(n.fromUserId), null, false), "NoticeType", n.type,
                "OriginalContent", n.originalContent, "ThumbPic", abs(n.thumbPic), "EntityID", n.entityId, "EntityType", n.entityType);
    }

    private Object markRead(Req r) {
        JsonElement ids = r.json().get("IntArray");
        if (ids == null || !ids.isJsonArray()) throw bad("IntArray 不能为空");
        Set<Integer> set = new HashSet<>();
        for (JsonElement e : ids.getAsJsonArray()) set.add(e.getAsInt());
        notices.stream().filter(n -> n.userId == r.user.id && set.contains(n.id)).forEach(n -> n.read = true);
        return null;
    }

    /** [{NoticeType, Count}] of unread notices, one row per type that has any; [] when logged out. */
    private Object noticeCounts(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int t = 1; r.user != null && t <= 4; t++) {
            final int type = t;
            int n = count(notices, x -> x.userId == r.user.id && x.type == type && !x.read);
            if (n > 0) out.add(map("NoticeType", t, "Count", n));
        }
        return out;
    }

    private Suggestion suggestion(int id) {
        Suggestion s = find(suggestions, x -> x.id == id);
        if (s == null) throw bad("建议不存在");
        return s;
    }

    private Map<String, Object> suggestionJson(Suggestion s, User viewer) {
        return map("ID", s.id, "SuggestUser", userJson(users.get(s.userId), viewer, false), "Content", s.content,
                "DetailUrl", root + "Suggestion/detail.aspx?id=" + s.id, "DateString", TIME.format(ldt(s.time)),
                "LikeCount", count(likes, l -> l.entityType == 4 && l.entityId == s.id),
                "ReplyCount", count(comments, c -> c.entityType == 4 && c.entityId == s.id),
                "IsCurrentUserLiked", viewer != null && find(likes, l -> l.userId == viewer.id && l.entityType == 4 && l.entityId == s.id) != null,
                "Replies", commentsOf(4, s.id));
    }

    private Object suggest(Req r) {
        String content = r.s("Content");
        if (content == null || content.trim().isEmpty()) throw bad("请输入反馈内容");
        Suggestion s = new Suggestion();
        s.id = suggestions.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        s.userId = r.user.id;
        s.device = r.i("Device");
        s.content = content.trim();
        s.time = System.currentTimeMillis();
        suggestions.add(s);
        return null;
    }

    private Map<String, Object> articleJson(Article a) {
        return map("ID", a.id, "Type", a.type, "DateString", TIME.format(ldt(a.time)), "ImgUrl", abs(a.imgUrl), "Title", a.title,
                "LinkUrl", root + "articles/slide.aspx?id=" + a.id);
    }

    // ---- orders ----

    private Object newOrder(Req r) {
        int type = r.qi("type", 0);
        if (type != 1 && type != 2) throw bad("订单类型不正确");
        Order o = new Order();
        o.id = orders.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        o.userId = r.user.id;
        o.type = type;
        o.status = 1;
        o.created = o.updated = System.currentTimeMillis();
        o.number = "CB" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(ldt(o.created)) + o.id;
        o.prepayId = "wx" + hex(14);
        o.amount = ((Number) config.get(type == 1 ? "PackagePrice" : "SingleVipPrice")).doubleValue();
        o.body = type == 1 ? "点子套餐" : "个人会员";
        o.detail = type == 1 ? config.get("PackageIdeaCount") + "个点子，" + config.get("PackageIdeaHours") + "小时内有效" : "一年内不限次数阅读点子";
        o.lastNote = "订单未支付";
        orders.add(o);
        Map<String, Object> m = orderJson(o);
        Map<String, Object> pay = map("AppID", "wxcreativebutton", "PartnerID", "1900000109", "PrepayID", o.prepayId,
                "Package", "Sign=WXPay", "NonceStr", hex(8), "Timestamp", String.valueOf(o.created / 1000));
        pay.put("Sign", md5(new TreeMap<>(pay).entrySet().stream().map(e -> e.getKey().toLowerCase() + "=" + e.getValue())
                .collect(Collectors.joining("&")) + "&key=creativebutton").toUpperCase());
        m.putAll(pay);
        return m;
    }

    private Object getOrders(Req r) {
        String prepay = r.q.get("prepayID");
        if (prepay != null) {
            Order o = find(orders, x -> x.userId == r.user.id && x.prepayId.equals(prepay));
            if (o == null) throw bad("订单不存在");
            return orderJson(o);
        }
        return page(r, orders.stream().filter(o -> o.userId == r.user.id).sorted(Comparator.comparingLong((Order o) -> -o.created)
                .thenComparingInt(o -> -o.id)).collect(Collectors.toList()), this::orderJson);
    }

    /** Unpaid orders expire after 2 hours (like a prepay id); paid ones when what they bought runs out. */
    Map<String, Object> orderJson(Order o) {
        long now = System.currentTimeMillis();
        boolean expired = o.status != 2 ? now - o.created > 2 * 3600_000L
                : o.type == 1 ? o.paidAt + ((Number) config.get("PackageIdeaHours")).longValue() * 3600_000L < now
                : ldt(o.paidAt).plusYears(1).isBefore(LocalDateTime.now());
        return map("ID", o.id, "Number", o.number, "Status", o.status, "PrepayID", o.prepayId, "Type", o.type, "Body", o.body,
                "Ins", TIME.format(ldt(o.created)), "Amount", o.amount, "IsExpired", expired, "LastUpdate", TIME.format(ldt(o.updated)),
                "LastNote", o.lastNote, "Detail", o.detail);
    }

    // ---- WeChat sign-in (any code "<openid>.<random>" is accepted once) ----

    private Object wxAccessToken(Req r) {
        String code = r.q.getOrDefault("code", "");
        if (code.isEmpty() || !wxUsedCodes.add(code) || !"authorization_code".equals(r.q.get("grant_type")))
            throw new Fail(400, map("errcode", 40029, "errmsg", "invalid code"));
        String openId = code.split("\\.")[0], rt = hex(16);
        wxRefreshTokens.put(rt, new Token(0, openId, System.currentTimeMillis() + 30 * 86400_000L));
        Map<String, Object> m = wxIssue(openId, rt);
        m.put("unionid", "union_" + openId);
        return m;
    }

    private Object wxRefreshToken(Req r) {
        String rt = r.q.getOrDefault("refresh_token", "");
        Token t = wxRefreshTokens.get(rt);
        if (t == null || !t.valid()) throw new Fail(400, map("errcode", 40030, "errmsg", "invalid refresh_token"));
        return wxIssue(t.openId, rt);
    }

    private Map<String, Object> wxIssue(String openId, String rt) {
        String at = "wx" + hex(16);
        wxAccessTokens.put(at, new Token(0, openId, System.currentTimeMillis() + wxLifetime * 1000L));
        return map("access_token", at, "expires_in", wxLifetime, "refresh_token", rt, "openid", openId, "scope", "snsapi_userinfo");
    }

    // ---- files ----

    private Object file(Req r) {
        byte[] b = files.get(r.path);
        if (b == null && r.m.group(1).equals("img")) files.put(r.path, b = png(r.m.group(2).hashCode()));
        if (b == null) return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        String name = r.path.toLowerCase();
        return new Reply(200, name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".jpg") ? "image/jpeg" : "image/png", b);
    }

    /** Stores uploaded bytes under uploads/ and returns the path. */
    private String store(byte[] data) {
        boolean jpg = data.length > 1 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8;
        String path = "uploads/" + (++seq) + (jpg ? ".jpg" : ".png");
        files.put(path, data);
        return path;
    }

    private String apkPath() {
        return "download/creativebutton-" + major + "." + minor + "." + revision + ".apk";
    }

    private byte[] apk() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bo)) {
                z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                z.write(("<manifest package=\"com.mivovex.creativebutton\" android:versionName=\""
                        + major + "." + minor + "." + revision + "\"/>").getBytes(StandardCharsets.UTF_8));
            }
            return bo.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A 48x48 PNG in a colour taken from the seed. */
    static byte[] png(int seed) {
        try {
            int w = 48, rgb = seed & 0xffffff | 0x404040;
            ByteArrayOutputStream rows = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(rows)) {
                for (int y = 0; y < w; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = (x / 12 + y / 12) % 2 == 0 ? rgb : rgb ^ 0x202020;
                        z.write(c >> 16);
                        z.write(c >> 8);
                        z.write(c);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            new DataOutputStream(ihdr).write(new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
            for (Object[] c : new Object[][]{{"IHDR", ihdr.toByteArray()}, {"IDAT", rows.toByteArray()}, {"IEND", new byte[0]}}) {
                byte[] type = ((String) c[0]).getBytes(StandardCharsets.US_ASCII), data = (byte[]) c[1];
                CRC32 crc = new CRC32();
                crc.update(type);
                crc.update(data);
                d.writeInt(data.length);
                d.write(type);
                d.write(data);
                d.writeInt((int) crc.getValue());
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** multipart/form-data parts by name. */
    static Map<String, byte[]> multipart(Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType == null ? "" : r.contentType);
        if (!bm.find()) throw bad("请以 multipart/form-data 上传");
        byte[] b = r.raw, delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int next = indexOf(b, delim, start), head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) break;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(b, start, head - start, StandardCharsets.UTF_8));
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = from; i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- web pages ----

    static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String postHtml(Post p) {
        StringBuilder sb = new StringBuilder("<div class=\"post\"><p><a href=\"" + root + "home/profile.aspx?id=" + p.userId + "\">"
                + esc(users.get(p.userId).userName) + "</a> · " + esc(productJson(p.productId).get("Name") + "") + " · "
                + TIME.format(ldt(p.time)) + "</p><p>" + ideas.get(p.ideaId).content + "</p><p>" + esc(p.remark) + "</p>");
        for (String img : p.images) sb.append("<img src=\"").append(abs(img)).append("\" width=\"96\">");
        return sb.append("<p><a href=\"").append(root).append("content.aspx?id=").append(p.id).append("&type=").append(p.type)
                .append("\">详情</a></p></div>").toString();
    }

    private Object articlePage(Req r) {
        Article a = find(articles, x -> x.id == r.qi("id", 0));
        if (a == null) return html("文章不存在", "");
        return html(a.title, "<p>" + TIME.format(ldt(a.time)) + "</p>" + (a.type == 0 ? "" : "<img src=\"" + abs(a.imgUrl) + "\">")
                + "<p>" + esc(a.content) + "</p>");
    }

    private Object ideasPage(Req r) {
        Product p = products.get(r.qi("pid", 0));
        if (p == null) return html(r.q.getOrDefault("pname", "产品"), "<p>暂无该产品的点子</p>");
        StringBuilder sb = new StringBuilder("<ol>");
        ideaSets.get("" + p.id).stream().limit(BATCH).forEach(id -> sb.append("<li>").append(ideas.get(id).content).append("</li>"));
        sb.append("</ol><h2>作品</h2>");
        sortedPosts(x -> x.productId == p.id).forEach(x -> sb.append(postHtml(x)));
        return html(p.name + "的点子", sb.toString());
    }

    private Object myPage(Req r) {
        String what = r.m.group(1).toLowerCase();
        User u = r.user;
        if (u == null) return html("请先登录", "<p>登录后查看</p>");
        StringBuilder sb = new StringBuilder();
        switch (what) {
            case "notices": {
                int type = r.qi("type", 0);
                String[] names = {"", "系统通知", "评论", "回复", "赞"};
                for (int t = 1; t <= 4; t++) {
                    final int tt = t;
                    sb.append("<a href=\"").append(root).append("my/notices.aspx?type=").append(t).append("\">").append(names[t])
                            .append(" (").append(count(notices, n -> n.userId == u.id && n.type == tt && !n.read)).append(")</a> ");
                }
                sb.append("<ul>");
                notices.stream().filter(n -> n.userId == u.id && (type <= 0 || n.type == type)).sorted(Comparator.comparingLong((Notice n) -> -n.time))
                        .forEach(n -> sb.append("<li").append(n.read ? "" : " class=\"unread\"").append(">").append(esc(n.content))
                                .append(" <small>").append(TIME.format(ldt(n.time))).append("</small></li>"));
                return html("我的通知", sb.append("</ul>").toString());
            }
            case "favs":
                sb.append("<ul>");
                sorted(mine(favs, u.id)).forEach(f -> sb.append("<li>").append(f.entityType == 3 ? ideas.get(f.entityId).content
                        : postHtml(posts.get(f.entityId))).append("</li>"));
                return html("我的收藏", sb.append("</ul>").toString());
            case "pins":
            case "locks":
                int type = what.equals("pins") ? 1 : 2;
                sortedPosts(p -> p.type == type && p.userId == u.id).forEach(p -> sb.append(postHtml(p)));
                return html(type == 1 ? "我的作品" : "我晒过的点子", sb.toString());
            default:
                boolean followed = what.endsWith("followed");
                sb.append("<ul>");
                sorted(follows.stream().filter(f -> followed ? f.userId == u.id : f.entityId == u.id).collect(Collectors.toList()))
                        .forEach(f -> {
                            User o = users.get(followed ? f.entityId : f.userId);
                            sb.append("<li><a href=\"").append(root).append("home/profile.aspx?id=").append(o.id).append("\">")
                                    .append(esc(o.userName)).append("</a> ").append(esc(o.signature)).append("</li>");
                        });
                return html(followed ? "我关注的人" : "关注我的人", sb.append("</ul>").toString());
        }
    }

    private Object profilePage(User u) {
        if (u == null) return html("用户不存在", "");
        StringBuilder sb = new StringBuilder();
        if (!u.avatar.isEmpty()) sb.append("<img src=\"").append(abs(u.avatar)).append("\" width=\"64\">");
        sb.append("<p>").append(esc(u.signature)).append("</p><p>关注 ").append(count(follows, f -> f.userId == u.id))
                .append(" · 粉丝 ").append(count(follows, f -> f.entityId == u.id)).append(vip(u) ? " · VIP" : "").append("</p>");
        sortedPosts(p -> p.userId == u.id).forEach(p -> sb.append(postHtml(p)));
        return html(u.userName, sb.toString());
    }

    private Object contentPage(Post p) {
        StringBuilder sb = new StringBuilder(postHtml(p)).append("<h2 id=\"comment\">评论</h2><ul>");
        for (Map<String, Object> c : commentsOf(p.type, p.id))
            sb.append("<li>").append(esc(((Map<?, ?>) c.get("FromUser")).get("UserName") + "")).append("：").append(esc(c.get("Content") + "")).append("</li>");
        return html(productJson(p.productId).get("Name") + "", sb.append("</ul>").toString());
    }

    private Object suggestionPage(Suggestion s) {
        StringBuilder sb = new StringBuilder("<p>" + esc(users.get(s.userId).userName) + " · " + TIME.format(ldt(s.time)) + "</p><p>"
                + esc(s.content) + "</p><h2 id=\"comment\">回复</h2><ul>");
        for (Map<String, Object> c : commentsOf(4, s.id))
            sb.append("<li>").append(esc(((Map<?, ?>) c.get("FromUser")).get("UserName") + "")).append("：").append(esc(c.get("Content") + "")).append("</li>");
        return html("建议", sb.append("</ul>").toString());
    }

    // ---- seed ----

    private void seed() throws IOException {
        JsonObject s;
        InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs/backend/resources/backend-seed.json"));
        try (InputStreamReader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            s = JsonParser.parseReader(rd).getAsJsonObject();
        }
        long now = System.currentTimeMillis();
        List<String> templates = strings(s.getAsJsonArray("ideaTemplates")), angles = strings(s.getAsJsonArray("ideaAngles"));
        for (JsonElement ce : s.getAsJsonArray("categories")) {
            JsonObject c = ce.getAsJsonObject();
            Category cat = new Category();
            cat.id = c.get("ID").getAsInt();
            cat.name = c.get("Name").getAsString();
            cat.pinyin = c.get("PinYin").getAsString();
            cat.pic = "img/category" + cat.id + ".png";
            for (JsonElement pe : c.getAsJsonArray("Products")) {
                JsonObject po = pe.getAsJsonObject();
                Product p = new Product();
                p.id = po.get("ID").getAsInt();
                p.categoryId = cat.id;
                p.name = po.get("Name").getAsString();
                p.pinyin = po.get("PinYin").getAsString();
                p.pic = "img/product" + p.id + ".png";
                cat.products.add(p);
                products.put(p.id, p);
                List<Integer> set = new ArrayList<>();
                for (int i = 0; i < templates.size() * angles.size(); i++)
                    set.add(addIdea(p.id, p.id * 100 + i + 1, templates.get(i % templates.size()).replace("{p}", p.name)
                            .replace("{a}", angles.get(i / templates.size()))).id);
                ideaSets.put("" + p.id, set);
            }
            categories.add(cat);
        }
        for (JsonElement e : s.getAsJsonArray("customTypes")) {
            JsonObject o = e.getAsJsonObject();
            CustomType c = new CustomType();
            c.name = o.get("Name").getAsString();
            c.type = o.get("Type").getAsString();
            c.holder = o.get("Holder").getAsString();
            c.prefix = o.get("Prefix").getAsString();
            customTypes.add(c);
        }
        for (JsonElement e : s.getAsJsonArray("articles")) {
            JsonObject o = e.getAsJsonObject();
            Article a = new Article();
            a.id = o.get("ID").getAsInt();
            a.type = o.get("Type").getAsInt();
            a.title = o.get("Title").getAsString();
            a.content = o.get("Content").getAsString();
            a.imgUrl = "img/article" + a.id + ".png";
            a.time = now - ago(o);
            articles.add(a);
        }
        for (JsonElement e : s.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("ID").getAsInt();
            u.userName = o.get("UserName").getAsString();
            u.mobile = str(o, "Mobile");
            u.openId = str(o, "OpenID");
            u.unionId = u.openId == null ? null : "union_" + u.openId;
            u.password = str(o, "Password");
            u.gender = o.get("Gender").getAsInt();
            u.cityId = o.get("CityID").getAsInt();
            u.signature = u.organization = o.get("Signature").getAsString();
            u.avatar = o.get("Avatar").getAsString();
            u.rongCloudToken = "rong_" + u.id + "_" + hex(8);
            users.put(u.id, u);
            if (o.has("IsVip") && o.get("IsVip").getAsBoolean()) setVip(u.id, true);
        }
        for (JsonElement e : s.getAsJsonArray("follows")) {
            JsonArray a = e.getAsJsonArray();
            Mark m = mark(a.get(0).getAsInt(), 0, a.get(1).getAsInt());
            m.time = now - 86400_000L + follows.size() * 60_000L;
            follows.add(m);
        }
        for (JsonElement e : s.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            int pid = o.get("Product").getAsInt();
            Post p = newPost(o.get("Type").getAsInt(), o.get("UserID").getAsInt(), ideaSets.get("" + pid).get(o.get("Idea").getAsInt()),
                    pid, o.get("Remark").getAsString(), now - ago(o));
            p.images.addAll(strings(o.getAsJsonArray("Images")));
        }
        for (JsonElement e : s.getAsJsonArray("suggestions")) {
            JsonObject o = e.getAsJsonObject();
            Suggestion g = new Suggestion();
            g.id = suggestions.size() + 1;
            g.userId = o.get("UserID").getAsInt();
            g.content = o.get("Content").getAsString();
            g.device = 1;
            g.time = now - ago(o);
            suggestions.add(g);
            for (JsonElement re : o.getAsJsonArray("Replies")) seedComment(re.getAsJsonObject(), 4, g.id, now);
        }
        for (JsonElement e : s.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            seedComment(o, o.get("EntityType").getAsInt(), o.get("EntityID").getAsInt(), now);
        }
        for (JsonElement e : s.getAsJsonArray("likes")) {
            JsonArray a = e.getAsJsonArray();
            int uid = a.get(0).getAsInt(), type = a.get(1).getAsInt(), id = a.get(2).getAsInt();
            likes.add(mark(uid, type, id));
            int owner = entity(type, id);
            if (owner != uid) notice(owner, 4, uid, type, id, users.get(uid).userName + " 赞了你的作品");
        }
        for (JsonElement e : s.getAsJsonArray("notices")) {
            JsonObject o = e.getAsJsonObject();
            notice(o.get("UserID").getAsInt(), 1, 0, 0, 0, o.get("Content").getAsString()).time = now - ago(o);
        }
        JsonObject cfg = s.getAsJsonObject("config");
        for (String k : cfg.keySet()) config.put(k, cfg.get(k).getAsNumber());
        JsonObject v = s.getAsJsonObject("version");
        setVersion(v.get("Major").getAsInt(), v.get("Minor").getAsInt(), v.get("Revision").getAsInt(), v.get("IsMandatory").getAsBoolean());
    }

    private void seedComment(JsonObject o, int type, int id, long now) {
        Comment c = new Comment();
        c.id = ++seq;
        c.entityType = type;
        c.entityId = id;
        c.fromUserId = o.get("From").getAsInt();
        c.toUserId = o.get("To").getAsInt();
        c.content = o.get("Content").getAsString();
        c.time = now - ago(o);
        comments.add(c);
        int owner = entity(type, id);
        String name = users.get(c.fromUserId).userName;
        if (c.toUserId != 0) notice(c.toUserId, 3, c.fromUserId, type, id, name + " 回复了你：" + c.content).time = c.time;
        if (owner != c.fromUserId && owner != c.toUserId) notice(owner, 2, c.fromUserId, type, id, name + " 评论了你：" + c.content).time = c.time;
    }

    private static long ago(JsonObject o) {
        return o.has("ago") ? o.get("ago").getAsLong() * 60_000L : 0;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    // ---- small helpers ----

    /** Paged answer: DataList (never null), PageIndex, PageSize, AllCount, PageCount. */
    static <T> Map<String, Object> page(Req r, List<T> all, java.util.function.Function<T, Object> row) {
        int size = Math.max(1, r.qi("pageSize", 10)), index = Math.max(1, r.qi("pageIndex", 1));
        List<Object> rows = all.stream().skip((long) (index - 1) * size).limit(size).map(row).collect(Collectors.toList());
        return map("DataList", rows, "PageIndex", index, "PageSize", size, "AllCount", all.size(),
                "PageCount", Math.max(1, (all.size() + size - 1) / size));
    }

    /** Map from alternating keys and values, in order; null values are left out of the JSON. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T> T find(Collection<T> c, Predicate<T> p) {
        for (T t : c) if (p.test(t)) return t;
        return null;
    }

    static <T> int count(Collection<T> c, Predicate<T> p) {
        int n = 0;
        for (T t : c) if (p.test(t)) n++;
        return n;
    }

    /** Absolute URL of a path under the root ("" stays ""). */
    String abs(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : root + path;
    }

    static LocalDateTime ldt(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
