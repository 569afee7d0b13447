/*
 * Stand-in for AndPermission's invisible bridge activity (library not served by Maven Central):
 * it asks Android for the missing permissions and hands the answer to the waiting request.
 */
package com.yanzhenjie.permission.bridge;

import android.app.Activity;
import android.os.Bundle;

import com.yanzhenjie.permission.AndPermission;

public class BridgeActivity extends Activity {
    public static final String PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
        AndPermission.Request request = AndPermission.Request.pending;
        AndPermission.Request.pending = null;
        if (request != null) {
            request.dispatch();
        }
    }
}
