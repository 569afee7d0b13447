/*
 * A password reset with a bound phone, an SMS code and a new password, started for result with
 * request code 11. The code button works through SmsButton. Submit calls
 * UserManager.forgetPassword, and the returned user is logged in with the new password. A
 * successful login runs checkCert, sets result 1 and closes, so the login screen that started it
 * can close too.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.MobileRegistContract;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.contract.impl.MobileRegistPresenter;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.vo.UserBean;

/**
 * 忘记密码：用绑定的手机和短信验证码重设密码，然后用新密码登录。
 * 登录成功返回结果码1，打开它的登录界面随之关闭
 */
public class ForgetPasswordActivity extends BaseActivity implements LoginContract.View, View.OnClickListener {
    /**
     * The caller must pass this request code to startActivityForResult, as startForgetPassword
     * does, to match the result in onActivityResult.
     */
    public static final int REQUEST_CODE = 11;
    public static final int RESULT_LOGIN = 1;

    private LoginContract.Presenter mLoginPresenter = new LoginPresenter(this, this);
    private EditText mMobileEdt;
    private EditText mCodeEdt;
    private EditText mPswEdt;
    private View mCodeBtn;
    private MobileRegistContract.Presenter mSmsPresenter;

    public static void startForgetPassword(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ForgetPasswordActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln4_forget_psw"));
        mMobileEdt = (EditText) findViewById(id("ln4_forget_psw_mobile_edt"));
        mCodeEdt = (EditText) findViewById(id("ln4_forget_psw_code_edt"));
        mPswEdt = (EditText) findViewById(id("ln4_forget_psw_psw_edt"));
        mCodeBtn = findViewById(id("ln4_forget_psw_code_btn"));
        mCodeBtn.setOnClickListener(this);
        mSmsPresenter = new MobileRegistPresenter(this, new SmsButton((TextView) mCodeBtn));
        mSmsPresenter.checkSmsState();
        findViewById(id("ln4_forget_psw_submit_btn")).setOnClickListener(this);
        findViewById(id("ln4_forget_psw_back_ibtn")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once per click and kept final, so the reset callback logs in with the password that
        // was submitted even if the field changes while the request runs.
        final String password = mPswEdt.getText().toString();
        if (v.getId() == mCodeBtn.getId()) {
            mSmsPresenter.sendSmsCode(mMobileEdt.getText().toString());
        } else if (v.getId() == id("ln4_forget_psw_submit_btn")) {
            UserManager.getInstance(this).forgetPassword(this, mMobileEdt.getText().toString(), mCodeEdt.getText().toString(),
                    password, new Result<UserBean>() {
                        @Override
                        public void onComplete(UserBean t) {
                            // The server's user object gets the typed password and the account
                            // type, so the login uses the new password.
                            t.setPassword(password);
                            t.setType(UserBean.TYPE_ACCOUNT);
                            mLoginPresenter.doLogin(t);
                        }
                    });
        } else {
            // Back leaves with no result set, so the caller sees a cancel and stays open.
            finish();
        }
    }

    @Override
    public void onLoginSuccess(UserBean userBean) {
        checkCert(userBean);
        // setResult comes before finish so the result reaches the caller.
        setResult(RESULT_LOGIN);
        finish();
    }
}
