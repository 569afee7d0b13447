/*
 * Shows a full-screen dialog where the user enters a username, two password fields and an email,
 * and passes those values straight to AccountApi.bindEyouAccount along with the caller's
 * OnBindListener. The constructor builds and shows the dialog at once. It stores the host Activity
 * and the Dialog in static fields, so a newer instance replaces what the key listener and click
 * handler act on. Back swaps this dialog for a BindAccountDialog whose results go to the same
 * listener. The attention icon hides this dialog until an AttentionDialog asks for it back.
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
import android.widget.EditText;
import android.widget.ImageView;

import com.zalbezo.gp.account.AccountApi;
import com.zalbezo.gp.listener.OnBindListener;
import com.zalbezo.gp.listener.OnGetBackListener;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PasswordToggle;

public class BindAccountDialog2 implements View.OnClickListener {
    /**
     * Static, so every instance and the anonymous listeners read the Activity of whichever dialog
     * was built last.
     */
    public static Activity hostActivity;
    /**
     * Static and never cleared here; the attention callback shows this same object again after
     * AttentionDialog hands control back.
     */
    public static Dialog dialog;
    private OnBindListener bindListener;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private EditText emailInput;
    private Button closeButton;
    private Button confirmButton;
    private ImageView attentionIcon;
    private ImageView showPasswordIcon;
    private ImageView showPasswordAgainIcon;
    private ProgressWheel progressWheel;

    public BindAccountDialog2(Activity activity, OnBindListener listener) {
        hostActivity = activity;
        bindListener = listener;
        // showDialog fills every view field, so it has to run before anything that reads them.
        showDialog();
        init();
    }

    public void showDialog() {
        dialog = new Dialog(hostActivity, MResource.getIdByName(hostActivity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(hostActivity, "style", "dialogAnim");
        // ADJUST_RESIZE shrinks the window when the keyboard opens so the four inputs stay
        // reachable, and STATE_HIDDEN keeps the keyboard closed when the dialog first shows.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must come before setContentView, because the framework rejects window features requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(hostActivity, "layout", "dialog_bind_eyou_layout"));
        // Every view is looked up by resource name through MResource rather than by compile-time R
        // constants, so the ids must exist in the host app's layout under these names.
        usernameInput = (EditText) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "et_username"));
        passwordInput = (EditText) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "et_password"));
        passwordAgainInput = (EditText) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "et_password_again"));
        emailInput = (EditText) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "et_email"));
        closeButton = (Button) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "ey_close_btn"));
        confirmButton = (Button) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "ey_confirm_btn"));
        attentionIcon = (ImageView) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "ey_attention_iv"));
        progressWheel = (ProgressWheel) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "progress_wheel"));
        showPasswordIcon = (ImageView) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "iv_show"));
        showPasswordAgainIcon = (ImageView) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "iv_show_again"));
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        attentionIcon.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        showPasswordAgainIcon.setOnClickListener(this);

        // Not cancelable, so Back and outside touches do not close it by themselves; the key
        // listener decides what Back does.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Acts once per press, on release; key-down and auto-repeat events fall through
            // untouched.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                if (BindAccountDialog2.dialog != null) {
                    BindAccountDialog2.dialog.dismiss();
                }
                // The replacement dialog gets its own listener that relays both outcomes to this
                // dialog's bindListener, so the caller sees one result stream whichever dialog
                // finishes.
                new BindAccountDialog(hostActivity, new OnBindListener() {
                    @Override
                    public void onSuccess(String userinfo) {
                        bindListener.onSuccess(userinfo);
                    }
                    @Override
                    public void onFaile(String meessage) {
                        bindListener.onFaile(meessage);
                    }
                });
            }
            // Not consuming the key causes no second close, because a non-cancelable dialog
            // ignores the default Back handling.
            return false;
        }
    };

    public void init() {
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on every click and compared with the clicked view's id, so each
        // branch matches the layout's names rather than constants.
        if (v.getId() == MResource.getIdByName(hostActivity, "id", "ey_close_btn")) {
            // ClickGuard drops rapid repeat taps keyed by this view's id; the two show-password
            // icons are not guarded.
            if (ClickGuard.isFastClick(v.getId())) {
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }

        } else if (v.getId() == MResource.getIdByName(hostActivity, "id", "ey_confirm_btn")) {
            if (ClickGuard.isFastClick(v.getId())) {
                return;
            }
            // The trimmed values are passed on unchecked; no field validation happens in this
            // class before the AccountApi call.
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            String passwordAgain = passwordAgainInput.getText().toString().trim();
            String email = emailInput.getText().toString().trim();

            AccountApi.getInstance().bindEyouAccount(hostActivity, progressWheel, username, password, passwordAgain, email, bindListener);
        } else if (v.getId() == MResource.getIdByName(hostActivity, "id", "ey_attention_iv")) {
            if (ClickGuard.isFastClick(v.getId())) {
                return;
            }
            // Hidden rather than rebuilt, so the typed text survives; the callback below shows the
            // same static dialog again.
            if (dialog != null) {
                dialog.dismiss();
            }
            new AttentionDialog(hostActivity, new OnGetBackListener() {
                @Override
                public void notifyLoginDialogShow() {
                    dialog.show();
                }
            });
        } else if (v.getId() == MResource.getIdByName(hostActivity, "id", "iv_show")) {
            // Flips the first password field between hidden and visible text and swaps the icon
            // between the open and hide drawables.
            PasswordToggle.toggle(passwordInput, showPasswordIcon, MResource.getIdByName(hostActivity, "drawable", "open_password_icon"), MResource.getIdByName(hostActivity, "drawable", "hide_password_icon"));
        } else if (v.getId() == MResource.getIdByName(hostActivity, "id", "iv_show_again")) {
            PasswordToggle.toggle(passwordAgainInput, showPasswordAgainIcon, MResource.getIdByName(hostActivity, "drawable", "open_password_icon"), MResource.getIdByName(hostActivity, "drawable", "hide_password_icon"));
        }
    }
}
