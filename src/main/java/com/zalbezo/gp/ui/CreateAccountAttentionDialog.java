/*
 * Shows a notice before account creation, which cannot be cancelled by an outside touch and offers
 * "not now" and "agree". The constructor builds and shows it at once. "Agree" dismisses it and
 * opens RegisterDialog, whose login results are relayed unchanged to the caller's loginListener.
 * "Not now" and a released back key dismiss it and call getBackListener.notifyLoginDialogShow,
 * which lets the caller show its earlier dialog; ChangeAccountDialog re-shows itself there.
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

import com.zalbezo.gp.listener.OnGetBackListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.MResource;

public class CreateAccountAttentionDialog implements View.OnClickListener{

    /**
     * Static, so a newer instance replaces the activity used by all instances.
     */
    private static Activity activity;

    private Dialog dialog;
    private Button notNowButton, agreeButton;

    private OnLoginListener loginListener;
    private OnGetBackListener getBackListener;
    public CreateAccountAttentionDialog(Activity mActivity, OnLoginListener loginListener , OnGetBackListener getBackListener) {
        activity = mActivity;
        this.loginListener = loginListener;
        this.getBackListener = getBackListener;
        showDialog();
        init();
    }

    public void init() {}

    //显示页面
    public void showDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The no-title feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_createaccount_attention_layout"));
        notNowButton = dialog.findViewById(MResource.getIdByName(activity, "id", "ey_agreenot_btn"));
        agreeButton = dialog.findViewById(MResource.getIdByName(activity, "id", "ey_agree_btn"));
        notNowButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        // With cancelable off, a back press does not cancel the dialog; keyListener handles it.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();

    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                if (CreateAccountAttentionDialog.this.dialog != null) {
                    CreateAccountAttentionDialog.this.dialog.dismiss();
                }
                // Called once per back tap, on its release. getBackListener must be non-null here
                // and for "not now".
                getBackListener.notifyLoginDialogShow();

                // Calling dismiss again on a dialog that is already dismissed has no further
                // effect.
                if (CreateAccountAttentionDialog.this.dialog != null) {
                    CreateAccountAttentionDialog.this.dialog.dismiss();
                }
            }
            // Returning false leaves the key event to default handling even after it was acted on.
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(activity, "id", "ey_agreenot_btn")) {
            //点击关闭
            if (ClickGuard.isFastClick(v.getId())) {
                return;
            }
            // Here the callback runs before the dismiss, the reverse of the back-key order.
            getBackListener.notifyLoginDialogShow();
            if (dialog != null) {
                dialog.dismiss();
            }
        }else if (v.getId() == MResource.getIdByName(activity, "id", "ey_agree_btn")) {
            if (ClickGuard.isFastClick(v.getId())) {
                return;
            }
            // The dialog is dismissed before RegisterDialog opens, so only one of the two is on
            // screen.
            if (dialog != null) {
                dialog.dismiss();
            }
            // This wrapper forwards both outcomes unchanged, so loginListener must be non-null by
            // the time registration finishes.
            new RegisterDialog(activity,new OnLoginListener() {
                @Override
                public void onLoginSuccessful(String bindInfo) {
                    loginListener.onLoginSuccessful(bindInfo);
                }

                @Override
                public void onLoginFailed(String error) {
                    loginListener.onLoginFailed(error);
                }
            });

        }
    }

}
