/*
 * Runs account creation in a full-screen dialog: the user fills in username, password, repeated
 * password and email. The confirm handler checks them locally, shows a spinner and calls
 * AccountApi.createAccount. On success it shows a message, passes the JSON string to the caller's
 * OnLoginListener and closes the dialog. On failure the spinner stops and the message is shown and
 * passed on, while the dialog stays open for another try. Back replaces the dialog with a
 * CreateAccountAttentionDialog sharing the caller's listener, and the close button replaces it
 * with a ChangeAccountDialog.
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
import com.zalbezo.gp.listener.OnGetBackListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PasswordToggle;

/**
 * Full-screen account creation dialog. The Dialog is static, so each new instance overwrites it,
 * and the key listener and register callbacks act on whichever dialog was created last. The field
 * lets the dialog go once it closes.
 */
public class RegisterDialog implements View.OnClickListener {
    /**
     * Per instance, unlike the static dialog, so each instance's callbacks use the Activity it was
     * created with.
     */
    public Activity hostActivity;
    public static Dialog dialog;
    private OnLoginListener loginListener;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private EditText emailInput;
    private Button closeButton;
    private Button confirmButton;
    private ImageView showPasswordIcon;
    private ImageView showPasswordAgainIcon;
    private ProgressWheel progressWheel;

    public RegisterDialog(Activity activity, OnLoginListener listener) {
        hostActivity = activity;
        loginListener = listener;
        // showDialog fills every view field, so it has to run first.
        showDialog();
        init();
    }

