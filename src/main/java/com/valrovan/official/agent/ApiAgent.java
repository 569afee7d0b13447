/*
 * Entry point through which the game drives the SDK: init, login, charge, logout, exit, role data
 * and Activity lifecycle forwarding. Init copies the app info into ValroVanContext and runs
 * InitialManager, sending the outcome to the caller's listener. Login and charge both read the
 * init result flags first. A disabled flag shows a notice whose close reports failure -102, a
 * non-empty notice is shown before going on, and otherwise they go on at once. The instance fields
 * link logout to the next login and setRoleData to payments, so the game must keep using one
 * ApiAgent instance.
 */
package com.valrovan.official.agent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valrovan.official.activity.AutoLoginActivity;
import com.valrovan.official.activity.BaseActivity;
import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.official.activity.PyActivity;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.CollectInfoManager;
import com.valrovan.official.logic.FloatManager;
import com.valrovan.official.logic.InitialManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.StringUtils;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.GameRoleBean;
import com.valrovan.official.vo.UserBean;

@SuppressLint("NewApi")
public class ApiAgent {
    private static final String TAG = "ApiAgent";
    // 当前活动的activity
    public static Activity curActivity;
    // 是否注销操作
    private boolean isLogout = false;
    /**
     * Set by setRoleData and read by showPay for the role id; if it was never set, payments send
     * an empty role id.
     */
    private GameRoleBean mGameRole;

