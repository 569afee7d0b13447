/*
 * Asks a logged-in account to bind a phone. The tip shows the account and its password, or nothing
 * for a null password. The get-code button is driven by MobileRegistPresenter through SmsButton.
 * Submit sends the login token, phone and code to UserManager.bindMobile. Success shows a message
 * and closes, an error is shown by Result, and the close button leaves without binding.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrovan.official.contract.MobileRegistContract;
import com.valrovan.official.contract.impl.MobileRegistPresenter;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.logic.UserManager;

/**
 * 提示未绑定手机的账号（游客账号会显示其密码）绑定手机
 */
public class BindNoticeActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_ACCOUNT = "extra_account";
    private static final String EXTRA_PASSWORD = "extra_password";
    private static final String EXTRA_TOKEN = "extra_token";

    private EditText mMobileEdt;
    private EditText mCodeEdt;
    private View mCodeBtn;
    private MobileRegistContract.Presenter mSmsPresenter;

    /**
     * Only the account, password and login token travel in the intent; the token is what
     * bindMobile later uses.
     */
    public static void showBindNotice(Activity activity, String account, String password, String unionUid, String loginToken) {
        Intent intent = new Intent(activity, BindNoticeActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_TOKEN, loginToken);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln4_bind_notice"));
        String password = getIntent().getStringExtra(EXTRA_PASSWORD);
        ((TextView) findViewById(id("ln4_bind_notice_txt"))).setText(String.format(string("ln4_bind_notice_tip"),
                getIntent().getStringExtra(EXTRA_ACCOUNT), password == null ? "" : password));
        mMobileEdt = (EditText) findViewById(id("ln4_bind_mobile_edt"));
        mCodeEdt = (EditText) findViewById(id("ln4_bind_code_edt"));
        mCodeBtn = findViewById(id("ln4_bind_code_btn"));
        mCodeBtn.setOnClickListener(this);
        // The presenter reports sends and the countdown to the SmsButton wrapper, which updates
        // this same button.
        mSmsPresenter = new MobileRegistPresenter(this, new SmsButton((TextView) mCodeBtn));
        mSmsPresenter.checkSmsState();
        findViewById(id("ln4_bind_submit_btn")).setOnClickListener(this);
        findViewById(id("ln4_bind_close_btn")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares against the code button's own id rather than a name lookup.
        if (v.getId() == mCodeBtn.getId()) {
            mSmsPresenter.sendSmsCode(mMobileEdt.getText().toString());
        } else if (v.getId() == id("ln4_bind_submit_btn")) {
            // Phone and code go as typed; no local check happens here, so any rejection comes back
            // through Result's error.
            UserManager.getInstance(this).bindMobile(this, getIntent().getStringExtra(EXTRA_TOKEN),
                    mMobileEdt.getText().toString(), mCodeEdt.getText().toString(), new Result<BaseResponse>() {
                        @Override
                        public void onComplete(BaseResponse t) {
                            // showError is only the toast helper, used here for the success
                            // message.
                            showError(string("ln4_bind_success"));
                            finish();
                        }
                    });
        } else {
            // The close button, or any other click, leaves without binding.
            finish();
        }
    }
}
