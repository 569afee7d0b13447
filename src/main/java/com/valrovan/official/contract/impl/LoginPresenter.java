/*
 * Handles the login screen's actions by passing them to UserManager: guest, password and token
 * login, plus reading and deleting stored login records. Results are sent to the view as
 * onLoginSuccess or showError. A guest login also reports a registration once per install, using a
 * flag kept in the OTHER_DATA preferences. It can then open the bind notice for accounts that are
 * not bound.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;

import com.valrovan.official.activity.BindNoticeActivity;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.vo.UserBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter implements LoginContract.Presenter {
    private Context mContext;
    private LoginContract.View mLoginView;
    private UserManager mUserManager;

    public LoginPresenter(Context context, LoginContract.View loginView) {
        this.mContext = context;
        this.mLoginView = loginView;
        this.mUserManager = UserManager.getInstance(mContext);
    }

    @Override
    public UserBean getLastUser() {
        // Synchronous lookup; unlike the login methods, it makes no callback.
        return mUserManager.getLastLoginUser(mContext);
    }

    @Override
    public void doGuestLogin() {
        mUserManager.doGuestLogin(mContext, new IResponse<UserBean>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                // The view is checked for null here and in doLogin before it is used.
                if (mLoginView != null) {
                    mLoginView.showError(e.getMessage());
                }
            }
            @Override
            public void onComplete(UserBean data) {
                if (mLoginView != null) {
                    mLoginView.onLoginSuccess(data);

                    // The "guest" key records whether the registration report was sent. On the
                    // first guest login the value is "", so the report is sent with type "guest"
                    // and is_update "true", and the value is set to "not guest". Later guest
                    // logins read "not guest" and skip the report. The whole step sits inside the
                    // view null check, so with no view nothing is reported.
                    PreferencesHelper pHelper = new PreferencesHelper(mContext, Constant.Persistence.OTHER_DATA);
                    String times = pHelper.getString("guest", "");
                    if("".equals(times)){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("type", "guest");
                            jsonObject.put("is_update","true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CallbackHelper.onRegisterSuccess(data.getAccount(), jsonObject);
                        pHelper.setString("guest", "not guest");
                    }
                }

                // Runs whether or not the view is null, and only when the context is an Activity
                // and the account is not bound. A type-12 user sees the notice only if
                // isShowGuestBind is set, and a TYPE_ACCOUNT user only if isShowAccountBind is
                // set. For example, an unbound type-12 user with isShowGuestBind false gets no
                // notice. Other types need only the unbound condition.
                if (mContext instanceof Activity && !data.isBind() && (data.getType() != 12 || ValroVanContext.initResultBean.isShowGuestBind)
                        && (data.getType() != UserBean.TYPE_ACCOUNT || ValroVanContext.initResultBean.isShowAccountBind)) {
                    BindNoticeActivity.showBindNotice((Activity) mContext, data.getAccount(), data.getPassword(), data.getUnion_uid(), data.getLogin_token());
                }

            }
        });
    }

    @Override
    public void doLogin(UserBean loginBean) {
        mUserManager.doLogin(mContext, loginBean, new IResponse<UserBean>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(UserBean data) {
                if (mLoginView != null) {
                    mLoginView.onLoginSuccess(data);
                }
            }

            @Override
            public void onError(ValroVanException e) {
                if (mLoginView != null) {
                    mLoginView.showError(e.getMessage());
                }
            }
        });
    }

    @Override
    public void doTokenLogin(UserBean userBean) {
        // Passes the stored user to UserManager.doAutoLogin; these callbacks call the view
        // directly.
        mUserManager.doAutoLogin(mContext, userBean, new IResponse<UserBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                mLoginView.showError(e.getMessage());
            }

            @Override
            public void onComplete(UserBean data) {
                mLoginView.onLoginSuccess(data);
            }
        });
    }

    @Override
    public List<UserBean> getLoginRecord() {
        // Returns whatever UserManager.findAllUser gives, with no filtering or sorting here.
        return mUserManager.findAllUser();
	}

    @Override
    public void removeLoginRecord(String uname) {
        // Deletes the stored record for this user name through UserManager.delUser.
        mUserManager.delUser(uname);
	}
}
