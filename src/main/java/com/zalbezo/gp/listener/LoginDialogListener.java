package com.zalbezo.gp.listener;

/** Asks the dialog that opened another to show again. */
public interface LoginDialogListener {

    void notifyLoginDialogShow();
}
