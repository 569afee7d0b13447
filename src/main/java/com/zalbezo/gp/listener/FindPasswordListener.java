package com.zalbezo.gp.listener;

/** Result of asking for the password mail. */
public interface FindPasswordListener {

    void onSuccess();

    void onFailed(String code);
}
