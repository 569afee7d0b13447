/*
 * Account, login, binding, payment-order and launch-check calls for the game client. Each call
 * builds a parameter set, posts it over HTTP, and turns the JSON reply into listener calls and
 * writes to PrefUtil preferences. The plain-form calls go to the base URL that selectServerUrl
 * sets in GameConfig. The login, binding and free-purchase calls instead encrypt a JSON object
 * with CryptoUtil and send it as one "payload" field to GameConfig's apiUrl. Preferences carry
 * state between calls: a login stores slg_user_id, which the eyou and line binding calls require,
 * getFreePurchaseInfo stores google_order_id for refundFreePurchase, and getActiveInfo stores the
 * flags that the is...On readers return.
 */
package com.zalbezo.gp.account;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnBindListener;
import com.zalbezo.gp.listener.OnBindListener2;
import com.zalbezo.gp.listener.OnFreePurchaseDefundListener;
import com.zalbezo.gp.listener.OnFreePurchaseListener;
import com.zalbezo.gp.listener.OnInitCallback;
import com.zalbezo.gp.listener.OnInitListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.CheckBindListener;
import com.zalbezo.gp.listener.FindPasswordListener;
import com.zalbezo.gp.listener.GooglePayListener;
import com.zalbezo.gp.listener.IMTokenListener;
import com.zalbezo.gp.listener.ImRegisterCallback;
import com.zalbezo.gp.listener.PasswordChangeListener;
import com.zalbezo.gp.listener.PhoneBindListener;
import com.zalbezo.gp.listener.PhoneCodeListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.ui.ActivityResultHandler;
import com.zalbezo.gp.ui.BindAccountDialog2;
import com.zalbezo.gp.ui.MessageDialogs;
import com.zalbezo.gp.ui.ProgressWheel;
import com.zalbezo.gp.utils.CryptoUtil;
import com.zalbezo.gp.utils.EventReporter;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.HashUtil;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;
import com.zalbezo.gp.utils.TimeUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide object reached through getInstance. Its only mutable field is useBackupUrl, so
 * every other piece of state these methods share lives in GameConfig or in preferences, not in
 * this object.
 */
public class AccountApi {

    private static final Uri ATTRIBUTION_ID_CONTENT_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    private static AccountApi instance;
    /**
     * Starts true so that when all three server candidates fail, selectServerUrl fetches a
     * replacement URL list. It is set to false once a replacement list has been applied, so a
     * later run where everything fails again does not fetch the list a second time.
     */
    private boolean useBackupUrl = true;

    /**
     * Double-checked lookup. The outer null test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static AccountApi getInstance() {
        if (instance == null) {
            synchronized (AccountApi.class) {
                if (instance == null)
                    instance = new AccountApi();
            }
        }
        return instance;
    }


    /**
     * Asks the server whether this user's role has a phone bound, and answers through onBound,
     * onUnbound or onFailed. Unlike most calls here, it reads lowercase "status" and "code" keys.
     * JSON keys are case-sensitive, so a reply using "Status" would read as empty strings and end
     * in onFailed.
     */
    public void checkBindPhone(final Context context, String serverid, String roleid, String uid, final CheckBindListener listener) {

        Map map = new HashMap();
        // The game id is sent under "Client_id" here, while most other calls in this class send it
        // as "gameid" or "game_id", so each endpoint's key name has to be kept as it is.
        map.put("Client_id", GameConfig.getInstance(context).gameId);
        map.put("serverid", serverid);
        map.put("roleid", roleid);
        map.put("uid", uid);

        HttpUtil.post(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).checkBindPhonePath,
                map, new HttpCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.d("checkbindphone response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String Status = jsonObject.optString("status");
                            String Code = jsonObject.optString("code");
                            // Status "1" reports bound only when the code is "100". For example,
                            // status "1" with code "101" passes this test but not the inner one,
                            // and the method returns without calling the listener.
                            if (Status.equals("1")) {
                                if (Code.equals("100")) {
                                    listener.onBound();
                                }

                            } else {
                                // For any status other than "1", code "109" means unbound. Every
                                // other code, a missing code, and a body that is not JSON all lead
                                // to onFailed.
                                if (Code.equals("109")) {
                                    listener.onUnbound();
                                } else {
                                    listener.onFailed();

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                        // A transport failure ends in the same onFailed as an unrecognised reply,
                        // so the listener cannot tell a network problem from a server refusal.
                        listener.onFailed();
                    }

                });

    }


