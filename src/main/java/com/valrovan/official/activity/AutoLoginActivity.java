/*
 * A countdown screen for automatic login. It takes the last user from LoginPresenter and the
 * seconds from the init result. mTick repaints the tip once a second through the Handler and, at
 * zero, starts a token login. The switch button, back and any login error all stop the countdown
 * and open LoginActivity with this user.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.vo.UserBean;

/**
 * 自动登录：倒计时 login_sec 秒后用保存的token登录，倒计时中可切换账号
 */
public class AutoLoginActivity extends BaseActivity implements LoginContract.View {
    private LoginContract.Presenter mLoginPresenter = new LoginPresenter(this, this);
    private Handler mHandler = new Handler();
    private UserBean mUser;
    private TextView mTipTxt;
    private int mCountdown;

    public static void startAutoLogin(Activity activity) {
        activity.startActivity(new Intent(activity, AutoLoginActivity.class));
    }

    /**
     * With login_sec 3 the tip shows 3, 2, then 1 a second apart, and the token login starts about
     * 3 s in. With 0 or less it starts at once, before any tip is shown.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mCountdown <= 0) {
                mLoginPresenter.doTokenLogin(mUser);
                return;
            }
            mTipTxt.setText(String.format(string("ln4_auto_login_tip"), mUser.getAccount(), mCountdown));
            mCountdown--;
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln4_auto_login"));
        mTipTxt = (TextView) findViewById(id("ln4_auto_login_tip_txt"));
        mUser = mLoginPresenter.getLastUser();
        mCountdown = ValroVanContext.initResultBean.login_sec;
        findViewById(id("ln4_auto_login_switch_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });
        // The first tick runs at once, so the tip is on screen as soon as the layout is.
        mTick.run();
    }

    @Override
    public void onBackPressed() {
        switchAccount();
    }

    // 停止倒计时，打开登录界面并带上当前账号
    private void switchAccount() {
        // The pending tick is removed so a token login cannot still fire after the user has left
        // for the login screen.
        mHandler.removeCallbacks(mTick);
        LoginActivity.startLogin(this, mUser);
        finish();
    }

    @Override
    public void onLoginSuccess(UserBean userBean) {
        checkCert(userBean);
        finish();
    }

    @Override
    public void showError(String msg) {
        // A failed automatic login shows the error, then drops back to manual login with the same
        // account.
        super.showError(msg);
        switchAccount();
    }
}
