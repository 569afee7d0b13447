/*
 * Stand-in for the official platform's game server (the /v4 and /V4 paths of
 * com.valrovan.official.common.Constant.Api), registered on StandInServer. It keeps apps, access
 * tokens, users, SMS codes and roles in memory and refuses wrong input with a code and a
 * message. The SMS gateway and the pay channels' billing service are not rebuilt: a sent code is
 * only kept here (smsCode reads it, as a phone would), and billing answers every order unpaid;
 * only a test may set billingPaid.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class OfficialServer {

    public static final String DEMO_APPID = "10001";
    public static final String DEMO_APPKEY = "demo-appkey";
    /** The billing service's answer; only tests may switch it to paid. */
    public static volatile boolean billingPaid = false;
    /** Roles sent to /V4/role/collect, by union uid + "/" + roleid. */
    public static final Map<String, Map<String, String>> ROLES = new HashMap<>();

    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new SecureRandom();
    private static final List<Map<String, String>> CHANNELS = List.of(
            Map.of("channel", "alipay", "name", "Alipay"), Map.of("channel", "wxpay", "name", "WeChat Pay"));
    private static final Map<String, App> APPS = new HashMap<>();
    private static final Map<String, String> ACCESS_TOKENS = new HashMap<>();
    private static final Map<String, User> USERS = new HashMap<>();
    private static final Map<String, String> GUESTS = new HashMap<>();
    private static final Map<String, String> SMS = new HashMap<>();
    private static long ids = 1000;

    private static final class App {
        final String key;
        // the init answer's switches and texts; "cert": 0 no real-name check, 1 asked, 2 forced
        final Map<String, String> settings = new HashMap<>(Map.ofEntries(Map.entry("name", "Demo game"),
                Map.entry("is_login", "1"), Map.entry("is_pay", "1"), Map.entry("is_guest", "1"),
                Map.entry("is_autologin", "1"), Map.entry("is_float", "1"), Map.entry("is_user", "1"),
                Map.entry("is_valrovan", "1"), Map.entry("is_barrage", "0"), Map.entry("is_bind", "1"),
                Map.entry("login_sec", "0"), Map.entry("bind_sec", "0"), Map.entry("pos", "0"),
                Map.entry("is_red", "00000"), Map.entry("skin", "0"), Map.entry("reg_type", "3"),
                Map.entry("login_notice", ""), Map.entry("pay_notice", ""), Map.entry("cert", "0"),
                Map.entry("user_url", StandInServer.URL + "/v4/page/user"),
                Map.entry("protocal_url", StandInServer.URL + "/v4/page/agreement")));

        App(String key) {
            this.key = key;
        }
    }

    private static final class User {
        String account, password, unionUid = "u" + (++ids), token, mobile;
        int type = 11;
        int certStatus = 0;
        final long created = now();
    }

    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private OfficialServer() {
    }

    static {
        addApp(DEMO_APPID, DEMO_APPKEY);
    }

    /** Adds a game; the returned map holds its init switches and texts, to be changed at will. */
    public static synchronized Map<String, String> addApp(String appid, String appkey) {
        App app = new App(appkey);
        APPS.put(appid, app);
        return app.settings;
    }

    /** The last code sent to this mobile, as the phone would receive it. */
    public static synchronized String smsCode(String mobile) {
        return SMS.get(mobile);
    }

    static void register(HttpServer server) {
        server.createContext("/v4/", OfficialServer::handle);
        server.createContext("/V4/", OfficialServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/v4/page/")) {
            StandInServer.reply(exchange, 200, "text/html", "<html><body>" + path.substring(9) + "</body></html>");
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Object data;
            synchronized (OfficialServer.class) {
                data = path.equals("/v4/app/initialize") ? init(p) : serve(path, checkAccess(p), p);
            }
            if (data == null) {
                StandInServer.reply(exchange, 404, "{}");
                return;
            }
            answer.put("code", 0);
            answer.put("msg", "ok");
            answer.put("data", data);
        } catch (Refused refused) {
            answer.put("code", refused.code);
            answer.put("msg", refused.getMessage());
        }
        StandInServer.reply(exchange, 200, GSON.toJson(answer));
    }

    private static Object serve(String path, App app, Map<String, String> p) {
        switch (path) {
            case "/v4/user/login": {
                User user = USERS.get(p.get("uname"));
                require(user != null && user.password.equals(p.get("upsw")), 1002, "wrong account or password");
                user.token = UUID.randomUUID().toString();
                return userData(app, user, false);
            }
            case "/v4/user/autologin": {
                User user = USERS.get(p.get("uname"));
                require(user != null && user.token != null && user.token.equals(p.get("token")), 1003, "login expired, please log in again");
                return userData(app, user, false);
            }
            case "/v4/user/guest": {
                String device = p.get("device_id");
                require(device != null && !device.isEmpty(), 1006, "no device id");
                User user = USERS.get(GUESTS.get(device));
                if (user == null) {
                    user = newUser("guest" + (ids + 1), String.format("%08d", RANDOM.nextInt(100_000_000)));
                    user.type = 12;
                    GUESTS.put(device, user.account);
                }
                user.token = UUID.randomUUID().toString();
                return userData(app, user, true);
            }
            case "/V4/user/register_account": {
                String account = p.get("uname");
                require(account != null && account.matches("[A-Za-z][A-Za-z0-9_]{5,19}"), 1006, "invalid account");
                require(!USERS.containsKey(account), 1004, "account already exists");
                newUser(account, checkPassword(p.get("upsw")));
                return Map.of("account", account);
            }
            case "/V4/sms/send": {
                String mobile = p.get("mobile");
                require(mobile != null && mobile.matches("1\\d{10}"), 1006, "invalid mobile number");
                SMS.put(mobile, String.format("%06d", RANDOM.nextInt(1_000_000)));
                return Map.of("mobile", mobile);
            }
            case "/V4/user/register_mobile": {
                String mobile = checkCode(p);
                require(byMobile(mobile) == null && !USERS.containsKey(mobile), 1004, "mobile already registered");
                newUser(mobile, checkPassword(p.get("upsw"))).mobile = mobile;
                return Map.of("account", mobile);
            }
            case "/V4/user/forget": {
                User user = byMobile(checkCode(p));
                require(user != null, 1002, "no account is bound to this mobile");
                user.password = checkPassword(p.get("upsw"));
                user.token = null;
                return Map.of("account", user.account);
            }
            case "/v4/user/bind/mobile": {
                User user = byToken(p);
                String mobile = checkCode(p);
                require(byMobile(mobile) == null, 1004, "mobile already bound");
                user.mobile = mobile;
                return Map.of("account", user.account);
            }
            case "/V4/user/certification":
                return certify(byToken(p), p.get("realname"), p.get("idnumber"));
            case "/V4/role/collect": {
                User user = byToken(p);
                require(p.get("roleid") != null && !p.get("roleid").isEmpty(), 1006, "no role id");
                ROLES.put(user.unionUid + "/" + p.get("roleid"), p);
                return Map.of("roleid", p.get("roleid"));
            }
            case "/V4/order/payment":
                byToken(p);
                return CHANNELS;
            case "/V4/order/sdkpay":
                byToken(p);
                return pay(p);
            default:
                return null;
        }
    }

    private static Object init(Map<String, String> p) {
        App app = APPS.get(p.get("appid"));
        require(app != null, 1001, "unknown appid");
        require(app.key.equals(p.get("appkey")), 1001, "wrong appkey");
        String token = UUID.randomUUID().toString();
        ACCESS_TOKENS.put(token, p.get("appid"));
        Map<String, String> data = new HashMap<>(app.settings);
        data.remove("cert");
        data.put("access_token", token);
        data.put("current_time", String.valueOf(now()));
        return data;
    }

    private static App checkAccess(Map<String, String> p) {
        String appid = ACCESS_TOKENS.get(String.valueOf(p.get("access_token")));
        require(appid != null && appid.equals(p.get("appid")), 1000, "invalid access_token, initialize first");
        return APPS.get(appid);
    }

    private static Map<String, Object> userData(App app, User user, boolean withPassword) {
        String cert = app.settings.get("cert");
        Map<String, Object> data = new HashMap<>();
        data.put("account", user.account);
        data.put("login_token", user.token);
        data.put("union_uid", user.unionUid);
        data.put("type", user.type);
        data.put("is_bind", user.mobile == null ? 0 : 1);
        data.put("is_force_cert", "2".equals(cert) ? "1" : "0");
        // no status when the game asks for no real-name check: the client takes that as adult
        data.put("force_cert_status", "0".equals(cert) ? "" : String.valueOf(user.certStatus));
        data.put("cert_msg", "Please verify your real name");
        data.put("current_time", now());
        data.put("expire_time", user.created + 3600);
        if (withPassword) {
            data.put("password", user.password);
        }
        return data;
    }

    // A Chinese resident ID: 17 digits and a check character, the birth date at 7-14.
    private static Map<String, Object> certify(User user, String name, String id) {
        require(name != null && !name.trim().isEmpty(), 1007, "real name is empty");
        require(id != null && id.matches("\\d{17}[\\dX]"), 1007, "invalid ID number");
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        require("10X98765432".charAt(sum % 11) == id.charAt(17), 1007, "invalid ID number");
        LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        boolean adult = Period.between(birth, LocalDate.now()).getYears() >= 18;
        user.certStatus = adult ? 2 : 1;
        Map<String, Object> data = new HashMap<>();
        data.put("real_name", name);
        data.put("is_adult", adult ? 1 : 0);
        data.put("is_allow_online", adult ? 1 : 0);
        data.put("cert_msg", adult ? "Verified" : "Minors may not play now");
        return data;
    }

    private static Object pay(Map<String, String> p) {
        require(p.get("order_id") != null && !p.get("order_id").isEmpty(), 1008, "no order id");
        require(p.get("amount") != null && p.get("amount").matches("[1-9]\\d*"), 1008, "invalid amount");
        require(CHANNELS.stream().anyMatch(c -> c.get("channel").equals(p.get("channel"))), 1008, "unknown pay channel");
        String orderNo = "VO" + (++ids);
        require(billingPaid, 2001, "order " + orderNo + " is not paid");
        return Map.of("order_no", orderNo);
    }

    private static User newUser(String account, String password) {
        User user = new User();
        user.account = account;
        user.password = password;
        USERS.put(account, user);
        return user;
    }

    private static User byToken(Map<String, String> p) {
        String token = p.get("token");
        for (User user : USERS.values()) {
            if (user.token != null && user.token.equals(token)) {
                return user;
            }
        }
        throw new Refused(1003, "not logged in");
    }

    private static User byMobile(String mobile) {
        for (User user : USERS.values()) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    // The mobile, once its SMS code matches; a code serves once.
    private static String checkCode(Map<String, String> p) {
        String mobile = p.get("mobile");
        String code = SMS.get(mobile);
        require(code != null && code.equals(p.get("code")), 1005, "wrong verification code");
        SMS.remove(mobile);
        return mobile;
    }

    private static String checkPassword(String password) {
        require(password != null && password.length() >= 6, 1006, "password too short");
        return password;
    }

    private static void require(boolean ok, int code, String message) {
        if (!ok) {
            throw new Refused(code, message);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
