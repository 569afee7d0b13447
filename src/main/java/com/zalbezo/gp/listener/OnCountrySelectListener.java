package com.zalbezo.gp.listener;

/** A country was picked, or the picker was left. */
public interface OnCountrySelectListener {

    void onCountrySelected(String phoneCode, String name);

    void notifyLoginDialogShow();
}
