package com.zalbezo.gp.listener;

/** Asks the dialog that opened another to show again. */
public interface OnGetBackListener {

    void notifyLoginDialogShow();
}
