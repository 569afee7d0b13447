/*
 * Contract for real-name certification. The presenter submits the name and ID data. The view shows
 * progress, shows an error, shows the server's result flags, or quits.
 */
package com.valrovan.official.contract;

public interface CertificationContract {
    interface View {
        void certifiSucc(String name, boolean isAdult, boolean isAllowOnline, String certMsg);

        void showError(String msg);

        void quit();

        void showProgressDialog();

        void hideProgressDialog();
    }

    interface Presenter {
        void certifi(String realname, String idnumber, String idtype, String vn);
    }
}
