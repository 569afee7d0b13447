package com.zalbezo.gp.listener;

/** The other-payment page was closed. */
public interface OnMorePayListener {

    void onClose();
}
