package com.zalbezo.gp.bind;

import android.app.Activity;

import com.zalbezo.gp.listener.OnBindListener;
import com.zalbezo.gp.ui.BindAccountDialog;

/**
 * Binding the current user to LINE or to an account, from the bind dialog. The dialog binds
 * the stored user of the last login, which is the game's sdkUid.
 */
public class BindManager {
    private static final BindManager instance = new BindManager();

    public static BindManager getInstance() {
        return instance;
    }

    public void showBind(Activity activity, String sdkUid, OnBindListener listener) {
        new BindAccountDialog(activity, listener);
    }
}
