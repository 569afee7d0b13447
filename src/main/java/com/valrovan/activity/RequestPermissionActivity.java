/*
 * Asks for camera permission, runs the QR scanner and passes the scanned text back to whoever
 * started this activity. The shared NicePermissionUtils singleton is initialised in onCreate, gets
 * the system's permission answers forwarded from onRequestPermissionsResult, and is released in
 * onDestroy. On the first onStart it requests CAMERA. A grant launches CaptureActivity for a
 * result; a denial shows a dialog that either leaves or opens the app's page in system settings.
 * Whatever comes back in onActivityResult, the activity then finishes.
 */
package com.valrovan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.valrovan.sdk.util.NicePermissionUtils;
import com.valrovan.sdk.util.ResourcesTool;
import com.valrovan.sdk.view.NiceDialog;

import java.util.ArrayList;

public class RequestPermissionActivity extends Activity {

    /**
     * Request codes that let onActivityResult tell the scanner's reply from the settings screen's.
     */
    private static final int SCAN_REQUEST_CODE = 10014;
    private static final int SETTING_PERMISSION_CODE = 10015;
    /**
     * Guards the one-time request in onStart. It is not saved in the Bundle, so a recreated
     * instance starts at false and asks again.
     */
    private boolean mRequested = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is found by name at run time, so the host app's resources must contain it
        // under that name.
        setContentView(getResources().getIdentifier("ln_splash_activity", "layout", getPackageName()));
        // Set up here so the helper is ready before onStart issues the request; destroy in
        // onDestroy pairs with it.
        NicePermissionUtils.getInstance().init(RequestPermissionActivity.this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NicePermissionUtils.getInstance().destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system's answer to the helper, which reports back through the success or fail
        // callback given in requestPermission.
        NicePermissionUtils.getInstance().handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asked on the first start only: when the user comes back from the scanner or the settings
        // screen, this start comes before their result, which ends this activity.
        if (!mRequested) {
            mRequested = true;
            requestPermission(new String[]{
                    Manifest.permission.CAMERA
            });
        }
    }

    private void requestPermission(String[] permissions) {
        NicePermissionUtils.getInstance().requestPermissions(permissions, new NicePermissionUtils.PermissionCallBack() {
            @Override
            public void success(ArrayList<String> grantedPermissions) {
                StringBuilder sb = new StringBuilder();
                sb.append("grantedPermissions:\n");
                for (String per : grantedPermissions) {
                    sb.append(per).append("\n");
                }
                // The scanner's reply comes back under SCAN_REQUEST_CODE. That is the only
                // path that can set a result.
                if (grantedPermissions.contains(Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(RequestPermissionActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, SCAN_REQUEST_CODE);
                }
            }

            @Override
            public void fail(ArrayList<String> deniedPermissions) {
                // The dialog cannot be cancelled, so the user has to press one of its two buttons.
                new NiceDialog(RequestPermissionActivity.this)
                        .setScreenWidthPercent(0.6f)//dialog的宽度为屏幕的宽度0.6
                        .setLayoutRes(ResourcesTool
                                .getInstance(RequestPermissionActivity.this).getLayout("ln_permission_view"))
                        .setBackgroundRes(ResourcesTool.getInstance(RequestPermissionActivity.this).getDrawable("bg_circle_view"))
                        .setCancel(false)//是否能用返回键取消
                        .setDialogViewListener(new NiceDialog.DialogViewListener() {
                            @Override
                            public void bindViewListener(final NiceDialog dialog) {
                                TextView tv_per_content = (TextView) dialog.findViewById(ResourcesTool
                                        .getInstance(RequestPermissionActivity.this).getId("tv_per_content"));
                                tv_per_content.setText("扫描二维码需要您开启相机权限");

                                Button quit = (Button) dialog.findViewById(ResourcesTool
                                        .getInstance(RequestPermissionActivity.this).getId("btn_per_quit"));
                                quit.setText("返回");
                                quit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // Leaving calls finish without setResult, so the caller
                                        // gets the default cancelled result.
                                        finish();
                                    }
                                });

                                Button setting = (Button) dialog.findViewById(ResourcesTool
                                        .getInstance(RequestPermissionActivity.this).getId("btn_per_setting"));
                                setting.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // Opens this app's details page in system settings, where
                                        // the camera can be granted by hand.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationInfo().packageName));
                                        // Any reply under this code is not the scan code, so
                                        // onActivityResult only finishes the activity.
                                        startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), SETTING_PERMISSION_CODE);
                                    }
                                });

                            }
                        })
                        .show();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scanner reply with a non-null scan_result extra sets result code 1005 carrying
        // that text. A cancelled scan, a reply with no data or the settings reply all just finish.
        if (requestCode == SCAN_REQUEST_CODE) {
            Intent intent = new Intent();
            if (data != null) {
                String result = data.getStringExtra("scan_result");
                if (result != null) {
                    intent.putExtra("scan_result", result);
                    setResult(1005, intent);
                }
            }
        }

        finish();
    }
}
