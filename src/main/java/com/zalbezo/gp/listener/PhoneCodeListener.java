package com.zalbezo.gp.listener;

/** Result of asking for a phone verification code: its token. */
public interface PhoneCodeListener {

    void onSuccess(String token);

    void onFailed(String info);
}
