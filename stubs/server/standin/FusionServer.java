/*
 * Stand-in for the fusion server (the /sdk/... and /pc/... paths), registered on StandInServer.
 * It keeps in memory the games registered on it (addApp: app id, key and the switches of its init
 * answer, and the APK or patch it offers, served under /download/), the access tokens handed out at
 * init, users, login tokens, roles, online time, orders and QR tokens. Every request must carry a
 * known app id (init, activation) or access token, and "sign": the MD5 of its sorted "key=value&"
 * pairs followed by the app key. Answers are
 * {"code":0,"msg":"ok","data":{...}}; a refusal has a non-zero code and says why in msg.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class FusionServer {

    /** A game on the server. Its fields are what the server answers at init and to online time. */
    public static final class App {
        public final String id;
        final String key;
        /** check_login / check_pay: "1" sends login / pay to the third-party platform. */
        public volatile boolean thirdPartyLogin;
        public volatile boolean thirdPartyPay;
        public volatile boolean antiAddiction;
        /** Seconds between online-time reports. */
        public volatile long alive = 300;
        public volatile String loginNotice = "";
        public volatile String payNotice = "";
        /** The key of the game's own account check (is_vertify when set) and its H5 page. */
        public volatile String vertifyKey = "";
        public volatile String h5Url = "";
        /** Online seconds a role may play; 0 is no limit. */
        public volatile long limitTime;
        /** The type answered once the limit is passed: 1 forced exit, 2 certification. */
        public volatile int limitType = 1;
        /** The newest APK (its versionCode; 0: none) and the newest patch, as the operator uploads them. */
        public volatile int apkVersion;
        public volatile byte[] apk;
        public volatile String patchVersion = "";
        public volatile byte[] patch;
        /** Whether the update offered must be taken. */
        public volatile boolean forceUpdate;
        /** Devices activated (/sdk/app/logo). */
        public final AtomicInteger activations = new AtomicInteger();

        App(String id, String key) {
            this.id = id;
            this.key = key;
        }
    }

    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Handler {
        JsonObject handle(App app, Map<String, String> p) throws Refused;
    }

    private static final Map<String, App> APPS = new ConcurrentHashMap<>();
    private static final Map<String, App> ACCESS_TOKENS = new ConcurrentHashMap<>();
    /** app id + platform uid -> union uid */
    private static final Map<String, String> UNION_UIDS = new ConcurrentHashMap<>();
    /** login token -> union uid */
    private static final Map<String, String> LOGIN_TOKENS = new ConcurrentHashMap<>();
    /** app id + server + role -> online seconds */
    private static final Map<String, Long> ONLINE = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> ROLES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();
    /** QR token -> union uid that confirmed it ("" until then) */
    private static final Map<String, String> QR_TOKENS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong(100000);

    private FusionServer() {
    }

    /** Registers a game, as its operator does on the real server. */
    public static App addApp(String appid, String appkey) {
        App app = new App(appid, appkey);
        APPS.put(appid, app);
        return app;
    }

    public static Map<String, String> role(String appid, String serverId, String roleid) {
        return ROLES.get(appid + "/" + serverId + "/" + roleid);
    }

    /** The seconds a role has been reported online. */
    public static long online(String appid, String serverId, String roleid) {
        return ONLINE.getOrDefault(appid + "/" + serverId + "/" + roleid, 0L);
    }

    /** The order placed for the game's order id, with the fusion order id under "fusion_order_id". */
    public static Map<String, String> order(String cpOrderId) {
        for (Map.Entry<String, Map<String, String>> order : ORDERS.entrySet()) {
            if (cpOrderId.equals(order.getValue().get("order_id"))) {
                Map<String, String> found = new TreeMap<>(order.getValue());
                found.put("fusion_order_id", order.getKey());
                return found;
            }
        }
        return null;
    }

    /** A new QR token, as the PC login page shows it. */
    public static String newQrToken() {
        String token = UUID.randomUUID().toString();
        QR_TOKENS.put(token, "");
        return token;
    }

    /** The union uid that confirmed the QR token, "" if none has. */
    public static String qrLogin(String token) {
        return QR_TOKENS.get(token);
    }

    static void register(HttpServer server) {
        serve(server, "/sdk/app/initialize", true, (app, p) -> {
            String token = UUID.randomUUID().toString();
            ACCESS_TOKENS.put(token, app);
            JsonObject data = new JsonObject();
            data.addProperty("access_token", token);
            data.addProperty("check_login", app.thirdPartyLogin ? "1" : "0");
            data.addProperty("check_pay", app.thirdPartyPay ? "1" : "0");
            data.addProperty("is_anti_addiction", app.antiAddiction ? "1" : "0");
            data.addProperty("alive", app.alive);
            data.addProperty("login_notice", app.loginNotice);
            data.addProperty("pay_notice", app.payNotice);
            data.addProperty("is_vertify", app.vertifyKey.isEmpty() ? "0" : "1");
            data.addProperty("vertify_key", app.vertifyKey);
            data.addProperty("h5_url", app.h5Url);
            data.addProperty("current_time", String.valueOf(System.currentTimeMillis() / 1000));
            return data;
        });
        serve(server, "/sdk/app/logo", true, (app, p) -> {
            require(p, "uuid");
            app.activations.incrementAndGet();
            return new JsonObject();
        });
        serve(server, "/sdk/user/login", false, (app, p) -> {
            String uid;
            try {
                uid = JsonParser.parseString(p.get("info")).getAsJsonObject().get("uid").getAsString();
            } catch (RuntimeException e) {
                throw new Refused(1101, "info has no uid");
            }
            String unionUid = UNION_UIDS.computeIfAbsent(app.id + "/" + uid, k -> "U" + SEQUENCE.incrementAndGet());
            String loginToken = UUID.randomUUID().toString();
            LOGIN_TOKENS.put(loginToken, unionUid);
            JsonObject data = new JsonObject();
            data.addProperty("union_uid", unionUid);
            data.addProperty("login_token", loginToken);
            data.addProperty("account", uid);
            data.addProperty("channel_uid", uid);
            return data;
        });
        serve(server, "/sdk/user/online", false, (app, p) -> {
            long seconds = number(p, "seconds");
            long total = ONLINE.merge(app.id + "/" + require(p, "server_id") + "/" + require(p, "roleid"), seconds, Long::sum);
            boolean allowed = app.limitTime == 0 || total < app.limitTime;
            long now = System.currentTimeMillis() / 1000;
            JsonObject data = new JsonObject();
            data.addProperty("current_time", now);
            data.addProperty("online_time", total);
            data.addProperty("limit_time", app.limitTime);
            data.addProperty("is_allow_online", allowed ? 1 : 0);
            data.addProperty("type", allowed ? 0 : app.limitType);
            data.addProperty("cert_msg", allowed ? "" : "online time limit of " + app.limitTime + "s reached");
            data.addProperty("expire_time", allowed && app.limitTime > 0 ? now + app.limitTime - total : now);
            return data;
        });
        serve(server, "/sdk/role/collect", false, (app, p) -> {
            require(p, "roleid");
            ROLES.put(app.id + "/" + p.get("server_id") + "/" + p.get("roleid"), new TreeMap<>(p));
            return new JsonObject();
        });
        serve(server, "/sdk/user/redirect", false, (app, p) -> {
            String url = require(p, "url");
            JsonObject data = new JsonObject();
            // The SDK's own scheme names a page of this server.
            data.addProperty("url", url.startsWith("lnSdkUrl://")
                    ? StandInServer.URL + "/" + url.substring("lnSdkUrl://".length()) + "?access_token=" + p.get("access_token")
                    : url);
            return data;
        });
        serve(server, "/sdk/pay/request", false, (app, p) -> {
            require(p, "order_id");
            long amount = number(p, "amount");
            if (amount <= 0 || !p.get("amount").equals(p.get("total_fee"))) {
                throw new Refused(1301, "bad amount");
            }
            String orderId = "F" + SEQUENCE.incrementAndGet();
            ORDERS.put(orderId, new TreeMap<>(p));
            JsonObject data = new JsonObject();
            data.addProperty("order_id", orderId);
            data.addProperty("check_pay", app.thirdPartyPay && "0".equals(p.get("is_lnpay")) ? "1" : "0");
            data.addProperty("order_name", URLEncoder.encode(String.valueOf(p.get("order_name")), StandardCharsets.UTF_8));
            data.addProperty("gold", amount);
            data.addProperty("pay_notice", app.payNotice);
            JsonObject config = new JsonObject();
            config.addProperty("ext", "sku_" + amount);
            data.add("config", config);
            return data;
        });
        serve(server, "/sdk/check/compatupdate", false, (app, p) -> {
            // A newer APK comes first; otherwise a patch other than the one installed.
            JsonObject data = new JsonObject();
            boolean apk = app.apkVersion > number(p, "version");
            boolean patch = !apk && app.patch != null && !app.patchVersion.equals(p.get("patch_version"));
            data.addProperty("type", apk ? "1" : patch ? "2" : "0");
            if (apk || patch) {
                String file = apk ? "update.apk" : "patch.apk";
                data.addProperty("is_force", app.forceUpdate ? "1" : "0");
                data.addProperty("version", apk ? String.valueOf(app.apkVersion) : app.patchVersion);
                data.addProperty("content", "new " + file);
                data.addProperty("url", StandInServer.URL + "/download/" + app.id + "/" + file);
                data.addProperty("md5", StandInServer.md5(apk ? app.apk : app.patch));
            }
            return data;
        });
        server.createContext("/download/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            App app = path.length == 4 ? APPS.get(path[2]) : null;
            byte[] file = app == null ? null : "update.apk".equals(path[3]) ? app.apk : "patch.apk".equals(path[3]) ? app.patch : null;
            if (file == null) {
                StandInServer.reply(exchange, 404, "{}");
                return;
            }
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
        });
        serve(server, "/pc/user/checkQrcode", false, (app, p) -> {
            String qr = require(p, "qrcode_token");
            String unionUid = LOGIN_TOKENS.get(String.valueOf(p.get("sdk_login_token")));
            if (unionUid == null) {
                throw new Refused(1401, "not logged in");
            }
            if (!QR_TOKENS.replace(qr, "", unionUid)) {
                throw new Refused(1402, "QR code expired");
            }
            return new JsonObject();
        });
    }

    private static void serve(HttpServer server, String path, boolean byAppid, Handler handler) {
        server.createContext(path, exchange -> {
            Map<String, String> p = StandInServer.params(exchange);
            App app = byAppid ? APPS.get(String.valueOf(p.get("appid"))) : ACCESS_TOKENS.get(String.valueOf(p.get("access_token")));
            JsonObject answer = new JsonObject();
            try {
                if (app == null) {
                    throw new Refused(1001, byAppid ? "unknown app" : "bad access token");
                }
                if (!sign(p, app.key).equals(p.get("sign"))) {
                    throw new Refused(1002, "bad sign");
                }
                answer.add("data", handler.handle(app, p));
                answer.addProperty("code", 0);
                answer.addProperty("msg", "ok");
            } catch (Refused refused) {
                answer.addProperty("code", refused.code);
                answer.addProperty("msg", refused.getMessage());
            }
            StandInServer.reply(exchange, 200, answer.toString());
        });
    }

    private static String sign(Map<String, String> p, String key) {
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(p).entrySet()) {
            if (!"sign".equals(field.getKey())) {
                signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
            }
        }
        return StandInServer.md5((signed + key).getBytes(StandardCharsets.UTF_8));
    }

    private static String require(Map<String, String> p, String key) throws Refused {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refused(1003, "missing " + key);
        }
        return value;
    }

    private static long number(Map<String, String> p, String key) throws Refused {
        try {
            return Long.parseLong(require(p, key));
        } catch (NumberFormatException e) {
            throw new Refused(1003, "bad " + key);
        }
    }
}
