/*
 * Stand-in for the Google Play platform's servers (com.zalbezo.gp), on the local stand-in server:
 * the base-URL nodes (/gp/1/, /gp/2/, /gp/3/ and their backup list), the apiUrl (/gpapi/, each
 * request one AES "payload" field) and the IM token host (/im/getToken). It reads the game's ids,
 * keys and secrets from the settings file the app ships (src/main/assets/gp_config.properties),
 * keeps accounts, orders and campaign state in memory, and refuses wrong input.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EyouServer {
    static final Properties game = new Properties();
    private static final String IM_SECRET = "IM_SIGN_SECRET_KEY_PLACEHOLDER";
    private static final List<Account> accounts = new ArrayList<>();
    private static final Map<String, Order> orders = new HashMap<>();
    private static final Map<String, Release> releases = new HashMap<>();
    private static final Map<String, String> campaigns = new HashMap<>();
    private static final Map<String, Campaign> campaignStates = new HashMap<>();
    private static final Set<String> payLocked = new HashSet<>();
    private static final Set<String> payBlacklist = new HashSet<>();
    private static final Map<String, String> switches = new HashMap<>();
    private static int nextUserId = 880000, nextOrderId = 1;

    private EyouServer() {
    }

    static final class Account {
        String userId, deviceUuid, userName, password, email, lineUserId;
        boolean guest;
    }

    static final class Order {
        final Map<String, String> fields;
        boolean credited;

        Order(Map<String, String> fields) {
            this.fields = fields;
        }
    }

    static final class Release {
        final String version, description;
        final boolean forced;

        Release(String version, String description, boolean forced) {
            this.version = version;
            this.description = description;
            this.forced = forced;
        }
    }

    static final class Campaign {
        String purchaseStatus = "0", refundStatus = "0", giftpackStatus = "0", googleOrderId = "";
    }

    interface Endpoint {
        JSONObject answer(Map<String, String> in) throws Exception;
    }

    static void register(HttpServer server) throws IOException {
        try (InputStream in = new FileInputStream("src/main/assets/gp_config.properties")) {
            game.load(in);
        }
        final Map<String, Endpoint> base = new HashMap<>();
        base.put("", in -> ok());
        base.put(game.getProperty("upgradePath"), EyouServer::upgrade);
        base.put(game.getProperty("activePath"), EyouServer::active);
        base.put(game.getProperty("checkPayPath"), EyouServer::checkPay);
        base.put(game.getProperty("registerPath"), EyouServer::register);
        base.put(game.getProperty("findPasswordPath"), EyouServer::findPassword);
        base.put(game.getProperty("bindAccountPath"), EyouServer::bindAccount);
        base.put("v2/payment/google_order.php", EyouServer::googleOrder);
        base.put(game.getProperty("googlePayPath"), EyouServer::googlePay);
        base.put("getButtonLink.php", in -> game.getProperty("gameId").equals(in.get("gameId")) ? links()
                : fail("101", "unknown gameId"));
        base.put(game.getProperty("likePath"), EyouServer::likeTasks);
        base.put(game.getProperty("phoneCodePath"), EyouServer::phoneCode);
        base.put(game.getProperty("bindPhonePath"), EyouServer::bindPhone);
        base.put(game.getProperty("checkBindPhonePath"), EyouServer::checkBindPhone);
        base.put(game.getProperty("changePasswordPath"), EyouServer::changePassword);
        server.createContext("/gp/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/gp/backup_url_list.php")) {
                serve(exchange, in -> ok().put("url1", StandInServer.URL + "/gp/1").put("url2", StandInServer.URL + "/gp/2")
                        .put("url3", StandInServer.URL + "/gp/3"));
                return;
            }
            String[] parts = path.split("/", 4);
            Endpoint endpoint = parts.length < 3 || !parts[2].matches("[123]") ? null : base.get(parts.length == 4 ? parts[3] : "");
            serve(exchange, endpoint);
        });

        final Map<String, Endpoint> api = new HashMap<>();
        api.put(game.getProperty("reLoginPath"), EyouServer::reLogin);
        api.put(game.getProperty("eyouLoginPath"), EyouServer::eyouLogin);
        api.put(game.getProperty("lineLoginPath"), EyouServer::lineLogin);
        api.put(game.getProperty("createAccountPath"), EyouServer::createAccount);
        api.put(game.getProperty("bindEyouPath"), EyouServer::bindEyou);
        api.put(game.getProperty("bindLinePath"), EyouServer::bindLine);
        api.put(game.getProperty("freePurchaseInfoPath"), EyouServer::freePurchaseInfo);
        api.put(game.getProperty("freePurchaseRefundPath"), EyouServer::freePurchaseRefund);
        server.createContext("/gpapi/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring("/gpapi/".length());
            if (path.startsWith(game.getProperty("snsPath")) && path.endsWith(game.getProperty("gameId"))) {
                serve(exchange, in -> links().put("Msg", ""));
                return;
            }
            final Endpoint endpoint = api.get(path);
            serve(exchange, endpoint == null ? null : in -> {
                JSONObject payload = new JSONObject(decrypt(in.get("payload")));
                if (!game.getProperty("gameId").equals(payload.optString("game_id"))) {
                    return fail("101", "unknown game_id");
                }
                Map<String, String> fields = new HashMap<>();
                for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fields.put(key, payload.getString(key));
                }
                return endpoint.answer(fields);
            });
        });
        server.createContext("/im/getToken", exchange -> serve(exchange, EyouServer::imToken));
    }

    // ---- test controls: what the game's operators would set ----

    /** Publishes a version of an app; older ones are told to upgrade. */
    public static synchronized void publishRelease(String packageName, String version, String description, boolean forced) {
        releases.put(packageName, new Release(version, description, forced));
    }

    /**
     * Sets a switch of the game: the upgrade check answers isShowFloat, isShowContact, isLoginBtn, isShowBBS,
     * isShowAddAccount; the service info (active) Share, Invite, Like, cnpaymentflag, rateflag, paymentflag, isShowBBS, fbflag.
     */
    public static synchronized void setSwitch(String name, String value) {
        switches.put(name, value);
    }

    /** Opens (or, with open false, ends) the free-purchase campaign of a product. */
    public static synchronized void setCampaign(String sku, String bannerUrl, boolean open) {
        campaigns.put(sku, open ? bannerUrl : null);
    }

    public static synchronized void lockPayments(String userId) {
        payLocked.add(userId);
    }

    public static synchronized void blacklist(String userId) {
        payBlacklist.add(userId);
    }

    /** Whether the server credited the game's order. */
    public static synchronized boolean isCredited(String cpOrderId) {
        for (Order order : orders.values()) {
            if (order.credited && order.fields.get("cp_order_id").equals(cpOrderId)) {
                return true;
            }
        }
        return false;
    }

    // ---- plumbing ----

    private static void serve(HttpExchange exchange, Endpoint endpoint) throws IOException {
        try {
            Map<String, String> in = StandInServer.params(exchange);
            if (endpoint == null) {
                StandInServer.reply(exchange, 404, fail("404", "no such path").toString());
                return;
            }
            JSONObject out;
            synchronized (EyouServer.class) {
                out = endpoint.answer(in);
            }
            StandInServer.reply(exchange, 200, out.toString());
        } catch (Exception e) {
            StandInServer.reply(exchange, 400, "{\"status\":\"0\",\"Status\":\"0\",\"code\":\"400\",\"Code\":\"400\",\"message\":\"bad request: "
                    + e.getClass().getSimpleName() + "\"}");
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "1").put("code", "100").put("message", "success")
                .put("Status", "1").put("Code", "100");
    }

    private static JSONObject fail(String code, String message) {
        try {
            return new JSONObject().put("status", "0").put("code", code).put("message", message)
                    .put("Status", "0").put("Code", code).put("info", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The game's SNS links. */
    private static JSONObject links() throws JSONException {
        return new JSONObject().put("Twitter", StandInServer.URL + "/web/twitter").put("Wiki", StandInServer.URL + "/web/wiki");
    }

    private static boolean knownClient(Map<String, String> in) {
        return game.getProperty("clientId").equals(in.get("Client_id")) && game.getProperty("clientSecret").equals(in.get("Client_secret"));
    }

    /** The apiUrl payload: Base64 of AES-128 with the settings' key. */
    public static String decrypt(String payload) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(game.getProperty("aesKey").getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), StandardCharsets.UTF_8);
    }

    static String md5(String text) {
        return StandInServer.md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The app's "key=value&..." join of fields in key order, values URL-encoded. */
    static String splice(Map<String, String> fields) throws UnsupportedEncodingException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(fields).entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return text.toString();
    }

    static Map<String, String> unsplice(String text) {
        Map<String, String> fields = new HashMap<>();
        StandInServer.decodeInto(fields, text);
        return fields;
    }

    private static Account account(String userId) {
        for (Account account : accounts) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    private static Account accountNamed(String userName) {
        for (Account account : accounts) {
            if (userName.equals(account.userName)) {
                return account;
            }
        }
        return null;
    }

    private static Account newAccount(String deviceUuid) {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.deviceUuid = deviceUuid;
        accounts.add(account);
        return account;
    }

    private static JSONObject loggedIn(Account account, Boolean isNew) throws JSONException {
        JSONObject data = new JSONObject().put("user_id", account.userId).put("twitter_is_bound", "0")
                .put("line_is_bound", account.lineUserId == null ? "0" : "1")
                .put("eyou_is_bound", account.userName == null ? "0" : "1")
                .put("email_is_bound", account.email == null ? "0" : "1").put("phone_is_bound", phones.containsKey(account.userId) ? "1" : "0");
        if (isNew != null) {
            data.put("is_new_user", isNew ? "1" : "0");
        }
        return ok().put("data", data);
    }

    // ---- base URL endpoints (form fields) ----

    private static JSONObject upgrade(Map<String, String> in) throws JSONException {
        if (!game.getProperty("gameId").equals(in.get("gameid"))) {
            return fail("101", "unknown gameid");
        }
        Release release = releases.get(in.get("currentbuildid"));
        boolean behind = release != null && !release.version.equals(in.get("version"));
        return ok().put("switch", behind ? "1" : "0").put("isUpdate", behind && release.forced ? "1" : "0")
                .put("uprDesc", behind ? release.description : "").put("urlBuildid", in.get("currentbuildid"))
                .put("isShowFloat", switches.getOrDefault("isShowFloat", "1"))
                .put("isShowContact", switches.getOrDefault("isShowContact", "1"))
                .put("isLoginBtn", switches.getOrDefault("isLoginBtn", "1"))
                .put("isShowBBS", switches.getOrDefault("isShowBBS", "0"))
                .put("isShowAddAccount", switches.getOrDefault("isShowAddAccount", "1"));
    }

    private static JSONObject active(Map<String, String> in) throws JSONException {
        if (!game.getProperty("appId").equals(in.get("gameid")) || !game.getProperty("appKey").equals(in.get("gamekey"))) {
            return fail("101", "wrong gameid or gamekey");
        }
        if (account(in.get("uid")) == null) {
            return fail("104", "unknown uid");
        }
        return ok().put("Share", switches.getOrDefault("Share", "0")).put("Invite", switches.getOrDefault("Invite", "0"))
                .put("Like", switches.getOrDefault("Like", "0")).put("cnpaymentflag", switches.getOrDefault("cnpaymentflag", "0"))
                .put("rateflag", switches.getOrDefault("rateflag", "1")).put("paymentflag", switches.getOrDefault("paymentflag", "0"))
                .put("isShowBBS", switches.getOrDefault("isShowBBS", "0")).put("fbflag", switches.getOrDefault("fbflag", "0"))
                .put("act_free_buy", campaigns.isEmpty() ? "0" : "1");
    }

    private static JSONObject checkPay(Map<String, String> in) throws Exception {
        String sign = md5(in.get("gameid") + in.get("hdid") + in.get("roleid") + in.get("time") + in.get("userid")
                + game.getProperty("clientSecret"));
        if (!game.getProperty("gameId").equals(in.get("gameid")) || !sign.equals(in.get("sign"))) {
            return fail("103", "wrong sign");
        }
        return ok().put("Islock", payLocked.contains(in.get("userid")) ? "1" : "0");
    }

    /** User-centre registration, on the same accounts as the apiUrl logins. */
    private static JSONObject register(Map<String, String> in) throws JSONException {
        if (!knownClient(in)) {
            return fail("101", "wrong client");
        }
        if (in.get("Username").isEmpty() || in.get("Password").isEmpty() || accountNamed(in.get("Username")) != null) {
            return fail("102", "user name taken or empty");
        }
        Account account = newAccount("");
        account.userName = in.get("Username");
        account.password = in.get("Password");
        account.email = in.get("Email").isEmpty() ? null : in.get("Email");
        return ok().put("Uid", account.userId);
    }

    /** Sends the password mail: 303 for an unknown name, 304 when the mail is not the account's. */
    private static JSONObject findPassword(Map<String, String> in) throws JSONException {
        Account account = accountNamed(in.get("username"));
        if (account == null) {
            return fail("303", "unknown user name");
        }
        if (!in.get("email").equalsIgnoreCase(account.email)) {
            return fail("304", "email does not match");
        }
        return ok();
    }

    /** The like-gift tasks of the game for a known account: Status "2" with Data, else Status "0" and a Code. */
    private static JSONObject likeTasks(Map<String, String> in) throws JSONException {
        if (!knownClient(in)) {
            return fail("101", "wrong client");
        }
        Account account = account(in.get("uid"));
        if (account == null) {
            return fail("102", "unknown uid");
        }
        JSONArray tasks = new JSONArray()
                .put(new JSONObject().put("id", "1").put("title", "Like").put("logo", "").put("comtent", "Like the game's page")
                        .put("complete", "0"))
                .put(new JSONObject().put("id", "2").put("title", "Account").put("logo", "").put("comtent", "Bind an account")
                        .put("complete", account.userName != null || account.lineUserId != null ? "1" : "0"));
        return ok().put("Status", "2").put("Data", tasks).put("Invite", "0").put("Share", "0")
                .put("Explain", "Gifts for the tasks of role " + in.get("roleid") + " on server " + in.get("serverid"))
                .put("Likelink", StandInServer.URL + "/web/like");
    }

    /**
     * Gives a user a name and password: 402 for an unknown user, 403 when the account's old name
     * and password do not match, 401 for a name taken, 102 for a name or password not valid.
     */
    private static JSONObject bindAccount(Map<String, String> in) throws JSONException {
        Account account = account(in.get("Userid"));
        if (account == null) {
            return fail("402", "unknown Userid");
        }
        if (account.userName != null && (!account.userName.equals(in.get("OldUsername")) || !account.password.equals(in.get("OldPassword")))) {
            return fail("403", "old user name or password does not match");
        }
        if (!in.get("Username").matches("[A-Za-z0-9]{6,16}") || in.get("Password").isEmpty()) {
            return fail("102", "user name or password not valid");
        }
        Account named = accountNamed(in.get("Username"));
        if (named != null && named != account) {
            return fail("401", "user name already exists");
        }
        account.userName = in.get("Username");
        account.password = in.get("Password");
        account.email = in.get("email").isEmpty() ? account.email : in.get("email");
        return ok();
    }

    private static JSONObject googleOrder(Map<String, String> in) throws Exception {
        Map<String, String> fields = new HashMap<>(in);
        String orderInfo = fields.remove("order_info");
        if (!splice(fields).equals(orderInfo)) {
            return fail("103", "order_info does not match the order");
        }
        if (!game.getProperty("gameId").equals(in.get("game_id")) || account(in.get("user_id")) == null) {
            return fail("104", "unknown game or user");
        }
        for (Order order : orders.values()) {
            if (order.fields.get("cp_order_id").equals(in.get("cp_order_id"))) {
                return fail("102", "cp_order_id already used");
            }
        }
        String eyOrderId = "EY" + (nextOrderId++);
        fields.put("ey_order_id", eyOrderId);
        orders.put(eyOrderId, new Order(fields));
        return ok().put("data", new JSONObject().put("ey_order_id", eyOrderId).put("cp_order_id", in.get("cp_order_id"))
                .put("sku", in.get("sku")).put("amount", in.get("amount")));
    }

    /**
     * Credits a Play purchase: its data must carry the order's payload and match the order placed
     * before (its signature is checked by the app, against the game's public key). 409 when it
     * was already credited, 466 for a blacklisted user.
     */
    private static JSONObject googlePay(Map<String, String> in) throws Exception {
        Map<String, String> pay = unsplice(in.get("order_info"));
        Order order = orders.get(pay.get("ey_order_id"));
        String json = pay.get("OriginalJson");
        if (order == null) {
            return fail("103", "unknown order");
        }
        JSONObject purchase = new JSONObject(json);
        String[] payload = purchase.getString("developerPayload").split("\\$");
        Map<String, String> o = order.fields;
        if (payload.length != 12 || !payload[10].equals(o.get("ey_order_id")) || !purchase.getString("productId").equals(o.get("sku"))
                || !purchase.getString("purchaseToken").equals(pay.get("receipt_token")) || !pay.get("Sku").equals(o.get("sku"))
                || !pay.get("Lnid").equals(o.get("user_id")) || !pay.get("Uid").equals(o.get("role_id"))
                || !pay.get("ServerId").equals(o.get("server_id")) || !pay.get("Amount").equals(o.get("amount"))
                || !pay.get("cp_order_id").equals(o.get("cp_order_id")) || !pay.get("game_id").equals(o.get("game_id"))) {
            return fail("400", "purchase does not match the order");
        }
        if (order.credited) {
            return fail("409", "order already credited");
        }
        if (payBlacklist.contains(o.get("user_id"))) {
            return fail("466", "user may not pay");
        }
        order.credited = true;
        if (campaigns.get(o.get("sku")) != null) {
            Campaign campaign = campaign(o.get("user_id"), o.get("role_id"), o.get("sku"));
            campaign.purchaseStatus = "1";
            campaign.giftpackStatus = "1";
            campaign.refundStatus = "1";
            campaign.googleOrderId = purchase.getString("orderId");
        }
        return ok();
    }

    private static JSONObject imToken(Map<String, String> in) throws Exception {
        String sign = md5(in.get("gameid") + in.get("hdinfo") + in.get("roleid") + in.get("rtime") + in.get("serverid")
                + in.get("userid") + IM_SECRET);
        if (!game.getProperty("gameId").equals(in.get("gameid")) || !sign.equals(in.get("sign"))) {
            return fail("103", "wrong sign");
        }
        if (account(in.get("userid")) == null) {
            return fail("104", "unknown userid");
        }
        return ok().put("token", md5(in.get("userid") + in.get("roleid") + in.get("rtime") + IM_SECRET));
    }

    // ---- apiUrl endpoints (decrypted payload) ----

    /** The device's guest login: one account per device, made at its first login. */
    private static JSONObject reLogin(Map<String, String> in) throws JSONException {
        String device = in.get("device_uuid");
        if (device.isEmpty()) {
            return fail("102", "device_uuid is empty");
        }
        for (Account account : accounts) {
            if (account.guest && device.equals(account.deviceUuid)) {
                return loggedIn(account, false);
            }
        }
        Account guest = newAccount(device);
        guest.guest = true;
        return loggedIn(guest, true);
    }

    private static JSONObject eyouLogin(Map<String, String> in) throws JSONException {
        Account account = accountNamed(in.get("user_name"));
        if (account == null || !account.password.equals(in.get("password"))) {
            return fail("104", "wrong user name or password");
        }
        return loggedIn(account, null);
    }

    /** LINE login: the account bound to the LINE user, or a new one for it. */
    private static JSONObject lineLogin(Map<String, String> in) throws JSONException {
        if (in.get("line_user_id").isEmpty() || in.get("access_token").isEmpty()) {
            return fail("102", "line_user_id or access_token is empty");
        }
        for (Account account : accounts) {
            if (in.get("line_user_id").equals(account.lineUserId)) {
                return loggedIn(account, null);
            }
        }
        Account account = newAccount(in.get("device_uuid"));
        account.lineUserId = in.get("line_user_id");
        return loggedIn(account, null);
    }

    private static JSONObject createAccount(Map<String, String> in) throws JSONException {
        if (!in.get("user_name").matches("[A-Za-z0-9]{6,16}") || in.get("password").isEmpty() || !in.get("email").contains("@")) {
            return fail("102", "user name, password or email not valid");
        }
        if (accountNamed(in.get("user_name")) != null) {
            return fail("105", "user name already exists");
        }
        Account account = newAccount(in.get("device_uuid"));
        account.userName = in.get("user_name");
        account.password = in.get("password");
        account.email = in.get("email");
        return loggedIn(account, null);
    }

    private static JSONObject bindEyou(Map<String, String> in) throws JSONException {
        Account account = account(in.get("user_id"));
        if (account == null || account.userName != null) {
            return fail("106", "unknown user or account already bound");
        }
        if (accountNamed(in.get("user_name")) != null) {
            return fail("105", "user name already exists");
        }
        account.userName = in.get("user_name");
        account.password = in.get("password");
        account.email = in.get("email");
        return ok();
    }

    private static JSONObject bindLine(Map<String, String> in) throws JSONException {
        Account account = account(in.get("user_id"));
        if (account == null || account.lineUserId != null) {
            return fail("106", "unknown user or LINE already bound");
        }
        for (Account other : accounts) {
            if (in.get("line_user_id").equals(other.lineUserId)) {
                return fail("107", "LINE user bound to another account");
            }
        }
        account.lineUserId = in.get("line_user_id");
        return ok();
    }

    private static Campaign campaign(String userId, String roleId, String sku) {
        return campaignStates.computeIfAbsent(userId + "/" + roleId + "/" + sku, key -> new Campaign());
    }

    private static JSONObject freePurchaseInfo(Map<String, String> in) throws JSONException {
        if (!campaigns.containsKey(in.get("sku")) || account(in.get("user_id")) == null) {
            return fail("108", "no free-purchase campaign for this product");
        }
        Campaign state = campaign(in.get("user_id"), in.get("role_id"), in.get("sku"));
        String banner = campaigns.get(in.get("sku"));
        return ok().put("data", new JSONObject().put("banner_url", banner == null ? "" : banner)
                .put("is_purchasable", banner == null ? "0" : "1").put("purchase_status", state.purchaseStatus)
                .put("refund_status", state.refundStatus).put("giftpack_status", state.giftpackStatus)
                .put("google_order_id", state.googleOrderId));
    }

    /** Action "2" claims the gift pack, "1" asks for the refund; the bought offer allows one. */
    private static JSONObject freePurchaseRefund(Map<String, String> in) throws JSONException {
        for (Map.Entry<String, Campaign> entry : campaignStates.entrySet()) {
            Campaign state = entry.getValue();
            if (entry.getKey().startsWith(in.get("user_id") + "/" + in.get("role_id") + "/")
                    && !state.googleOrderId.isEmpty() && state.googleOrderId.equals(in.get("google_order_id"))) {
                if (!"1".equals(state.giftpackStatus) || !"1".equals(state.refundStatus)) {
                    return fail("109", "gift pack or refund already taken");
                }
                boolean refund = "1".equals(in.get("action"));
                state.giftpackStatus = refund ? "0" : "2";
                state.refundStatus = refund ? "2" : "0";
                return ok();
            }
        }
        return fail("108", "no bought offer with this google_order_id");
    }

    // ---- phone binding and password change (base URL, form fields) ----

    private static final String PHONE_SALT = "PHONE_CODE_SIGN_SALT_PLACEHOLDER";
    private static final Random CODES = new SecureRandom();
    /** The code sent and its token, by area and phone; the phone bound, by uid. */
    private static final Map<String, String[]> phoneCodes = new HashMap<>();
    private static final Map<String, String> phones = new HashMap<>();

    /** The SMS gateway is not rebuilt: the code last sent to the phone, as the phone would read it. */
    public static synchronized String phoneCode(String area, String phone) {
        String[] sent = phoneCodes.get(area + " " + phone);
        return sent == null ? null : sent[1];
    }

    /** Sends a fresh code to a known uid's phone; answers its token. */
    private static JSONObject phoneCode(Map<String, String> in) throws JSONException {
        if (!md5(in.get("area") + in.get("phone") + in.get("uid") + PHONE_SALT).equals(in.get("sign"))) {
            return fail("103", "wrong sign");
        }
        if (account(in.get("uid")) == null || !in.get("phone").matches("[0-9]{6,15}")) {
            return fail("104", "unknown uid or phone not valid");
        }
        String token = UUID.randomUUID().toString();
        phoneCodes.put(in.get("area") + " " + in.get("phone"), new String[]{in.get("uid"), String.format("%06d", CODES.nextInt(1_000_000)), token});
        return ok().put("token", token);
    }

    /** Whether the token and code are the last ones sent to this uid's area and phone; a match uses them up. */
    private static boolean codeTaken(Map<String, String> in) {
        String[] sent = phoneCodes.get(in.get("area") + " " + in.get("phone"));
        boolean match = sent != null && sent[0].equals(in.get("uid")) && sent[1].equals(in.get("code")) && sent[2].equals(in.get("token"));
        if (match) {
            phoneCodes.remove(in.get("area") + " " + in.get("phone"));
        }
        return match;
    }

    /** 110 for a wrong code or token, 111 for a phone bound to another uid. */
    private static JSONObject bindPhone(Map<String, String> in) throws JSONException {
        if (!game.getProperty("gameId").equals(in.get("gameid")) || account(in.get("uid")) == null) {
            return fail("104", "unknown gameid or uid");
        }
        String phone = in.get("area") + " " + in.get("phone");
        for (Map.Entry<String, String> bound : phones.entrySet()) {
            if (bound.getValue().equals(phone) && !bound.getKey().equals(in.get("uid"))) {
                return fail("111", "phone bound to another account");
            }
        }
        if (!codeTaken(in)) {
            return fail("110", "wrong verification code");
        }
        phones.put(in.get("uid"), phone);
        return ok();
    }

    private static JSONObject checkBindPhone(Map<String, String> in) throws JSONException {
        if (!game.getProperty("gameId").equals(in.get("Client_id")) || account(in.get("uid")) == null) {
            return fail("104", "unknown Client_id or uid");
        }
        return phones.containsKey(in.get("uid")) ? ok() : fail("109", "no phone bound");
    }

    /** 112 when the phone is not the uid's, 110 for a wrong code or token, 113 for a wrong old password. */
    private static JSONObject changePassword(Map<String, String> in) throws JSONException {
        Account account = account(in.get("uid"));
        if (account == null || !(in.get("area") + " " + in.get("phone")).equals(phones.get(in.get("uid")))) {
            return fail("112", "phone not bound to this account");
        }
        if (!in.get("old_pwd").equals(account.password) || in.get("new_pwd").isEmpty()) {
            return fail("113", "wrong old password or empty new password");
        }
        if (!codeTaken(in)) {
            return fail("110", "wrong verification code");
        }
        account.password = in.get("new_pwd");
        return ok().put("uid", account.userId);
    }
}
