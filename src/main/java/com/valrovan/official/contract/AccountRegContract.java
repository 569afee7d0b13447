/*
 * Contract between the account registration screen and its presenter: the presenter registers the
 * account and reports back through showError or regAccountSucc.
 */
package com.valrovan.official.contract;

public interface AccountRegContract {
    interface View {
        boolean isAgreeProto();

        void showError(String msg);

        void regAccountSucc(String uname, String upsw);
    }

    interface Presenter {
        void regAccount(String uname, String upsw);
    }
}
