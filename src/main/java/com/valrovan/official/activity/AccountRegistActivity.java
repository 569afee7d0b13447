/*
 * A registration form with account, password and terms checkbox. Submit hands the fields to
 * AccountRegPresenter, which reports back through regAccountSucc. That reports the new account to
 * the game and logs in with the same credentials through LoginPresenter. A successful login runs
 * the shared checkCert step and closes the form, and back always returns to the index screen.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.AccountRegContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.AccountRegPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号注册界面，注册成功后直接登录
 */
public class AccountRegistActivity extends BaseActivity implements AccountRegContract.View, LoginContract.View, View.OnClickListener {
    /**
     * Both presenters get this activity twice, as the context and as the view that receives their
     * results.
     */
    private AccountRegContract.Presenter mPresenter = new AccountRegPresenter(this, this);
    private LoginContract.Presenter mLoginPresenter = new LoginPresenter(this, this);
    private EditText mAccountEdt;
    private EditText mPswEdt;
    private CheckBox mProtocalChk;

    public static void startAccountRegist(Activity activity) {
        activity.startActivity(new Intent(activity, AccountRegistActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln4_account_regist"));
        mAccountEdt = (EditText) findViewById(id("ln4_account_regist_accout_edt"));
        mPswEdt = (EditText) findViewById(id("ln4_account_regist_psw_edt"));
        mProtocalChk = (CheckBox) findViewById(id("ln4_account_regist_protocal_chk"));
        View protocalTxt = findViewById(id("ln4_account_regist_protocal_txt"));
        protocalTxt.setOnClickListener(this);
        findViewById(id("ln4_account_regist_submit_btn")).setOnClickListener(this);
        findViewById(id("ln4_account_regist_back_ibtn")).setOnClickListener(this);
        // 同手机注册：非官方版本不显示协议，默认同意
        if (!ValroVanContext.initResultBean.isValroVan) {
            // Checked before it is hidden, so isAgreeProto() still reports agreement to the
            // presenter.
            mProtocalChk.setChecked(true);
            mProtocalChk.setVisibility(View.GONE);
            protocalTxt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name on each click. Any view other than submit and the terms text,
        // that is the back button, falls through to onBackPressed.
        if (v.getId() == id("ln4_account_regist_submit_btn")) {
            mPresenter.regAccount(mAccountEdt.getText().toString(), mPswEdt.getText().toString());
        } else if (v.getId() == id("ln4_account_regist_protocal_txt")) {
            NoticeDialogActivity.showWebDialog(this, ValroVanContext.initResultBean.protocalUrl, null);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the index screen, whatever opened this one.
        IndexActivity.startIndex(this);
        finish();
    }

    @Override
    public boolean isAgreeProto() {
        return mProtocalChk.isChecked();
    }

    @Override
    public void regAccountSucc(String uname, String upsw) {
        // The registration report carries type "account" and is_update "true", both as strings.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "account");
            jsonObject.put("is_update", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallbackHelper.onRegisterSuccess(uname, jsonObject);
        UserBean bean = new UserBean();
        bean.setAccount(uname);
        bean.setPassword(upsw);
        bean.setType(UserBean.TYPE_ACCOUNT);
        // Logs in with exactly what was just registered, as an account-type user.
        mLoginPresenter.doLogin(bean);
    }

    @Override
    public void onLoginSuccess(UserBean userBean) {
        // checkCert works through the SDK's stored context rather than this activity, so its
        // dialogs do not depend on this screen staying open after finish().
        checkCert(userBean);
        finish();
    }
}
