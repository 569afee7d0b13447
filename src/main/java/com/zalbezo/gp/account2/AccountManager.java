package com.zalbezo.gp.account2;

import android.app.Activity;

import com.zalbezo.gp.account.AccountApi;
import com.zalbezo.gp.ui.BbsDialog;
import com.zalbezo.gp.ui.GiftWebDialog;

/**
 * The community pages the game opens for a role: the board, the SNS links and the rate page.
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    public void showMainDialog(Activity activity, String serverId, String roleId, String uid) {
        new BbsDialog(activity, serverId, roleId, uid, "1", "");
    }

    public void showFloatWindow(Activity activity) {
        AccountApi.getInstance().followUs(activity);
    }

    public void showSecondaryDialog(Activity activity, String serverId, String roleId, String uid) {
        GiftWebDialog.open(activity, serverId, roleId, uid, "");
    }
}
