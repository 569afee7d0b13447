/*
 * Contract for login screens. The presenter runs password, token and guest logins and manages the
 * saved login records. The view receives either the logged-in user or an error message.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

import java.util.List;

public interface LoginContract {
    interface View {
        void onLoginSuccess(UserBean userBean);

        void showError(String msg);
    }

    interface Presenter {
        UserBean getLastUser();

        void doGuestLogin();

        void doLogin(UserBean loginBean);

        void doTokenLogin(UserBean userBean);

        List<UserBean> getLoginRecord();

        void removeLoginRecord(String uname);
    }
}