    /**
     * 获取谷歌订单
     *
     * @param context
     * @param googleSku
     * @param payCallback
     */
    public void placeGoogleOrder(final Context context, String gameId, String serverId, String roleId, String uid, String productname, String price, String cpOrderId, String googleSku, String currency, String goods, final GooglePayListener payCallback) {
        // Registers an order for one SKU with the server before billing starts. gameId comes from
        // the caller rather than GameConfig, and the raw reply text goes straight to payCallback
        // without parsing, so the caller must read the order out of it.
        try {
            Map params = new HashMap();
            params.put("game_id", gameId);
            params.put("user_id", uid);
            params.put("server_id", serverId);
            params.put("role_id", roleId);
            params.put("cp_order_id", cpOrderId);
            params.put("sku", googleSku);
            params.put("product_name", productname);
            params.put("amount", price);
            params.put("currency", currency);

            // order_info is spliced from the nine fields above and is built before order_info
            // itself is put in the map, so it never contains itself. A field added after this line
            // is sent on its own but left out of order_info.
            String orderInfo = ZalbeZoUtil.spliceParam(params);
            params.put("order_info", orderInfo);
            LogUtil.d("google order map=" + params);
            // The endpoint path is a literal here rather than a GameConfig path field, so only the
            // selected base URL changes where this request goes.
            HttpUtil.post(
                    GameConfig.getInstance(context).getBaseUrl() + "v2/payment/google_order.php"
                    , params
                    , new HttpCallback() {
                        @Override
                        public void onResponse(String res, int id) {
                            LogUtil.i("谷歌下单接口： " + res);
                            // Any HTTP response counts as success at this level, including an
                            // error body from the server. Only the caller's parsing can tell an
                            // order from a refusal.
                            payCallback.onSuccess(res);
                        }

                        @Override
                        public void onFailure(Call call, Exception e, int id) {
                            // Reached only for transport failures. Exceptions thrown while the
                            // request is built are caught below and printed, and payCallback is
                            // not called for them.
                            payCallback.onFaile();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 依次检测可用的服务器地址，全部失败时获取备用地址列表
     *
     * @param context
     * @param listener
     */
    public void selectServerUrl(final Context context, final OnInitListener listener) {

        // Candidate 0 is the URL saved under urllist0, or entry 0 of GameConfig's list when
        // nothing is saved. When the later fallbacks are reached, entries 1 and 2 are read as
        // well, so the configured list must hold at least three URLs or get throws
        // IndexOutOfBoundsException.
        final String url = (String) PrefUtil.get(context, "urllist0", GameConfig.getInstance(context).getUrlList().get(0));
        // The probes run strictly one after another, because each one starts only from the
        // previous one's failure callback. The first reachable URL in the order 0, 1, 2 wins.
        HttpUtil.checkUrl(url, new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("chenggong");
                // The base URL is stored before the listener is told. Any request the listener
                // starts from onSuccess then reads the chosen URL through getBaseUrl.
                GameConfig.getInstance(context).setBaseUrl(url);
                listener.onSuccess(url);
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                LogUtil.d("shibai" + e);
                // Same lookup as candidate 0: the urllist1 preference first, then configured entry
                // 1.
                final String url1 = (String) PrefUtil.get(context, "urllist1", GameConfig.getInstance(context).getUrlList().get(1));
                HttpUtil.checkUrl(url1, new HttpCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.d("chenggong222");
                        GameConfig.getInstance(context).setBaseUrl(url1);
                        listener.onSuccess(url1);
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                        // Last candidate, from the urllist2 preference or configured entry 2. Its
                        // failure is the only route to the backup list.
                        final String url2 = (String) PrefUtil.get(context, "urllist2", GameConfig.getInstance(context).getUrlList().get(2));
                        HttpUtil.checkUrl(url2, new HttpCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                GameConfig.getInstance(context).setBaseUrl(url2);
                                listener.onSuccess(url2);
                            }

                            @Override
                            public void onFailure(Call call, Exception e, int id) {
                                // Reached only after all three candidates have failed. When
                                // useBackupUrl is already false, or when the backup fetch fails
                                // (its failure handler is empty), nothing further happens and the
                                // listener is never called.
                                if (useBackupUrl) {
                                    // The backup list comes from a separate fixed URL in
                                    // GameConfig, not from any of the three candidates, so it can
                                    // still be reached when they are all down.
                                    HttpUtil.get(GameConfig.getInstance(context).backupUrlListUrl, new HttpCallback() {
                                        @Override
                                        public void onResponse(String response, int id) {
                                            LogUtil.d("BURL" + response);
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                String Status = jsonObject.optString("status");
                                                // Only a reply with status "1" replaces the list.
                                                // Any other status, or a body that is not JSON,
                                                // leaves the saved and configured URLs unchanged.
                                                if (Status.equals("1")) {
                                                    String url1 = jsonObject.optString("url1");
                                                    String url2 = jsonObject.optString("url2");
                                                    String url3 = jsonObject.optString("url3");
                                                    // Whether to add a slash is decided from url1 alone,
                                                    // and the same suffix is added to all three. For
                                                    // example, url1 "host/api" gets "/" and becomes
                                                    // "host/api/", and url2 and url3 also get "/"
                                                    // whatever they end with. If url1 already ends in
                                                    // "/", nothing is added to any of them.
                                                    String last = "/";
                                                    if (url1.endsWith("/")) {
                                                        last = "";
                                                    }
                                                    LogUtil.d("BURL111" + url1 + last);
                                                    ArrayList<String> new_url_list = new ArrayList<>();
                                                    new_url_list.add(0, (url1 + last));
                                                    new_url_list.add(1, (url2 + last));
                                                    new_url_list.add(2, (url3 + last));

                                                    // The replacements are saved under the same keys
                                                    // read at the top of this method, so they take
                                                    // priority over the built-in list on this run and on
                                                    // every later run.
                                                    PrefUtil.put(context, "urllist0", (url1 + last));
                                                    PrefUtil.put(context, "urllist1", (url2 + last));
                                                    PrefUtil.put(context, "urllist2", (url3 + last));


                                                    // The in-memory list is replaced too, which matters
                                                    // only when a preference key is missing and the
                                                    // lookup falls back to getUrlList.
                                                    GameConfig.getInstance(context).setUrlList(new_url_list);
                                                    // Restarts the whole probe from candidate 0 with the
                                                    // new URLs and the same listener. A success there
                                                    // completes the original call.
                                                    selectServerUrl(context, listener);
                                                    useBackupUrl = false;

                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call call, Exception e, int id) {

                                        }

                                    });
                                }
                            }

                        });
                    }

                });
            }

        });
    }

    /**
     * 修改密码接口
     *
     * @param area
     * @param phonenum
     * @param oldpwd
     * @param newpwd
     * @param token
     * @param code
     * @param listener
     */
    public void changePassword(final Context context, final String uid, final String area, final String phonenum, final String oldpwd, final String newpwd, final String token, final String code, final PasswordChangeListener listener) {
        // Sends the password change as plain form fields: user id, old and new password, and the
        // phone area, number, token and code together, all to changePasswordPath.
        Map map = new HashMap();
        String timestamp = "" + System.currentTimeMillis();

        map.put("area", area);
        map.put("uid", uid);
        map.put("phone", phonenum);
        map.put("old_pwd", oldpwd);
        map.put("new_pwd", newpwd);
        map.put("token", token);
        map.put("code", code);

        HttpUtil.post(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).changePasswordPath,
                map, new HttpCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.d("editPwd response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // This reply uses capitalised "Status" and "Code" keys, unlike
                            // checkBindPhone. A missing key reads as an empty string and falls
                            // into the failure branch.
                            String Status = jsonObject.optString("Status");
                            String code = jsonObject.optString("Code");
                            String uid = jsonObject.optString("uid");
                            String info = jsonObject.optString("info");

                            if (Status.equals("1")) {
                                // onSuccess receives the server's Code value, not a message. On
                                // failure the listener gets the info text, which is an empty
                                // string when the reply has none.
                                listener.onSuccess(code);
                            } else {
                                listener.onFailed(info);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON reports the exception text as its message. A
                            // transport failure below reports a fixed English sentence instead.
                            listener.onFailed(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                        listener.onFailed("Network connection error");
                    }

                });


    }

