/*
 * Base for channel adapters: subclasses implement init, login, exit, logout, the activity
 * lifecycle hooks, the channel login parameters and payment parsing, while this class supplies the
 * shared login and order flow. doFusionSdkLogin takes channel values and turns them into a
 * LoginRequest through getLoginParam and getLoginRequest. It sends that request on an
 * OkHttpAsyncTask and, on success, stores the user id and token in FusionSdkContext before
 * reporting through CallbackHandler. getLoginRequest reads FusionSdkContext.initResult, so that
 * must be set before any login request is built. orderAndPay records the pay params and then
 * delegates to parseOrderAndPay.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.valrovan.sdk.agent.CallbackAgent;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.LoginRequest;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.ValroVanPayParams;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThridPartyPlatform {
    /**
     * Key names offered to subclasses; nothing in this class reads them.
     */
    public static final String TOKEN = "token";
    public static final String EXT = "ext";
    public static final String UID = "uid";
    public static final String ACCOUNT = "account";

    public static final String PAY_NOTICE = "pay_notice";
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_NAME = "order_name";
    public static final String RATIO = "ratio";
    public static final String UNIT = "unit";
    public static final String NOTIFY_URL = "notify_url";
    public static final String CP_NOTIFY_URL = "cp_notify_url";
    public static final String GOLD = "gold";
    public static final String CP_ORDER_ID = "cp_orderId";
    public static final String CP_ROLE_NAME = "cp_roleName";
    public static final String CP_SERVER_NO = "cp_serverNo";
    public static final String CP_ROLE_LEVEL = "cp_rolelevel";
    public static final String CP_GOOD_NAME = "cp_goodName";
    public static final String CP_AMOUNT = "cp_amount";
    public static final String CP_EXT = "cp_extension";
    public static final String CP_IS_FIXED = "cp_isFixed";
    public static final String CONFIG = "config";

    /**
     * Public and mutable: whatever orderAndPay last assigned is what subclasses and outside
     * callers read here.
     */
    public ValroVanPayParams valroVanPayParams; // 乐牛的payparams

    public abstract void init(Activity activity, Properties properties, CallbackHandler.OnInitListener onInitListener);

    public abstract void login(Activity activity);

    public abstract void setRoleData(Context context, GameRoleBean gameRoleBean);

    public abstract void exit(Activity activity, CallbackHandler.OnExitListener onExitListener);

    public abstract void logout(Activity activity);

    /**
     * This hook, onSaveInstanceState and onRequestPermissionsResult have empty bodies, so a
     * subclass overrides them only when its channel needs them; the other lifecycle hooks are
     * abstract.
     */
    public void onConfigurationChanged(Configuration newConfig) {}

    public abstract void onPause(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onSaveInstanceState(Bundle outState) { }

    public abstract void onCreate(Activity activity);

    public abstract void onNewIntent(Intent intent);

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    /**
     * Builds the channel-specific info JSON from the values given to doFusionSdkLogin; if it
     * throws JSONException, getLoginRequest prints the trace and uses an empty object, so the
     * login still goes out with info "{}".
     */
    protected abstract JSONObject getLoginParam(String... paramValues) throws JSONException;

    /**
     * Forwards with no caller callback, so only CallbackHandler hears the result.
     */
    @Deprecated
    protected void doFusionSdkLogin(final Activity activity,final boolean isDoContinue,final String... paramValues) {
        doFusionSdkLogin(activity, isDoContinue, null, paramValues);
    }

    /**
     * Common form: isDoContinue is true and no caller callback is attached.
     */
    protected void doFusionSdkLogin(final Activity activity,final String... paramValues) {
        doFusionSdkLogin(activity, true, null, paramValues);
    }

    /**
     * Keeps isDoContinue at true while letting the caller observe start, completion and error.
     */
    @Deprecated
    protected void doFusionSdkLogin(final Activity activity, final IResponse<LoginResponse> callback,final String... paramValues) {
        doFusionSdkLogin(activity, true, callback, paramValues);
    }

    /**
     * isDoContinue goes both to the task constructor and to setCancelAble. On each outcome the
     * optional callback runs first and the global handling second, so a caller callback sees the
     * response before FusionSdkContext is updated.
     */
    protected void doFusionSdkLogin(final Activity activity, final boolean isDoContinue, final IResponse<LoginResponse> callback, final String... paramValues) {
        OkHttpAsyncTask<LoginResponse> loginTask = new OkHttpAsyncTask<>(new IResponse<LoginResponse>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onComplete(LoginResponse response) {
                if (callback != null) {
                    callback.onComplete(response);
                }
                // The user id and token are stored before onLoginSuccess fires, so anything
                // reading FusionSdkContext from that callback already sees the new login.
                FusionSdkContext.curUserId = response.data.getUnion_uid();
                FusionSdkContext.curToken = response.data.getLogin_token();
                CallbackHandler.onLoginSuccess(response.data.getAccount(), response.data.getUnion_uid(), response.data.getLogin_token());
            }

            @Override
            public void onError(ValroVanFusionException e) {
                if (callback != null) {
                    callback.onError(e);
                }
                // Failures are reported with the exception's own code and message;
                // FusionSdkContext keeps whatever user and token it held before.
                CallbackHandler.onLoginFailure(e.getErrorCode(), e.getMessage());
            }
        }, LoginResponse.class, activity, isDoContinue);
        loginTask.setCancelAble(isDoContinue);
        // getLoginRequest runs on the calling thread before execute is called, so its reads of
        // FusionSdkContext and device state happen at call time.
        loginTask.execute(new BaseRequest[]{getLoginRequest(activity, paramValues)});
    }

    /**
     * Combines the subclass JSON with shared state: info is the JSON text, appsecret is
     * FusionSdkContext.fusionAppKey, access_token comes from the init result, and time is the
     * current epoch milliseconds as a decimal string, so 1500 ms past the epoch gives "1500". Two
     * version fields are set: version from Constant.SDK_VERSION and ver from
     * FusionSdkContext.fusionVer.
     */
    protected LoginRequest getLoginRequest(Context context, String... paramValues) {
        JSONObject jo;
        try {
            jo = getLoginParam(paramValues);
        } catch (JSONException e) {
            e.printStackTrace();
            jo = new JSONObject();
        }
        LoginRequest request = new LoginRequest();
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/user/login");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setInfo(jo.toString());
        request.setLogin_channel(getLoginChannal());
        request.setNetwork(AndroidUtil.getNetWorkType(context));
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setVersion(Constant.SDK_VERSION);
        request.setVer(FusionSdkContext.fusionVer);
        request.setOther(NetMsgHandler.getDeviceOtherInfo(context));

        return request;
    }

    /**
     * Channel name for login_channel; empty unless a subclass overrides it.
     */
    protected String getLoginChannal() {
        return "";
    }

    // 校验手机号
    public void verifiMobile(Context activity, CallbackHandler.OnVerifiMobileListener onVerifiMobileListener){}

    /**
     * valroVanPayParams is replaced only when jsonObject is non-null, so a null keeps the previous
     * order's params. Any exception becomes failure code -203 with ORDER_FAIL. With no listener
     * the exception is dropped and no trace is printed.
     */
    public void orderAndPay(Context context, JsonObject jsonObject, final CallbackHandler.OnChargeListener onChargeListener) {
        try {
            if (jsonObject != null) {
                valroVanPayParams = new ValroVanPayParams(jsonObject);
            }
            parseOrderAndPay(context, jsonObject, onChargeListener);
        } catch (Exception e) {
            if (onChargeListener != null) {
                onChargeListener.onFailure(-203, Constant.Message.ORDER_FAIL);
                e.printStackTrace();
            }
        }
    }

    protected abstract void parseOrderAndPay(Context context, JsonObject jsonObject, final CallbackHandler.OnChargeListener onChargeListener);

    /**
     * Encodes as UTF-8 form data, so "a b&c" becomes "a+b%26c". If encoding throws, for example on
     * a null msg, the input is returned unchanged.
     */
    protected String urlencode(String msg) {
        try {
            msg = URLEncoder.encode(msg, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Returns msg decoded as UTF-8, so "a+b%26c" gives "a b&c". If decoding throws, as on a
     * malformed escape like "%zz" or a null msg, defUrl is returned instead.
     */
    protected String urldecode(String msg, String defUrl) {
        try {
            defUrl = URLDecoder.decode(msg, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defUrl;
    }

    /**
     * Advertising channel tag; empty unless overridden.
     */
    public String getChannelAdver() {
        return "";
    }

    /**
     * Reads the label from this package's ApplicationInfo; if the package lookup throws
     * NameNotFoundException, Constant.Message.DEFAULT_APPNAME is returned.
     */
    protected String getApplicationName(Context appContext) {
        PackageManager packageManager;
        ApplicationInfo applicationInfo;
        try {
            packageManager = appContext.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return Constant.Message.DEFAULT_APPNAME;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * String dispatch for extra features: only "hasUserCenter" is recognised, and any other name,
     * including null, returns null.
     */
    public Object invokeMethod(Activity activity, String method, String params) {
        Object result = null;
        if ("hasUserCenter".equals(method)) {
            result = hasUserCenter(method);
        }
        return result;
    }

    /**
     * Sends {"isHasUserCenter":"0"} to CallbackAgent under "valrovan"/"SdkAgent" with the method
     * name, then returns "0". Subclasses override this to report a user center.
     */
    public String hasUserCenter(String method) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isHasUserCenter", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallbackAgent.compatCallback("valrovan", "SdkAgent", method, jsonObject);
        return "0";
    }
}
