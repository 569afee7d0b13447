/*
 * Shows a splash image and then starts the game activity whose class is named in this activity's
 * manifest metadata. onStart reads an app-level flag that decides whether overlay permission is
 * also required. requestPermission then asks for phone-state and storage access through
 * NicePermissionUtils when both the target SDK and the device are Android 6.0 or newer. Once
 * allowed, jump loads the splash image from assets and sets a two-second timer, after which
 * jumpToGame starts the game and closes this screen.
 */
package com.valrovan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrovan.sdk.util.NicePermissionUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash页
 */
public class SplashActivity extends Activity {
    /**
     * Key in this activity's own metadata whose value is the fully qualified class name of the
     * game activity.
     */
    private static final String META_KEY = "mainActivity";
    private ImageView mSplashImg;
    /**
     * Stays 23 if the package lookup fails, which passes the Android 6.0 check, so the request
     * still runs on newer devices.
     */
    private int mTargetSdkVersion = 23;
    /**
     * Overlay flag as text; only "1" turns the overlay check on, and it is "0" when the metadata
     * cannot be read.
     */
    private String value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("ln_splash_activity", "layout", getPackageName()));
        mSplashImg = (ImageView) findViewById(getResources().getIdentifier("ln_splash_img", "id", getPackageName()));
        //获取权限
        NicePermissionUtils.getInstance().init(SplashActivity.this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NicePermissionUtils.getInstance().destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NicePermissionUtils.getInstance().handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void jumpToGame() {
        try {
            // Missing metadata, a missing key or an unknown class name all throw, and that path
            // ends in the toast. close() runs either way, so the splash does not stay up.
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String activityName = info.metaData.getString(META_KEY);
            Intent intent = new Intent();
            intent.setClass(this, Class.forName(activityName));
            // Skips the start if this activity is already finishing, for example after back was
            // pressed during the delay.
            if (!isFinishing()) {
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(this, "No entry for game", Toast.LENGTH_SHORT).show();
        }

        close();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //读取是否申请悬浮窗权限的配置
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            // getInt gives 0 when the key is absent; if the metadata Bundle itself is missing, the
            // catch sets "0".
            value = appInfo.metaData.getInt("is_request_window") + "";
            if (value.isEmpty()) {
                value = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = "0";
        }

        //是否需要申请悬浮窗权限
        requestPermission("1".equals(value), this);
    }

    private void requestPermission(final boolean isRequestWindow, final Activity activity) {

        try {
            mTargetSdkVersion = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //android6.0以下默认不需要动态申请权限，直接返回
        if (mTargetSdkVersion < Build.VERSION_CODES.M || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            jump();
            return;
        }

        NicePermissionUtils.getInstance().requestPermissions(
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new NicePermissionUtils.PermissionCallBack() {

                    @Override
                    public void success(ArrayList<String> grantedPermissions) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("grantedPermissions:\n");
                        for (String per : grantedPermissions) {
                            sb.append(per).append("\n");
                        }

                        if (isRequestWindow) {
                            // When the overlay is required but not allowed, the dialog is shown
                            // and the jump is skipped. Each later onStart, such as on returning
                            // from that dialog's screen, runs the whole check again.
                            if (!Settings.canDrawOverlays(activity)) {
                                NicePermissionUtils.getInstance().showAlertWindowPermissionDialog(activity).show();
                                return;
                            }
                        }

                        // The jump needs READ_PHONE_STATE in the granted list; storage is not
                        // checked here.
                        if (grantedPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                            jump();
                        }

                    }

                    @Override
                    public void fail(ArrayList<String> deniedPermissions) {

                    }
                });

    }

    private void jump() {
        try {
            InputStream in = getAssets().open("splash.png");
            Bitmap bmp = BitmapFactory.decodeStream(in);
            mSplashImg.setImageBitmap(bmp);
            in.close();
            // The image loaded, so the splash is kept visible for 2000 ms before the game starts.
            jumpToGame(2000);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception while opening or showing the asset skips the delay and jumps at once.
            jumpToGame();
        }
    }

    public void jumpToGame(long timeSpan) {
        final Timer timer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The jump is the timer's only task, so its thread ends with it.
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jumpToGame();
                    }
                });
            }
        };

        // The timer is a daemon, so it cannot keep the process alive. run() executes on the timer
        // thread, so the jump is handed to the UI thread.
        timer.schedule(timerTask, timeSpan);
    }

    /**
     * 关闭当前activity
     */
    public void close() {
        // The guard avoids a second finish() when the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

}
