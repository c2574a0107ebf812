/*
 * Stands in for the app's backend: every API endpoint and web page the main version reaches under
 * URLName.getRootUrl() (normally https://api.sample-site.example/), and WeChat's own sign-in
 * endpoints (sns/oauth2/access_token and refresh_token, normally on api.weixin.qq.com), served on
 * 127.0.0.1 from in-memory state seeded by backend-seed.json. Written from
 * shared/map/backend-api.md and the app's network code: answers carry no envelope, only exactly
 * 200 is success, 400 bodies carry "Message", "ModelState" or the OAuth "error", and 401 comes only
 * when a protected call lacks a valid token (never from oauth/token).
 *
 * Tests start it in-process with start(0), hand root() to the app through the system property
 * "creativebutton.root", and read or change the state through the public fields and hooks
 * (synchronize on the server while touching the state from a test thread).
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

    /** Free idea reads per day for a non-VIP user. */
    public static final int FREE_READS = 36;
    /**
     * Ideas handed out per generation call: a day's free reads, as the app's reader shows its
     * paywall page after a batch given with at most 36 remaining, and its continue page otherwise.
     */
    public static final int BATCH = 36;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final SecureRandom RND = new SecureRandom();
    static final String DENIED = "Authorization has been denied for this request.";

    // ---- state (public so that tests can read and change it) ----

    public static class User {
        public int id, cityId, gender = 2;
        public String userName, mobile, openId, unionId, password, email = "", signature = "", organization = "", avatar = "";
        public boolean isVip, isSingleVip;
        /** "yyyy-MM-dd" or null */
        public String vipStart, vipEnd, singleVipStart, singleVipEnd;
        public String rongCloudToken;
    }

    public static class Category { public int id; public String name, pinyin, pic; public List<Product> products = new ArrayList<>(); }

    public static class Product { public int id, categoryId; public String name, pinyin, pic; }

    public static class Idea { public int id, productId; public String content; }

    /** An IdeaPin (type 1, published work) or an IdeaLock (type 2, a held idea with a remark). */
    public static class Post {
        public int id, type, userId, ideaId, productId;
        public String remark = "";
        /** paths under the root, e.g. "uploads/3.png" */
        public List<String> images = new ArrayList<>();
        public long created, time;
    }

    /**
     * A like, share, favourite, follow or comment by userId on (entityType, entityId): 1/2 a post,
     * 3 an idea, 4 a suggestion, 0 a user (follows). Comments also have content and toUserId (0 = none).
     */
    public static class Mark { public int id, userId, entityType, entityId, toUserId; public String content; public long time; }

    /** type 1 system, 2 comment, 3 reply, 4 like; fromUserId 0 = the system */
    public static class Notice {
        public int id, userId, type = 1, fromUserId, entityType, entityId;
        public String content, originalContent = "", thumbPic = "", redirectUrl = "";
        public boolean read;
        public long time;
    }

    public static class Suggestion { public int id, userId, device; public String content; public long time; }

    /** type 0 a page (1 help, 2 agreement), 1 slide, 2 famous, 3 guide */
    public static class Article { public int id, type; public String title, content, imgUrl; public long time; }

    /** type 1 idea package, 2 single VIP; status 1 created, 2 paid */
    public static class Order {
        public int id, userId, type, status;
        public String number, prepayId, body, detail, lastNote;
        public double amount;
        public long created, updated, paidAt;
    }

    public static class CustomType { public String name, type, holder, prefix; }

    /** An access or refresh token of ours (uid), or of the WeChat stand-in (openId). */
    public static class Token {
        public final int uid;
        public final String openId;
        public volatile long expires;

        Token(int uid, String openId, int seconds) {
            this.uid = uid;
            this.openId = openId;
            expires = System.currentTimeMillis() + seconds * 1000L;
        }

        boolean valid() { return System.currentTimeMillis() < expires; }
    }

    public static class Passcode { public String code; public int sendFor; public long expires; public boolean used; }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final List<Category> categories = new ArrayList<>();
    public final Map<Integer, Product> products = new LinkedHashMap<>();
    public final Map<Integer, Idea> ideas = new LinkedHashMap<>();
    /** idea ids per product ("101") and per custom request ("101|festival|中秋") */
    public final Map<String, List<Integer>> ideaSets = new HashMap<>();
    public final List<CustomType> customTypes = new ArrayList<>();
    public final Map<Integer, Post> posts = new LinkedHashMap<>();
    public final List<Mark> likes = new ArrayList<>(), shares = new ArrayList<>(), favs = new ArrayList<>(),
            follows = new ArrayList<>(), comments = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Suggestion> suggestions = new ArrayList<>();
    public final List<Article> articles = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    /** "viewerId:userId" -> mark name */
    public final Map<String, String> markNames = new HashMap<>();
    /** "userId|yyyy-MM-dd" -> idea ids read that day (userId 0 = logged-out readers) */
    public final Map<String, Set<Integer>> reads = new HashMap<>();
    /** by mobile, the last code issued */
    public final Map<String, Passcode> passcodes = new HashMap<>();
    public final Map<String, Token> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>(),
            wxAccessTokens = new HashMap<>(), wxRefreshTokens = new HashMap<>();
    public final Set<String> wxUsedCodes = new HashSet<>();
    /** served files by path under the root: uploads, generated images, the update apk */
    public final Map<String, byte[]> files = new HashMap<>();
    /** PackagePrice, PackageIdeaCount, PackageIdeaHours, SingleVipPrice */
    public final Map<String, Number> config = new LinkedHashMap<>();
    /** the version record */
    public int major, minor, revision;
    public boolean mandatory;
    /** lifetimes in seconds of tokens issued from now on */
    public volatile int accessLifetime = 86400, refreshLifetime = 2592000, wxLifetime = 7200;
    public volatile boolean verbose = Boolean.getBoolean("backend.verbose");

    private int seq = 1000;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String root;
    private final List<Route> routes = new ArrayList<>();

    // ---- start, stop ----

    /** Starts on 127.0.0.1:port (0 = a free port). */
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

    public String root() { return root; }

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

    public synchronized User userByMobile(String mobile) { return find(users.values(), u -> mobile != null && mobile.equals(u.mobile)); }

    /** Every access token issued so far stops working now (refresh tokens stay valid). */
    public synchronized void expireAccessTokens() { for (Token t : accessTokens.values()) t.expires = 0; }

    /** Publishes a version record; one higher than the app's 2.3.10 offers the apk at its DownloadUrl. */
    public synchronized void setVersion(int major, int minor, int revision, boolean mandatory) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.mandatory = mandatory;
        files.put(apkPath(), Arrays.copyOf(new byte[]{'P', 'K', 5, 6}, 22)); // an (empty) zip, as an apk is
    }

    // ---- routing ----

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    record Route(String method, Pattern pattern, boolean auth, Handler handler) {
    }

    record Reply(int status, String type, byte[] body) {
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
    static Fail bad(String message) { return new Fail(400, map("Message", message)); }

    static class Req {
        String method, path, body, contentType, auth;
        byte[] raw;
        Map<String, String> q;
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

        int g(int group) { return Integer.parseInt(m.group(group)); }
    }

    private void on(String method, String regex, boolean auth, Handler h) {
        routes.add(new Route(method, Pattern.compile(regex, Pattern.CASE_INSENSITIVE), auth, h));
    }

    /** Every endpoint: method ("*" = any), path, whether it needs a valid token, handler. */
    private void routes() {
        // auth and account
        on("POST", "oauth/token", false, this::oauthToken);
        on("POST", "api/SMS/v2/Passcode", false, this::sendPasscode);
        on("POST", "api/SMS/v2/VerifyPasscode", false, this::verifyPasscode);
        on("POST", "api/Account/ResetPassword", false, this::resetPassword);
        on("POST", "api/Account/Register", false, this::register);
        on("POST", "api/Account/ChangePassword", true, r -> done(r.user.password = password(r.s("NewPassword"))));
        on("POST", "api/Account/ChangePhoneNumber", true, r -> done(r.user.mobile = freeMobile(r.s("PhoneNumber"), r.user)));
        on("GET", "api/Account/UserInfo", true, r -> userJson(r.user, r.user, true));
        on("POST", "api/Account/UserInfo", true, this::updateUser);
        on("POST", "api/Account/v2/Avatar", false, this::uploadAvatar);
        on("POST", "api/Account/ExternalLoginToken", false, this::externalLogin);
        on("POST", "api/Account/RegisterExternalToken", false, this::registerExternal);
        on("POST", "api/Account/BindExternalAccount", true, this::bindExternal);
        on("POST", "api/Account/BindMobile", true, this::bindMobile);
        // users
        on("GET", "api/Users/(\\d+)", false, this::getUser);
        on("POST", "api/Users/RefreshRongcloudToken", true, r -> { // a made-up token would make the chat SDK retry forever
            throw bad("暂时无法刷新聊天令牌");
        });
        on("POST", "api/Users/Follow/(\\d+)", true, this::follow);
        on("GET", "api/Users/(\\d+)/(Followed|Follower)", false, this::followList);
        on("POST", "api/Users/Markname", true, this::markName);
        on("GET", "api/Search/User", false, this::searchUsers);
        // products and ideas
        on("GET", "api/Products/v2", false, r -> categories.stream().map(c -> map("ID", c.id, "Name", c.name, "PinYin", c.pinyin,
                "Pic", abs(c.pic), "Products", c.products.stream().map(p -> map("ID", p.id, "Name", p.name, "PinYin", p.pinyin,
                        "Pic", abs(p.pic))).collect(Collectors.toList()))).collect(Collectors.toList()));
        on("GET", "api/MetaDatas/CustomTypes", false, r -> customTypes.stream()
                .map(c -> map("Name", c.name, "Type", c.type, "Holder", c.holder)).collect(Collectors.toList()));
        on("GET", "api/Ideas/v3/list", false, this::generateIdeas);
        on("POST", "api/Ideas/v2/read", false, this::readIdea);
        on("POST", "api/IdeaFavs", true, r -> {
            entity(r.i("EntityType"), r.i("EntityID"));
            return done(toggle(favs, r.user.id, r.i("EntityType"), r.i("EntityID")));
        });
        on("GET", "api/IdeaFavs/i", true, r -> page(r, newest(favs, f -> f.userId == r.user.id), f -> favCard(f, r.user)));
        on("POST", "api/IdeaFavs/Delete", true, r -> done(favs.removeIf(f -> f.userId == r.user.id
                && f.entityType == r.i("EntityType") && f.entityId == r.i("EntityID"))));
        // posts (IdeaPins, IdeaLocks) and what is done to them
        on("GET", "api/IdeaPins", false, r -> page(r, posts(p -> true), p -> postCard(p, r.user, false)));
        on("GET", "api/IdeaPins/Followed", true, r -> page(r, posts(p -> find(follows, f -> f.userId == r.user.id
                && f.entityId == p.userId) != null), p -> postCard(p, r.user, false)));
        on("GET", "api/IdeaPins/v2/(\\d+)", false, r -> postCard(post(r.g(1), r.qi("type", 1)), r.user, true));
        on("POST", "api/IdeaPins", true, r -> addPost(r, 1));
        on("POST", "api/IdeaLocks", true, r -> addPost(r, 2));
        on("GET", "api/IdeaLocks/(\\d+)", true, r -> page(r, posts(p -> p.type == 2 && p.userId == r.g(1)), p -> postCard(p, r.user, false)));
        on("*", "api/Idea(Pin|Lock)s/Delete/(\\d+)", true, this::deletePost); // a replay after a 401 comes as GET
        on("POST", "api/Idea(Pin|Lock)s/(\\d+)", true, this::uploadWorks);
        on("POST", "api/Likes", true, this::like);
        on("POST", "api/Shares", true, r -> {
            entity(r.i("EntityType"), r.i("EntityID"));
            return done(shares.add(mark(r.user.id, r.i("EntityType"), r.i("EntityID"))));
        });
        on("POST", "api/Messages", true, r -> done(comment(r.user.id, r.i("EntityType"), r.i("EntityID"), r.i("ToUserID"),
                r.s("Content"), System.currentTimeMillis())));
        // notices, suggestions, articles
        on("GET", "api/Notices/i", true, r -> page(r, notices.stream().filter(n -> n.userId == r.user.id
                && (r.qi("type", 0) <= 0 || n.type == r.qi("type", 0))).sorted(Comparator.comparingLong(n -> -n.time))
                .collect(Collectors.toList()), this::noticeJson));
        on("POST", "api/Notices/MarkRead", true, this::markRead);
        on("GET", "api/Notices/NewCountGroupByType", false, this::noticeCounts);
        on("GET", "api/Notices/version", false, r -> map("Major", "" + major, "Minor", "" + minor, "Revision", "" + revision,
                "DownloadUrl", root + apkPath(), "IsMandatory", mandatory));
        on("GET", "api/Suggestions", false, r -> page(r, suggestions.stream().sorted(Comparator.comparingLong(s -> -s.time))
                .collect(Collectors.toList()), s -> suggestionJson(s, r.user)));
        on("GET", "api/Suggestions/(\\d+)", false, r -> suggestionJson(suggestion(r.g(1)), r.user));
        on("POST", "api/Suggestions", true, this::suggest);
        on("GET", "api/Articles", false, r -> page(r, articles.stream().filter(a -> a.type == r.qi("type", 1))
                .sorted(Comparator.comparingLong(a -> -a.time)).collect(Collectors.toList()), a -> map("ID", a.id, "Type", a.type,
                        "DateString", time(a.time), "ImgUrl", abs(a.imgUrl), "Title", a.title, "LinkUrl", root + "articles/slide.aspx?id=" + a.id)));
        // configs and orders
        on("GET", "api/Configs", false, r -> config);
        on("POST", "api/Orders", true, this::newOrder);
        on("GET", "api/Orders", true, this::getOrders);
        // WeChat's sign-in
        on("GET", "sns/oauth2/access_token", false, this::wxAccessToken);
        on("GET", "sns/oauth2/refresh_token", false, this::wxRefreshToken);
        // files and web pages
        on("GET", "(img|uploads|download)/([\\w.-]+)", false, this::file);
        on("GET", "articles/slide\\.aspx", false, this::articlePage);
        on("GET", "ideas\\.aspx", false, this::ideasPage);
        on("GET", "my/(notices|favs|pins|locks|attention/followed|attention/follower)\\.aspx", false, this::myPage);
        on("GET", "home/profile\\.aspx", false, this::profilePage);
        on("GET", "content\\.aspx", false, r -> contentPage(post(r.qi("id", 0), r.qi("type", 1))));
        on("GET", "Suggestion/detail\\.aspx", false, r -> suggestionPage(suggestion(r.qi("id", 0))));
    }

    /** For handlers that answer 200 with an empty body after doing their work. */
    static Object done(Object ignored) { return null; }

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
        } catch (JsonParseException e) {
            reply = bad("请求内容不是有效的JSON").reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, map("Message", "服务器内部错误"));
        }
        if (verbose) System.out.println("[backend] " + r.method + " /" + r.path + " -> " + reply.status());
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) ex.getResponseBody().write(reply.body());
        } catch (IOException e) {
            if (verbose) e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Reply dispatch(Req r) throws Exception {
        boolean known = false;
        for (Route route : routes) {
            Matcher m = route.pattern().matcher(r.path);
            if (!m.matches()) continue;
            known = true;
            if (!route.method().equals("*") && !route.method().equalsIgnoreCase(r.method)) continue;
            r.m = m;
            r.user = caller(r.auth);
            if (route.auth() && r.user == null) return json(401, map("Message", DENIED));
            Object out = route.handler().handle(r);
            return out instanceof Reply ? (Reply) out : out == null ? new Reply(200, "text/plain; charset=utf-8", new byte[0]) : json(200, out);
        }
        return known ? json(405, map("Message", "The requested resource does not support http method '" + r.method + "'."))
                : json(404, map("Message", "No HTTP resource was found that matches the request URI."));
    }

    /** The user behind "Authorization: bearer <token>"; null when absent, unknown or expired. */
    private User caller(String header) {
        String[] parts = header == null ? new String[0] : header.trim().split("\\s+");
        Token t = parts.length == 2 && parts[0].equalsIgnoreCase("bearer") ? accessTokens.get(parts[1]) : null;
        return t != null && t.valid() ? users.get(t.uid) : null;
    }

    // ---- auth and account ----

    /** Password grant (username = mobile or user name, password = its SMS code or the password) and refresh grant. */
    private Object oauthToken(Req r) {
        Map<String, String> f = form(r.body); // a form, whatever its content type says
        String grant = f.getOrDefault("grant_type", "");
        if (grant.equals("password")) {
            String name = f.getOrDefault("username", ""), pw = f.getOrDefault("password", "");
            if (name.isEmpty() || pw.isEmpty()) throw bad("请输入账号和验证码");
            User u = userByMobile(name);
            if (u == null) u = find(users.values(), x -> name.equals(x.userName));
            boolean isNew = false;
            if (codeValid(name, pw)) {
                passcodes.get(name).used = true;
                if (isNew = u == null) u = newUser(name);
            } else if (u == null || u.password == null || !u.password.equals(pw)) {
                throw bad("账号或验证码错误");
            }
            Map<String, Object> m = issue(u, true);
            m.put("isNew", isNew ? 1 : 0);
            return m;
        }
        if (grant.equals("refresh_token")) { // refresh tokens are not rotated, and old access tokens live on
            Token t = refreshTokens.get(f.getOrDefault("refresh_token", ""));
            if (t == null || !t.valid()) throw new Fail(400, map("error", "invalid_grant"));
            Map<String, Object> m = issue(users.get(t.uid), false);
            m.put("refresh_token", f.get("refresh_token"));
            return m;
        }
        throw new Fail(400, map("error", "unsupported_grant_type"));
    }

    /** access_token, token_type, expires_in, [refresh_token], userID, userName, isVip */
    private Map<String, Object> issue(User u, boolean withRefresh) {
        String at = hex(16);
        accessTokens.put(at, new Token(u.id, null, accessLifetime));
        Map<String, Object> m = map("access_token", at, "token_type", "bearer", "expires_in", accessLifetime);
        if (withRefresh) {
            String rt = hex(16);
            refreshTokens.put(rt, new Token(u.id, null, refreshLifetime));
            m.put("refresh_token", rt);
        }
        m.putAll(map("userID", u.id, "userName", u.userName, "isVip", vip(u) ? 1 : 0));
        return m;
    }

    /** SendFor 1 register, 2 reset password, 3 bind mobile, 4 change phone, 5 login. */
    private Object sendPasscode(Req r) {
        String mobile = mobile(r.s("Mobile"));
        int sendFor = r.i("SendFor");
        User owner = userByMobile(mobile);
        if ((sendFor == 1 || sendFor == 4) && owner != null) throw bad("该手机号已注册");
        if (sendFor == 2 && owner == null) throw bad("该手机号未注册");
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
        String pw = password(r.s("NewPassword"));
        useCode(u.mobile, r.s("Code"));
        return done(u.password = pw);
    }

    private Object register(Req r) {
        String mobile = r.s("Mobile"), name = r.s("UserName") == null ? "" : r.s("UserName").trim(), pw = r.s("Password");
        String error = mobile == null || !mobile.matches("1\\d{10}") ? "手机号码格式不正确" : userByMobile(mobile) != null ? "该手机号已注册"
                : name.isEmpty() ? "请输入用户名" : find(users.values(), u -> name.equals(u.userName)) != null ? "该用户名已被使用"
                : pw == null || pw.length() < 6 ? "密码至少6位" : null;
        if (error != null) throw new Fail(400, map("Message", "The request is invalid.", "ModelState", map("", List.of(error))));
        User u = newUser(mobile);
        u.userName = name;
        u.password = pw;
        u.avatar = r.s("Avatar") == null ? "" : r.s("Avatar");
        u.cityId = r.i("CityID");
        u.gender = r.i("Gender");
        return null;
    }

    private String password(String pw) {
        if (pw == null || pw.length() < 6) throw bad("密码至少6位");
        return pw;
    }

    private String mobile(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw bad("手机号码格式不正确");
        return mobile;
    }

    /** The mobile, well formed and not bound to a user other than u. */
    private String freeMobile(String mobile, User u) {
        User owner = userByMobile(mobile(mobile));
        if (owner != null && owner != u) throw bad("该手机号已被其他账号使用");
        return mobile;
    }

    /** One key per call: UserName, Organization (the signature), Gender ("0"/"1"), CityID, Avatar. */
    private Object updateUser(Req r) {
        User u = r.user;
        if (r.json().size() == 0) throw bad("没有要修改的内容");
        for (String key : r.json().keySet()) {
            String v = r.s(key) == null ? "" : r.s(key).trim();
            switch (key) {
                case "UserName" -> {
                    if (v.isEmpty()) throw bad("用户名不能为空");
                    if (find(users.values(), x -> x != u && v.equals(x.userName)) != null) throw bad("该用户名已被使用");
                    u.userName = v;
                }
                case "Organization", "Signature" -> u.organization = u.signature = v;
                case "Gender" -> {
                    if (r.i(key) < 0 || r.i(key) > 2) throw bad("性别不正确");
                    u.gender = r.i(key);
                }
                case "CityID" -> u.cityId = r.i(key);
                case "Avatar" -> u.avatar = v;
                case "Email" -> u.email = v;
                default -> throw bad("不支持修改" + key);
            }
        }
        return null;
    }

    /** Part "file", stored; answers its URL as a JSON string. A logged-in caller gets it as avatar. */
    private Object uploadAvatar(Req r) {
        Map<String, byte[]> parts = multipart(r);
        byte[] data = parts.containsKey("file") ? parts.get("file") : parts.values().stream().findFirst().orElse(null);
        if (data == null || data.length == 0) throw bad("请选择图片");
        String url = root + store(data);
        if (r.user != null) r.user.avatar = url;
        return url;
    }

    /** The WeChat token must be one the sign-in stand-in issued for the OpenID. */
    private User wxUser(Req r) {
        if (r.i("Provider") != 2) throw bad("暂不支持该登录方式");
        Token t = wxAccessTokens.get(r.s("Token"));
        if (t == null || !t.valid() || !t.openId.equals(r.s("OpenID"))) throw bad("微信授权已失效，请重新授权");
        return find(users.values(), x -> t.openId.equals(x.openId));
    }

    /** Token for the user linked to the OpenID; an empty body when none is. */
    private Object externalLogin(Req r) {
        User u = wxUser(r);
        return u == null ? null : issue(u, false);
    }

    /** Links the OpenID to the mobile's user (a new one if needed), or to a new user without mobile. */
    private Object registerExternal(Req r) {
        User u = wxUser(r);
        String mobile = r.s("Mobile");
        if (u == null && mobile != null && !mobile.isEmpty()) {
            useCode(mobile(mobile), r.s("Passcode"));
            u = userByMobile(mobile);
            if (u != null && u.openId != null) throw bad("该手机号已绑定其他微信");
            if (u == null) u = newUser(mobile);
        }
        if (u == null) u = newUser(null);
        u.openId = r.s("OpenID");
        u.unionId = r.s("UnionID");
        return issue(u, false);
    }

    private Object bindExternal(Req r) {
        User other = wxUser(r);
        if (other != null && other != r.user) throw bad("该微信已绑定其他账号");
        r.user.openId = r.s("OpenID");
        return done(r.user.unionId = r.s("UnionID"));
    }

    private Object bindMobile(Req r) {
        String mobile = freeMobile(r.s("Mobile"), r.user);
        useCode(mobile, r.s("Code"));
        return done(r.user.mobile = mobile);
    }

    private User newUser(String mobile) {
        User u = new User();
        u.id = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        u.mobile = mobile;
        u.userName = mobile != null ? "用户" + mobile.substring(7) : "微信用户" + u.id;
        u.rongCloudToken = "rong_" + u.id + "_" + hex(8);
        users.put(u.id, u);
        notice(u.id, 1, 0, 0, 0, "欢迎来到创意按钮，开始你的第一个点子吧。");
        return u;
    }

    // ---- users ----

    private Object getUser(Req r) {
        if (r.g(1) == 0 && r.user == null) return json(401, map("Message", DENIED));
        User u = r.g(1) == 0 ? r.user : users.get(r.g(1));
        if (u == null) throw bad("用户不存在");
        return userJson(u, r.user, true);
    }

    private Object follow(Req r) {
        if (!users.containsKey(r.g(1))) throw bad("用户不存在");
        if (r.g(1) == r.user.id) throw bad("不能关注自己");
        return done(toggle(follows, r.user.id, 0, r.g(1)));
    }

    private Object followList(Req r) {
        int uid = r.g(1);
        if (!users.containsKey(uid)) throw bad("用户不存在");
        boolean followed = r.m.group(2).equalsIgnoreCase("Followed");
        return page(r, newest(follows, f -> followed ? f.userId == uid : f.entityId == uid), f -> {
            Map<String, Object> m = userJson(users.get(followed ? f.entityId : f.userId), r.user, false);
            m.put("FollowTime", time(f.time));
            return m;
        });
    }

    private Object markName(Req r) {
        if (!users.containsKey(r.i("FollowUserID"))) throw bad("用户不存在");
        String key = r.user.id + ":" + r.i("FollowUserID"), name = r.s("MarkName") == null ? "" : r.s("MarkName").trim();
        return done(name.isEmpty() ? markNames.remove(key) : markNames.put(key, name));
    }

    private Object searchUsers(Req r) {
        String kw = r.q.getOrDefault("keyword", "").trim().toLowerCase();
        return page(r, users.values().stream().filter(u -> !kw.isEmpty() && (u.userName.toLowerCase().contains(kw) || kw.equals(u.mobile)))
                .collect(Collectors.toList()), u -> userJson(u, r.user, false));
    }

    /** User JSON as seen by viewer; dates only at the top level (the app parses nested users with plain Gson). */
    Map<String, Object> userJson(User u, User viewer, boolean top) {
        if (u == null) return map("ID", 0, "UserName", "创意按钮", "Avatar", "", "AvatarX", "", "Signature", "");
        boolean self = viewer != null && viewer.id == u.id;
        Mark f = viewer == null ? null : find(follows, x -> x.userId == viewer.id && x.entityId == u.id);
        Map<String, Object> m = map("ID", u.id, "UserName", u.userName, "MarkName", viewer == null ? null : markNames.get(viewer.id + ":" + u.id),
                "Mobile", self ? u.mobile : null, "OpenID", self ? u.openId : null, "CityID", u.cityId, "Gender", u.gender,
                "Email", u.email, "Signature", u.signature, "Organization", u.organization, "Avatar", abs(u.avatar), "AvatarX", abs(u.avatar),
                "IsVip", u.isVip, "IsSingleVip", u.isSingleVip, "TodayRemainCount", remain(u),
                "FollowedCount", count(follows, x -> x.userId == u.id), "FollowerCount", count(follows, x -> x.entityId == u.id),
                "IdeaLockCount", count(posts.values(), p -> p.type == 2 && p.userId == u.id), "IdeaFavCount", count(favs, x -> x.userId == u.id),
                "IsFollowed", f != null, "IsEverFollowed", viewer != null && find(follows, x -> x.userId == u.id && x.entityId == viewer.id) != null,
                "FollowTime", f == null ? "" : time(f.time), "RongCloudToken", self ? u.rongCloudToken : null);
        if (top) m.putAll(map("VipStart", u.vipStart, "VipEnd", u.vipEnd, "SingleVipStart", u.singleVipStart, "SingleVipEnd", u.singleVipEnd));
        return m;
    }

    // ---- ideas ----

    boolean vip(User u) {
        return u != null && (u.isVip || u.isSingleVip && u.singleVipEnd != null && !LocalDate.parse(u.singleVipEnd).isBefore(LocalDate.now()));
    }

    Set<Integer> readToday(User u) { return reads.computeIfAbsent((u == null ? 0 : u.id) + "|" + LocalDate.now(), k -> new HashSet<>()); }

    /** The user's paid idea packages still running. */
    int packages(User u) {
        long now = System.currentTimeMillis(), hours = config.get("PackageIdeaHours").longValue();
        return u == null ? 0 : count(orders, o -> o.userId == u.id && o.type == 1 && o.status == 2 && o.paidAt + hours * 3600_000L > now);
    }

    /** -1 for a VIP; else the free reads plus paid packages still running, less what was read today. */
    int left(User u) {
        if (vip(u)) return -1;
        return Math.max(0, FREE_READS + packages(u) * config.get("PackageIdeaCount").intValue() - readToday(u).size());
    }

    /** TodayRemainCount as the app reads it: -1 also while a paid package still has ideas left, else what is left. */
    int remain(User u) {
        int left = left(u);
        return left > 0 && packages(u) > 0 ? -1 : left;
    }

    /** The next ideas not read today, at most BATCH and at most what is left of today's quota. */
    private Object generateIdeas(Req r) {
        Product p = products.get(r.qi("productID", 0));
        if (p == null) throw bad("产品不存在");
        String type = r.q.getOrDefault("customType", ""), value = r.q.getOrDefault("customValue", "");
        List<Integer> set = type.isEmpty() || value.isEmpty() ? ideaSets.get("" + p.id) : customIdeas(p, type, value);
        Set<Integer> read = readToday(r.user);
        int left = left(r.user), n = left == -1 ? BATCH : Math.min(BATCH, left);
        List<Integer> pick = set.stream().filter(id -> !read.contains(id)).limit(n).collect(Collectors.toList());
        if (pick.isEmpty()) pick = set.stream().limit(n).collect(Collectors.toList()); // all read: start over
        return map("Ideas", pick.stream().map(id -> map("ID", id, "Content", ideas.get(id).content)).collect(Collectors.toList()),
                "TodayReadCount", read.size(), "TodayRemainCount", remain(r.user), "IsVip", vip(r.user));
    }

    /** The product's ideas turned towards the custom value, made once per (product, type, value). */
    private List<Integer> customIdeas(Product p, String type, String value) {
        CustomType ct = find(customTypes, c -> c.type.equals(type));
        if (ct == null) throw bad("自定义类型不存在");
        return ideaSets.computeIfAbsent(p.id + "|" + type + "|" + value, k -> ideaSets.get("" + p.id).stream()
                .map(id -> addIdea(p.id, 1_000_000 + ++seq, ct.prefix.replace("{v}", esc(value)) + ideas.get(id).content))
                .collect(Collectors.toList()));
    }

    private int addIdea(int productId, int id, String content) {
        Idea i = new Idea();
        i.id = id;
        i.productId = productId;
        i.content = content;
        ideas.put(id, i);
        return id;
    }

    /** Counts a read against today's quota; Success false once it is used up. */
    private Object readIdea(Req r) {
        if (!ideas.containsKey(r.i("ID"))) throw bad("点子不存在");
        Set<Integer> read = readToday(r.user);
        boolean ok = read.contains(r.i("ID")) || remain(r.user) != 0;
        if (ok) read.add(r.i("ID"));
        return map("Success", ok);
    }

    private Map<String, Object> favCard(Mark f, User viewer) {
        if (f.entityType != 3) return postCard(posts.get(f.entityId), viewer, false);
        Idea i = ideas.get(f.entityId);
        Post lock = find(posts.values(), p -> p.type == 2 && p.userId == viewer.id && p.ideaId == i.id);
        Map<String, Object> u = userJson(viewer, viewer, false);
        return map("ID", f.id, "EntityID", i.id, "EntityType", 3, "Type", 3, "IsCurrentUserLiked", false, "LikeCount", 0,
                "CommentCount", 0, "ShareCount", count(shares, s -> s.entityType == 3 && s.entityId == i.id), "DateString", time(f.time),
                "InsDateString", time(f.time), "PinUser", u, "FavUser", u, "Idea", map("Content", i.content), "IdeaContent", i.content,
                "Product", productJson(i.productId), "Remark", "", "LockID", lock == null ? 0 : lock.id);
    }

    // ---- posts ----

    /** Posts, latest activity first. */
    private List<Post> posts(Predicate<Post> filter) {
        return posts.values().stream().filter(filter).sorted(Comparator.comparingLong(p -> -p.time)).collect(Collectors.toList());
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
        return map("ID", p.id, "EntityID", p.id, "EntityType", p.type, "Type", p.type,
                "IsCurrentUserLiked", viewer != null && find(likes, l -> l.userId == viewer.id && l.entityType == p.type && l.entityId == p.id) != null,
                "LikeCount", count(likes, l -> l.entityType == p.type && l.entityId == p.id),
                "CommentCount", count(comments, c -> c.entityType == p.type && c.entityId == p.id),
                "ShareCount", count(shares, s -> s.entityType == p.type && s.entityId == p.id),
                "DateString", time(p.time), "InsDateString", time(p.created), "ImageList", images, "ImageListX", images,
                "PinUser", owner, "LockUser", owner, "Idea", map("Content", i.content), "IdeaContent", i.content,
                "Product", productJson(p.productId), "Remark", p.remark, "LockID", p.type == 2 ? p.id : 0,
                "Comments", withComments ? commentsOf(p.type, p.id) : null);
    }

    private Map<String, Object> productJson(int id) { return map("ID", id, "Name", products.containsKey(id) ? products.get(id).name : ""); }

    /** {IdeaID, Remark, EventID} -> {IdeaLockID}; holding an idea held before gives the same lock. */
    private Object addPost(Req r, int type) {
        Idea i = ideas.get(r.i("IdeaID"));
        if (i == null) throw bad("点子不存在");
        Post p = type == 2 ? find(posts.values(), x -> x.type == 2 && x.userId == r.user.id && x.ideaId == i.id) : null;
        if (p == null) {
            p = new Post();
            p.id = posts.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
            p.type = type;
            p.userId = r.user.id;
            p.ideaId = i.id;
            p.productId = i.productId;
            p.remark = r.s("Remark") == null ? "" : r.s("Remark");
            p.created = p.time = System.currentTimeMillis();
            posts.put(p.id, p);
        }
        return map(type == 2 ? "IdeaLockID" : "IdeaPinID", p.id);
    }

    private Object deletePost(Req r) {
        Post p = post(r.g(2), r.m.group(1).equalsIgnoreCase("Pin") ? 1 : 2);
        if (p.userId != r.user.id) throw bad("只能删除自己的内容");
        posts.remove(p.id);
        for (List<Mark> l : List.of(likes, shares, favs, comments)) l.removeIf(x -> x.entityType == p.type && x.entityId == p.id);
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

    /** Toggles the like; the answer stays empty (the app shows any text). */
    private Object like(Req r) {
        int type = r.i("EntityType"), id = r.i("EntityID"), owner = entity(type, id);
        if (toggle(likes, r.user.id, type, id) && owner > 0 && owner != r.user.id)
            notice(owner, 4, r.user.id, type, id, users.get(r.user.id).userName + " 赞了你" + (type == 4 ? "的建议" : "的作品"));
        return null;
    }

    /** A comment or reply on a post or suggestion, with notices to its owner (2) and to the user replied to (3). */
    private Mark comment(int from, int type, int id, int to, String content, long time) {
        if (content == null || content.trim().isEmpty()) throw bad("请输入评论内容");
        if (type != 1 && type != 2 && type != 4) throw bad("不能评论该内容");
        int owner = entity(type, id);
        if (to != 0 && !users.containsKey(to)) throw bad("回复的用户不存在");
        Mark c = mark(from, type, id);
        c.toUserId = to;
        c.content = content.trim();
        c.time = time;
        comments.add(c);
        String name = users.get(from).userName;
        if (to != 0 && to != from) notice(to, 3, from, type, id, name + " 回复了你：" + c.content).time = time;
        if (owner != from && owner != to) notice(owner, 2, from, type, id, name + " 评论了你：" + c.content).time = time;
        return c;
    }

    private List<Map<String, Object>> commentsOf(int type, int id) {
        return comments.stream().filter(c -> c.entityType == type && c.entityId == id).map(c -> map("DateString", time(c.time),
                "FromUser", userJson(users.get(c.userId), null, false), "ToUser", c.toUserId == 0 ? map("ID", 0, "UserName", "", "Avatar", "")
                        : userJson(users.get(c.toUserId), null, false), "Content", c.content)).collect(Collectors.toList());
    }

    /** Checks that the thing liked, shared or commented exists; returns its owner (0 for an idea). */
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
        return !list.removeIf(m -> m.userId == userId && m.entityType == type && m.entityId == id) && list.add(mark(userId, type, id));
    }

    private static List<Mark> newest(List<Mark> list, Predicate<Mark> filter) {
        return list.stream().filter(filter).sorted(Comparator.comparingLong((Mark m) -> -m.time).thenComparingInt(m -> -m.id))
                .collect(Collectors.toList());
    }

    // ---- notices, suggestions ----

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
        return map("ID", n.id, "Content", n.content, "RedirectUrl", abs(n.redirectUrl), "DateString", time(n.time), "IsRead", n.read,
                "FromUser", userJson(users.get(n.fromUserId), null, false), "NoticeType", n.type, "OriginalContent", n.originalContent,
                "ThumbPic", abs(n.thumbPic), "EntityID", n.entityId, "EntityType", n.entityType);
    }

    /** {IntArray:[ids]}: the caller's notices among them become read. */
    private Object markRead(Req r) {
        JsonElement ids = r.json().get("IntArray");
        if (ids == null || !ids.isJsonArray()) throw bad("IntArray 不能为空");
        Set<Integer> set = new HashSet<>();
        ids.getAsJsonArray().forEach(e -> set.add(e.getAsInt()));
        notices.stream().filter(n -> n.userId == r.user.id && set.contains(n.id)).forEach(n -> n.read = true);
        return null;
    }

    /** [{NoticeType, Count}] of unread notices, a row per type that has any; [] when logged out. */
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
                "DetailUrl", root + "Suggestion/detail.aspx?id=" + s.id, "DateString", time(s.time),
                "LikeCount", count(likes, l -> l.entityType == 4 && l.entityId == s.id),
                "ReplyCount", count(comments, c -> c.entityType == 4 && c.entityId == s.id),
                "IsCurrentUserLiked", viewer != null && find(likes, l -> l.userId == viewer.id && l.entityType == 4 && l.entityId == s.id) != null,
                "Replies", commentsOf(4, s.id));
    }

    /** {Content, Device}: feedback from the caller. */
    private Object suggest(Req r) {
        if (r.s("Content") == null || r.s("Content").trim().isEmpty()) throw bad("请输入反馈内容");
        Suggestion s = new Suggestion();
        s.id = suggestions.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        s.userId = r.user.id;
        s.device = r.i("Device");
        s.content = r.s("Content").trim();
        s.time = System.currentTimeMillis();
        return done(suggestions.add(s));
    }

    // ---- orders ----

    /** POST api/Orders?type=1|2: a new unpaid order with what the WeChat pay request needs. */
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
        o.amount = config.get(type == 1 ? "PackagePrice" : "SingleVipPrice").doubleValue();
        o.body = type == 1 ? "点子套餐" : "个人会员";
        o.detail = type == 1 ? config.get("PackageIdeaCount") + "个点子，" + config.get("PackageIdeaHours") + "小时内有效" : "一年内不限次数阅读点子";
        o.lastNote = "订单未支付";
        orders.add(o);
        Map<String, Object> pay = map("AppID", "wxcreativebutton", "PartnerID", "1900000109", "PrepayID", o.prepayId,
                "Package", "Sign=WXPay", "NonceStr", hex(8), "Timestamp", String.valueOf(o.created / 1000));
        pay.put("Sign", md5(new TreeMap<>(pay).entrySet().stream().map(e -> e.getKey().toLowerCase() + "=" + e.getValue())
                .collect(Collectors.joining("&")) + "&key=creativebutton"));
        Map<String, Object> m = orderJson(o);
        m.putAll(pay);
        return m;
    }

    /** ?prepayID= one order's status, else the caller's orders, paged. */
    private Object getOrders(Req r) {
        String prepay = r.q.get("prepayID");
        if (prepay == null) return page(r, orders.stream().filter(o -> o.userId == r.user.id)
                .sorted(Comparator.comparingLong((Order o) -> -o.created).thenComparingInt(o -> -o.id)).collect(Collectors.toList()), this::orderJson);
        Order o = find(orders, x -> x.userId == r.user.id && x.prepayId.equals(prepay));
        if (o == null) throw bad("订单不存在");
        return orderJson(o);
    }

    /** An unpaid order expires after 2 hours (as a prepay id does), a paid one when what it bought runs out. */
    Map<String, Object> orderJson(Order o) {
        long now = System.currentTimeMillis();
        boolean expired = o.status != 2 ? now - o.created > 2 * 3600_000L : o.type == 1
                ? o.paidAt + config.get("PackageIdeaHours").longValue() * 3600_000L < now : ldt(o.paidAt).plusYears(1).isBefore(LocalDateTime.now());
        return map("ID", o.id, "Number", o.number, "Status", o.status, "PrepayID", o.prepayId, "Type", o.type, "Body", o.body,
                "Ins", time(o.created), "Amount", o.amount, "IsExpired", expired, "LastUpdate", time(o.updated), "LastNote", o.lastNote,
                "Detail", o.detail);
    }

    // ---- WeChat's sign-in: any code "<openid>.<random>" is good once ----

    private Object wxAccessToken(Req r) {
        String code = r.q.getOrDefault("code", "");
        // WeChat's own sns/oauth2/access_token also requires appid and secret, and only accepts a
        // code WeChat itself issued. This handler ignores both parameters, takes any non-empty
        // code once, and reads the OpenID from the text before the first dot. It also answers
        // errors with HTTP 400, whereas WeChat reports errcode and errmsg in a 200 body.
        if (code.isEmpty() || !wxUsedCodes.add(code) || !"authorization_code".equals(r.q.get("grant_type")))
            throw new Fail(400, map("errcode", 40029, "errmsg", "invalid code"));
        String openId = code.split("\\.")[0], rt = hex(16);
        wxRefreshTokens.put(rt, new Token(0, openId, 30 * 86400));
        Map<String, Object> m = wxIssue(openId, rt);
        m.put("unionid", "union_" + openId);
        return m;
    }

    private Object wxRefreshToken(Req r) {
        // WeChat's refresh endpoint also takes appid and grant_type=refresh_token; this one checks
        // neither, looks only at refresh_token, and answers errors with HTTP 400 rather than a 200
        // body.
        Token t = wxRefreshTokens.get(r.q.getOrDefault("refresh_token", ""));
        if (t == null || !t.valid()) throw new Fail(400, map("errcode", 40030, "errmsg", "invalid refresh_token"));
        return wxIssue(t.openId, r.q.get("refresh_token"));
    }

    private Map<String, Object> wxIssue(String openId, String rt) {
        String at = "wx" + hex(16);
        wxAccessTokens.put(at, new Token(0, openId, wxLifetime));
        return map("access_token", at, "expires_in", wxLifetime, "refresh_token", rt, "openid", openId, "scope", "snsapi_userinfo");
    }

    // ---- files ----

    private Object file(Req r) {
        byte[] b = files.get(r.path);
        if (b == null && r.m.group(1).equals("img")) files.put(r.path, b = png(r.m.group(2).hashCode()));
        if (b == null) return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        return new Reply(200, r.path.endsWith(".apk") ? "application/vnd.android.package-archive"
                : r.path.endsWith(".jpg") ? "image/jpeg" : "image/png", b);
    }

    /** Keeps uploaded bytes under uploads/; returns the path. */
    private String store(byte[] data) {
        boolean jpg = data.length > 1 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8;
        String path = "uploads/" + (++seq) + (jpg ? ".jpg" : ".png");
        files.put(path, data);
        return path;
    }

    private String apkPath() { return "download/creativebutton-" + major + "." + minor + "." + revision + ".apk"; }

    /** A 48x48 PNG, checkered in a colour taken from the seed. */
    static byte[] png(int seed) {
        try {
            int w = 48, rgb = seed & 0xffffff | 0x404040;
            ByteArrayOutputStream rows = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(rows)) {
                for (int i = 0, c; i < w * (w * 3 + 1); i++) { // rows of filter byte 0 and RGB pixels
                    int x = i % (w * 3 + 1), y = i / (w * 3 + 1);
                    c = (x / 36 + y / 12) % 2 == 0 ? rgb : rgb ^ 0x202020;
                    z.write(x == 0 ? 0 : c >> (16 - (x - 1) % 3 * 8));
                }
            }
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[][] chunks = {"IHDR".getBytes(), {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0}, "IDAT".getBytes(), rows.toByteArray(),
                    "IEND".getBytes(), {}};
            for (int i = 0; i < chunks.length; i += 2) {
                CRC32 crc = new CRC32();
                crc.update(chunks[i]);
                crc.update(chunks[i + 1]);
                d.writeInt(chunks[i + 1].length);
                d.write(chunks[i]);
                d.write(chunks[i + 1]);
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
        byte[] b = r.raw, delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), crlf2 = {'\r', '\n', '\r', '\n'};
        Map<String, byte[]> parts = new LinkedHashMap<>();
        for (int pos = indexOf(b, delim, 0), next, head; pos >= 0; pos = next) {
            int start = pos + delim.length;
            next = indexOf(b, delim, start);
            head = indexOf(b, crlf2, start);
            if (next < 0 || head < 0 || head > next) break;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(b, start, head - start, StandardCharsets.UTF_8));
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2)));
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

    // ---- web pages (plain HTML from the same state) ----

    static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String link(String path, String text) { return "<a href=\"" + root + path + "\">" + esc(text) + "</a>"; }

    private String postHtml(Post p) {
        StringBuilder sb = new StringBuilder("<div><p>" + link("home/profile.aspx?id=" + p.userId, users.get(p.userId).userName) + " · "
                + esc(productJson(p.productId).get("Name") + "") + " · " + time(p.time) + "</p><p>" + ideas.get(p.ideaId).content
                + "</p><p>" + esc(p.remark) + "</p>");
        p.images.forEach(img -> sb.append("<img src=\"").append(abs(img)).append("\" width=\"96\">"));
        return sb.append("<p>").append(link("content.aspx?id=" + p.id + "&type=" + p.type, "详情")).append("</p></div>").toString();
    }

    private String commentsHtml(int type, int id) {
        return comments.stream().filter(c -> c.entityType == type && c.entityId == id).map(c -> "<li>" + esc(users.get(c.userId).userName)
                + "：" + esc(c.content) + "</li>").collect(Collectors.joining("", "<h2 id=\"comment\">评论</h2><ul>", "</ul>"));
    }

    private Object articlePage(Req r) {
        Article a = find(articles, x -> x.id == r.qi("id", 0));
        return a == null ? html("文章不存在", "") : html(a.title, "<p>" + time(a.time) + "</p>"
                + (a.type == 0 ? "" : "<img src=\"" + abs(a.imgUrl) + "\">") + "<p>" + esc(a.content) + "</p>");
    }

    private Object ideasPage(Req r) {
        Product p = products.get(r.qi("pid", 0));
        if (p == null) return html(r.q.getOrDefault("pname", "产品"), "<p>暂无该产品的点子</p>");
        // The product's posts alone: generated ideas are read through the ideas API, within today's quota.
        return html(p.name + "的点子", "<h2>作品</h2>" + posts(x -> x.productId == p.id).stream()
                .map(this::postHtml).collect(Collectors.joining()));
    }

    private Object myPage(Req r) {
        User u = r.user;
        if (u == null) return html("请先登录", "<p>登录后查看</p>");
        String what = r.m.group(1).toLowerCase();
        switch (what) {
            case "notices":
                int type = r.qi("type", 0);
                return html("我的通知", notices.stream().filter(n -> n.userId == u.id && (type <= 0 || n.type == type))
                        .sorted(Comparator.comparingLong(n -> -n.time)).map(n -> "<li" + (n.read ? ">" : " class=\"unread\">") + esc(n.content)
                                + " <small>" + time(n.time) + "</small></li>").collect(Collectors.joining("", "<ul>", "</ul>")));
            case "favs":
                return html("我的收藏", newest(favs, f -> f.userId == u.id).stream().map(f -> "<li>" + (f.entityType == 3 ? ideas.get(f.entityId).content
                        : postHtml(posts.get(f.entityId))) + "</li>").collect(Collectors.joining("", "<ul>", "</ul>")));
            case "pins":
            case "locks":
                int kind = what.equals("pins") ? 1 : 2;
                return html(kind == 1 ? "我的作品" : "我晒过的点子", posts(p -> p.type == kind && p.userId == u.id).stream()
                        .map(this::postHtml).collect(Collectors.joining()));
            default:
                boolean followed = what.endsWith("followed");
                return html(followed ? "我关注的人" : "关注我的人", newest(follows, f -> followed ? f.userId == u.id
                        : f.entityId == u.id).stream().map(f -> users.get(followed ? f.entityId : f.userId))
                        .map(o -> "<li>" + link("home/profile.aspx?id=" + o.id, o.userName) + " " + esc(o.signature) + "</li>")
                        .collect(Collectors.joining("", "<ul>", "</ul>")));
        }
    }

    private Object profilePage(Req r) {
        User u = users.get(r.qi("id", 0));
        if (u == null) return html("用户不存在", "");
        return html(u.userName, (u.avatar.isEmpty() ? "" : "<img src=\"" + abs(u.avatar) + "\" width=\"64\">") + "<p>" + esc(u.signature)
                + "</p><p>关注 " + count(follows, f -> f.userId == u.id) + " · 粉丝 " + count(follows, f -> f.entityId == u.id)
                + (vip(u) ? " · VIP" : "") + "</p>" + posts(p -> p.userId == u.id).stream().map(this::postHtml).collect(Collectors.joining()));
    }

    private Object contentPage(Post p) { return html(productJson(p.productId).get("Name") + "", postHtml(p) + commentsHtml(p.type, p.id)); }

    private Object suggestionPage(Suggestion s) {
        return html("建议", "<p>" + esc(users.get(s.userId).userName) + " · " + time(s.time) + "</p><p>" + esc(s.content) + "</p>"
                + commentsHtml(4, s.id));
    }

    // ---- seed ----

    private void seed() throws IOException {
        JsonObject s;
        InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs/backend/resources/backend-seed.json"));
        try (InputStreamReader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) { s = JsonParser.parseReader(rd).getAsJsonObject(); }
        long now = System.currentTimeMillis(), min = 60_000L;
        List<String> templates = list(s, "ideaTemplates", String.class), angles = list(s, "ideaAngles", String.class);
        for (Category c : list(s, "categories", Category.class)) {
            c.pic = "img/category" + c.id + ".png";
            categories.add(c);
            for (Product p : c.products) {
                p.categoryId = c.id;
                p.pic = "img/product" + p.id + ".png";
                products.put(p.id, p);
                List<Integer> set = new ArrayList<>();
                for (int i = 0; i < templates.size() * angles.size(); i++)
                    set.add(addIdea(p.id, p.id * 100 + i + 1, templates.get(i % templates.size()).replace("{p}", p.name)
                            .replace("{a}", angles.get(i / templates.size()))));
                ideaSets.put("" + p.id, set);
            }
        }
        customTypes.addAll(list(s, "customTypes", CustomType.class));
        for (Article a : list(s, "articles", Article.class)) {
            a.imgUrl = "img/article" + a.id + ".png";
            a.time = now - a.time * min;
            articles.add(a);
        }
        for (User u : list(s, "users", User.class)) {
            u.organization = u.signature;
            u.unionId = u.openId == null ? null : "union_" + u.openId;
            u.rongCloudToken = "rong_" + u.id + "_" + hex(8);
            users.put(u.id, u);
            if (u.isVip) {
                u.vipStart = LocalDate.now().toString();
                u.vipEnd = LocalDate.now().plusYears(1).toString();
            }
        }
        for (Mark f : list(s, "follows", Mark.class)) {
            f.time = now - 1440 * min + follows.size() * min;
            follows.add(f);
        }
        for (Post p : list(s, "posts", Post.class)) {
            p.ideaId = ideaSets.get("" + p.productId).get(p.ideaId);
            p.created = p.time = now - p.time * min;
            posts.put(p.id, p);
        }
        for (Suggestion g : list(s, "suggestions", Suggestion.class)) {
            g.time = now - g.time * min;
            suggestions.add(g);
        }
        for (Mark c : list(s, "comments", Mark.class)) comment(c.userId, c.entityType, c.entityId, c.toUserId, c.content, now - c.time * min);
        for (Mark l : list(s, "likes", Mark.class)) {
            int owner = entity(l.entityType, l.entityId);
            likes.add(mark(l.userId, l.entityType, l.entityId));
            if (owner != l.userId) notice(owner, 4, l.userId, l.entityType, l.entityId, users.get(l.userId).userName + " 赞了你的作品");
        }
        for (Notice n : list(s, "notices", Notice.class)) notice(n.userId, 1, 0, 0, 0, n.content).time = now - n.time * min;
        s.getAsJsonObject("config").entrySet().forEach(e -> config.put(e.getKey(), e.getValue().getAsNumber()));
        List<Integer> v = list(s, "version", Integer.class);
        setVersion(v.get(0), v.get(1), v.get(2), false);
    }

    private static <T> List<T> list(JsonObject o, String key, Class<T> type) {
        return GSON.fromJson(o.get(key), TypeToken.getParameterized(List.class, type).getType());
    }

    // ---- small helpers ----

    /** Paged answer: DataList (never null), PageIndex, PageSize, AllCount, PageCount. */
    static <T> Map<String, Object> page(Req r, List<T> all, Function<T, Object> row) {
        int size = Math.max(1, r.qi("pageSize", 10)), index = Math.max(1, r.qi("pageIndex", 1));
        return map("DataList", all.stream().skip((long) (index - 1) * size).limit(size).map(row).collect(Collectors.toList()),
                "PageIndex", index, "PageSize", size, "AllCount", all.size(), "PageCount", Math.max(1, (all.size() + size - 1) / size));
    }

    /** A map of alternating keys and values, in order; null values are left out of the JSON. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T> T find(Collection<T> c, Predicate<T> p) { return c.stream().filter(p).findFirst().orElse(null); }

    static <T> int count(Collection<T> c, Predicate<T> p) { return (int) c.stream().filter(p).count(); }

    /** The absolute URL of a path under the root ("" stays ""). */
    String abs(String path) { return path == null ? "" : path.isEmpty() || path.startsWith("http") ? path : root + path; }

    static LocalDateTime ldt(long millis) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()); }

    static String time(long millis) { return TIME.format(ldt(millis)); }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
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
        return hexOf(b);
    }

    static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            return hexOf(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
