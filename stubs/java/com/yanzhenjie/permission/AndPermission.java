/*
 * Stand-in for the AndPermission library (not served by Maven Central), with the members the
 * code calls. It does the real work through the platform: it checks the runtime permissions, asks
 * for the missing ones from its BridgeActivity, and opens the app's settings page.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.yanzhenjie.permission.bridge.BridgeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AndPermission {

    /**
     * True when one of the permissions is refused and Android will no longer ask for it.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!isGranted(activity, permission) && (Build.VERSION.SDK_INT < 23
                    || !activity.shouldShowRequestPermissionRationale(permission))) {
                return true;
            }
        }
        return false;
    }

    public static Options with(Activity activity) {
        return new Options(activity);
    }

    static boolean isGranted(Activity activity, String permission) {
        return activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static final class Options {
        private final Activity activity;

        Options(Activity activity) {
            this.activity = activity;
        }

        public Runtime runtime() {
            return new Runtime(activity);
        }
    }

    public static final class Runtime {
        private final Activity activity;

        Runtime(Activity activity) {
            this.activity = activity;
        }

        public Request permission(String... permissions) {
            return new Request(activity, permissions);
        }

        public Setting setting() {
            return new Setting(activity);
        }
    }

    public static final class Request {
        /** The request whose answer BridgeActivity is waiting for. */
        public static Request pending;
        private final Activity activity;
        private final String[] permissions;
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        Request(Activity activity, String[] permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public Request onGranted(Action<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public Request onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        public void start() {
            List<String> missing = missing();
            if (missing.isEmpty()) {
                dispatch();
                return;
            }
            pending = this;
            activity.startActivity(new Intent(activity, BridgeActivity.class)
                    .putExtra(BridgeActivity.PERMISSIONS, missing.toArray(new String[0])));
        }

        /**
         * Tells the result once Android has answered.
         */
        public void dispatch() {
            List<String> missing = missing();
            if (missing.isEmpty()) {
                if (granted != null) granted.onAction(Arrays.asList(permissions));
            } else if (denied != null) {
                denied.onAction(missing);
            }
        }

        private List<String> missing() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(activity, permission)) {
                    missing.add(permission);
                }
            }
            return missing;
        }
    }

    public static final class Setting {
        private final Activity activity;

        Setting(Activity activity) {
            this.activity = activity;
        }

        /**
         * Opens the app's settings page; the return comes to onActivityResult with requestCode.
         */
        public void start(int requestCode) {
            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)), requestCode);
        }
    }
}
