/*
 * Entry screen of the login flow. Each of the three buttons opens its own login or registration
 * screen and closes this one. The guest text is shown only when the init result allows guests, and
 * tapping it asks LoginPresenter for a guest login. On success the presenter calls back
 * onLoginSuccess, which runs checkCert on the user and closes the screen. Pressing back reports a
 * cancelled login to the game through CallbackHelper with ERROR_LOGIN_CANCEL.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.UserBean;

/**
 * 登录入口：账号登录、手机注册、账号注册、游客登录
 */
public class IndexActivity extends BaseActivity implements LoginContract.View, View.OnClickListener {
    // 在入口界面返回，即取消登录
    public static final int ERROR_LOGIN_CANCEL = -101;

    /**
     * Built in the field initializer, before onCreate runs, with this activity passed both as the
     * context and as the view the presenter reports to.
     */
    private LoginContract.Presenter mLoginPresenter = new LoginPresenter(this, this);

    public static void startIndex(Activity activity) {
        activity.startActivity(new Intent(activity, IndexActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln4_index"));
        findViewById(id("ln4_index_login_btn")).setOnClickListener(this);
        findViewById(id("ln4_index_mobile_regist_btn")).setOnClickListener(this);
        findViewById(id("ln4_index_account_regist_btn")).setOnClickListener(this);
        View guest = findViewById(id("ln4_index_guest_txt"));
        guest.setOnClickListener(this);
        // Reads initResultBean with no null check, so this screen expects init to have succeeded
        // before it is opened.
        if (!ValroVanContext.initResultBean.isGuest) {
            guest.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == id("ln4_index_login_btn")) {
            LoginActivity.startLogin(this);
            finish();
        } else if (v.getId() == id("ln4_index_mobile_regist_btn")) {
            MobileRegistActivity.startMobileRegist(this);
            finish();
        } else if (v.getId() == id("ln4_index_account_regist_btn")) {
            AccountRegistActivity.startAccountRegist(this);
            finish();
        } else {
            mLoginPresenter.doGuestLogin();
        }
    }

    @Override
    public void onBackPressed() {
        CallbackHelper.onLoginFailure(ERROR_LOGIN_CANCEL, string("ln4_login_cancel"));
        finish();
    }

    @Override
    public void onLoginSuccess(UserBean userBean) {
        checkCert(userBean);
        finish();
    }
}
