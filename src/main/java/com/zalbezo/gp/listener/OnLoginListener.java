package com.zalbezo.gp.listener;

/** Result of a login: the user id, or the failure text. */
public interface OnLoginListener {

    void onLoginSuccessful(String userId);

    void onLoginFailed(String message);
}
