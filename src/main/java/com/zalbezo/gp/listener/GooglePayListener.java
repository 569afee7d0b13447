package com.zalbezo.gp.listener;

/** The server's answer to a Google order, as its JSON text. */
public interface GooglePayListener {

    void onSuccess(String json);

    void onFaile();
}
