package com.zalbezo.gp.listener;

/** Result of a user-centre registration: the new user id, or the failure. */
public interface ImRegisterCallback {

    void onSuccess(String uid);

    void onFailed(String message);
}
