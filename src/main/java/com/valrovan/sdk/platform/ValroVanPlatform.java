/*
 * Maps the ThridPartyPlatform calls onto one ApiAgent. init sets the official login and logout
 * listeners, then calls valroVanInit with AppInfo built from the properties. The lifecycle hooks
 * are forwarded unchanged. Login takes one of two paths, chosen at each login. If fusion init has
 * succeeded, the official account, uid and token go to doFusionSdkLogin. Otherwise the uid and
 * token are stored in FusionSdkContext and the game is told directly. Payment reads the order's
 * fields from valroVanPayParams and reports the game's own order id and amount back.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.valrovan.official.agent.ApiAgent;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The default platform: the official ValroVan SDK (ApiAgent). The properties become its AppInfo,
 * and its callbacks are passed on to CallbackHandler's. When the fusion init has succeeded
 * (repackaged), an official login is followed by the fusion login, as for a third-party platform.
 */
public class ValroVanPlatform extends ThridPartyPlatform {

    /**
     * One ApiAgent for the platform's lifetime, so every call goes to the same instance.
     */
    private final ApiAgent mApiAgent = new ApiAgent();

    @Override
    public void init(Activity activity, Properties properties, final CallbackHandler.OnInitListener onInitListener) {
        // Set before valroVanInit is called, so the listeners are in place for any login or logout
        // the official SDK reports.
        CallbackHelper.setOnLoginListener(new CallbackHelper.OnLoginListener() {
            @Override
            public void onSuccess(String account, String unionUid, String loginToken) {
                // Checked at each login, not at init, so a login after fusion init succeeds takes
                // the fusion path.
                if (FusionSdkContext.isInitSucc()) {
                    doFusionSdkLogin(FusionSdkContext.initContext, account, unionUid, loginToken);
                } else {
                    // Without fusion init, the official uid and token become the current user as
                    // they are.
                    FusionSdkContext.curUserId = unionUid;
                    FusionSdkContext.curToken = loginToken;
                    CallbackHandler.onLoginSuccess(account, unionUid, loginToken);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                CallbackHandler.onLoginFailure(errorCode, errorMsg);
            }
        });
        CallbackHelper.setOnLogoutListener(new CallbackHelper.OnLogoutListener() {
            @Override
            public void onSuccess() {
                CallbackHandler.onLogoutSuccess();
            }
        });
        // Missing properties become empty strings, except ln_host, which defaults to "cn".
        AppInfo appInfo = new AppInfo(properties.getProperty("ln_appid", ""), properties.getProperty("ln_appkey", ""),
                properties.getProperty("ln_host", "cn"), properties.getProperty("ln_lang", ""), properties.getProperty("ln_source", ""));
        mApiAgent.valroVanInit(activity, appInfo, new CallbackHelper.OnInitListener() {
            @Override
            public void onSuccess() {
                // onInitListener may be null, and the init result is then dropped.
                if (onInitListener != null) {
                    onInitListener.onSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (onInitListener != null) {
                    onInitListener.onFailure(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void login(Activity activity) {
        mApiAgent.valroVanLogin(activity);
    }

    @Override
    public void setRoleData(Context context, GameRoleBean role) {
        // Copies only role id, role name, level, server id, type and ext into the official bean.
        // Balance, vip and the other fields are not passed.
        mApiAgent.setRoleData(context, new com.valrovan.official.vo.GameRoleBean(role.getRoleid(), role.getRolename(),
                role.getLevel(), role.getServer_id(), role.getType(), role.getExt()));
    }

    @Override
    public void exit(Activity activity, final CallbackHandler.OnExitListener onExitListener) {
        // Only onGameExit is implemented here, so exit on this platform never calls the game's
        // onChannelExit.
        mApiAgent.ValroVanExit(activity, new CallbackHelper.OnExitListener() {
            @Override
            public void onGameExit() {
                if (onExitListener != null) {
                    onExitListener.onGameExit();
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        mApiAgent.valroVanLogout(activity);
    }

    /**
     * The official order is placed under the order id of the data (the fusion order when
     * repackaged, the game's own otherwise); the game is told its own order id and amount.
     */
    @Override
    protected void parseOrderAndPay(Context context, JsonObject jsonObject, final CallbackHandler.OnChargeListener onChargeListener) {
        // Captured before the charge so the success callback reports the game's own order id, not
        // the ORDER_ID that was charged.
        final String cpOrderId = valroVanPayParams.get(CP_ORDER_ID);
        // CP_AMOUNT must hold a whole number. "600" gives 600, while "6.00" or a missing value
        // throws NumberFormatException before anything is charged.
        final long amount = Long.parseLong(valroVanPayParams.get(CP_AMOUNT));
        // Whether the order JSON has EXT decides which key is read. The value itself always comes
        // from valroVanPayParams.
        String ext = jsonObject.has(EXT) ? valroVanPayParams.get(EXT) : valroVanPayParams.get(CP_EXT);
        // Boolean.parseBoolean is true only for "true" in any case, so "1" or a missing
        // CP_IS_FIXED charges as not fixed.
        mApiAgent.valroVanCharge(context, valroVanPayParams.get(ORDER_ID), valroVanPayParams.get(CP_GOOD_NAME), amount,
                valroVanPayParams.get(CP_SERVER_NO), valroVanPayParams.get(CP_ROLE_NAME), valroVanPayParams.get(CP_ROLE_LEVEL),
                Boolean.parseBoolean(valroVanPayParams.get(CP_IS_FIXED)), ext, new CallbackHelper.OnChargeListener() {
                    @Override
                    public void onSuccess(String orderId) {
                        if (onChargeListener != null) {
                            // The official orderId passed to onSuccess is dropped. PayResult
                            // carries cpOrderId and the parsed amount.
                            onChargeListener.onSuccess(new PayResult(cpOrderId, amount));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (onChargeListener != null) {
                            onChargeListener.onFailure(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * The fusion login's info: the official account, union uid and token.
     */
    @Override
    protected JSONObject getLoginParam(String... paramValues) throws JSONException {
        JSONObject jo = new JSONObject();
        // Needs at least three values, read as account, uid and token in that order. Fewer values
        // throw ArrayIndexOutOfBoundsException.
        jo.put(ACCOUNT, paramValues[0]);
        jo.put(UID, paramValues[1]);
        jo.put(TOKEN, paramValues[2]);
        return jo;
    }

    /**
     * Each lifecycle hook below passes its arguments straight to the ApiAgent method of the same
     * name.
     */
    @Override
    public void onCreate(Activity activity) {
        mApiAgent.onCreate(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mApiAgent.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        mApiAgent.onDestroy(activity);
    }

    @Override
    public void onResume(Activity activity) {
        mApiAgent.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mApiAgent.onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {
        mApiAgent.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        mApiAgent.onRestart(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mApiAgent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        mApiAgent.onNewIntent(intent);
    }
}
