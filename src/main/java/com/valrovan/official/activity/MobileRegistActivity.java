/*
 * Lets a user register with a phone number, an SMS code and a password, then logs straight in with
 * those same credentials. setupViews binds every clickable view and the password checkbox to one
 * inner handler, MobileRegistEvent, which tells views apart by id and turns each click into a
 * presenter call or a move to another screen. The overridden view methods drive the SMS button
 * through disable, countdown and re-enable, and report the consent checkbox. On registration
 * success, regMobileSucc reports the new account through CallbackHelper and hands a UserBean to
 * the login presenter, and onLoginSuccess checks the cert and closes the screen.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.MobileRegistContract;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.contract.impl.MobileRegistPresenter;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册界面
 *
 */
public class MobileRegistActivity extends BaseActivity implements MobileRegistContract.View, LoginContract.View {

    /**
     * Starts this screen from any Activity. No extras are passed, so everything it shows comes
     * from ValroVanContext.
     */
    public static void startMobileRegist(Activity context) {
        Intent intent = new Intent(context, MobileRegistActivity.class);
        context.startActivity(intent);
    }

    /**
     * View references stay null until setupViews runs in onCreate, so no view callback may touch
     * them before that.
     */
    private ImageButton mBackIbtn;
    private EditText mAccountEdt;
    private EditText mPswEdt;
    private CheckBox mPswChk;
    private EditText mCodeEdt;
    private Button mCodeBtn;

    private CheckBox mProtocalChk;
    private TextView mProtocalTxt;

    private Button mSubmitBtn;
    private TextView mGuestTxt;
    private TextView mAccountRegistTxt;

    /**
     * One handler instance serves every listener bound in setupViews, so all clicks end up in the
     * same id dispatch.
     */
    private MobileRegistEvent mEvent = new MobileRegistEvent();

    /**
     * Both presenters are built at construction, before onCreate, with this activity in both
     * arguments, so they already exist when onCreate calls checkSmsState.
     */
    private MobileRegistContract.Presenter mPresenter = new MobileRegistPresenter(this, this);

    private LoginContract.Presenter mLoginPresenter = new LoginPresenter(this, this);

    /**
     * System back takes the same route as the back button: it opens IndexActivity and finishes,
     * instead of just popping this screen.
     */
    @Override
    public void onBackPressed() {
        mEvent.back();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the ids below are looked up by name string, so each name must match the
        // resource exactly.
        setContentView(layout("ln4_mobile_regist"));
        // Views are bound before the presenter is asked for anything, so any view callback that
        // follows finds non-null fields.
        setupViews();
        // first need check sms state
        mPresenter.checkSmsState();
    }

    /**
     * find view and bind event
     */
    private void setupViews() {
        mBackIbtn = (ImageButton) findViewById(id("ln4_mobile_regist_back_ibtn"));
        mAccountEdt = (EditText) findViewById(id("ln4_mobile_regist_accout_edt"));
        mPswEdt = (EditText) findViewById(id("ln4_mobile_regist_psw_edt"));
        mPswChk = (CheckBox) findViewById(id("ln4_mobile_regist_psw_chk"));
        mCodeEdt = (EditText) findViewById(id("ln4_mobile_regist_code_edt"));
        mCodeBtn = (Button) findViewById(id("ln4_mobile_regist_code_btn"));
        mProtocalChk = (CheckBox) findViewById(id("ln4_mobile_regist_protocal_chk"));
        mProtocalTxt = (TextView) findViewById(id("ln4_mobile_regist_protocal_txt"));
        mSubmitBtn = (Button) findViewById(id("ln4_mobile_regist_submit_btn"));
        mGuestTxt = (TextView) findViewById(id("ln4_mobile_regist_guest_txt"));
        mAccountRegistTxt = (TextView) findViewById(id("ln4_mobile_regist_account_regist_txt"));

        mBackIbtn.setOnClickListener(mEvent);
        mPswChk.setOnCheckedChangeListener(mEvent);
        mCodeBtn.setOnClickListener(mEvent);
        mProtocalTxt.setOnClickListener(mEvent);
        mSubmitBtn.setOnClickListener(mEvent);
        mGuestTxt.setOnClickListener(mEvent);
        mAccountRegistTxt.setOnClickListener(mEvent);
        // set default display
        if (!ValroVanContext.initResultBean.isGuest){
            mGuestTxt.setVisibility(View.GONE);
        }
        // When isValroVan is false, the protocol box is hidden but pre-checked. isAgreeProto() then
        // reports true even though the user never sees the box.
        if (!ValroVanContext.initResultBean.isValroVan) {
            mProtocalTxt.setText(string("ln4_mobile_regist_protocal_brief"));
            mProtocalChk.setChecked(true);
            mProtocalTxt.setVisibility(View.GONE);
            mProtocalChk.setVisibility(View.GONE);
        } else {
            // When the box is shown it starts unchecked, so the user must tick it before
            // isAgreeProto returns true.
            mProtocalChk.setChecked(false);
        }

    }

