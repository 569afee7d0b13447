package com.zalbezo.gp.listener;

/** Result of binding a phone. */
public interface PhoneBindListener {

    void onSuccess(String code);

    void onFailed(String code, String info);
}
