/*
 * The base for the SDK's screens. Before the framework's onCreate it applies the skin chosen by
 * init, and it looks up layouts, ids, styles and strings by name through getIdentifier. Two inner
 * helpers serve the screens: Result shows a request's error, and SmsButton lets a
 * MobileRegistPresenter drive a get-code button. The static checkCert is the step every screen
 * runs after a successful login.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.MobileRegistContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.UserBean;

/**
 * SDK界面的基类：按名称查找资源，应用初始化指定的皮肤
 */
public class BaseActivity extends Activity {
    // 拒绝用户协议时回调登录失败的错误码
    public static final int ERROR_PROTOCOL_REFUSED = -103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a successful init the manifest theme stays; the skin is set before
        // super.onCreate so the window is built with it.
        if (ValroVanContext.isInitSucc()) {
            setTheme(style(ValroVanContext.initResultBean.skin));
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the package.
     */
    public int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    public int layout(String name) {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    public int style(String name) {
        return getResources().getIdentifier(name, "style", getPackageName());
    }

    public String string(String name) {
        // getString throws Resources.NotFoundException when the name resolves to 0.
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }

    public void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 请求的回调，失败时提示错误
     */
    abstract class Result<T> implements IResponse<T> {
        @Override
        public void onStart() {
        }

        @Override
        public void onError(ValroVanException e) {
            // Goes through the enclosing activity's showError, so an override such as
            // AutoLoginActivity's, which also switches account, runs on every request error.
            showError(e.getMessage());
        }
    }

    /**
     * 获取验证码的按钮，和手机注册界面一样由 MobileRegistPresenter 倒计时，结束后可以再次发送
     */
    class SmsButton implements MobileRegistContract.View {
        private final TextView mButton;

        SmsButton(TextView button) {
            mButton = button;
        }

        @Override
        public void sendSmsSucc() {
            // Disabled while the code countdown runs, so the user cannot send again.
            mButton.setEnabled(false);
        }

        @Override
        public void refeshSmsCountDown(int countdown) {
            // A countdown of 60 shows as "  60s  ", padded with two spaces on each side.
            mButton.setText("  " + countdown + "s  ");
        }

        @Override
        public void smsCountDownFinish() {
            mButton.setText(string("ln4_mobile_regist_sms"));
            mButton.setEnabled(true);
        }

        @Override
        public boolean isAgreeProto() {
            // Always true, so the presenter's terms check never blocks sending a code from these
            // screens.
            return true;
        }

        @Override
        public void regMobileSucc(String userName, String password) {
        }

        @Override
        public void showError(String msg) {
            BaseActivity.this.showError(msg);
        }
    }

    /**
     * 每次登录成功后调用：账号需先同意用户协议，然后通知游戏登录成功，未实名的账号打开实名认证
     */
    public static void checkCert(final UserBean user) {
        // The SDK's stored context is used, not an activity, so this keeps working after the
        // screen that logged in has finished.
        final Context context = ValroVanContext.context;
        // The terms dialog is shown after every login, and the game hears nothing until the user
        // agrees or closes it.
        ProtocalDialogActivity.showProtocalDialog(context, user.getAccount(), ValroVanContext.initResultBean.protocalUrl,
                new ProtocalDialogActivity.OnCloseListener() {
                    @Override
                    public void onClose() {
                        // Refusing logs this user out first, then reports a login failure with
                        // code -103 and the refusal text.
                        UserManager.getInstance(context).logoutUser(context, user);
                        CallbackHelper.onLoginFailure(ERROR_PROTOCOL_REFUSED, 
                                context.getString(ResourcesUtil.get().getString("ln4_protocal_refused")));
                    }

                    @Override
                    public void onAgree() {
                        // The game is told of the login before any real-name screen opens; that
                        // screen appears only for NOT_AUTH, and the forced flag is passed to it.
                        ValroVanContext.certResult = CertResult.parseResult(user.getIs_force_cert(), user.getForce_cert_status());
                        CallbackHelper.onLoginSuccess(user);
                        if (ValroVanContext.certResult.getForce_cert_status() == CertResult.NOT_AUTH) {
                            CertActivity.showCertUI(context, user.getCert_msg(), user.getCurrent_time(), user.getExpire_time(),
                                    ValroVanContext.certResult.isForce(), false);
                        }
                    }
                });
    }
}
