package com.zalbezo.gp.permission;

import android.content.Intent;

/**
 * Back from the app's settings page (request codes 300 to 302): a permission request whose
 * permissions are now all granted is told so.
 */
public class EyouPermission {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode >= 300 && requestCode <= 302 && PermissionManager.pending != null) {
            PermissionManager.pending.recheck(false);
        }
    }
}
