/*
 * Runs one permission request per PermissionManager and makes it the static pending request.
 * request either asks at once or first shows a rationale dialog whose buttons lead to ask or to
 * recheck. ask reports AndPermission's verdict to the callback. recheck reads the current grant
 * state without asking, both for the dialog's cancel button and for EyouPermission after the
 * settings page.
 */
package com.zalbezo.gp.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.view.View;

import com.zalbezo.gp.permission.request.PermissionDialogBuilder;
import com.zalbezo.gp.ui.ConfirmDialogBuilder;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions through AndPermission. When Android says the user should be told
 * why first, the request's rationale dialog comes before the ask; cancelling it counts as denied.
 */
public class PermissionManager {
    /** The last request, checked again when the user comes back from the settings page. */
    static PermissionManager pending;
    private final Activity activity;
    private PermissionDialogBuilder request;
    private PermissionCallback callback;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity);
    }

    public void request(PermissionDialogBuilder request, final PermissionCallback callback) {
        this.request = request;
        this.callback = callback;
        // Replaces any earlier request as the one EyouPermission rechecks.
        pending = this;
        if (!needsRationale()) {
            ask();
            return;
        }
        // A one-element array lets the button listeners reach the dialog that is still being built
        // in the same expression.
        final ConfirmDialogBuilder[] rationale = new ConfirmDialogBuilder[1];
        rationale[0] = new ConfirmDialogBuilder(activity).setMessage(request.rationaleMessage).setCancelable(false)
                .setPositiveButton(request.resumeText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rationale[0].dismiss();
                        ask();
                    }
                })
                .setNegativeButton(request.cancelText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rationale[0].dismiss();
                        // Cancelling reports the current state: granted if every permission was
                        // already granted, otherwise the refused list.
                        recheck(true);
                    }
                });
        rationale[0].show();
    }

    private boolean needsRationale() {
        // Below API 23 permissions are granted at install, so there is no rationale to show.
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        for (String permission : request.permissions) {
            // One permission needing a reason is enough to show the dialog for the whole request.
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    private void ask() {
        // AndPermission asks the system. Its granted and denied actions report straight to the
        // callback; the denied action passes the list AndPermission gives it.
        AndPermission.with(activity).runtime().permission(request.permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        callback.onGranted();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        callback.onDenied(permissions);
                    }
                })
                .start();
    }

    /**
     * Tells the callback the permissions' state now, without asking; denials only if told to.
     */
    void recheck(boolean reportDenied) {
        List<String> denied = new ArrayList<>();
        for (String permission : request.permissions) {
            // Checks the app's own pid and uid, so nothing is shown to the user.
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // For example, with two permissions where only one was granted in settings: with
        // reportDenied false, as EyouPermission calls it, the callback hears nothing; with true it
        // gets a one-item list.
        if (denied.isEmpty()) {
            callback.onGranted();
        } else if (reportDenied) {
            callback.onDenied(denied);
        }
    }
}
