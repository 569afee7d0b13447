/*
 * Acts as the game-facing singleton that starts the SDK's services and routes the game's calls for
 * login, payment, gift and booking dialogs, customer-service chat, permissions and event tracking
 * to their managers and dialogs. Construction through sdkInitialize runs bootstrap, server-URL
 * selection, upgrade check, tracking, Facebook, Google and LINE setup, then reacts to push extras
 * in the launching intent. State is shared through statics: mActivity is overwritten by every
 * sdkInitialize call and is used by many members instead of their own activity argument, payStatus
 * locks Google purchases, and callbackManager is created during construction. sdkInitialize must
 * run before getInstance or onActivityResult, and onDestroy clears the instance so the next call
 * rebuilds it.
 */
package com.zalbezo.gp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zalbezo.gp.account.AccountApi;
import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.bootstrap.SdkBootstrap;
import com.zalbezo.gp.floats.FloatManager2;
import com.zalbezo.gp.google.GoogleSignInManager;
import com.zalbezo.gp.listener.IMTokenListener;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnAliPayListener;
import com.zalbezo.gp.listener.OnBindListener;
import com.zalbezo.gp.listener.OnFinishListener;
import com.zalbezo.gp.listener.OnFreePurchaseListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnInitCallback;
import com.zalbezo.gp.listener.OnInitListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnMorePayListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.permission.EyouPermission;
import com.zalbezo.gp.permission.PermissionCallback;
import com.zalbezo.gp.permission.PermissionManager;
import com.zalbezo.gp.permission.request.PermissionDialogBuilder;
import com.zalbezo.gp.bind.BindManager;
import com.zalbezo.gp.account2.AccountManager;
import com.zalbezo.gp.line.LineLoginManager;
import com.zalbezo.gp.login.LoginManager2;
import com.zalbezo.gp.service.ServiceLauncher;
import com.zalbezo.gp.ui.ActivityResultHandler;
import com.zalbezo.gp.ui.BbsDialog;
import com.zalbezo.gp.ui.BookingDialog;
import com.zalbezo.gp.ui.ChangeAccountDialog;
import com.zalbezo.gp.ui.ConfirmDialogBuilder;
import com.zalbezo.gp.ui.GiftWebDialog;
import com.zalbezo.gp.ui.MessageDialogs;
import com.zalbezo.gp.ui.MorePayDialog;
import com.zalbezo.gp.ui.PurchaseAttentionDialog;
import com.zalbezo.gp.ui.PurchasedDialog;
import com.zalbezo.gp.ui.RecallGiftDialog;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.ui.TermsDialog;
import com.zalbezo.gp.ui.UnpurchasedDialog;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.EventReporter;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;
import com.zalbezo.gp.utils.TimeUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * Also registered as a Google API connection-failure listener, but its callback does nothing, so
 * connection failures are ignored here.
 */