    /**
     * The button stays disabled until smsCountDownFinish enables it again.
     */
    @Override
    public void sendSmsSucc() {
        // 禁用发送按钮
        mCodeBtn.setEnabled(false);
    }

    @Override
    public void refeshSmsCountDown(int countdown) {
        // The padding keeps the label wide; for example, 60 shows as "  60s  ".
        mCodeBtn.setText("  " + countdown + "s  ");
    }

    @Override
    public void smsCountDownFinish() {
        // Restores the original label and lets the user ask for another code.
        mCodeBtn.setText(string("ln4_mobile_regist_sms"));
        mCodeBtn.setEnabled(true);
    }

    @Override
    public boolean isAgreeProto() {
        // Returns the checkbox state; while the box is hidden (isValroVan false) this is the true
        // preset in setupViews.
        return mProtocalChk.isChecked();
    }

    /**
     * Turns the new credentials into a plain account-type UserBean for login and builds the extras
     * that go with the registration callback.
     */
    @Override
    public void regMobileSucc(String userName, String password) {
        UserBean bean = new UserBean();
        bean.setAccount(userName);
        bean.setPassword(password);
        bean.setType(UserBean.TYPE_ACCOUNT);

        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("type", "mobile");
            // The value is the string "true", not a JSON boolean.
            jsonObject.put("is_update", "true");
        } catch (JSONException e) {
            // JSONObject.put with non-null keys and string values does not throw in practice; the
            // catch only logs.
            e.printStackTrace();
        }
        // The registration callback fires before the login attempt, so the game hears about the
        // new account even if the login that follows fails.
        CallbackHelper.onRegisterSuccess(userName, jsonObject);
        // login after success
        mLoginPresenter.doLogin(bean);
    }

    /**
     * checkCert runs before finish, so whatever it starts is launched while this activity still
     * exists.
     */
    @Override
    public void onLoginSuccess(UserBean userBean) {
        checkCert(userBean);
        finish();
    }

    /**
     * Dispatches on view ids read from the bound fields, so each bound view needs its own distinct
     * id or the first match in the chain wins.
     */
    private class MobileRegistEvent implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

        @Override
        public void onClick(View v) {
            if (v.getId() == mBackIbtn.getId()){
                back();
            } else if (v.getId() == mCodeBtn.getId()) {
                sendCode();
            } else if (v.getId() == mProtocalTxt.getId()) {
                readProtocal();
            } else if (v.getId() == mSubmitBtn.getId()) {
                submit();
            } else if (v.getId() == mGuestTxt.getId()) {
                guestLogin();
            } else if (v.getId() == mAccountRegistTxt.getId()) {
                accountRegist();
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            // Only the password checkbox is bound here; checked shows the password as plain text,
            // unchecked masks it.
            if (v.getId() == mPswChk.getId()) {
                mPswEdt.setTransformationMethod(isChecked? HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
            }
        }

        /**
         * Opens the index screen and then removes this one, so back never returns to the activity
         * that opened registration.
         */
        void back() {
            IndexActivity.startIndex(MobileRegistActivity.this);
            finish();
        }

        void sendCode() {
            // The phone number is passed as typed; any format checks happen in the presenter.
            mPresenter.sendSmsCode(mAccountEdt.getText().toString());
        }

        /**
         * The protocol page can only be opened after init has succeeded, because its URL comes
         * from the init result; otherwise a toast is shown instead.
         */
        void readProtocal() {
            if (ValroVanContext.isInitSucc()) {
                NoticeDialogActivity.showWebDialog(MobileRegistActivity.this, ValroVanContext.initResultBean.protocalUrl, null);
            } else {
                Toast.makeText(MobileRegistActivity.this,string("ln4_mobile_regist_protocol_fail"), Toast.LENGTH_SHORT).show();
            }
        }

        void submit() {
            // The argument order is account, SMS code, password, which is not the order the fields
            // appear in.
            mPresenter.regAccount(mAccountEdt.getText().toString(), mCodeEdt.getText().toString(), mPswEdt.getText().toString());
        }

        void guestLogin() {
            mLoginPresenter.doGuestLogin();
        }

        /**
         * Finishing after the switch means back from account registration does not land here
         * again.
         */
        void accountRegist(){
            AccountRegistActivity.startAccountRegist(MobileRegistActivity.this);
            finish();
        }
    }


}
