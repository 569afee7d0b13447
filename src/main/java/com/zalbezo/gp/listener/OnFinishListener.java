package com.zalbezo.gp.listener;

/** A payment attempt is over, whatever its result. */
public interface OnFinishListener {

    void onFinish();
}