public class EyouSDK implements
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Replaced on every sdkInitialize call, even when the instance already exists, so pay toasts,
     * permission dialogs and result forwarding always target the most recently passed activity.
     */
    private static Activity mActivity;
    /**
     * Created lazily by sdkInitialize and set back to null by onDestroy, after which the next
     * sdkInitialize or getInstance builds a fresh instance.
     */
    private static EyouSDK instance = null;

    private int type = 0;
    /**
     * True when no customer-service token request is pending; showIM clears it and only its token
     * and re-login callbacks set it back.
     */
    private boolean isimshow = true;
    private GoogleSignInClient mGoogleSignInClient = null;
    private OnAliPayListener onAliPayListener;
    /**
     * Handed to every MorePayDialog; if it has not been set through setOnMorePayListener, the
     * dialog receives null.
     */
    public OnMorePayListener onMorePayListener;
    /**
     * Static lock for the Google purchase path: false while a purchase started by eyouPay is
     * running, restored only by that purchase's OnFinishListener.
     */
    public static boolean payStatus = true;


    /**
     * Default permission set, replaced wholesale by the varargs overload of sdkInitialize even
     * when the instance already exists.
     */
    private static String[] mPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };

    /**
     * Kept in a field so the button listeners created in showSettingDialog can dismiss the same
     * dialog.
     */
    private ConfirmDialogBuilder mMaterialDialog;
    /**
     * Static and created by initFacebook during construction; onActivityResult dereferences it
     * first, so it needs a completed sdkInitialize.
     */
    public static CallbackManager callbackManager;

    /**
     * Bootstrap must run before initSDK, and the intent checks read mActivity rather than context,
     * so this constructor relies on sdkInitialize having stored the activity first.
     */
    public EyouSDK(Context context) {

        SdkBootstrap.getInstance().init(context);
        initSDK(context);
        // Push routing: when eTag is non-empty and ePackage is non-empty, the Play store page for
        // ePackage opens and the activity finishes; with eTag set but ePackage empty the push is
        // handed to EventReporter; with eTag empty nothing happens.
        if (mActivity.getIntent().getExtras() != null) {
            LogUtil.d("eyouPushClick" + mActivity.getIntent().getExtras().getString("ePackage"));
            if (!ZalbeZoUtil.isNullOrEmpty(mActivity.getIntent().getExtras().getString("eTag"))) {
                if (!ZalbeZoUtil.isNullOrEmpty(mActivity.getIntent().getExtras().getString("ePackage"))) {
                    ZalbeZoUtil.getInstance().goGooglePlay(context, mActivity.getIntent().getExtras().getString("ePackage"));
                    mActivity.finish();
                } else {
                    EventReporter.getInstance().handlePush(mActivity);
                }

            }

        }

    }

    /**
     * Double-checked creation: the activity is stored before the check, so later calls only switch
     * mActivity and return the existing instance.
     */
    public static EyouSDK sdkInitialize(Activity activity) {
        mActivity = activity;

        if (EyouSDK.instance == null) {
            synchronized (EyouSDK.class) {
                if (EyouSDK.instance == null) {
                    EyouSDK.instance = new EyouSDK(activity);

                }
            }
        }

        return EyouSDK.instance;
    }

    /**
     * Same as the single-argument overload, but the permission list is replaced before the
     * instance check.
     */
    public static EyouSDK sdkInitialize(Activity activity, String... permissions) {
        mActivity = activity;

        mPermissions = permissions;
        if (EyouSDK.instance == null) {
            synchronized (EyouSDK.class) {
                if (EyouSDK.instance == null) {
                    EyouSDK.instance = new EyouSDK(activity);

                }
            }
        }

        return EyouSDK.instance;
    }

    /**
     * Falls back to sdkInitialize with the stored activity; the class lock is reentrant, so the
     * nested synchronized block is allowed, but construction dereferences mActivity and needs an
     * earlier sdkInitialize.
     */
    public static EyouSDK getInstance() {
        if (EyouSDK.instance == null) {
            synchronized (EyouSDK.class) {
                if (EyouSDK.instance == null) {
                    sdkInitialize(mActivity);

                }
            }
        }

        return EyouSDK.instance;
    }

    /**
     * Opens the same gift dialog as startForGift but without the fast-click guard.
     */
    public void newGiftDialog(Activity activity, final String serverid, final String roleid, final String sdkuid, String ctext) {

        new GiftWebDialog(activity, serverid, roleid, sdkuid, ctext);
    }

    /**
     * 初始化SDK
     */
    public void initSDK(final Context context) {
        // Game configuration is loaded first; the upgrade check is chained to run only after
        // server-URL selection succeeds, and both upgrade callbacks are empty, so its outcome is
        // handled inside AccountApi. The steps below run at once without waiting for these network
        // callbacks.
        GameConfig.getInstance(context).init();
        AccountApi.getInstance().selectServerUrl(context, new OnInitListener() {

            @Override
            public void onSuccess(String jsonStr) {
                AccountApi.getInstance().checkUpgrade(context, new OnInitCallback() {

                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onUpgradeShown() {

                    }
                });
            }
        });

        // The cast requires context to be an Activity, which holds when this runs from
        // sdkInitialize.
        EventReporter.init((Activity) context);
        initFacebook(context);
        GoogleSignInManager.getInstance().init(context);
        // Uses mActivity while the lines around it use context; both are the same object when
        // reached through sdkInitialize.
        LineLoginManager.init(mActivity);
        // Skips the float refresh for an activity that is already finishing.
        if (!((Activity) context).isFinishing()) {
            FloatManager2.getInstance(mActivity).refreshFloat(false);

        }

    }

    public void showSplash(Activity activity) {
        new SplashView(activity);
    }

    /**
     * A null payParam returns silently and an invalid one shows a toast; otherwise the lock check,
     * server pay check, pay report and routing to a payment path follow in that order.
     */
    public void eyouPay(Activity activity, PayParam payParam) {
        if (payParam == null) {
            return;
        }

        if (payParam == null || !payParam.checkParam()) {
            Toast.makeText(activity, "payParam is null", Toast.LENGTH_SHORT).show();
            return;
        } else {

            LogUtil.d("time" + TimeUtil.getInstance().getCurrentTime());
            // Reads the stored lock time (with a fixed default string) and parses TimeUtil's
            // difference between it and now as an int; a non-integer difference would throw
            // NumberFormatException here.
            String pay_locktime = "" + PrefUtil.get(activity, "locktime", "2017-04-9 17:54");
            int selectTime = Integer.valueOf(TimeUtil.getInstance().getTimeDifference(pay_locktime, TimeUtil.getInstance().getCurrentTime()));

            // A purchase is blocked only when the preference keyed by this sdkuid is "1" and the
            // difference is below 6: with "1" and a difference of 4, the toast shows and checkPay
            // is skipped; with a difference of 6, or with the default "0", the purchase proceeds.
            if (PrefUtil.get(activity, payParam.sdkuid, "0").equals("1") && selectTime < 6) {
                Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "paydb_error"), Toast.LENGTH_SHORT).show();

                return;
            } else {
                // Fired without waiting for its result; the routing below runs regardless.
                AccountApi.getInstance().checkPay(activity, payParam.roleid, payParam.sdkuid);
            }

            // When "eyoupay" is not configured, the Google path is used. Any other value opens the
            // multi-payment dialog, with the listener setOnMorePayListener set before this call.
            String payInfo = ZalbeZoUtil.getDatainfo(activity, "eyoupay") == null ? "egoogle" : ZalbeZoUtil.getDatainfo(activity, "eyoupay");
            // Reported before routing, so it is sent even when the Google path later skips the
            // purchase because payStatus is false.
            EventReporter.getInstance().reportPay(mActivity, payParam.amount, payParam.cpOrderId);
            if (!payInfo.equals("egoogle")) {
                new MorePayDialog(activity, payParam.serverId, payParam.roleid, payParam.sdkuid, payParam.ctext).setListener(onMorePayListener);

            } else {
                // With the "gopay" preference at its default "0", the attention dialog receives
                // payParam instead of a purchase starting directly here.
                if (PrefUtil.get(mActivity, "gopay", "0").equals("0")) {
                    LogUtil.d("PrePayDialog   init ");
                    new PurchaseAttentionDialog(mActivity, payParam);

                } else {
                    LogUtil.d("PrePayDialog   init  3 ");
                    // A second call while a purchase is running is silently ignored; since
                    // payStatus is static, it stays false until the finish callback runs.
                    if (payStatus) {
                        payStatus = false;
                        GooglePayManager.getInstance(activity).startPay(activity, payParam.serverId, payParam.roleid, payParam.sdkuid, payParam.product, payParam.amount, payParam.cpOrderId, payParam.googleSku, payParam.ctext, new OnFinishListener() {
                            @Override
                            public void onFinish() {
                                payStatus = true;
                            }
                        });
                    }
                }
            }
        }

    }

    public void setOnAliPayListener(OnAliPayListener onAliPayListener) {
        this.onAliPayListener = onAliPayListener;
    }

    public void setOnMorePayListener(OnMorePayListener onMorePayListener) {
        this.onMorePayListener = onMorePayListener;
    }

    /**
     * Forwards to the pay manager obtained through mActivity, not through any activity of the
     * caller.
     */
    public void setOnGooglePayListener(OnGooglePayListener onGooglePayListener) {
        GooglePayManager.getInstance(mActivity).setPayListener(onGooglePayListener);
    }

    public void morePay(Activity activity, final String serverid, final String roleid, final String sdkuid, String ctext) {
        if (ClickGuard.isFastClick()) return;

        new MorePayDialog(activity, serverid, roleid, sdkuid, ctext).setListener(onMorePayListener);
    }

    public void goGooglePlay(Context context, String url) {
        if (ClickGuard.isFastClick()) return;

        ZalbeZoUtil.getInstance().goGooglePlay(context, url);
    }

    /**
     * Requests active info, then shows the BBS dialog when isShowBBS is "1" and the current time
     * in milliseconds is past dayClosetime; with the default dayClosetime of 0, only the flag
     * decides. It then resets onGetSuccess to false and refreshes the float.
     */
    public void initEyouServiceInfo(Activity activity, String serverid, String roleid, String sdkuid, OnActiveListener onActiveListener) {
        AccountApi.getInstance().getActiveInfo(activity, GameConfig.getInstance(activity).appId, GameConfig.getInstance(activity).appKey, serverid, roleid, sdkuid, onActiveListener);

        long ctime = System.currentTimeMillis();
        long daytime = (long) PrefUtil.get(activity, "dayClosetime", 0L);
        String isbbs = (String) PrefUtil.get(activity, "isShowBBS", "0");
        LogUtil.d("1111===" + daytime);
        if (isbbs.equals("1") && ctime > daytime) {
            new BbsDialog(activity, serverid, roleid, sdkuid, "0", "");
        }

        PrefUtil.put(activity, "onGetSuccess", false);
        FloatManager2.getInstance(activity).refreshFloat(false);

    }

    /**
     * Token overload: starts the background service with the token and shows the float only when
     * isShowFloat is "0", so with the default "1" no float appears; it does no BBS check and no
     * onGetSuccess reset.
     */
    public void initEyouServiceInfo(Activity activity, String serverid, String roleid, String sdkuid, String token, OnActiveListener onActiveListener) {
        AccountApi.getInstance().getActiveInfo(activity, GameConfig.getInstance(activity).appId, GameConfig.getInstance(activity).appKey, serverid, roleid, sdkuid, onActiveListener);
        ServiceLauncher.start(activity, serverid, roleid, sdkuid, token);
        //float
        if (PrefUtil.get(activity, "isShowFloat", "1").equals("0")) {
            FloatManager2.getInstance(activity).showFloat(serverid, roleid, sdkuid);
        }

    }

    public void startForGift(Activity activity, final String serverid, final String roleid, final String sdkuid, String ctext) {
        if (ClickGuard.isFastClick()) return;
        new GiftWebDialog(activity, serverid, roleid, sdkuid, ctext);

    }

    /**
     * Same as the overload above, but passes an empty ctext.
     */
    public void startForGift(Activity activity, final String serverid, final String roleid, final String sdkuid) {
        if (ClickGuard.isFastClick()) return;
        new GiftWebDialog(activity, serverid, roleid, sdkuid, "");

    }

    /**
     * 设置自动登录状态
     *
     * @param context
     * @param stauts  true or false
     */
    public void setAutoLoginStauts(Context context, boolean stauts) {
        // Stores the flag, then logs out of Facebook and LINE, hides the float and signs out of
        // Google, whatever value stauts has; changeAccountLogin depends on this full logout.
        ZalbeZoUtil.getInstance().setAutoLoginStauts(context, stauts);
        LoginManager.getInstance().logOut();
        LineLoginManager.getInstance().logout(context);
        if (FloatManager2.getInstance((Activity) context) != null) {
            FloatManager2.getInstance((Activity) context).hideFloat();
        }
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                        }
                    });
        }
    }

    public Boolean isOpenMorePay(Context context) {
        return ZalbeZoUtil.getInstance().isOpenMorePay(context);

    }

    public Boolean isTWDCurrency(Context context) {
        return ZalbeZoUtil.getInstance().isTWDCurrency(context);
    }

    /**
     * Only logs whether the Facebook SDK is already initialized; each call replaces the static
     * callback manager with a new one.
     */
    public void initFacebook(Context context) {
        LogUtil.d("facebookInitialized:" + FacebookSdk.isInitialized());
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * The checks are independent ifs, not else-ifs, so one result can reach several handlers:
     * request code 10001 with RESULT_OK goes to the pay manager, then ActivityResultHandler, then
     * EyouPermission. The Facebook callback manager always sees it first.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        //---google
        if (requestCode == 10001) {
            GooglePayManager.getInstance(mActivity).onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 9001) {
            GoogleSignInManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            new ActivityResultHandler(mActivity).onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled result of any request code resets ActivityResultHandler's static state.
            ActivityResultHandler.reset();
        }
        if (requestCode == LineLoginManager.REQUEST_CODE) {
            // Builds a new LINE manager for each result, while logout goes through getInstance.
            new LineLoginManager(mActivity).onActivityResult(mActivity, requestCode, resultCode, data);
        }
        EyouPermission.onActivityResult(requestCode, resultCode, data);

    }

    public void showGameC() {
    }

    /**
     * Silently ignores fast repeated taps and shows a message when any id is empty.
     */
    public void showIM(String serverid, String roleid, String sdkuid) {
        if (ClickGuard.isFastClick())
            return;
        if (ZalbeZoUtil.isNullOrEmpty(serverid)
                || ZalbeZoUtil.isNullOrEmpty(roleid)
                || ZalbeZoUtil.isNullOrEmpty(sdkuid)) {
            MessageDialogs.showMessage(mActivity, "serverid or roleid or sdkuid is null");
            return;
        }
        // isimshow blocks overlapping token requests. The token callbacks and a failed re-login
        // set it back to true.
        if (isimshow) {
            isimshow = false;
            // An sdkuid of "0" triggers a re-login first; the token request then uses the sdkuid
            // returned by the login callback, which shadows the parameter. When isimshow is false,
            // the whole call is a no-op.
            if (sdkuid.equals("0")) {
                AccountApi.getInstance().reLogin(mActivity, "0", new OnLoginListener() {
                    @Override
                    public void onLoginSuccessful(String sdkuid) {
                        LogUtil.d("serverid:" + serverid + ",roleid:" + roleid + ",sdkuid:" + sdkuid);
                        AccountApi.getInstance().getIMToken(mActivity, serverid, roleid, sdkuid, new IMTokenListener() {
                            @Override
                            public void onSuccess() {
                                isimshow = true;

                            }

                            @Override
                            public void onFailed() {
                                isimshow = true;
                            }
                        });
                    }

                    @Override
                    public void onLoginFailed(String exception) {
                        LogUtil.d("getAndroidIdFail:" + exception);
                        isimshow = true;
                    }
                });

            } else {
                LogUtil.d("serverid:" + serverid + ",roleid:" + roleid + ",sdkuid:" + sdkuid);
                AccountApi.getInstance().getIMToken(mActivity, serverid, roleid, sdkuid, new IMTokenListener() {
                    @Override
                    public void onSuccess() {
                        isimshow = true;
                    }

                    @Override
                    public void onFailed() {
                        isimshow = true;
                    }
                });
            }

        }
    }

    /**
     * With isEyouLogin at "1", login goes straight to LoginManager2 and refreshes the float; with
     * the default "0", the terms dialog is shown first and receives the listener.
     */
    public void login(final Activity activity, OnLoginListener onLoginListener) {
        if (PrefUtil.get(activity, "isEyouLogin", "0").equals("1")) {
            LoginManager2.getInstance().login(activity, onLoginListener);

            FloatManager2.getInstance(activity).refreshFloat(false);

        } else {
            new TermsDialog(activity, onLoginListener);
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Guarded against fast clicks; the four-argument overload below skips the guard and passes an
     * empty title.
     */
    public void showPreActivity(Activity activity, String serverid, String roleId, String sdkUid, String saleTitle) {
        if (ClickGuard.isFastClick()) return;
        BookingDialog.open(activity, serverid, roleId, sdkUid, saleTitle);
    }

    /**
     * Opens the same dialog with the same arguments as showReCallActivity.
     */
    public void showKRGift(Activity activity, String serverid, String roleId, String sdkUid,String saleTitle) {
        if (ClickGuard.isFastClick()) return;
        RecallGiftDialog.open(activity, serverid, roleId, sdkUid, saleTitle);
    }

    public void showReCallActivity(Activity activity, String serverid, String roleId, String sdkUid, String saleTitle) {
        if (ClickGuard.isFastClick()) return;
        RecallGiftDialog.open(activity, serverid, roleId, sdkUid, saleTitle);
    }

    /**
     * Goes through getInstance rather than this; after onDestroy that call rebuilds the instance
     * from the stored activity.
     */
    public void openCustomerService(String serverid, String roleId, String sdkUid) {
        EyouSDK.getInstance().showIM(serverid, roleId, sdkUid);
    }


    /**
     * The pay manager is released and the instance cleared before the float is torn down;
     * mActivity is kept, so getInstance can still rebuild from it.
     */
    public void onDestroy() {
        LogUtil.d("onDestroy");
        GooglePayManager.getInstance(mActivity).release();
        instance = null;
        ZalbeZoUtil.getInstance().clean();
        if (FloatManager2.getInstance(mActivity) != null) {
            FloatManager2.getInstance(mActivity).hideFloat();
        }
        FloatManager2.getInstance(mActivity).destroy();

    }

    public void showPreActivity(Activity activity, String serverid, String roleId, String sdkUid) {

        BookingDialog.open(activity, serverid, roleId, sdkUid, "");
    }

    /**
     * Forwards unchanged to EventReporter, as track below does.
     */
    public void timeTrack(Context context, String category, String action, String lable, String value, String memo) {
        EventReporter.getInstance().timeTrack(context, category, action, lable, value, memo);
    }

    public void track(Context context, String category, String action, String label, String value, String memo) {
        EventReporter.getInstance().track(context, category, action, label, value, memo);
    }

    /**
     * Runs on a new thread because the advertising-id lookup blocks and the Play services client
     * refuses to run on the main thread. On any lookup exception info stays null and nothing is
     * stored; a null id is stored as the string "null" because of the concatenation.
     */
    public void getAdvertId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                AdvertisingIdClient.Info info = null;
                try {
                    info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (info != null) {

                    try {
                        String advId = info.getId();
                        PrefUtil.put(context.getApplicationContext(), "advertId", "" + advId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }).start();
    }

    /**
     * Fast clicks and a null payParam return silently and an invalid payParam shows a message;
     * otherwise the server's answer selects one of four outcomes, either one of two dialogs or one
     * of two messages.
     */
    public void freePurchase(final Activity activity, final PayParam payParam) {
        if (ClickGuard.isFastClick()) return;
        if (payParam == null) {
            return;
        } else if (!payParam.checkParam()) {
            MessageDialogs.showMessage(activity, "payParam is null");
            return;
        }
        AccountApi.getInstance().getFreePurchaseInfo(activity, payParam, new OnFreePurchaseListener() {
            @Override
            public void unpurchased(String purchaseStatus, String bannerUrl) {
                new UnpurchasedDialog(activity, bannerUrl, payParam);
            }

            @Override
            public void purchased(String purchaseStatus, String bannerUrl) {
                new PurchasedDialog(activity, bannerUrl, payParam);
            }

            @Override
            public void error(String message) {
                MessageDialogs.showMessage(activity, message);
            }

            @Override
            public void expired() {
                MessageDialogs.showResourceMessage(activity, "activity_expired");
            }
        });
    }

    /**
     * Kept in a field so the button listener in requestPermission can dismiss the dialog it
     * belongs to.
     */
    ConfirmDialogBuilder mMaterialDialog2;

    /**
     * All dialog texts are resource strings looked up by name on mActivity. On denial, the
     * caller's onFail runs before any follow-up dialog, so it runs even if the user later grants
     * through settings.
     */
    public void requestPermission(String[] permission, final OnPermissionListener permissionViewCallback) {

        PermissionManager.with(mActivity)
                .request(new PermissionDialogBuilder()
                                .setPermissions(permission)
                                .setDeniedMessage(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_message_permission_failed")))
                                .setCancelText(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_cancel")))
                                .setSettingText(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_setting")))
                                .setRationaleMessage(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_message_permission_rationale")))
                                .setResumeText(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_resume"))).build(),
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                LogUtil.d("onGranted");
                                if (permissionViewCallback != null)
                                    permissionViewCallback.onSuccess();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                LogUtil.d("onDenied");
                                if (permissionViewCallback != null)
                                    permissionViewCallback.onFail();
                                // Permissions denied with "don't ask again" lead to the settings
                                // dialog; any other denial only gets the explanation dialog below.
                                if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {

                                    showSettingDialog(mActivity, deniedPermissions, permissionViewCallback);
                                } else {
                                    // The explanation dialog's single button only dismisses it and
                                    // does not request the permissions again.
                                    mMaterialDialog2 = new ConfirmDialogBuilder(mActivity)
                                            .setTitle(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_directions")))
                                            .setCancelable(true)
                                            .setMessage(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_reason")))

                                            .setPositiveButton(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_resume")),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            mMaterialDialog2.dismiss();

                                                        }
                                                    });
                                    mMaterialDialog2.show();
                                }
                            }
                        });
    }

    /**
     * Uses mActivity for all texts and the dialog. On the positive button, only the first denied
     * permission picks the settings request code: CAMERA gives 301, RECORD_AUDIO gives 302,
     * anything else 300. For [RECORD_AUDIO, CAMERA] that is 302, and the list must not be empty.
     */
    public void showSettingDialog(Context context, final List<String> permissions, final OnPermissionListener permissionViewCallback) {
        mMaterialDialog = new ConfirmDialogBuilder(mActivity)
                .setTitle(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_title_permission_failed")))
                .setCancelable(true)
                .setMessage(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_message_permission_failed")))

                .setPositiveButton(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_setting")),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                mMaterialDialog.dismiss();
                                if (permissions.get(0).equals(Manifest.permission.CAMERA)) {
                                    setPermission(301);
                                } else if (permissions.get(0).equals(Manifest.permission.RECORD_AUDIO)) {
                                    setPermission(302);
                                } else {
                                    setPermission(300);
                                }
                            }
                        }).setNegativeButton("キャンセル", new View.OnClickListener() {
                    // The negative button only dismisses the dialog, without opening settings.
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.show();
    }

    /**
     * Opens the app's permission settings screen through AndPermission, with code as its request
     * code.
     */
    private void setPermission(int code) {
        AndPermission.with(mActivity)
                .runtime()
                .setting()
                .start(code);
    }

    /**
     * Delegates to the bind manager, passing the caller's activity.
     */
    public void bindAccount(Activity activity, String sdkUid, OnBindListener onBindListener) {
        BindManager.getInstance().showBind(activity, sdkUid, onBindListener);
    }

    /**
     * Logs out of every provider first, then shows the account-switch dialog with the caller's
     * listener; the activity is cast inside setAutoLoginStauts.
     */
    public void changeAccountLogin(Activity activity, OnLoginListener onLoginListener) {
        setAutoLoginStauts(activity, false);
        new ChangeAccountDialog(activity, onLoginListener);
    }

    /**
     * These three methods forward to AccountManager and open its main dialog, float window or
     * secondary dialog.
     */
    public void openBbs(Activity activity, String channelId, String memberId, String memberMemo) {
        AccountManager.getInstance().showMainDialog(activity, channelId, memberId, memberMemo);
    }

    public void openSNS(Activity activity) {
        AccountManager.getInstance().showFloatWindow(activity);
    }

    public void openRate(Activity activity, String title, String id, String content) {
        AccountManager.getInstance().showSecondaryDialog(activity, title, id, content);
    }


}
