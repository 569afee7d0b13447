package com.zalbezo.gp.listener;

/** A working base URL was found. */
public interface OnInitListener {

    void onSuccess(String url);
}
