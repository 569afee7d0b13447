/*
 * Shows a full-screen, non-cancelable confirmation dialog with an agree and a decline button, and
 * routes the user's choice to callbacks. The constructor stores the activity and both listeners,
 * then builds and shows the dialog at once, so creating an instance is all a caller needs to do.
 * Agree and decline each dismiss the dialog and then call onSuccess or onFail on the confirm
 * listener. Releasing the back key instead dismisses it and opens a ChangeAccountDialog, whose
 * login results pass straight through to the login listener.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zalbezo.gp.listener.OnAccountConfirmListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.MResource;

public class AccountConfirmDialog implements View.OnClickListener {
    private static Activity activity;
    private Button agreeNotButton;
    private Button agreeButton;
    private Dialog dialog;
    private OnLoginListener loginListener;
    private OnAccountConfirmListener confirmListener;

    public AccountConfirmDialog(Activity activity, OnLoginListener loginListener, OnAccountConfirmListener confirmListener) {
        this.activity = activity;
        this.loginListener = loginListener;
        this.confirmListener = confirmListener;
        // The dialog is built and shown here, inside the constructor, so no separate call is
        // needed to display it.
        showDialog();
        init();
    }

    public void init() {
    }

    public void showDialog() {
        // The style, layout, view ids and animation below are resolved through MResource from a
        // resource type and name, so resources with these exact names must exist.
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // requestWindowFeature has to come before setContentView, because Android rejects a window
        // feature requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_account_confirm_layout"));

        agreeNotButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_agreenot_btn"));
        agreeButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_agree_btn"));

        agreeNotButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);

        // Because the dialog is not cancelable, touching outside it does not close it; only the
        // two buttons and the key listener do.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is compared with the id resolved by name, so a click on any other
        // view matches neither branch and does nothing.
        if (v.getId() == MResource.getIdByName(activity, "id", "ey_agree_btn")) {
            // The dialog is dismissed before the callback runs, so it is already gone when the
            // listener acts.
            if (dialog != null) {
                dialog.dismiss();
            }
            confirmListener.onSuccess();

        } else if (v.getId() == MResource.getIdByName(activity, "id", "ey_agreenot_btn")) {
            if (dialog != null) {
                dialog.dismiss();
            }
            confirmListener.onFail();
        }
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the release of a back press acts; auto-repeated events from a held key are
            // ignored.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                // The outer field is named explicitly because the dialog parameter of onKey
                // shadows it.
                if (AccountConfirmDialog.this.dialog != null) {
                    AccountConfirmDialog.this.dialog.dismiss();
                }
                // The wrapper forwards both login outcomes to the listener given to this dialog's
                // constructor; the confirm listener is not called on this path.
                new ChangeAccountDialog(activity, new OnLoginListener() {
                    @Override
                    public void onLoginSuccessful(String accountId) {
                        loginListener.onLoginSuccessful(accountId);
                    }

                    @Override
                    public void onLoginFailed(String errorInfo) {
                        loginListener.onLoginFailed(errorInfo);
                    }
                });
            }
            // Returning false leaves the event unconsumed, and the default back handling that
            // follows does not cancel a non-cancelable dialog.
            return false;
        }
    };
}
