package com.zalbezo.gp.listener;

/** Result of a password change. */
public interface PasswordChangeListener {

    void onSuccess(String code);

    void onFailed(String info);
}
