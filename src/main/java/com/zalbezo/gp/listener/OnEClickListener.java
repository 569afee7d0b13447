package com.zalbezo.gp.listener;

/** The OK of a confirm dialog. */
public interface OnEClickListener {

    void onSuccess();
}
