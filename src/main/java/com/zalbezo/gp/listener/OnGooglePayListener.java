package com.zalbezo.gp.listener;

/** Result of a Google Play payment. */
public interface OnGooglePayListener {

    void onSuccess();

    void onFaile();
}
