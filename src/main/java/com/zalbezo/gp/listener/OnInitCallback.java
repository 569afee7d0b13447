package com.zalbezo.gp.listener;

/** Outcome of the upgrade check: the upgrade dialog was shown, or the server refused. */
public interface OnInitCallback {

    void onUpgradeShown();

    void onFailed();
}
