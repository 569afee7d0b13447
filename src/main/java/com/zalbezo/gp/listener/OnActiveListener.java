package com.zalbezo.gp.listener;

/** The switches the activation reply turns on. */
public interface OnActiveListener {

    void onSuccess(boolean fbFlag, boolean paymentFlag, boolean fbShareDone, boolean rateFlag);
}
