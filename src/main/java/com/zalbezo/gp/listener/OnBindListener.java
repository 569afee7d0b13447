package com.zalbezo.gp.listener;

/** Result of an account binding. */
public interface OnBindListener {

    void onSuccess(String result);

    void onFaile(String message);
}