    /**
     * 绑定手机
     *
     * @param context
     * @param serverid
     * @param roleid
     * @param uid
     * @param area
     * @param phonenum
     * @param token
     * @param code
     * @param listener
     */
    public void bindPhone(final Context context, String serverid, String roleid, String uid, final String area, final String phonenum, final String
            token, final String code, final PhoneBindListener listener) {
        // Binds a phone number to the given server, role and user. The game id comes from
        // GameConfig, and the area code is sent separately from the number.
        Map map = new HashMap();

        String timestamp = "" + System.currentTimeMillis();


        map.put("gameid", GameConfig.getInstance(context).gameId);
        map.put("serverid", serverid);
        map.put("roleid", roleid);
        map.put("uid", uid);
        map.put("phone", phonenum);
        map.put("token", token);
        map.put("code", code);
        map.put("area", area);

        LogUtil.d("aesString" + map);

        HttpUtil.post(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).bindPhonePath,
                map, new HttpCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.d("bindPhone response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String Status = jsonObject.optString("Status");
                            String code = jsonObject.optString("Code");
                            String info = jsonObject.optString("info");
                            // Success passes the server's Code. Failure passes both Code and info,
                            // so callers can branch on the code and show the text.
                            if (Status.equals("1")) {
                                listener.onSuccess(code);

                            } else {
                                listener.onFailed(code, info);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                        // "101" is a code produced locally for transport failures. It arrives in
                        // the same onFailed(code, info) slot as server codes, so a server reply
                        // that also carries "101" looks the same to the listener.
                        listener.onFailed("101", "No network, please check");
                    }

                });
    }

    /**
     * 绑定手机之前获取验证码
     *
     * @param context
     * @param uid
     * @param phonenum
     * @param area
     * @param listener
     */
    public void getPhoneCode(final Context context, final String uid, final String phonenum, final String area, final PhoneCodeListener listener) {
        // Requests a verification code for a phone number. The user id, number and area go as
        // plain fields, together with an MD5 signature over them.
        Map map = new HashMap();
        String timestamp = "" + System.currentTimeMillis();

        // The signature input is area, number and uid joined with no separator, in that order,
        // followed by a fixed suffix. For area "86", number "123" and uid "7", the hashed text
        // begins "861237". This order differs from the order the fields go into the map, and the
        // receiving side must rebuild the same string, so changing the order or any part of it
        // breaks verification.
        String signText = area + phonenum + uid + "PHONE_CODE_SIGN_SALT_PLACEHOLDER";
        map.put("uid", uid);
        map.put("phone", phonenum);
        map.put("area", area);
        map.put("sign", HashUtil.md5(signText));
        LogUtil.d("aesString" + map);

        HttpUtil.post(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).phoneCodePath,
                map, new HttpCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.d("getPhonecode response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String Status = jsonObject.optString("Status");
                            String code = jsonObject.optString("Code");
                            String token = jsonObject.optString("token");
                            String info = jsonObject.optString("info");
                            if (Status.equals("1")) {
                                // On success the listener gets the token from the reply, not the
                                // code. On failure it gets the server's info text.
                                listener.onSuccess(token);
                            } else {
                                listener.onFailed(info);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                        listener.onFailed("No network, please check");
                    }

                });
    }

    /**
     * 对接IM的Token
     *
     * @param activity
     * @param serverId
     * @param roleId
     * @param userId
     */
    public void getIMToken(final Activity activity, final String serverId, final String roleId, final String userId, final IMTokenListener listener) {

        // rtime is Unix time in whole seconds, unlike the millisecond timestamps elsewhere in this
        // class. The same value goes into both the signature and the rtime field.
        String rtime = String.valueOf(System.currentTimeMillis() / 1000);

        HashMap<String, String> map = new HashMap<>();
        // The values go into the signature in the order gameid, hdinfo, roleid, rtime, serverid,
        // userid, which is the alphabetical order of their parameter names, followed by a fixed
        // key. Each value must equal what is put into the map below, or the hash recomputed from
        // the sent fields will not match.
        String md5DataBuilder = new StringBuilder()
                .append(GameConfig.getInstance(activity).gameId)
                .append(getAndroidId(activity))
                .append(roleId)
                .append(rtime)
                .append(serverId)
                .append(userId)
                .append("IM_SIGN_SECRET_KEY_PLACEHOLDER")
                .toString();

        map.put("userid", userId);
        map.put("serverid", serverId);
        map.put("roleid", roleId);
        // getAndroidId is read a second time here. The hdinfo value must be the same one
        // concatenated into the signature above.
        map.put("hdinfo", getAndroidId(activity));
        map.put("gameid", GameConfig.getInstance(activity).gameId);
        map.put("rtime", rtime);
        map.put("sign", HashUtil.md5(md5DataBuilder.trim()));
        // Posts to the dedicated imTokenUrl from GameConfig rather than to the selected base URL.
        HttpUtil.post(GameConfig.getInstance(activity).imTokenUrl, map, new HttpCallback() {

            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("getIMTonken: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString makes status and code mandatory: if either is missing, the
                    // exception goes to onFailed. A missing token only becomes an empty string.
                    String status = jsonObject.getString("status");
                    String code = jsonObject.getString("code");

                    String token = jsonObject.optString("token");

                    if ("1".equals(status) && "100".equals(code)) {
                        // Success needs status "1" and code "100". The listener is told first,
                        // then ActivityResultHandler.start receives the activity, the three ids
                        // and the token, with an empty last argument.
                        listener.onSuccess();
                        ActivityResultHandler.start(activity, serverId, roleId, userId, token, "");
                    } else {
                        listener.onFailed();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailed();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailed();
            }

        });
    }

    /**
     * 绑定账号
     *
     * @param context
     * @param userid
     * @param username
     * @param password
     * @param mail
     * @param usernameold
     * @param passwordold
     * @param listener
     */

    public void bindUserAccount(final Context context, final String userid, final String username, final String password, final String mail, final String usernameold, final String passwordold, final OnBindListener2 listener) {
        // Sends the new username and password, the email, and the old username and password as
        // plain fields. The key casing varies ("Userid" but "email"), so each key must stay
        // exactly as written.
        Map map = new HashMap();
        map.put("Userid", userid);
        map.put("Username", username);
        map.put("Password", password);
        map.put("email", mail);
        map.put("OldUsername", usernameold);
        map.put("OldPassword", passwordold);
        HttpUtil.post(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).bindAccountPath,
                map, new HttpCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.d("getPhonecode response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String Status = jsonObject.optString("Status");
                            String code = jsonObject.optString("Code");

                            if (Status.equals("1")) {
                                // onSuccess receives the Status string, which is always "1" on
                                // this branch. Failures pass the server's Code, and a transport
                                // failure passes a fixed English sentence in the same slot.
                                listener.onSuccess(Status);

                            } else {
                                listener.onFailed(code);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                        listener.onFailed("No network, please check");
                    }

                });
    }

    /**
     * 检查账号是否被锁定
     *
     * @param context
     * @param Roleid
     */
    public void checkPay(final Context context, String Roleid, final String userId) {
        // hdid comes from the saved android_device_id preference, not from getAndroidId, and is an
        // empty string when that key is unset.
        Map map = new HashMap();
        String hdid = "" + PrefUtil.get(context, "android_device_id", "");
        String timestamp = "" + System.currentTimeMillis();

        // The signature input is gameId, hdid, roleId, millisecond timestamp, userId and
        // clientSecret, joined with no separators. With gameId "g", empty hdid, role "r", time "5"
        // and user "u", the text begins "gr5u" and then the secret. The time field sent below is
        // that same timestamp.
        String string = GameConfig.getInstance(context).gameId + hdid + Roleid + timestamp + userId + GameConfig.getInstance(context).clientSecret;
        map.put("gameid", GameConfig.getInstance(context).gameId);
        map.put("userid", userId);
        map.put("roleid", Roleid);
        map.put("hdid", hdid);
        map.put("time", timestamp);
        map.put("sign", HashUtil.md5(string));
        LogUtil.d("aesString" + map);
        LogUtil.d("MD5Utils" + HashUtil.md5(string));
        LogUtil.d("ss" + GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).checkPayPath);
        HttpUtil.post(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).checkPayPath,
                map, new HttpCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.d("checkPay response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String Status = jsonObject.optString("Status");
                            String Islock = jsonObject.optString("Islock");
                            // Only a lock is recorded: the current time under locktime, and "1"
                            // under a preference key that is the user id itself. A reply with
                            // Islock other than "1" writes nothing, so an earlier lock entry for
                            // that user stays in place.
                            if (Status.equals("1")) {
                                if (Islock.equals("1")) {
                                    PrefUtil.put(context, "locktime", TimeUtil.getInstance().getCurrentTime());
                                    PrefUtil.put(context, userId, Islock);
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // The method has no listener, so failures are silent and the caller learns the
                    // result only through the preferences written above.
                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                    }

                });

    }

    /**
     * 用户中心的用户注册
     *
     * @param context
     * @param username
     * @param password
     * @param email
     * @param listener
     */
    public void register(Context context, final String username, final String password, String email, final ImRegisterCallback listener) {
        // Registers an account with plain form fields, including the client secret from
        // GameConfig. Os is "1", the same value the other calls in this class send for os.
        Map map = new HashMap();

        map.put("Username", username);
        map.put("Password", password);
        map.put("Email", email);
        map.put("Os", "1");
        map.put("Client_id", GameConfig.getInstance(context).gameId);
        map.put("Client_secret", GameConfig.getInstance(context).clientSecret);
        HttpUtil.post(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).registerPath,
                map, new HttpCallback() {

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Status and Code are mandatory through getString. If either is
                            // missing, the exception is only printed and the listener is not
                            // called.
                            String Status = jsonObject.getString("Status");
                            String code = jsonObject.getString("Code");

                            if ("1".equals(Status) && "100".equals(code)) {
                                // Uid is read with optString, so onSuccess can receive an empty
                                // string when the reply omits it.
                                String Uid = jsonObject.optString("Uid");
                                listener.onSuccess(Uid);
                            } else {
                                listener.onFailed(code);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                        listener.onFailed(e.toString());
                    }

                });
    }

    /**
     * 获取Android id
     *
     * @param context
     */
    public String getAndroidId(final Context context) {
        // Reads ANDROID_ID from Settings.Secure and, when that is null, tries the same key name in
        // Settings.System. The result can still be null, and callers that concatenate it then get
        // the text "null".
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * 激活接口
     *
     * @param context
     * @param serverId
     * @param roleId
     * @param userId
     */
    public void getActiveInfo(final Context context, String gameId, String gameKey, String serverId, String roleId, final String userId, final OnActiveListener listener) {
        // Sends game id, game key, user, server and role ids, os, app version name and device
        // identifiers. The reply carries feature flags that are stored for the is...On readers
        // below.
        Map map = new HashMap();
        map.put("gameid", gameId);
        map.put("gamekey", gameKey);
        map.put("uid", userId);
        map.put("serverid", serverId);
        map.put("roleid", roleId);
        map.put("os", "1");
        map.put("version", ZalbeZoUtil.getVersionName(context));
        // FirebaseInstanceId.getToken returns null while no token has been generated yet. That
        // case is handled below by sending an empty dtoken.
        String token = FirebaseInstanceId.getInstance().getToken();
        // The advertising id is read from preferences with an empty default, so it is sent empty
        // unless it was stored earlier.
        String advertId = (String) PrefUtil.get(context.getApplicationContext(), "advertId", "");
        String android_id = getAndroidId(context);
        String dtoken = "";
        map.put("advertiserid", advertId);
        map.put("android_id", android_id);
        // The AppsFlyer id is read from the AppsFlyer SDK at the moment of the call.
        map.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        LogUtil.d("token" + token);

        // dtoken is sent only until the server has acknowledged it once. nutoken records whether a
        // token exists now, and tokenf records that it was already sent. On a first run with a
        // token, nutoken becomes "1" and tokenf is still its default "0", so dtoken carries the
        // token. The response then sets tokenf to "1", and later runs send an empty dtoken.
        if (token != null && !token.equals("")) {
            PrefUtil.put(context, "nutoken", "1");
            String tokenf = (String) PrefUtil.get(context, "tokenf", "0");
            if (tokenf.equals("0")) {
                dtoken = FirebaseInstanceId.getInstance().getToken();
            }

        } else {
            PrefUtil.put(context, "nutoken", "0");
        }

        map.put("dtoken", dtoken);
        LogUtil.i("map" + map);

        LogUtil.d("url" + GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).activePath);
        HttpUtil.post(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).activePath,
                map, new HttpCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.d("getActiveinfo response:" + response);
                        // tokenf is set on any HTTP response, before the body is read, so even a
                        // reply without status "1" counts the token as delivered.
                        String nutoken = (String) PrefUtil.get(context, "nutoken", "0");
                        if (nutoken.equals("1")) {
                            PrefUtil.put(context, "tokenf", "1");

                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String Status = jsonObject.optString("Status");
                            String Share = jsonObject.optString("Share");
                            String Invite = jsonObject.optString("Invite");
                            String Like = jsonObject.optString("Like");
                            String cnpaymentflag = jsonObject.optString("cnpaymentflag");
                            String rateflag = jsonObject.optString("rateflag");
                            String paymentflag = jsonObject.optString("paymentflag");
                            String isShowBBS = jsonObject.optString("isShowBBS");
                            String fbflag = jsonObject.optString("fbflag");
                            String act_free_buy = jsonObject.optString("act_free_buy");

                            // Flags are stored only when Status is "1". Missing keys are stored as
                            // empty strings, which the readers treat as off.
                            if (Status.equals("1")) {
                                PrefUtil.put(context, "fbshare", Share);
                                PrefUtil.put(context, "fbinvite", Invite);
                                PrefUtil.put(context, "fblike", Like);
                                PrefUtil.put(context, "cnpaymentflag", cnpaymentflag);
                                PrefUtil.put(context, "rateflag", rateflag);
                                PrefUtil.put(context, "paymentflag", paymentflag);
                                PrefUtil.put(context, "fbflag", fbflag);
                                PrefUtil.put(context, "freebuyflag", act_free_buy);
                                // listener may be null, and the flags are still stored. The values
                                // passed are read back from preferences in the order fb, payment,
                                // share-done, rate, so they reflect this reply, except
                                // isFbShareDone, which also depends on the isLiked key.
                                if (listener != null) {
                                    listener.onSuccess(isFbFlagOn(context), isPaymentFlagOn(context), isFbShareDone(context), isRateFlagOn(context));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                    }

                });
    }

    public void checkUpgrade(final Context context, final OnInitCallback listener) {
        // Sends the game id, app version name and package name, with isios "0". The reply goes to
        // UpgradeCheckCallback, which can show a dialog on this same context.
        Map params = new HashMap();
        params.put("gameid", GameConfig.getInstance(context).gameId);
        params.put("version", ZalbeZoUtil.getVersionName(context));
        params.put("currentbuildid", context.getPackageName());
        params.put("isios", "0");
        HttpUtil.post(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).upgradePath,
                params, new UpgradeCheckCallback(this, context, listener));
    }

    public void findPassword(final Context context, final String username, String mail, final FindPasswordListener listener) {
        // Requests password recovery for a username and email. Success needs both Status "1" and
        // Code "100", and any other pair passes Code to onFailed.
        Map map = new HashMap();
        map.put("username", username);
        map.put("email", mail);
        HttpUtil.post(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).findPasswordPath,
                map, new HttpCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.d("findMyWord onResponse :"
                                + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString makes Status and Code mandatory. If either is missing, the
                            // exception is only printed and the listener is not called.
                            String Status = jsonObject.getString("Status");
                            String code = jsonObject.getString("Code");

                            if ("1".equals(Status) && "100".equals(code)) {
                                listener.onSuccess();
                            } else {
                                listener.onFailed(code);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                        listener.onFailed(e.toString());
                    }

                });
    }

    /**
     * True only when the paymentflag stored by getActiveInfo is exactly "1". The default "0" means
     * off until a successful activation reply has been stored.
     */
    public Boolean isPaymentFlagOn(Context context) {
        String paymentflag = (String) PrefUtil.get(context, "paymentflag", "0");
        LogUtil.d("paymentflag＝＝＝＝＝＝＝" + paymentflag);
        return "1".equals(paymentflag);
    }

    /**
     * True only when the stored fbflag is exactly "1"; the default "0" is off.
     */
    public Boolean isFbFlagOn(Context context) {
        String fbflag = (String) PrefUtil.get(context, "fbflag", "0");
        LogUtil.d("fbflag＝＝＝＝＝＝＝" + fbflag);
        return "1".equals(fbflag);
    }

    /**
     * True when any one of fbshare, fbinvite or isLiked is "1". The third value comes from the
     * isLiked key, not the fblike key that getActiveInfo writes, and it defaults to "1". So while
     * isLiked has never been stored, the result is true whatever the share and invite flags say.
     */
    public Boolean isFbShareDone(Context context) {
        String fbshare = (String) PrefUtil.get(context, "fbshare", "0");
        String fbinvite = (String) PrefUtil.get(context, "fbinvite", "0");
        String fblike = (String) PrefUtil.get(context, "isLiked", "1");

        return "1".equals(fbshare) || "1".equals(fbinvite) || "1".equals(fblike);
    }

    /**
     * True only when the stored rateflag is exactly "1"; the default "0" is off.
     */
    public Boolean isRateFlagOn(Context context) {
        String rateflag = (String) PrefUtil.get(context, "rateflag", "0");
        LogUtil.d("rateflag＝＝＝＝＝＝＝" + rateflag);
        return "1".equals(rateflag);
    }

    /**
     * Re Login
     *
     * @param activity
     * @param action
     * @param listener
     */
    public void reLogin(final Activity activity, String action, final OnLoginListener listener) {
        // Device-based login. Game id, os, device UUID and action are encrypted by CryptoUtil and
        // sent as the single payload field to apiUrl, so this request does not follow the base URL
        // chosen by selectServerUrl.
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("game_id", GameConfig.getInstance(activity).gameId);
            paramJson.put("os", "1");
            paramJson.put("device_uuid", "" + CryptoUtil.getInstance().getDeviceUuid(activity));
            paramJson.put("action", action);
            String json = paramJson.toString().trim();
            String aesString = CryptoUtil.getInstance().encrypt(json);
            LogUtil.d("reLogin aesString:" + aesString);

            HashMap<String, String> params = new HashMap<>();
            params.put("payload", aesString);

            String url = GameConfig.getInstance(activity).apiUrl + GameConfig.getInstance(activity).reLoginPath;
            LogUtil.d("请求的URL:" + url);
            HttpUtil.post(url, params, new HttpCallback() {
                @Override
                public void onResponse(String res, int id) {
                    LogUtil.d("login response:" + res);
                    try {
                        JSONObject resJson = new JSONObject(res);
                        // An empty JSON object produces no listener call. Success needs status "1"
                        // and code "100", and data is a JSON string nested in the reply, so it is
                        // parsed a second time.
                        if (resJson.length() != 0) {
                            String status = resJson.getString("status");
                            String code = resJson.getString("code");
                            if (status.equals("1") && code.equals("100")) {
                                String data = resJson.getString("data");
                                // An empty data string returns without calling the listener.
                                if (data == null || data.length() == 0) {
                                    return;
                                }
                                JSONObject dataJSON = new JSONObject(data);
                                // Every data field is read with getString, so a reply missing any
                                // of them throws into the catch below and reaches onLoginFailed.
                                String userId = dataJSON.getString("user_id");
                                String isNewUser = dataJSON.getString("is_new_user");
                                String twitter_is_bound = dataJSON.getString("twitter_is_bound");
                                String line_is_bound = dataJSON.getString("line_is_bound");
                                String eyou_is_bound = dataJSON.getString("eyou_is_bound");
                                String email_is_bound = dataJSON.getString("email_is_bound");
                                String phone_is_bound = dataJSON.getString("phone_is_bound");

                                // These writes form the session: slg_user_id is what
                                // bindEyouAccount, lineLogin and bindLine check before running,
                                // and slg_login_type records which login produced it. Only this
                                // login stores is_new_user.
                                PrefUtil.put(activity, "is_new_user", isNewUser);
                                PrefUtil.put(activity, "twitter_is_bound", twitter_is_bound);
                                PrefUtil.put(activity, "line_is_bound", line_is_bound);
                                PrefUtil.put(activity, "eyou_is_bound", eyou_is_bound);
                                PrefUtil.put(activity, "email_is_bound", email_is_bound);
                                PrefUtil.put(activity, "phone_is_bound", phone_is_bound);
                                PrefUtil.put(activity, "slg_user_id", userId);
                                PrefUtil.put(activity, "slg_login_type", "androidid_login");

                                // The login event is reported before the listener hears success,
                                // and with an empty login type, where the other logins pass their
                                // own type name.
                                EventReporter.getInstance().reportLogin(activity, userId, "");
                                listener.onLoginSuccessful(userId);

                            } else {
                                // The server message is shown in a dialog and also given to the
                                // listener. A reply without a message throws into the catch
                                // instead.
                                String errorMsg = resJson.getString("message");
                                MessageDialogs.show(activity, errorMsg);
                                listener.onLoginFailed(errorMsg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onLoginFailed("reLogin fail:" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    LogUtil.d("reLogin fail:" + e.getMessage());
                    // Transport failures show a dialog on the activity and then pass the same
                    // prefixed text to the listener.
                    MessageDialogs.show(activity, "reLogin fail:" + e.getMessage());
                    listener.onLoginFailed("reLogin fail:" + e.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * eyou login
     *
     * @param activity
     * @param userName
     * @param userPwd
     * @param listener
     */
    public void eyouLogin(final Activity activity, final String userName, final String userPwd, final OnLoginListener listener) {

        // Username and password login. The credentials and device UUID are encrypted into the
        // payload field in the same way as reLogin.
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("game_id", GameConfig.getInstance(activity).gameId);
            paramJson.put("os", "1");
            paramJson.put("device_uuid", "" + CryptoUtil.getInstance().getDeviceUuid(activity));
            paramJson.put("user_name", userName);
            paramJson.put("password", userPwd);
            String json = paramJson.toString().trim();
            String aesString = CryptoUtil.getInstance().encrypt(json);

            LogUtil.d("EyouLogin Aes:" + aesString);

            HashMap<String, String> params = new HashMap<>();
            params.put("payload", aesString);

            String url = GameConfig.getInstance(activity).apiUrl + GameConfig.getInstance(activity).eyouLoginPath;
            LogUtil.d("请求的URL:" + url);
            HttpUtil.post(url, params, new HttpCallback() {
                @Override
                public void onResponse(String res, int id) {
                    LogUtil.d("EyouLogin response:" + res);
                    try {
                        JSONObject resJson = new JSONObject(res);
                        if (resJson.length() != 0) {
                            String status = resJson.getString("status");
                            String code = resJson.getString("code");
                            // The same success test as reLogin, written in the other order: code
                            // "100" and status "1".
                            if (code.equals("100") && status.equals("1")) {
                                String data = resJson.getString("data");
                                if (data == null || data.length() == 0) {
                                    return;
                                }
                                JSONObject dataJSON = new JSONObject(data);
                                String userId = dataJSON.getString("user_id");
                                String twitter_is_bound = dataJSON.getString("twitter_is_bound");
                                String line_is_bound = dataJSON.getString("line_is_bound");
                                String eyou_is_bound = dataJSON.getString("eyou_is_bound");
                                String email_is_bound = dataJSON.getString("email_is_bound");
                                String phone_is_bound = dataJSON.getString("phone_is_bound");

                                PrefUtil.put(activity, "twitter_is_bound", twitter_is_bound);
                                PrefUtil.put(activity, "line_is_bound", line_is_bound);
                                PrefUtil.put(activity, "eyou_is_bound", eyou_is_bound);
                                PrefUtil.put(activity, "email_is_bound", email_is_bound);
                                PrefUtil.put(activity, "phone_is_bound", phone_is_bound);
                                PrefUtil.put(activity, "slg_login_type", "eyou_login");
                                // The username is stored as entered. The password is encrypted
                                // again with CryptoUtil before saving, so the stored value is
                                // CryptoUtil output rather than the typed password.
                                PrefUtil.put(activity, "slg_eyou_username", userName);
                                PrefUtil.put(activity, "slg_eyou_password", CryptoUtil.getInstance().encrypt(userPwd));
                                PrefUtil.put(activity, "slg_user_id", userId);

                                // Reported with the type "eyou_login", which matches the
                                // slg_login_type stored above.
                                EventReporter.getInstance().reportLogin(activity, userId, "eyou_login");
                                listener.onLoginSuccessful(userId);
                            } else {
                                String errorMsg = resJson.getString("message");
                                MessageDialogs.show(activity, errorMsg);
                                listener.onLoginFailed(errorMsg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    LogUtil.d("EyouLogin fail:" + e.toString());
                    MessageDialogs.show(activity, "EyouLogin fail:" + e.toString());
                    listener.onLoginFailed("EyouLogin fail:" + e.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void bindEyouAccount(final Activity activity, final ProgressWheel progressWheel, final String user_name, final String password,
                                final String confirm_password, final String email, final OnBindListener listener) {
        // The checks run before any network work and stop at the first problem with a localised
        // dialog, in this order: missing field, bad email, mismatched passwords, no logged-in
        // user. MResource looks up each message by resource name, so these string names must exist
        // in the app's resources.
        if (ZalbeZoUtil.isNullOrEmpty(user_name) || ZalbeZoUtil.isNullOrEmpty(password) ||
                ZalbeZoUtil.isNullOrEmpty(confirm_password) || ZalbeZoUtil.isNullOrEmpty(email)) {
            MessageDialogs.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "input_complete_text")));
            return;
        }
        if (!ZalbeZoUtil.isEmail(email)) {
            MessageDialogs.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "email_error_text")));
            return;
        }

        if (!password.equals(confirm_password)) {
            MessageDialogs.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "password_different_text")));
            return;
        }

        // slg_user_id is written by the login calls, so without an earlier successful login this
        // check stops the bind.
        String user_id = (String) PrefUtil.get(activity, "slg_user_id", "");
        if (ZalbeZoUtil.isNullOrEmpty(user_id)) {
            MessageDialogs.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "userid_null_text")));
            return;
        }

        // The spinner is optional. When one is given, it is shown here and hidden again in both
        // the response and failure callbacks.
        if (progressWheel != null) {

            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.startSpinning();
        }


        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("game_id", GameConfig.getInstance(activity).gameId);
            paramJson.put("os", "1");
            paramJson.put("user_id", user_id);
            paramJson.put("user_name", user_name);
            // Only one password is sent; the confirmation exists solely for the local comparison
            // above.
            paramJson.put("password", password);
            paramJson.put("email", email);
            String json = paramJson.toString().trim();
            String aesString = CryptoUtil.getInstance().encrypt(json);
            LogUtil.d("bind eyou login AesString" + aesString);

            HashMap<String, String> params = new HashMap<>();
            params.put("payload", aesString);

            String url = GameConfig.getInstance(activity).apiUrl + GameConfig.getInstance(activity).bindEyouPath;
            LogUtil.d("请求的URL:" + url);
            HttpUtil.post(url, params, new HttpCallback() {
                @Override
                public void onResponse(String res, int id) {
                    LogUtil.d("bind eyou response:" + res);
                    if (progressWheel != null) {
                        progressWheel.stopSpinning();
                        progressWheel.setVisibility(View.GONE);
                    }
                    try {
                        JSONObject resJson = new JSONObject(res);
                        if (resJson.length() != 0) {
                            String status = resJson.getString("status");
                            String code = resJson.getString("code");
                            if (code.equals("100") && status.equals("1")) {
                                // BindAccountDialog2.dialog is a static field, so success closes
                                // whichever dialog instance is stored there at that moment.
                                if (BindAccountDialog2.dialog != null) {
                                    BindAccountDialog2.dialog.dismiss();
                                }

                                MessageDialogs.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "bind_eyou_success_text")));

                                // Only the eyou flag is updated locally. The other binding flags
                                // keep the values written by the last login.
                                PrefUtil.put(activity, "eyou_is_bound", "1");
                                listener.onSuccess("bind eyou account success");
                            } else {
                                String errorMsg = resJson.getString("message");
                                MessageDialogs.show(activity, errorMsg);
                                // Failures go through onFaile with a prefixed message, while
                                // success passes a fixed English sentence rather than an id.
                                listener.onFaile("bind eyou account fail:" + errorMsg);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    LogUtil.d("bind eyou login fail:" + e.getMessage());
                    if (progressWheel != null) {
                        progressWheel.stopSpinning();
                        progressWheel.setVisibility(View.GONE);
                    }
                    MessageDialogs.show(activity, "bind eyou account fail:" + e.getMessage());
                    listener.onFaile("bind eyou account fail:" + e.getMessage());


                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void lineLogin(final Activity activity, String line_user_id, String access_token, final OnLoginListener listener) {
        // Even though this is a login, it requires an existing slg_user_id from an earlier login,
        // yet that id is not sent. The payload identifies the user only by device UUID plus
        // line_user_id and access_token.
        String user_id = (String) PrefUtil.get(activity, "slg_user_id", "");
        if (ZalbeZoUtil.isNullOrEmpty(user_id)) {
            MessageDialogs.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "userid_null_text")));
            return;
        }
        if (ZalbeZoUtil.isNullOrEmpty(line_user_id)) {
            MessageDialogs.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "line_userid_null_text")));
            return;
        }
        if (ZalbeZoUtil.isNullOrEmpty(access_token)) {
            MessageDialogs.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "line_accesstoken_null_text")));
            return;
        }

        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("game_id", GameConfig.getInstance(activity).gameId);
            paramJson.put("os", "1");
            paramJson.put("device_uuid", "" + CryptoUtil.getInstance().getDeviceUuid(activity));
            paramJson.put("line_user_id", line_user_id);
            paramJson.put("access_token", access_token);
            String json = paramJson.toString().trim();
            String aesString = CryptoUtil.getInstance().encrypt(json);
            LogUtil.d("line Login aesString:" + aesString);

            HashMap<String, String> params = new HashMap<>();
            params.put("payload", aesString);

            String url = GameConfig.getInstance(activity).apiUrl + GameConfig.getInstance(activity).lineLoginPath;
            LogUtil.d("请求的URL:" + url);
            HttpUtil.post(url, params, new HttpCallback() {
                @Override
                public void onResponse(String res, int id) {
                    LogUtil.d("line login response:" + res);
                    try {
                        JSONObject resJson = new JSONObject(res);
                        if (resJson.length() != 0) {
                            String status = resJson.getString("status");
                            String code = resJson.getString("code");
                            if (code.equals("100") && status.equals("1")) {
                                String data = resJson.getString("data");
                                if (data == null || data.length() == 0) {
                                    return;
                                }
                                JSONObject dataJSON = new JSONObject(data);
                                String userId = dataJSON.getString("user_id");
                                String twitter_is_bound = dataJSON.getString("twitter_is_bound");
                                String line_is_bound = dataJSON.getString("line_is_bound");
                                String eyou_is_bound = dataJSON.getString("eyou_is_bound");
                                String email_is_bound = dataJSON.getString("email_is_bound");
                                String phone_is_bound = dataJSON.getString("phone_is_bound");

                                PrefUtil.put(activity, "twitter_is_bound", twitter_is_bound);
                                PrefUtil.put(activity, "line_is_bound", line_is_bound);
                                PrefUtil.put(activity, "eyou_is_bound", eyou_is_bound);
                                PrefUtil.put(activity, "email_is_bound", email_is_bound);
                                PrefUtil.put(activity, "phone_is_bound", phone_is_bound);
                                PrefUtil.put(activity, "slg_login_type", "line_login");
                                // The server's user_id replaces the stored slg_user_id, so the
                                // session switches to whichever account the line_user_id maps to.
                                PrefUtil.put(activity, "slg_user_id", userId);

                                EventReporter.getInstance().reportLogin(activity, userId, "line_login");
                                listener.onLoginSuccessful(userId);
                            } else {
                                String errorMsg = resJson.getString("message");

                                MessageDialogs.show(activity, errorMsg);
                                listener.onLoginFailed(errorMsg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    LogUtil.d("line login fail:" + e.toString());
                    MessageDialogs.show(activity, "line login fail:" + e.toString());
                    listener.onLoginFailed("line login fail:" + e.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * bind line
     *
     * @param activity
     * @param line_user_id
     * @param access_token
     * @param listener
     */
    public void bindLine(final Activity activity, String line_user_id, String access_token, final OnLoginListener listener) {
        // The same three checks as lineLogin, but here the stored user id is sent, so the line
        // identity is attached to the current account instead of replacing it.
        String user_id = (String) PrefUtil.get(activity, "slg_user_id", "");
        if (ZalbeZoUtil.isNullOrEmpty(user_id)) {
            MessageDialogs.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "userid_null_text")));
            return;
        }
        if (ZalbeZoUtil.isNullOrEmpty(line_user_id)) {
            MessageDialogs.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "line_userid_null_text")));
            return;
        }
        if (ZalbeZoUtil.isNullOrEmpty(access_token)) {
            MessageDialogs.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "line_accesstoken_null_text")));
            return;
        }

        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("game_id", GameConfig.getInstance(activity).gameId);
            paramJson.put("os", "1");
            paramJson.put("user_id", user_id);
            paramJson.put("line_user_id", line_user_id);
            paramJson.put("access_token", access_token);
            String json = paramJson.toString().trim();
            String aesString = CryptoUtil.getInstance().encrypt(json);
            LogUtil.d("line Login aesString:" + aesString);

            HashMap<String, String> params = new HashMap<>();
            params.put("payload", aesString);

            String url = GameConfig.getInstance(activity).apiUrl + GameConfig.getInstance(activity).bindLinePath;
            LogUtil.d("请求的URL:" + url);
            HttpUtil.post(url, params, new HttpCallback() {
                @Override
                public void onResponse(String res, int id) {
                    LogUtil.d("line login response:" + res);
                    try {
                        JSONObject resJson = new JSONObject(res);
                        if (resJson.length() != 0) {
                            String status = resJson.getString("status");
                            String code = resJson.getString("code");
                            if (code.equals("100") && status.equals("1")) {

                                MessageDialogs.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "bind_line_success_text")));
                                // Only line_is_bound is updated locally; the other binding flags
                                // are not refreshed.
                                PrefUtil.put(activity, "line_is_bound", "1");
                                // onLoginSuccessful receives a fixed message here, not a user id,
                                // so a listener shared with the login calls must not treat its
                                // argument as an id.
                                listener.onLoginSuccessful("bind line success");
                            } else {
                                String errorMsg = resJson.getString("message");
                                MessageDialogs.show(activity, errorMsg);
                                listener.onLoginFailed("bind line fail:" + errorMsg);
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    LogUtil.d("bind line fail:" + e.toString());
                    MessageDialogs.show(activity, "bind line fail:" + e.toString());
                    listener.onLoginFailed("bind line fail:" + e.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void followUs(final Activity activity) {
        // A GET to apiUrl plus snsPath with the game id appended directly, so snsPath must end
        // exactly where the id belongs.
        HttpUtil.get(GameConfig.getInstance(activity).apiUrl + GameConfig.getInstance(activity).snsPath + GameConfig.getInstance(activity).gameId,
                new HttpCallback() {
                    @Override
                    public void onResponse(String res, int id) {
                        try {
                            JSONObject jsonObj = new JSONObject(res);
                            String wiki = jsonObj.optString("Wiki");
                            String twitter = jsonObj.optString("Twitter");
                            String msg = jsonObj.optString("Msg");

                            LogUtil.d("SnS response:" + res);


                            // The Twitter and Wiki values are passed on as read, which is an empty
                            // string for a missing key. Failures of the request are ignored.
                            ZalbeZoUtil.getInstance().followUsOnTwitter(activity, twitter, wiki);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception ex, int id) {
                    }
                });
    }

    public void createAccount(final Activity activity, String userName, String userPwd, String email, final OnLoginListener listener) {

        // Creates an account and, on success, starts its session with the same preference writes
        // as the other logins and slg_login_type "account_login".
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("device_uuid", CryptoUtil.getInstance().getDeviceUuid(activity));
            paramJson.put("os", "1");
            paramJson.put("game_id", GameConfig.getInstance(activity).gameId);
            paramJson.put("user_name", userName);
            paramJson.put("password", userPwd);
            paramJson.put("email", email);
            String json = paramJson.toString().trim();
            String aesString = CryptoUtil.getInstance().encrypt(json);
            LogUtil.d("create account aesString:" + aesString);

            HashMap<String, String> params = new HashMap<>();
            params.put("payload", aesString);

            String url = GameConfig.getInstance(activity).apiUrl + GameConfig.getInstance(activity).createAccountPath;
            LogUtil.d("请求的URL:" + url);
            HttpUtil.post(url, params, new HttpCallback() {
                @Override
                public void onResponse(String res, int id) {
                    LogUtil.d("create account response:" + res);
                    try {
                        JSONObject resJson = new JSONObject(res);
                        if (resJson.length() != 0) {
                            String status = resJson.getString("status");
                            String code = resJson.getString("code");
                            if (code.equals("100") && status.equals("1")) {
                                String data = resJson.getString("data");
                                if (data == null || data.length() == 0) {
                                    return;
                                }
                                JSONObject dataJSON = new JSONObject(data);
                                String userId = dataJSON.getString("user_id");
                                String twitter_is_bound = dataJSON.getString("twitter_is_bound");
                                String line_is_bound = dataJSON.getString("line_is_bound");
                                String eyou_is_bound = dataJSON.getString("eyou_is_bound");
                                String email_is_bound = dataJSON.getString("email_is_bound");
                                String phone_is_bound = dataJSON.getString("phone_is_bound");

                                PrefUtil.put(activity, "twitter_is_bound", twitter_is_bound);
                                PrefUtil.put(activity, "line_is_bound", line_is_bound);
                                PrefUtil.put(activity, "eyou_is_bound", eyou_is_bound);
                                PrefUtil.put(activity, "email_is_bound", email_is_bound);
                                PrefUtil.put(activity, "phone_is_bound", phone_is_bound);
                                PrefUtil.put(activity, "slg_login_type", "account_login");
                                PrefUtil.put(activity, "slg_user_id", userId);

                                EventReporter.getInstance().reportLogin(activity, userId, "account_login");
                                listener.onLoginSuccessful(userId);
                            } else {
                                String errorMsg = resJson.getString("message");

                                // Errors here reach only the listener, with no dialog shown,
                                // unlike the other login calls.
                                listener.onLoginFailed(errorMsg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    LogUtil.d("create account fail:" + e.toString());
                    listener.onLoginFailed("Create Account fail:" + e.toString());
                }
            });
        } catch (Exception e) {
            // This catch takes any exception, including one thrown inside CryptoUtil.encrypt. It
            // is printed, and the listener is not called.
            e.printStackTrace();
        }

    }

    /**
     * 判断是否显示免费购买介绍
     *
     * @param payParam
     */

    public void getFreePurchaseInfo(final Activity activity, PayParam payParam, final OnFreePurchaseListener listener) {
        // Asks for the free-purchase offer for one SKU. payParam supplies sdkuid, serverId, roleid
        // and googleSku, and the game id comes from GameConfig.
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("game_id", GameConfig.getInstance(activity).gameId);
            paramJson.put("user_id", payParam.sdkuid);
            paramJson.put("server_id", payParam.serverId);
            paramJson.put("role_id", payParam.roleid);
            paramJson.put("sku", payParam.googleSku);

            String json = paramJson.toString().trim();
            String aesString = CryptoUtil.getInstance().encrypt(json);
            HashMap<String, String> params = new HashMap<>();
            params.put("payload", aesString);

            String url = GameConfig.getInstance(activity).apiUrl + GameConfig.getInstance(activity).freePurchaseInfoPath;
            LogUtil.d("getFreePurchaseInfoUrl:" + url);
            HttpUtil.post(url, params, new HttpCallback() {
                @Override
                public void onResponse(String res, int id) {
                    LogUtil.d("FreePurchase:" + res);
                    try {
                        JSONObject resJson = new JSONObject(res);
                        if (resJson.length() != 0) {
                            String code = resJson.getString("code");
                            String status = resJson.getString("status");
                            if (code.equals("100") && status.equals("1")) {
                                String dataString = resJson.getString("data");
                                if (dataString == null || dataString.length() == 0) {
                                    return;
                                }
                                JSONObject dataObject = new JSONObject(dataString);
                                String bannerUrl = dataObject.getString("banner_url");
                                String purchasable_status = dataObject.getString("is_purchasable");
                                String purchase_status = dataObject.getString("purchase_status");
                                String refund_status = dataObject.getString("refund_status");
                                String gifpack_status = dataObject.getString("giftpack_status");
                                String google_order_id = dataObject.getString("google_order_id");

                                // All five values are cached before branching. google_order_id is
                                // the value refundFreePurchase reads, so a refund needs an earlier
                                // successful call here.
                                PrefUtil.put(activity, "is_purchasable", purchasable_status);
                                PrefUtil.put(activity, "purchase_status", purchase_status);
                                PrefUtil.put(activity, "giftpack_status", gifpack_status);
                                PrefUtil.put(activity, "refund_status", refund_status);
                                PrefUtil.put(activity, "google_order_id", google_order_id);

                                // purchase_status comes from getString and is not null here.
                                // Purchase "0" with is_purchasable "0" leads to expired, "0" with
                                // any other value leads to unpurchased, "1" leads to purchased,
                                // and any other value makes no listener call.
                                if (purchase_status != null) {
                                    if (purchase_status.equals("0")) {
                                        if (purchasable_status.equals("0")) {
                                            //活动已不能购买
                                            listener.expired();
                                        } else {
                                            //活动可购买，尚未购买
                                            listener.unpurchased(purchase_status, bannerUrl);
                                        }
                                    } else if (purchase_status.equals("1")) {
                                        //已购买
                                        listener.purchased(purchase_status, bannerUrl);
                                    }
                                }


                            } else {
                                String errorMsg = resJson.getString("message");
                                // Both server errors and transport failures go to error with a
                                // message string.
                                listener.error(errorMsg);
                                LogUtil.d("GetFreePurchaseInfo:" + errorMsg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    LogUtil.d("GetFreePurchaseInfo Fail:" + e.toString());
                    listener.error(e.toString());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //免费购买退款接口

    public void refundFreePurchase(final Activity activity, PayParam param, String action, final OnFreePurchaseDefundListener listener) {
        try {
            // Reads the google_order_id cached by getFreePurchaseInfo. When it is absent or empty,
            // the call fails at once without sending a request.
            String google_order_id = (String) PrefUtil.get(activity, "google_order_id", "");

            if (ZalbeZoUtil.isNullOrEmpty(google_order_id)) {
                listener.onFail("google_order_id is null");
                return;
            }

            JSONObject paramJson = new JSONObject();
            paramJson.put("game_id", GameConfig.getInstance(activity).gameId);
            paramJson.put("user_id", param.sdkuid);
            paramJson.put("server_id", param.serverId);
            paramJson.put("role_id", param.roleid);
            paramJson.put("google_order_id", google_order_id);
            // action is passed through unchanged alongside the cached order id and the ids from
            // param.
            paramJson.put("action", action);

            String json = paramJson.toString().trim();
            String aesString = CryptoUtil.getInstance().encrypt(json);
            HashMap<String, String> params = new HashMap<>();
            params.put("payload", aesString);

            String url = GameConfig.getInstance(activity).apiUrl + GameConfig.getInstance(activity).freePurchaseRefundPath;

            HttpUtil.post(url, params, new HttpCallback() {
                @Override
                public void onResponse(String res, int id) {
                    LogUtil.d("freePurchaseRefund:" + res);
                    try {
                        JSONObject resJson = new JSONObject(res);
                        if (resJson.length() != 0) {
                            String code = resJson.getString("code");
                            String status = resJson.getString("status");
                            if (code.equals("100") && status.equals("1")) {
                                // Success needs code "100" and status "1"; a server refusal passes
                                // its message to onFail.
                                listener.onSuccess("success");
                            } else {
                                String errorMsg = resJson.getString("message");
                                listener.onFail(errorMsg);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    listener.onFail(e.toString());
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
