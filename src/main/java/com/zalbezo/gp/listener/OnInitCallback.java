package com.zalbezo.gp.listener;

/** Outcome of the upgrade check: the upgrade dialog was shown, or the check failed (refused, unanswered or unreadable). */
public interface OnInitCallback {

    void onUpgradeShown();

    void onFailed();
}