    public void showDialog() {
        dialog = new Dialog(hostActivity, MResource.getIdByName(hostActivity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(hostActivity, "style", "dialogAnim");
        // Resize keeps the inputs above the keyboard, and the keyboard starts hidden.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(hostActivity, "layout", "dialog_createaccount_layout"));
        usernameInput = (EditText) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "et_username"));
        passwordInput = (EditText) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "et_password"));
        passwordAgainInput = (EditText) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "et_password_again"));
        emailInput = (EditText) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "et_email"));
        closeButton = (Button) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "ey_close_btn"));
        confirmButton = (Button) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "ey_confirm_btn"));
        progressWheel = (ProgressWheel) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "progress_wheel"));
        showPasswordIcon = (ImageView) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "iv_show"));
        showPasswordAgainIcon = (ImageView) dialog.findViewById(MResource.getIdByName(hostActivity, "id", "iv_show_again"));
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        showPasswordAgainIcon.setOnClickListener(this);
        // Compares identity so that a closing older dialog cannot clear the reference to a newer
        // one that has replaced it in the static field; only the dialog still stored there sets it
        // to null.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface closed) {
                if (dialog == closed) {
                    dialog = null;
                }
            }
        });

        // Not cancelable, so Back does only what the key listener below does.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the release of a press acts; held-key repeats are ignored.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                // Null after any earlier dismissal, in which case only the attention dialog opens.
                if (RegisterDialog.dialog != null) {
                    RegisterDialog.dialog.dismiss();
                }
                // The attention dialog receives the caller's loginListener directly; its get-back
                // callback is empty, so nothing reopens this dialog from there.
                new CreateAccountAttentionDialog(hostActivity, loginListener, new OnGetBackListener() {
                    @Override
                    public void notifyLoginDialogShow() {

                    }
                });
            }
            // Returning false causes no second close, since a non-cancelable dialog ignores the
            // default Back handling.
            return false;
        }
    };

    private void init() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(hostActivity, "id", "ey_close_btn")) {
            if (ClickGuard.isFastClick(v.getId())) {
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            // Both callbacks given to ChangeAccountDialog are empty, so a login made there does
            // not reach this dialog's loginListener.
            new ChangeAccountDialog(hostActivity, new OnLoginListener() {
                @Override
                public void onLoginSuccessful(String jsonStr) {

                }

                @Override
                public void onLoginFailed(String message) {

                }
            });

        } else if (v.getId() == MResource.getIdByName(hostActivity, "id", "ey_confirm_btn")) {
            // Drops rapid repeat taps keyed by this button's id before any reading or checking
            // starts.
            if (ClickGuard.isFastClick(v.getId())) {
                return;
            }
            // Trimming happens before the checks, so a field holding only spaces counts as empty,
            // and " pw1 " matches "pw1" in the password comparison.
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            String passwordAgain = passwordAgainInput.getText().toString().trim();
            String email = emailInput.getText().toString().trim();

            // Checks run in a fixed order and stop at the first failure with a single message: all
            // four filled, then the username test, then the email format, then matching passwords.
            if (ZalbeZoUtil.isNullOrEmpty(username) || ZalbeZoUtil.isNullOrEmpty(password)
                    || ZalbeZoUtil.isNullOrEmpty(passwordAgain) || ZalbeZoUtil.isNullOrEmpty(email)) {
                MessageDialogs.showMessage(hostActivity, hostActivity.getResources().getString(MResource.getIdByName(hostActivity, "string", "input_complete_text")));
                return;
            }

            // A true result from isCharacters rejects the username.
            boolean nameInvalid = ZalbeZoUtil.isCharacters(username);
            LogUtil.d("isCharacters:" + nameInvalid);
            if (nameInvalid) {
                MessageDialogs.showMessage(hostActivity, hostActivity.getResources().getString(MResource.getIdByName(hostActivity, "string", "account_limit_info")));
                return;
            }
            if (!ZalbeZoUtil.isEmail(email)) {
                MessageDialogs.showMessage(hostActivity, hostActivity.getResources().getString(MResource.getIdByName(hostActivity, "string", "email_error_text")));
                return;
            }
            if (!password.equals(passwordAgain)) {
                MessageDialogs.showMessage(hostActivity, hostActivity.getResources().getString(MResource.getIdByName(hostActivity, "string", "password_different_text")));
                return;
            }
            // Started only after every check passes, and each callback below stops it.
            showProgress();

            AccountApi.getInstance().createAccount(hostActivity, username, password, email, new OnLoginListener() {
                @Override
                public void onLoginSuccessful(String jsonStr) {
                    MessageDialogs.showMessage(hostActivity, hostActivity.getResources().getString(MResource.getIdByName(hostActivity, "string", "successful_registration")));
                    // Runs message, spinner stop, listener, then dismissal; dismissal fires the
                    // dismiss listener, which clears the static field.
                    hideProgress();
                    loginListener.onLoginSuccessful(jsonStr);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onLoginFailed(String message) {
                    // The dialog stays open with the entered values, so the user can correct them
                    // and confirm again.
                    hideProgress();
                    MessageDialogs.showMessage(hostActivity, message);
                    loginListener.onLoginFailed(message);
                }
            });
        } else if (v.getId() == MResource.getIdByName(hostActivity, "id", "iv_show")) {
            PasswordToggle.toggle(passwordInput, showPasswordIcon, MResource.getIdByName(hostActivity, "drawable", "open_password_icon"), MResource.getIdByName(hostActivity, "drawable", "hide_password_icon"));
        } else if (v.getId() == MResource.getIdByName(hostActivity, "id", "iv_show_again")) {
            // Toggles the repeated password field on its own, independent of the first field's
            // visibility.
            PasswordToggle.toggle(passwordAgainInput, showPasswordAgainIcon, MResource.getIdByName(hostActivity, "drawable", "open_password_icon"), MResource.getIdByName(hostActivity, "drawable", "hide_password_icon"));
        }
    }

    /**
     * Skipped when the layout has no progress_wheel view, so the checks and request still run
     * without a spinner.
     */
    private void showProgress() {
        if (null != progressWheel) {
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.startSpinning();
        }
    }

    private void hideProgress() {
        if (null != progressWheel) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
        }
    }
}
