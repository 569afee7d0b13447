package com.zalbezo.gp.listener;

/** Whether the role's account has a phone bound. */
public interface CheckBindListener {

    void onBound();

    void onUnbound();

    void onFailed();
}