    /**
     * 初始化SDK
     *
     * @param activity
     * @param appInfo
     * @param listener
     */
    public void valroVanInit(Activity activity, AppInfo appInfo, final CallbackHelper.OnInitListener listener) {
        // 获取初始化信息
        ValroVanContext.context = activity;
        // valroVanLogin reuses the appInfo stored here to retry init when init has not succeeded.
        curActivity = activity;
        ValroVanContext.appInfo = appInfo;
        // Host and language values are copied out of appInfo into the shared context, which the
        // rest of the SDK reads.
        ValroVanContext.host = appInfo.getHost();
        ValroVanContext.language = appInfo.getLanguage();
        ValroVanContext.source_language = appInfo.getSource_language();
        Constant.Message.init();
        // onStart does nothing and onComplete ignores the response; the listener is optional in
        // both outcomes.
        InitialManager.getInstance(activity).init(activity, new IResponse<InitializeResponse>() {
            @Override
            public void onStart() {
                // 初始化开始
            }

            @Override
            public void onError(ValroVanException e) {
                // 初始化失败
                if (listener != null) {
                    // The listener receives the error code and message from the ValroVanException
                    // unchanged.
                    listener.onFailure(e.getErrorCode(), e.getMessage());
                }
            }

            @Override
            public void onComplete(InitializeResponse t) {
                // 初始化完成
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    /**
     * 显示用户登录
     *
     * @param activity
     */
    public void valroVanLogin(final Activity activity) {
        // Every login call updates the shared current activity, including calls that end in a
        // retried init.
        curActivity = activity;
        if (ValroVanContext.isInitSucc()) {
            // When the server disables login, closing the notice reports failure -102 and no login
            // screen opens.
            if (!ValroVanContext.initResultBean.is_login) {
                // 游戏禁止登录
                NoticeDialogActivity.showNoticeDialog(activity, Constant.Message.LOGIN_DISABLE_TITLE,
                        ValroVanContext.initResultBean.login_notice, new NoticeDialogActivity.OnCloseListener() {
                            @Override
                            public void onClose() {
                                CallbackHelper.onLoginFailure(-102, Constant.Message.LOGIN_DISABLE_MESSAGE);
                            }
                        });
            } else if (!StringUtils.isEmpty(ValroVanContext.initResultBean.login_notice)) {
                // 显示登录公告
                NoticeDialogActivity.showNoticeDialog(activity, Constant.Message.BULLETIN,
                        ValroVanContext.initResultBean.login_notice, new NoticeDialogActivity.OnCloseListener() {
                            @Override
                            public void onClose() {
                                // Login continues only after the user closes the login notice.
                                doLogin(activity);
                            }
                        });
            } else {
                doLogin(activity);
            }
        } else if (!ValroVanContext.isInitSucc()) {
            // A null appInfo means valroVanInit was never called, so there is nothing to retry
            // with and login fails with -104.
            if (ValroVanContext.appInfo == null) {
                CallbackHelper.onLoginFailure(-104, Constant.Message.INIT_NULL);
            } else {
                // After a retried init succeeds, the flow goes straight to doLogin, without the
                // is_login and notice checks above.
                valroVanInit(activity, ValroVanContext.appInfo, new CallbackHelper.OnInitListener() {

                    @Override
                    public void onSuccess() {
                        doLogin(activity);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // Both init-related failures use -104; only the message tells INIT_NULL
                        // apart from LOGIN_INIT_FAIL.
                        CallbackHelper.onLoginFailure(-104, Constant.Message.LOGIN_INIT_FAIL);
                    }
                });
            }
        }
    }

    /**
     * Picks the first screen: manual login right after a logout, auto login when a saved user
     * exists, and otherwise the index screen.
     */
    private void doLogin(final Activity activity) {
        if (isLogout) {
            LoginActivity.startLogin(activity);
            // The flag is cleared once used, so only the first login after a logout is forced to
            // be manual.
            isLogout = false;
        } else if (UserManager.getInstance(activity).isAutoLogin(activity)) {
            // Auto login runs inline only when init succeeded and login_sec is 0; otherwise
            // AutoLoginActivity takes over.
            if (ValroVanContext.isInitSucc() && ValroVanContext.initResultBean.login_sec == 0) {
                // 进行用户登录
                UserBean autoLoginUser = UserManager.getInstance(activity).getAutoLoginUser(activity);
                UserManager.getInstance(activity).doAutoLogin(activity, autoLoginUser, new IResponse<UserBean>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(UserBean t) {
                        // On success, the floating button appears and the cert check runs for the
                        // logged-in user.
                        FloatManager.getInstance(activity).showFloat();
                        BaseActivity.checkCert(t);
                    }

                    @Override
                    public void onError(ValroVanException e) {
                        // A failed auto login shows the error and falls back to the manual login
                        // screen.
                        Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        LoginActivity.startLogin(activity);
                    }
                });
            } else {
                // 进行初始化加载
                AutoLoginActivity.startAutoLogin(activity);
            }
        } else {
            // No auto-login user, so the index screen lets the user choose how to sign in.
            IndexActivity.startIndex(activity);
        }
    }

    /**
     * 支付
     *
     * @param context
     * @param orderId
     * @param goodName
     * @param amount
     * @param serverNo
     * @param roleName
     * @param rolelevel
     * @param isFixed
     * @param extension
     * @param onChargeListener
     */
    public void valroVanCharge(final Context context, final String orderId, final String goodName, final long amount,
                            final String serverNo, final String roleName, final String rolelevel, final boolean isFixed, final String extension,
                            final CallbackHelper.OnChargeListener onChargeListener) {
        // The listener is registered before any checks, so it is stored even when no payment
        // screen opens.
        CallbackHelper.setOnChargeListener(onChargeListener);
        // If init has not succeeded, nothing further happens and no charge callback is sent.
        if (ValroVanContext.isInitSucc()) {
            if (!ValroVanContext.initResultBean.is_pay) {
                // 游戏禁止支付
                NoticeDialogActivity.showNoticeDialog(context, Constant.Message.PAY_DISABLE_TITLE,
                        ValroVanContext.initResultBean.pay_notice, new NoticeDialogActivity.OnCloseListener() {
                            @Override
                            public void onClose() {
                                // When the server disables payments, closing the notice reports
                                // charge failure -102.
                                CallbackHelper.onChargeFailure(-102, Constant.Message.PAY_DISABLE_MESSAGE);
                            }
                        });
            } else if (!StringUtils.isEmpty(ValroVanContext.initResultBean.pay_notice)) {
                // 显示支付公告
                NoticeDialogActivity.showNoticeDialog(context, Constant.Message.BULLETIN,
                        ValroVanContext.initResultBean.pay_notice, new NoticeDialogActivity.OnCloseListener() {
                            @Override
                            public void onClose() {
                                // The payment screen opens only after the user closes the payment
                                // notice.
                                showPay(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, onChargeListener);
                            }
                        });
            } else {
                showPay(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, onChargeListener);
            }
        }
    }

    /**
     * Opens the payment channel screen only for a logged-in user; with no current user it returns
     * without any callback. The listener is not passed on, since valroVanCharge already registered
     * it.
     */
    private void showPay(Context context, String orderId, String goodName, long amount,
                         String serverNo, String roleName, String rolelevel, boolean isFixed, String extension,
                         final CallbackHelper.OnChargeListener listener) {
        if (ValroVanContext.currentUser != null) {
            // 启动支付页面
            PyActivity.startGetPayChannel(context, orderId, goodName, amount, serverNo, mGameRole == null ? ""
                    : mGameRole.getRoleid(), roleName, rolelevel, extension, isFixed);
        }
    }

    public void valroVanLogout(final Activity activity) {
        // Set before logging out so that the next valroVanLogin goes straight to manual login.
        isLogout = true;
        UserManager.getInstance(activity).logoutUser(activity, ValroVanContext.currentUser);
        // Success is reported right after the logout call, without waiting on any result from
        // UserManager.
        CallbackHelper.onLogoutSuccess();
    }

    /**
     * Only forwards to the game's onGameExit; with a null listener nothing happens.
     */
    public void ValroVanExit(final Activity activity, final CallbackHelper.OnExitListener exitListener) {
        if (exitListener != null) {
            exitListener.onGameExit();
        }
    }

    public void setRoleData(final Context context, GameRoleBean gameRole) {
        mGameRole = gameRole;
        // Role data is also sent to the collector, with no callback.
        CollectInfoManager.getInstance().collectGameRoleInfo(context, gameRole, null);
    }

    /**
     * Empty hooks let the game forward every lifecycle event; only onStop, onDestroy and onResume
     * do any work.
     */
    public void onNewIntent(Intent intent) {
    }

    public void onCreate(Activity activity) {
    }

    public void onStop(Activity activity) {
        // The floating button is removed only while a user is logged in.
        if (ValroVanContext.isLogin) {
            FloatManager.getInstance(activity).removeFloat();
        }
        // 停止所有网络请求
        OkHttpAsyncTask.stopAllHttpTask();
    }

    public void onDestroy(Activity activity) {
        if (ValroVanContext.isLogin) {
            FloatManager.getInstance(activity).removeFloat();
        }
    }

    /**
     * Shows the floating button again on resume, matching its removal in onStop.
     */
    public void onResume(Activity activity) {
        if (ValroVanContext.isLogin) {
            FloatManager.getInstance(activity).showFloat();
        }
    }

    public void onPause(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
