/*
 * Shows a full-screen username and password login form and reports the outcome to the
 * OnLoginListener passed in by the caller. The constructor builds and shows the dialog. onClick
 * compares the clicked view's id with ids looked up by name to choose among login, close,
 * forgot-password and password-visibility actions. Login sends both trimmed fields to
 * AccountApi.eyouLogin while a progress wheel spins. Releasing the back key closes this dialog and
 * opens ChangeAccountDialog. The login results, the results from ChangeAccountDialog, and the
 * listener passed to ForgetPasswordDialog all lead to the same caller listener.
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
import android.widget.TextView;

import com.zalbezo.gp.account.AccountApi;
import com.zalbezo.gp.listener.OnGetBackListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PasswordToggle;

public class LoginDialog implements View.OnClickListener {
    private Activity activity;
    private Dialog dialog;
    private TextView forgetPasswordText;
    private ImageView showPasswordIcon;
    private Button referenceButton;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button closeButton;
    private ProgressWheel progressWheel;
    /**
     * Receives the final result of every login path this dialog starts, including those run by
     * ChangeAccountDialog and ForgetPasswordDialog.
     */
    private OnLoginListener loginListener;

    public LoginDialog(Activity activity, OnLoginListener loginListener) {
        this.activity = activity;
        this.loginListener = loginListener;
        // showDialog builds the views before init runs, and init has an empty body.
        showDialog();
        init();
    }

    /**
     * 监听back键
     */
    DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            // Only the release of a back press counts, so neither the press nor held-key repeats
            // can open a second ChangeAccountDialog.
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0 && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The anonymous listener only forwards each result to the caller's listener,
                // unchanged.
                new ChangeAccountDialog(activity, new OnLoginListener() {
                    @Override
                    public void onLoginSuccessful(String msg) {
                        loginListener.onLoginSuccessful(msg);
                    }

                    @Override
                    public void onLoginFailed(String message) {
                        loginListener.onLoginFailed(message);
                    }
                });
            }
            // Returning false leaves every key event unconsumed, including the back release
            // handled above.
            return false;
        }
    };

    public void showDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//弹出时隐藏软键盘
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_login_eyou_layout"));

        usernameInput = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "et_username"));
        passwordInput = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "et_password"));
        referenceButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_referece_btn"));
        forgetPasswordText = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "forget_password_tv"));
        closeButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_close_btn"));
        // findViewById gives null when the layout has no progress_wheel view, which is why
        // showProgress and hideProgress check it.
        progressWheel = (ProgressWheel) dialog.findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));
        showPasswordIcon = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "iv_show"));
        referenceButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        // Not cancelable, so the framework's back handling does not close the dialog; the key
        // listener closes it itself.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(onKeyListener);
        dialog.show();
    }

    public void init() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == MResource.getIdByName(activity, "id", "ey_referece_btn")) {
            String userNameStr = usernameInput.getText().toString().trim();
            String passwordStr = passwordInput.getText().toString().trim();
            // When ZalbeZoUtil.isNullOrEmpty accepts either trimmed field, the input_complete_text
            // message is shown and no request is sent.
            if (ZalbeZoUtil.isNullOrEmpty(userNameStr) || ZalbeZoUtil.isNullOrEmpty(passwordStr)) {
                String msg = activity.getResources().getString(MResource.getIdByName(activity, "string", "input_complete_text"));
                MessageDialogs.showMessage(activity, msg);
                return;
            }
            // The wheel starts before the request and is stopped in both callbacks, so it stops
            // whichever way the login ends.
            showProgress();
            AccountApi.getInstance().eyouLogin(activity, userNameStr, passwordStr, new OnLoginListener() {
                @Override
                public void onLoginSuccessful(String msg) {
                    // On success the dialog closes before the confirmation message and before the
                    // caller is told. On failure it stays open with the entered text for another
                    // try.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String message = activity.getResources().getString(MResource.getIdByName(activity, "string", "reference_complete_text"));
                    MessageDialogs.showMessage(activity, message);
                    hideProgress();
                    loginListener.onLoginSuccessful(msg);
                }

                @Override
                public void onLoginFailed(String message) {
                    hideProgress();
                    loginListener.onLoginFailed(message);
                }
            });
        } else if (view.getId() == MResource.getIdByName(activity, "id", "ey_close_btn")) {
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (view.getId() == MResource.getIdByName(activity, "id", "forget_password_tv")) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // If the forgot-password dialog asks to go back, this same Dialog instance is shown
            // again, so the fields keep what the user had typed.
            new ForgetPasswordDialog(activity, loginListener, new OnGetBackListener() {
                @Override
                public void notifyLoginDialogShow() {
                    LoginDialog.this.dialog.show();
                }
            });
        } else if (view.getId() == MResource.getIdByName(activity, "id", "iv_show")) {
            // PasswordToggle.toggle gets the field, the icon and both drawable ids, and decides
            // the next state itself.
            PasswordToggle.toggle(passwordInput, showPasswordIcon,MResource.getIdByName(activity, "drawable", "open_password_icon"), MResource.getIdByName(activity, "drawable", "hide_password_icon"));
        }
    }

    /**
     * Both progress helpers do nothing when the layout has no progress_wheel view.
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
