/*
 * Connects the fusion SDK's platform interface to EyouSDK, holding the player's SDK uid, server id
 * and role id in fields so that later calls can send them back. init stores the activity and
 * starts EyouSDK. login fills mUid, and setRoleData fills the server and role ids. Payments and
 * the named actions in invokeMethod then read all three. Logout swaps the account through EyouSDK
 * and reports it to CallbackHandler. Results from binding and permission requests return through
 * CallbackHandler.compatCallback tagged with PAY_IDENTIFY, while payment results go to the
 * listener passed in.
 */
package com.valrovan.sdk.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnBindListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnMorePayListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.ui.SplashView;
import com.google.gson.JsonObject;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class EyouJpPlatform extends ThridPartyPlatform {

    protected static final String TAG = "EyouJpPlatform";
    /**
     * Set only in init. Null means init never ran, and setRoleData, onDestroy and onActivityResult
     * check for this before touching EyouSDK. It is also the activity the pay screen opens from.
     */
    private Activity mActivity;
    /**
     * mUid comes from login or logout. mServerId and mRoleid come from setRoleData. Each stays
     * null until its setter runs.
     */
    protected String mUid;
    protected String mServerId;
    protected String mRoleid;
    /**
     * Tag that compatCallback attaches to this platform's asynchronous results.
     */
    protected static final String PAY_IDENTIFY = "eyou";
    /**
     * Once true it never resets, even on logout.
     */
    private boolean isLogin = false;

    @Override
    public void init(Activity activity, Properties properties, final CallbackHandler.OnInitListener initListener) {
        this.mActivity = activity;
        EyouSDK.sdkInitialize(activity);
        if (initListener != null) {
            initListener.onSuccess();
        }

    }

    @Override
    public void login(final Activity activity) {


        // The first login shows the EyouSDK login. Later ones reuse the stored mUid and skip the
        // EyouSDK login.
        if (!isLogin) {
            EyouSDK.getInstance().login(activity, new OnLoginListener() {

                @Override
                public void onLoginSuccessful(String sdkUid) {
                    mUid = sdkUid;
                    // The uid travels as the varargs array that getLoginParam reads as values[0].
                    doFusionSdkLogin(activity, new String[]{mUid});
                    isLogin = true;
                    Log.e(TAG, "sdkUid======" + mUid + "isLogin======" + isLogin);
                }

                // A failed EyouSDK login leaves isLogin false, so the next login call shows the
                // EyouSDK login again.
                @Override
                public void onLoginFailed(String message) {
                    // do nothing

                }
            });
        } else {
            // This is the path taken after a logout too, so it reports the uid that
            // changeAccountLogin last stored.
            doFusionSdkLogin(activity, new String[]{mUid});
            Log.e(TAG, "sdkUid======" + mUid + "isLogin======" + isLogin);
        }


    }

    @Override
    public void logout(final Activity activity) {
        EyouSDK.getInstance().changeAccountLogin(activity, new OnLoginListener() {
            @Override
            public void onLoginSuccessful(String sdkUid) {
                mUid = sdkUid;
                CallbackHandler.onLogoutSuccess();
                Log.e(TAG, "sdkUid======" + sdkUid);
            }

            @Override
            public void onLoginFailed(String message) {
            }
        });
    }

    /**
     * No confirmation dialog is shown; the game is told to exit immediately.
     */
    @Override
    public void exit(Activity activity, CallbackHandler.OnExitListener onExitListener) {
        if (onExitListener != null) {
            onExitListener.onGameExit();
        }
    }

    @Override
    public void setRoleData(Context context, GameRoleBean gameRole) {

        // The ids are stored before the init check so that a later payment and invokeMethod can
        // use them.
        mRoleid = gameRole.getRoleid();
        mServerId = gameRole.getServer_id();
        // Underscores are removed. For example, a server id of "1_5" is stored as "15".
        mServerId = mServerId.replace("_", "");

        // Not inited (the fusion server closed both its login and pay): the ids wait for a payment.
        if (mActivity == null) {
            return;
        }

        // Type "3" registers service info and sends a game_completed event. Type "2" sends only
        // level_up. Any other type just stores the ids.
        if ("3".equals(gameRole.getType())) {

            EyouSDK.getInstance().initEyouServiceInfo(mActivity, mServerId, mRoleid, mUid, new OnActiveListener() {
                @Override
                public void onSuccess(boolean bFbShow, boolean bMorePayShow, boolean bFbEffectShow, boolean bEval) {
                    Log.e(TAG, "isFBshow :" + bFbShow + "＋ isMorePayShow :"
                            + bMorePayShow + " isFbEffectShow :" + bFbEffectShow + " isEvalShow :" + bEval);
                }
            });
            // The tracking call gets the raw server id, so "1_5" is sent with its underscore, and
            // any empty server id, role id or level is sent as "0".
            EyouSDK.getInstance().track(context, gameRole.getServer_id().equals("") ? "0" : gameRole.getServer_id(), gameRole.getRoleid().equals("") ? "0" : gameRole.getRoleid(), mUid, gameRole.getLevel().equals("") ? "0" : gameRole.getLevel(), "game_completed");
        } else if ("2".equals(gameRole.getType())) {
            /* 玩家等级发生改变运行该步骤 */
            EyouSDK.getInstance().track(context, gameRole.getServer_id().equals("") ? "0" : gameRole.getServer_id(), gameRole.getRoleid().equals("") ? "0" : gameRole.getRoleid(), mUid, gameRole.getLevel().equals("") ? "0" : gameRole.getLevel(), "level_up");
        }


    }


    @Override
    public void onCreate(Activity activity) {
        // Runs even before init, so the splash does not depend on mActivity.
        SplashView.show(activity);
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Skipped when init never ran, because EyouSDK was then never initialised.
        if (mActivity != null) {
            EyouSDK.getInstance().onDestroy();
        }
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so that EyouSDK can finish flows it started; it is skipped when init never
        // ran.
        if (mActivity != null) {
            EyouSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected JSONObject getLoginParam(String... values) throws JSONException {
        JSONObject objParam = new JSONObject();
        try {
            String uid = values[0];
            objParam.put("uid", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return objParam;
    }

    @Override
    protected void parseOrderAndPay(final Context context, JsonObject jsonObj, final CallbackHandler.OnChargeListener onChargeListener) {
        // The sku is read from config.ext in the order JSON. If any step is missing, the sku stays
        // "" and is also used as ctext.
        String sku = "";
        try {
            sku = jsonObj.get("config").getAsJsonObject().get("ext").getAsString();
        } catch (Exception e) {

        }

        Log.e(TAG, "sku:" + sku);
        PayParam payParam = new PayParam();
        // Without earlier role data the server defaults to "1", while the role id stays null.
        payParam.serverId = mServerId == null ? "1" : mServerId;
        payParam.roleid = mRoleid;
        payParam.sdkuid = mUid;
        // The product name comes from urldecode applied to the order's order_name and cp_goodName.
        payParam.product = urldecode(jsonObj.get("order_name").getAsString(), jsonObj.get("cp_goodName").getAsString());
        payParam.amount = jsonObj.get("gold").getAsString();
        payParam.googleSku = sku;
        payParam.cpOrderId = jsonObj.get("order_id").getAsString();
        payParam.ctext = sku;
        // These are the game's own order id and amount, taken from valroVanPayParams. A missing or
        // non-numeric amount makes Long.parseLong throw here, before any listener is set.
        final String cpOrderId = valroVanPayParams.get(CP_ORDER_ID);
        final long amount = Long.parseLong(valroVanPayParams.get(CP_AMOUNT));

        // The game hears the outcome: its own order id and amount when Google Play has paid, a
        // failure when the purchase fails or the other-payment page is closed (that page tells no
        // outcome).
        EyouSDK.getInstance().setOnGooglePayListener(new OnGooglePayListener() {
            @Override
            public void onFaile() {
                Log.e(TAG, "google onFaile");
                if (onChargeListener != null) {
                    // Failure is reported with code -204 and the platform pay-fail message. The
                    // closed other-payment page below uses the same pair.
                    onChargeListener.onFailure(-204, Constant.Message.PLATFORM_PAY_FAIL);
                }
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "google onSuccess");
                if (onChargeListener != null) {
                    onChargeListener.onSuccess(new PayResult(cpOrderId, amount));
                }
            }
        });
        EyouSDK.getInstance().setOnMorePayListener(new OnMorePayListener() {
            @Override
            public void onClose() {
                Log.e(TAG, "more close");
                if (onChargeListener != null) {
                    onChargeListener.onFailure(-204, Constant.Message.PLATFORM_PAY_FAIL);
                }
            }
        });
        // The listeners are set first: the other-payment page takes its listener when it opens.
        EyouSDK.getInstance().eyouPay(mActivity, payParam);
    }

    /**
     * Always false, whatever the order.
     */
    protected boolean isMorePayPlatform() {
        return false;
    }

    @Override
    public Object invokeMethod(final Activity activity, final String methodName, String params) {
        if ("bindAccount".equals(methodName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 绑定入口
                    EyouSDK.getInstance().bindAccount(activity, mUid, new OnBindListener() {
                        @Override
                        public void onSuccess(String result) {

                            JSONObject data = new JSONObject();
                            try {
                                data.put("isBind", "1");
                                CallbackHandler.compatCallback(PAY_IDENTIFY, TAG, methodName, data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.e(TAG, "bind account success:" + result);
                        }

                        @Override
                        public void onFaile(String message) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("isBind", "0");
                                CallbackHandler.compatCallback(PAY_IDENTIFY, TAG, methodName, data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.e(TAG, "bind account fail:" + message);

                        }
                    });
                }
            });

        }
        if ("openBbs".equals(methodName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Missing server or role ids are sent as "0", while mUid is passed as it
                    // stands. openRate, startForGift and showKRGift below follow the same rule.
                    EyouSDK.getInstance().openBbs(activity, mServerId == null ? "0" : mServerId, mRoleid == null ? "0" : mRoleid, mUid);
                    Log.e(TAG, mRoleid + "/" + mServerId);
                }
            });


        }
        if ("openSNS".equals(methodName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EyouSDK.getInstance().openSNS(activity);
                }
            });
        }
        if ("openRate".equals(methodName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EyouSDK.getInstance().openRate(activity, mServerId == null ? "0" : mServerId, mRoleid == null ? "0" : mRoleid, mUid);
                    Log.e(TAG, mRoleid + "/" + mServerId);
                }
            });

        }
        if ("openCustomerService".equals(methodName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This is the only call in the set that takes no activity.
                    EyouSDK.getInstance().openCustomerService(mServerId == null ? "0" : mServerId, mRoleid == null ? "0" : mRoleid, mUid);
                    Log.e(TAG, mRoleid + "/" + mServerId);
                }
            });

        }

        if ("goGooglePlay".equals(methodName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EyouSDK.getInstance().goGooglePlay(activity, activity.getPackageName());
                }
            });

        }


        if ("startForGift".equals(methodName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EyouSDK.getInstance().startForGift(activity, mServerId == null ? "0" : mServerId, mRoleid == null ? "0" : mRoleid, mUid, "");

                    Log.e(TAG, mRoleid + "/" + mServerId);
                }
            });

        }

        if ("showKRGift".equals(methodName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EyouSDK.getInstance().showKRGift(activity, mServerId == null ? "0" : mServerId, mRoleid == null ? "0" : mRoleid, mUid, "");
                    Log.e(TAG, mRoleid + "/" + mServerId);

                }
            });

        }

        if ("requestRAPermission".equals(methodName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the audio-record permission is requested. The outcome comes back as
                    // requestRAPermission "1" or "0".
                    String permissions[] = {
                            Manifest.permission.RECORD_AUDIO,
                    };
                    EyouSDK.getInstance().requestPermission(permissions, new OnPermissionListener() {
                        @Override
                        public void onSuccess() {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("requestRAPermission", "1");
                                CallbackHandler.compatCallback(PAY_IDENTIFY, TAG, methodName, data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.e(TAG, "request audio permission success");
                        }

                        @Override
                        public void onFail() {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("requestRAPermission", "0");
                                CallbackHandler.compatCallback(PAY_IDENTIFY, TAG, methodName, data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.e(TAG, "request audio permission fail");
                        }
                    });
                }
            });

        }
        // params must be JSON with serverId, either a number or a numeric string. For example,
        // {"serverId":"12"} tracks game_login_completed for server "12", while 0 tracks nothing. A
        // JSONException is printed and nothing is tracked.
        if ("chooseServer".equals(methodName)) {
            Log.e(TAG, "登陆游戏按钮打点上报");
            try {
                JSONObject data = new JSONObject(params);
                int serverId = Integer.parseInt(data.get("serverId").toString());
                Log.e(TAG, "serverId:" + serverId);
                if (serverId != 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EyouSDK.getInstance().track(activity, String.valueOf(serverId), "0", mUid, "0", "game_login_completed");
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Parses params the same way as chooseServer, but sends a role_completed event with role
        // id and level both set to "0".
        if ("role_completed".equals(methodName)) {
            Log.e(TAG, "到达选择角色界面打点上报");
            try {
                JSONObject data = new JSONObject(params);
                int serverId = Integer.parseInt(data.get("serverId").toString());
                Log.e(TAG, "serverId:" + serverId);
                if (serverId != 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EyouSDK.getInstance().track(activity, String.valueOf(serverId), "0", mUid, "0", "role_completed");
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Any outcome arrives later through the posted callbacks.
        return null;

    }

}
