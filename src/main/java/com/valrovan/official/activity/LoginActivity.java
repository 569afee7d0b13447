/*
 * Login screen that signs in with a password, with a saved login token, or as a guest, all through
 * LoginPresenter. On create, setupViews builds a dropdown PopupWindow over the presenter's saved
 * login records. setListener routes clicks, checkbox changes, focus and popup dismissal to a
 * single LoginActivityEvent, and initAccount prefills an account. Whether submit sends a password
 * or a token depends on shared state: the visibility of the password-reveal checkbox, the
 * isChangeAccount flag kept by the account field's TextWatcher, and the token that selectAccount
 * stores as the password field's tag. A successful login runs checkCert and closes the screen.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

import java.util.List;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements LoginContract.View  {
    /**
     * Read by initAccount, which prefills the account only when both keys are present.
     */
    private static final String EXTRA_USERNAME = "extra_username";
    private static final String EXTRA_TOKEN = "extra_token";

    private LoginActivityEvent mEvent = new LoginActivityEvent();
    private DropdownAdapter mAdapter;
    private EditText mAccountEdt;
    private RelativeLayout mAccountLayout;
    private CheckBox mAccountChk;
    private EditText mPswEdt;
    private CheckBox mPswChk;
    private Button mSubmitBtn;
    private TextView mGuestLoginTxt;
    private TextView mForgotPswTxt;
    private PopupWindow mDropdownWindow;
    /**
     * Created at field initialization, before onCreate, with this activity serving as both context
     * and view.
     */
    private LoginContract.Presenter mLoginPres = new LoginPresenter(this, this);
    private ImageButton mBackIBtn;
    private boolean isChangeAccount = false;
    private String user = "";

    public static void startLogin(Activity activity) {
        startLogin(activity, null);
    }

    /**
     * A null user adds no extras, so initAccount falls back to the presenter's last user.
     */
    public static void startLogin(Activity activity, UserBean user) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (user != null) {
            intent.putExtra(EXTRA_USERNAME, user.getAccount());
            intent.putExtra(EXTRA_TOKEN, user.getLogin_token());
        }
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        mEvent.back();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln4_login"));
        setupViews();
        setListener();
        initAccount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen when the password-recovery screen returns RESULT_LOGIN for its
        // request code.
        if (requestCode == ForgetPasswordActivity.REQUEST_CODE && resultCode==ForgetPasswordActivity.RESULT_LOGIN){
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initAccount() {
        Intent intent = getIntent();
        // If only one extra is present, this branch is skipped and the last saved user is used
        // instead.
        if (intent.hasExtra(EXTRA_USERNAME) && intent.hasExtra(EXTRA_TOKEN)) {
            UserBean lastUser = new UserBean();
            lastUser.setAccount(intent.getStringExtra(EXTRA_USERNAME));
            lastUser.setLogin_token(intent.getStringExtra(EXTRA_TOKEN));
            mEvent.selectAccount(lastUser);
        } else {
            UserBean lastUser = mLoginPres.getLastUser();
            if (lastUser != null) {
                mEvent.selectAccount(lastUser);
            }
        }
    }

    private void setupViews() {
        mAccountLayout = (RelativeLayout) findViewById(id("ln4_login_account_layout"));
        mAccountEdt = (EditText) findViewById(id("ln4_login_accout_edt"));
        mAccountChk = (CheckBox) findViewById(id("ln4_login_account_chk"));
        mPswEdt = (EditText) findViewById(id("ln4_login_psw_edt"));
        mPswChk = (CheckBox) findViewById(id("ln4_login_psw_chk"));
        mSubmitBtn = (Button) findViewById(id("ln4_login_submit_btn"));
        mGuestLoginTxt = (TextView) findViewById(id("ln4_login_guest_txt"));
        mForgotPswTxt = (TextView) findViewById(id("ln4_login_forget_psw_txt"));
        mBackIBtn = (ImageButton) findViewById(id("ln4_login_back_ibtn"));

        // The guest link stays visible only when the init result allows guest login.
        if (!ValroVanContext.initResultBean.isGuest) {
            mGuestLoginTxt.setVisibility(View.GONE);
        }

        View window = LayoutInflater.from(this).inflate(layout("ln4_login_record_window"), null);
        ListView loginRecordList = (ListView) window.findViewById(id( "ln4_login_record_list"));
        // The adapter holds the list returned by getLoginRecord itself; removals from the dropdown
        // remove entries from that list.
        mAdapter = new DropdownAdapter(mLoginPres.getLoginRecord());
        loginRecordList.setAdapter(mAdapter);

        // Created at 0 by 0 size; showAccountList sets the real size before each showing.
        mDropdownWindow = new PopupWindow(window, 0, 0, true);
        mDropdownWindow.setOutsideTouchable(true);
        // An empty background drawable is set together with setOutsideTouchable so that touches
        // outside dismiss the window.
        mDropdownWindow.setBackgroundDrawable(new BitmapDrawable(null, (Bitmap) null));
        mDropdownWindow.setAnimationStyle(style("ln4_style_window_dropdown"));
        // On dismissal, onDismiss unchecks the dropdown toggle.
        mDropdownWindow.setOnDismissListener(mEvent);

        mAccountEdt.addTextChangedListener(new TextWatcher() {
            @Override   //变化后的字符
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the account, including selectAccount's own setText, clears the
                // password and shows the reveal checkbox, which puts submit into password mode;
                // selectAccount then sets the final state after this runs.
                mPswEdt.setText("");
                mPswChk.setVisibility(View.VISIBLE);
                // isChangeAccount becomes true only when non-empty text is replaced by identical
                // text. Selecting a saved account with a token resets it to false.
                if (!user.equals("") && user.equals(s.toString())) {
                    isChangeAccount = true;
                }
                Log.e("test", "1-" + s.toString());
            }
            @Override   //变化前的字符
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Stores the text before the change so that onTextChanged can compare it with the
                // new text.
                user = s.toString();
                Log.e("test", "2-" + s.toString());
            }
            @Override   //变化后的字符
            public void afterTextChanged(Editable s) {
                Log.e("test", "3-" + s.toString());
            }
        });
    }

    private void setListener() {
        mSubmitBtn.setOnClickListener(mEvent);
        mGuestLoginTxt.setOnClickListener(mEvent);
        mForgotPswTxt.setOnClickListener(mEvent);
        mBackIBtn.setOnClickListener(mEvent);
        mAccountChk.setOnClickListener(mEvent);
        // The reveal checkbox reacts to check changes rather than clicks.
        mPswChk.setOnCheckedChangeListener(mEvent);
        mPswEdt.setOnFocusChangeListener(mEvent);
    }

    @Override
    public void onLoginSuccess(UserBean userBean) {
        // Certification is checked before this screen closes.
        checkCert(userBean);
        finish();
    }

    private class DropdownAdapter extends BaseAdapter {
        List<UserBean> iRecord;
        Context thiz;

        public DropdownAdapter(List<UserBean> record) {
            iRecord = record;
            thiz = LoginActivity.this;
        }

        @Override
        public int getCount() {
            return iRecord.size();
        }

        @Override
        public UserBean getItem(int position) {
            return iRecord.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position in the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; otherwise its
            // ViewHolder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(thiz).inflate(ResourcesUtil.get().getLayout("ln4_login_record_row"), null);
                holder.iRecordTxt = (TextView)convertView.findViewById(id("ln4_login_record_txt"));
                holder.iRemoveIbtn = (ImageButton)convertView.findViewById(id("ln4_login_record_remove_ibtn"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.iRecordTxt.setText(iRecord.get(position).getAccount());
            holder.iRecordTxt.setOnClickListener(onUserSelected);
            // The position is stored as a tag on each bind because recycled rows change position;
            // the click listeners read it back.
            holder.iRecordTxt.setTag(Integer.valueOf(position));
            holder.iRemoveIbtn.setOnClickListener(onUserRemoved);
            holder.iRemoveIbtn.setTag(Integer.valueOf(position));
            return convertView;
        }


        View.OnClickListener onUserSelected = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                mEvent.selectAccount(getItem(position));
            }
        };

        View.OnClickListener onUserRemoved = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                mEvent.removeAccount(getItem(position).getAccount());
                // The record is removed through the presenter first, then from the in-memory list,
                // and the refresh rebinds the shifted position tags.
                iRecord.remove(position);
                notifyDataSetChanged();
            }
        };

        class ViewHolder {
            TextView iRecordTxt;
            ImageButton iRemoveIbtn;
        }
    }

    private class LoginActivityEvent implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener, PopupWindow.OnDismissListener {

        @Override
        public void onClick(View v) {
            // All registered views share this listener, so dispatch is by view id.
            if (v.getId() == mSubmitBtn.getId()) {  //登录
                submit();
            }else if (v.getId() == mGuestLoginTxt.getId()) {  //游客登录
                mLoginPres.doGuestLogin();
            } else if (v.getId() == mForgotPswTxt.getId()) {  //忘记密码
                forgetPassword();
            } else if (v.getId() == mBackIBtn.getId()) {
                back();
            } else if (v.getId() == mAccountChk.getId()) {
                showAccountList();
            } else if (v.getId() == mPswEdt.getId()) {
                onFocusChange(mPswEdt, true);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            if (v.getId() == mPswChk.getId()) {
                // Checked shows the password as plain text, and unchecked masks it.
                mPswEdt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focusing the password field while the checkbox is hidden (token mode) clears the
            // placeholder text and switches to password entry.
            if (v.getId() == mPswEdt.getId() && hasFocus && !mPswChk.isShown()) {
                mPswEdt.setText("");
                mPswChk.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onDismiss() {
            mAccountChk.setChecked(false);

        }

        void back() {
            // Opens IndexActivity first, then closes this screen.
            IndexActivity.startIndex(LoginActivity.this);
            LoginActivity.this.finish();
        }

        void forgetPassword() {
            ForgetPasswordActivity.startForgetPassword(LoginActivity.this);
        }

        void submit() {
            UserBean user = new UserBean();
            user.setAccount(mAccountEdt.getText().toString());
            // A visible checkbox means password login. A hidden checkbox with isChangeAccount true
            // also sends the field text as the password. Otherwise the token saved by
            // selectAccount is used: selecting a saved account with a token hides the checkbox and
            // resets the flag.
            if (mPswChk.isShown()){
                user.setPassword(mPswEdt.getText().toString());
                mLoginPres.doLogin(user);
                Log.e("test", "可见");
            }else if(isChangeAccount){
                user.setPassword(mPswEdt.getText().toString());
                mLoginPres.doLogin(user);
                Log.e("test", "token1");
            }else{
                // The token comes from the tag that selectAccount set on the password field.
                user.setLogin_token((String)mPswEdt.getTag());
                mLoginPres.doTokenLogin(user);
                Log.e("test", "token2");
            }
        }

        void showAccountList() {
            if(mDropdownWindow !=null) {
                mDropdownWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // The popup is 10 px narrower than the account row and shifted 5 px right, so it
                // sits centred under it, 1 px below.
                mDropdownWindow.setWidth(mAccountLayout.getWidth() - 10);
                mDropdownWindow.showAsDropDown(mAccountLayout, 5, 1);
                // The toggle stays checked while the list is open; onDismiss clears it.
                mAccountChk.setChecked(true);
            }
        }

        void selectAccount(UserBean bean) {
            // This setText fires the watcher, which clears the password and shows the checkbox
            // before the branch below decides the final state.
            mAccountEdt.setText(bean.getAccount());
            if(bean.getLogin_token()!=null && !"".equals(bean.getLogin_token().trim())) {
                mPswEdt.setTag(bean.getLogin_token());
                // The watcher may have set isChangeAccount when the same account is selected again;
                // a saved token means token login.
                isChangeAccount = false;
                // The account name fills the masked password field as a non-empty placeholder; the
                // real token stays in the tag.
                mPswEdt.setText(bean.getAccount());
                mPswChk.setVisibility(View.GONE);
            }else{
                mPswEdt.setText("");
                mPswChk.setVisibility(View.VISIBLE);
            }

            // Every selection ends unfocused, masked and with the reveal box unchecked, whichever
            // branch ran.
            mPswEdt.clearFocus();
            mPswEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mPswChk.setChecked(false);
            if (mDropdownWindow != null && mDropdownWindow.isShowing()) {
                // Dismissing here also triggers onDismiss, which unchecks the dropdown toggle.
                mDropdownWindow.dismiss();
            }

        }

        void removeAccount(String userName) {
            // Only the presenter's stored record is removed here; the caller in the adapter
            // removes the list entry itself.
            mLoginPres.removeLoginRecord(userName);
        }


    }


}
