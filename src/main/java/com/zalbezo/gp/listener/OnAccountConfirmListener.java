package com.zalbezo.gp.listener;

/** The user agreed to switch account, or declined. */
public interface OnAccountConfirmListener {

    void onSuccess();

    void onFail();
}
