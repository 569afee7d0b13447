package com.zalbezo.gp.listener;

/** Result of a free-purchase refund or gift-pack claim. */
public interface OnFreePurchaseDefundListener {

    void onSuccess(String result);

    void onFail(String message);
}
