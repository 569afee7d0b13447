/*
 * Resumes a login using the method saved under "slg_login_type" in preferences, and falls back to
 * the device-id login when none is saved. Each branch passes the Activity and the listener to the
 * matching service. The account type instead answers the listener directly from the stored user
 * id.
 */
package com.zalbezo.gp.login;

import android.app.Activity;

import com.zalbezo.gp.account.AccountApi;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.line.LineLoginManager;
import com.zalbezo.gp.utils.AesEncryptor;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;

public class LoginManager2 {
    private static LoginManager2 instance;

    /**
     * The null check is repeated inside the lock so that two threads arriving together create only
     * one instance.
     */
    public static LoginManager2 getInstance() {
        if (instance == null) {
            synchronized (LoginManager2.class) {
                if (instance == null) {
                    instance = new LoginManager2();
                }
            }
        }
        return instance;
    }

    public void login(final Activity activity_context, final OnLoginListener listener) {
        String loginType = (String) PrefUtil.get(activity_context, "slg_login_type","androidid_login");
        LogUtil.d("loginType:"+loginType);
        // A saved type that matches no branch is only logged, and the listener is not called.
        if(loginType.equals("line_login")){
            LogUtil.d("slg Login type:line");
            // Line login is handed off entirely; its result reaches the same listener.
            LineLoginManager.getInstance().login(activity_context,"login_line", listener);
        }else if(loginType.equals("twitter_login")){
            LogUtil.d("slg Login type:twitter");
        }else if(loginType.equals("eyou_login")){
            LogUtil.d("slg Login type:eyou");
            // Missing credentials come back as empty strings and are passed on unchanged. The
            // password is saved encrypted; a saved value that does not decrypt is passed on as it is.
            String username = (String) PrefUtil.get(activity_context, "slg_eyou_username","");
            String password = (String) PrefUtil.get(activity_context, "slg_eyou_password","");
            try {
                password = new AesEncryptor().decrypt(password);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AccountApi.getInstance().eyouLogin(activity_context,username,password,listener);
        }else if(loginType.equals("androidid_login")){
            LogUtil.d("slg Login type:androidid");
            AccountApi.getInstance().reLogin(activity_context, "0", listener);
        }else if(loginType.equals("account_login")) {
            LogUtil.d("slg Login type:account");
            String account = (String) PrefUtil.get(activity_context, "slg_user_id","");
            // A missing or empty stored user id fails with the localized createaccount_tip text;
            // otherwise that id is reported as the result directly, without calling any service.
            if (!ZalbeZoUtil.isNullOrEmpty(account)) {
                listener.onLoginSuccessful(account);
            } else {
                String tip = activity_context.getResources().getString(MResource.getIdByName(activity_context, "string", "createaccount_tip"));
                listener.onLoginFailed(tip);
            }
        }

    }
}
