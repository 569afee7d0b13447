package com.zalbezo.gp.listener;

/** Result of a permission request. */
public interface OnPermissionListener {

    void onSuccess();

    void onFail();
}
