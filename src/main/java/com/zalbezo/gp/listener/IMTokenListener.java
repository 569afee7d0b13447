package com.zalbezo.gp.listener;

/** Whether the customer-service token was had. */
public interface IMTokenListener {

    void onSuccess();

    void onFailed();
}
