/*
 * Shows a non-cancelable full-screen permission prompt that reports success to the caller once
 * storage read and write access is granted. Tapping next runs onNextClick and requestPermissions,
 * which hand the request to PermissionManager. On a grant, finishWithSuccess notifies the
 * listener, records in preferences that permission did not fail, and dismisses the prompt. A
 * denial only logs, leaving the prompt up so next can be tapped again. Tapping close ends the app
 * process outright, while Back opens a confirmation whose positive button does the same.
 */
package com.zalbezo.gp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.permission.PermissionCallback;
import com.zalbezo.gp.permission.PermissionManager;
import com.zalbezo.gp.permission.request.PermissionDialogBuilder;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;

import java.util.List;

public class PermissionDialog {

    private Activity activity;
    private OnPermissionListener permissionListener;
    /**
     * Built once per prompt and reused for every Back press, so its texts and buttons are
     * reapplied each time it is shown.
     */
    private ConfirmDialogBuilder exitDialog;
    private Dialog dialog;

    TextView closeButton;

    /**
     * Clearing the field makes later calls no-ops, so repeated success callbacks do not touch a
     * dialog that is already gone.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public PermissionDialog(Activity activity, OnPermissionListener listener, String[] permissions) {
        this.activity = activity;
        this.permissionListener = listener;
        // The dialog is created and shown during construction, so the caller needs nothing beyond
        // the constructor.
        createDialog();
    }

    private void createDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_permission_start"));
        dialog.setCancelable(false);
        dialog.setOnKeyListener(keyListener);
        int visibility;
        // IMMERSIVE_STICKY exists only from Android 4.4, so older systems get LOW_PROFILE instead,
        // which dims the system bars rather than keeping them hidden after a swipe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //做一些高于或等于Android4.4系统才会执行的代码
            //隐藏虚拟按键
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        // Applied to the decor view so the whole dialog window, not just its content, hides the
        // navigation and status bars.
        dialog.getWindow().getDecorView().setSystemUiVisibility(visibility);
        dialog.setCancelable(false);
        exitDialog = new ConfirmDialogBuilder(activity);
        RelativeLayout nextBtn = (RelativeLayout) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_next"));
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });
        closeButton = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kills the current process immediately, without calling the listener or finishing
                // the Activity.
                Process.killProcess(Process.myPid());
            }
        });
        final ImageView logoSmallImg = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "iv_logo_sm"));
        final ImageView logoImg = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "iv_logo"));

        dialog.show();
    }

    /**
     * Runs the listener first, then the preference write, then dismissal; the "PermissionFail"
     * flag is set to false on every success.
     */
    public void finishWithSuccess() {
        if (permissionListener != null) {
            permissionListener.onSuccess();
        }
        PrefUtil.putBoolean(activity, "PermissionFail", false);
        dismiss();
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the release of a single press opens the confirmation; returning false causes no
            // second close because the dialog is not cancelable.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                showExitDialog();
            }
            return false;
        }
    };

    private void requestPermissions() {
        // Asks for write and read external storage together; the builder also carries the denial,
        // rationale, cancel, settings and resume texts, all read from string resources by name.
        PermissionManager.with(activity).request((new PermissionDialogBuilder())
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .setDeniedMessage(activity.getString(MResource.getIdByName(activity, "string", "permission_message_permission_failed")))
                .setCancelText(activity.getString(MResource.getIdByName(activity, "string", "permission_cancel")))
                .setSettingText(activity.getString(MResource.getIdByName(activity, "string", "permission_setting")))
                .setRationaleMessage(activity.getString(MResource.getIdByName(activity, "string", "permission_message_permission_rationale")))
                .setResumeText(activity.getString(MResource.getIdByName(activity, "string", "permission_resume")))
                .build()
                , new PermissionCallback() {
                    @Override
                    public void onDenied(List<String> deniedList) {
                        // Denial neither calls the listener nor closes the prompt, so the user
                        // stays here and can tap next to ask again.
                        LogUtil.d("onDenied");
                    }
                    @Override
                    public void onGranted() {
                        LogUtil.d("onGranted");
                        // A grant is the only path that reaches the listener's onSuccess.
                        finishWithSuccess();
                    }
                });
    }

    private void showExitDialog() {
        if (null != exitDialog) {
            // Each back press sets the texts again on the same builder. Positive ends the process,
            // as in TermsDialog, and negative only hides the confirmation.
            exitDialog
                    .setCancelable(true)
                    .setTitle(activity.getString(MResource.getIdByName(activity, "string", "exit_tip")))
                    .setMessage(activity.getString(MResource.getIdByName(activity, "string", "exit_message")))
                    .setCancelable(true)
                    .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "exit_positive_button")), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                            Process.killProcess(Process.myPid());
                        }
                    })
                    .setNegativeButton(activity.getString(MResource.getIdByName(activity, "string", "exit_negative_button")), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                        }
                    });
            exitDialog.show();
        }
    }

    /**
     * Next only starts the permission request; the prompt stays visible until a grant arrives.
     */
    private void onNextClick() {
        requestPermissions();
    }

}
