/*
 * Handles account operations against the server and keeps a local list of login records. Every
 * request goes through post: a local validation message is reported as ERROR_INPUT with no network
 * call, and otherwise OkHttpAsyncTask sends the params. postUser also makes a login reply the
 * current user and moves that account to the front of the records. The records are a Gson JSON
 * array in one preference, most recent first, with passwords removed. Login and logout set a
 * persisted IS_LOGOUT flag, which isAutoLogin checks.
 */
package com.valrovan.official.logic;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.CertificationResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.util.StringUtils;
import com.valrovan.official.vo.UserBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 用户相关：登录（账号、token、游客）、登录记录、注册、找回密码、绑定手机、实名认证、注销
 */
public class UserManager {
    // 本地校验不通过的错误码
    public static final int ERROR_INPUT = -105;
    /**
     * Preference key, inside DATA_PREFERENCE_AUTO_LOGIN, that holds the JSON array of login
     * records.
     */
    private static final String KEY_USERS = "users";
    private static final Gson GSON = new Gson();
    private static UserManager instance;
    // 最近一次传入的Context，findAllUser、delUser使用
    private Context mContext;

    /**
     * 可在Activity的字段初始化时调用，此时不能使用Context的任何方法
     */
    public static UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager();
        }
        // The Context is replaced on every call, even when the instance already exists, so
        // findAllUser and delUser use whichever caller came last.
        instance.mContext = context;
        return instance;
    }

    public static class UserResponse extends BaseResponse {
        public UserBean data;
    }

    /**
     * 初始化允许自动登录、上次没有注销、并且有带token的登录记录
     */
    public boolean isAutoLogin(Context ctx) {
        // All four conditions must hold: init succeeded, is_autologin is on, IS_LOGOUT is false
        // (false when it was never stored), and the newest record has a token; evaluation stops at
        // the first false one, so initResultBean is read only after isInitSucc.
        return ValroVanContext.isInitSucc() && ValroVanContext.initResultBean.is_autologin
                && !new PreferencesHelper(ctx, Constant.Persistence.DATA_PREFERENCE).getBoolean(Constant.Persistence.IS_LOGOUT, false)
                && getAutoLoginUser(ctx) != null;
    }

    /**
     * 最近登录的用户，有token时才能自动登录
     */
    public UserBean getAutoLoginUser(Context ctx) {
        UserBean last = getLastLoginUser(ctx);
        // Only the newest record counts; if it has no token, an older record that has one is not
        // tried.
        return last == null || StringUtils.isEmpty(last.getLogin_token()) ? null : last;
    }

    public UserBean getLastLoginUser(Context ctx) {
        List<UserBean> users = readUsers(ctx);
        // Index 0 is the most recent login, because saveUser always inserts at the front.
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * 所有登录记录，最近登录的在前
     */
    public List<UserBean> findAllUser() {
        return readUsers(mContext);
    }

    public void delUser(String uname) {
        // Removes every record with exactly that account name; the current user and the login
        // flags are left unchanged.
        writeUsers(mContext, readUsersExcept(mContext, uname));
    }

    public void doLogin(Context ctx, UserBean user, IResponse<UserBean> response) {
        // Only emptiness is checked here, account first; for example, an empty account with an
        // empty password reports USER_ACCOUNT_FORMAT, and the registration format rules are not
        // applied.
        String error = StringUtils.isEmpty(user.getAccount()) ? Constant.Message.USER_ACCOUNT_FORMAT
                : StringUtils.isEmpty(user.getPassword()) ? Constant.Message.USER_PSW_FORMAT : null;
        // isLogin is true, so a successful reply is saved as the current user and as the newest
        // record.
        postUser(ctx, Constant.Api.LOGIN, error, params("uname", user.getAccount(), "upsw", user.getPassword()), true, response);
    }

    /**
     * token登录
     */
    public void doAutoLogin(Context ctx, UserBean user, IResponse<UserBean> response) {
        // No local check; the stored account and token are sent as they are, and success saves the
        // user again like a password login.
        postUser(ctx, Constant.Api.AUTO_LOGIN, null, params("uname", user.getAccount(), "token", user.getLogin_token()), true, response);
    }

    /**
     * 游客登录，同一设备得到同一个游客账号
     */
    public void doGuestLogin(Context ctx, IResponse<UserBean> response) {
        // When no OAID has been stored, an empty string is sent as oaid.
        String oaid = new PreferencesHelper(ctx, Constant.Persistence.DATA_PREFERENCE_OAID)
                .getString(Constant.Persistence.DATA_PREFERENCE_OAID_KEY, "");
        // device_id comes from getDeviceId, which returns the same stored UUID on every call after
        // the first.
        postUser(ctx, Constant.Api.GUEST_LOGIN, null, params("device_id", getDeviceId(ctx), "oaid", oaid), true, response);
    }

    /**
     * 本地注销，下次启动不再自动登录
     */
    public void logoutUser(Context ctx, UserBean user) {
        // The login records keep their tokens, so setting IS_LOGOUT is what stops isAutoLogin
        // until the next successful login clears it.
        ValroVanContext.currentUser = null;
        ValroVanContext.isLogin = false;
        new PreferencesHelper(ctx, Constant.Persistence.DATA_PREFERENCE).setBoolean(Constant.Persistence.IS_LOGOUT, true);
        // The floating button is removed only when an Activity is passed; with another kind of
        // Context the button stays.
        if (ctx instanceof Activity) {
            FloatManager.getInstance((Activity) ctx).removeFloat();
        }
    }

    public void doAccountReg(Context ctx, String uname, String upsw, IResponse<BaseResponse> response) {
        // first reports the earliest failing check, so an invalid account together with an invalid
        // password reports only the account message.
        post(Constant.Api.ACCOUNT_REG, first(checkAccount(uname), checkPassword(upsw)),
                params("uname", uname, "upsw", upsw), BaseResponse.class, response);
    }

    public void sendSmsCode(Context ctx, String mobile, IResponse<BaseResponse> response) {
        // Only the mobile number is checked before sending; the 60-second resend interval is kept
        // by MobileRegistPresenter.
        post(Constant.Api.SEND_SMS, checkMobile(mobile), params("mobile", mobile), BaseResponse.class, response);
    }

    public void doMobileReg(Context ctx, String mobile, String code, String psw, IResponse<BaseResponse> response) {
        post(Constant.Api.MOBILE_REG, first(checkMobile(mobile), checkCode(code), checkPassword(psw)),
                params("mobile", mobile, "code", code, "upsw", psw), BaseResponse.class, response);
    }

    /**
     * 通过绑定的手机重设密码，返回该手机的账号
     */
    public void forgetPassword(Context ctx, String mobile, String code, String psw, IResponse<UserBean> response) {
        // isLogin is false, so the user returned for that mobile reaches the callback but is
        // neither set as the current user nor added to the records.
        postUser(ctx, Constant.Api.FOTGOT_PSW, first(checkMobile(mobile), checkCode(code), checkPassword(psw)),
                params("mobile", mobile, "code", code, "upsw", psw), false, response);
    }

    public void bindMobile(Context ctx, String loginToken, String mobile, String code, IResponse<BaseResponse> response) {
        post(Constant.Api.BIND_PHONE, first(checkMobile(mobile), checkCode(code)),
                params("token", loginToken, "mobile", mobile, "code", code), BaseResponse.class, response);
    }

    /**
     * 当前用户的实名认证
     */
    public void certificate(Context ctx, String realname, String idnumber, String idtype, String vn, IResponse<CertificationResponse> response) {
        // Locally, only emptiness of the name and ID number is checked; idtype and vn are sent as
        // given.
        String error = StringUtils.isEmpty(realname) || StringUtils.isEmpty(idnumber) ? Constant.Message.USER_CERT_FAIL : null;
        // The token comes from currentToken, so with nobody logged in an empty token is sent.
        post(Constant.Api.CERTIFICATION, error, params("token", currentToken(), "realname", realname, "idnumber", idnumber,
                "idtype", idtype, "vn", vn), CertificationResponse.class, response);
    }

    public static String currentToken() {
        // Gives an empty string when no user is logged in; otherwise it gives the user's token as
        // stored.
        return ValroVanContext.currentUser == null ? "" : ValroVanContext.currentUser.getLogin_token();
    }

    private void postUser(final Context ctx, String path, String error, Map<String, String> params, final boolean isLogin,
                          final IResponse<UserBean> response) {
        post(path, error, params, UserResponse.class, new IResponse<UserResponse>() {
            @Override
            public void onStart() {
                response.onStart();
            }

            @Override
            public void onComplete(UserResponse t) {
                if (isLogin) {
                    // saveUser runs before the callback, so code inside onComplete already sees
                    // currentUser set and the record stored.
                    saveUser(ctx, t.data);
                }
                response.onComplete(t.data);
            }

            @Override
            public void onError(ValroVanException e) {
                response.onError(e);
            }
        });
    }

    private <T extends BaseResponse> void post(String path, String error, Map<String, String> params, Class<T> type, IResponse<T> response) {
        // A validation message goes straight to onError on the calling thread, and onStart is
        // never called for that request.
        if (error != null) {
            response.onError(new ValroVanException(ERROR_INPUT, error));
        } else {
            OkHttpAsyncTask.post(path, params, type, response);
        }
    }

    /**
     * 登录成功：设为当前用户，登录记录移到最前（不保存密码）
     */
    private void saveUser(Context ctx, UserBean user) {
        ValroVanContext.currentUser = user;
        ValroVanContext.isLogin = true;
        new PreferencesHelper(ctx, Constant.Persistence.DATA_PREFERENCE).setBoolean(Constant.Persistence.IS_LOGOUT, false);
        // Dropping any existing record with the same account first keeps a single record per
        // account.
        List<UserBean> users = readUsersExcept(ctx, user.getAccount());
        // A Gson round trip makes a separate copy, so clearing its password leaves the user object
        // set as currentUser and passed to the callback unchanged.
        UserBean record = GSON.fromJson(GSON.toJson(user), UserBean.class);
        record.setPassword(null);
        users.add(0, record);
        writeUsers(ctx, users);
    }

    private List<UserBean> readUsers(Context ctx) {
        String json = new PreferencesHelper(ctx, Constant.Persistence.DATA_PREFERENCE_AUTO_LOGIN).getString(KEY_USERS, "");
        // An empty preference gives null here, and any null, including a stored JSON null, becomes
        // a new empty list, so callers never receive null.
        List<UserBean> users = StringUtils.isEmpty(json) ? null
                : GSON.<List<UserBean>>fromJson(json, new TypeToken<ArrayList<UserBean>>() {}.getType());
        return users == null ? new ArrayList<UserBean>() : users;
    }

    private List<UserBean> readUsersExcept(Context ctx, String account) {
        List<UserBean> users = readUsers(ctx);
        for (Iterator<UserBean> it = users.iterator(); it.hasNext(); ) {
            // Matching is exact and case-sensitive, and every matching record is removed, not just
            // the first.
            if (it.next().getAccount().equals(account)) {
                it.remove();
            }
        }
        return users;
    }

    private void writeUsers(Context ctx, List<UserBean> users) {
        new PreferencesHelper(ctx, Constant.Persistence.DATA_PREFERENCE_AUTO_LOGIN).setString(KEY_USERS, GSON.toJson(users));
    }

    /**
     * 本机的设备号，第一次使用时生成并保存
     */
    private static String getDeviceId(Context ctx) {
        PreferencesHelper pHelper = new PreferencesHelper(ctx, Constant.Persistence.DATA_PREFERENCE_DEVICE_ID);
        String deviceId = pHelper.getString(Constant.Persistence.DATA_PREFERENCE_DEVICE_ID_KEY, "");
        if (StringUtils.isEmpty(deviceId)) {
            // Generated only when none is stored; after it is saved, later calls return the same
            // value until the preference is cleared.
            deviceId = UUID.randomUUID().toString();
            pHelper.setString(Constant.Persistence.DATA_PREFERENCE_DEVICE_ID_KEY, deviceId);
        }
        return deviceId;
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Reads the arguments as key and value pairs, so params("a", "1", "b", "2") gives {a=1,
        // b=2} in that order; an even count of arguments is required.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /**
     * Returns the first non-null message in argument order, or null when every check passed.
     */
    private static String first(String... errors) {
        for (String error : errors) {
            if (error != null) {
                return error;
            }
        }
        return null;
    }

    // 账号：字母开头，6-20位字母、数字或下划线
    private static String checkAccount(String account) {
        // Length over 20 gets its own message before the pattern check; "a1" gives
        // USER_ACCOUNT_FORMAT as too short, "1abcde" fails on its first character, "abcdef"
        // passes, and null gives USER_ACCOUNT_FORMAT.
        if (account != null && account.length() > 20) {
            return Constant.Message.USER_ACCOUNT_OVERLONG;
        }
        return account != null && account.matches("[A-Za-z][A-Za-z0-9_]{5,19}") ? null : Constant.Message.USER_ACCOUNT_FORMAT;
    }

    // 密码：6-20位，只能是可见的ASCII字符
    private static String checkPassword(String psw) {
        // Length is checked before characters: "abc" gives USER_PSW_FORMAT, while "abc def" has 7
        // characters but its space (0x20) lies outside 0x21 to 0x7e, so it gives USER_PSW_INVALID.
        if (psw == null || psw.length() < 6 || psw.length() > 20) {
            return Constant.Message.USER_PSW_FORMAT;
        }
        return psw.matches("[\\x21-\\x7e]+") ? null : Constant.Message.USER_PSW_INVALID;
    }

    // 手机号：1开头的11位数字
    private static String checkMobile(String mobile) {
        if (StringUtils.isEmpty(mobile)) {
            return Constant.Message.USER_MOBILE_NULL;
        }
        // Null and empty get USER_MOBILE_NULL; "12345678901" passes, while a number of 10 digits
        // or one starting with 0 gives USER_MOBILE_INVALID.
        return mobile.matches("1\\d{10}") ? null : Constant.Message.USER_MOBILE_INVALID;
    }

    // 验证码：4-6位数字
    private static String checkCode(String code) {
        // "1234" and "123456" pass; "123", "1234567", "12a4" and null give USER_AUTHCODE_INVALID.
        return code != null && code.matches("\\d{4,6}") ? null : Constant.Message.USER_AUTHCODE_INVALID;
    }
}
