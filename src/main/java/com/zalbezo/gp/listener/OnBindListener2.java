package com.zalbezo.gp.listener;

/** Result of binding a guest account to a name and password. */
public interface OnBindListener2 {

    void onSuccess(String status);

    void onFailed(String code);
}
