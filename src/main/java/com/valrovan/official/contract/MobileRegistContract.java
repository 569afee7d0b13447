/*
 * Contract for phone registration. The presenter sends the SMS code and registers the account. The
 * view shows the code-sent state, a countdown refreshed every second, the end of the countdown,
 * success with the credentials, or an error.
 */
package com.valrovan.official.contract;

public interface MobileRegistContract {
    interface View {
        void sendSmsSucc();

        void refeshSmsCountDown(int countdown);

        void smsCountDownFinish();

        boolean isAgreeProto();

        void regMobileSucc(String userName, String password);

        void showError(String msg);
    }

    interface Presenter {
        /** 界面重新打开时，继续上次未结束的倒计时 */
        void checkSmsState();

        void sendSmsCode(String mobile);

        void regAccount(String mobile, String code, String password);
    }
}
