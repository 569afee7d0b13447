/*
 * Builds and shows a full-screen dialog, which cannot be cancelled by an outside touch, where the
 * user picks a LINE login, the eyou login, the create-account link or close. The constructor
 * builds and shows it at once. Each choice first dismisses the dialog. The LINE and eyou paths
 * then pass through AccountConfirmDialog, and only its onSuccess starts the chosen login. Login
 * results go to the OnLoginListener given at construction. The create-account path hands
 * CreateAccountAttentionDialog a callback that re-shows this same Dialog object.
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
import android.widget.TextView;

import com.zalbezo.gp.listener.OnAccountConfirmListener;
import com.zalbezo.gp.listener.OnGetBackListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.line.LineLoginManager;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;

public class ChangeAccountDialog implements View.OnClickListener {

    /**
     * Static, so each new instance overwrites the activity that every instance uses, including the
     * id lookups in onClick of an older instance.
     */
    private static Activity activity;

    private Dialog dialog;

    private Button lineButton, eyouButton,closeButton;

    private ProgressWheel progressWheel;

    private TextView accountView;

    private OnLoginListener loginListener;

    public ChangeAccountDialog(Activity mActivity, OnLoginListener loginListener) {
        activity = mActivity;
        this.loginListener = loginListener;
        // showDialog runs before init, so all views are found and wired by the time init runs.
        showDialog();
        init();
    }

    public void init() {
    }

    //显示页面
    public void showDialog() {
        // Style, animation and layout ids are resolved by name at runtime through MResource, so
        // these resource names must exist in the host app's resources.
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_change_account_layout"));
        lineButton = dialog.findViewById(MResource.getIdByName(activity, "id", "ey_line_btn"));
        eyouButton = dialog.findViewById(MResource.getIdByName(activity, "id", "ey_eyou_btn"));
        closeButton = dialog.findViewById(MResource.getIdByName(activity, "id", "ey_close_btn"));
        progressWheel = dialog.findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));
        accountView = dialog.findViewById(MResource.getIdByName(activity, "id", "account_tv"));
        lineButton.setOnClickListener(this);
        eyouButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        accountView.setOnClickListener(this);

        // The default "0" hides the create-account link when the preference was never written, and
        // any other stored value shows it. The cast expects a String stored under this key.
        String isAddAccount= (String)PrefUtil.get(activity, "isShowAddAccount", "0");
        if (isAddAccount.equals("0")){
            accountView.setVisibility(View.GONE);
        }else {
            accountView.setVisibility(View.VISIBLE);
        }
        // With cancelable off, the back key does not cancel the dialog, so keyListener handles
        // back instead.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    /**
     * The action is not checked, so both the press and the release of a non-repeated back key call
     * dismiss. The second call has no further effect. loginListener is not notified. Returning
     * false leaves the key to default handling.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                if (ChangeAccountDialog.this.dialog != null) {
                    ChangeAccountDialog.this.dialog.dismiss();
                }
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        // Ids are looked up by name on every click, because they are not compile-time constants in
        // this code.
        if (v.getId() == MResource.getIdByName(activity, "id", "ey_line_btn")) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // LINE path: the confirmation dialog decides, and its onFail does nothing, so a
            // declined confirmation leaves no dialog from this class open.
            new AccountConfirmDialog(activity,loginListener,new OnAccountConfirmListener() {
                @Override
                public void onSuccess() {
                    showProgress();
                    // Both outcomes stop the progress wheel before relaying the result unchanged
                    // to the caller's listener.
                    LineLoginManager.getInstance().login(activity, "login_line", new OnLoginListener() {
                        @Override
                        public void onLoginSuccessful(String bindInfo) {
                            hideProgress();
                            loginListener.onLoginSuccessful(bindInfo);
                        }

                        @Override
                        public void onLoginFailed(String error) {
                            hideProgress();
                            loginListener.onLoginFailed(error);
                        }
                    });
                }
                @Override
                public void onFail() {
                }
            });

        } else if (v.getId() == MResource.getIdByName(activity, "id", "ey_eyou_btn")) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // eyou path: after confirmation, LoginDialog opens with the same caller listener.
            new AccountConfirmDialog(activity,loginListener,new OnAccountConfirmListener() {
                @Override
                public void onSuccess() {
                    new LoginDialog(activity,loginListener);
                }
                @Override
                public void onFail() {

                }
            });

        } else if (v.getId() == MResource.getIdByName(activity, "id", "ey_close_btn")) {
            //点击关闭
            if (dialog != null) {
                // Close only dismisses; no listener is told.
                dialog.dismiss();
            }

        } else if (v.getId() == MResource.getIdByName(activity, "id", "account_tv")) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // notifyLoginDialogShow re-shows the dismissed dialog with its views and click
            // listeners still attached, because the same Dialog object is reused.
            new CreateAccountAttentionDialog(activity, loginListener,new OnGetBackListener() {
                @Override
                public void notifyLoginDialogShow() {
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            });

        }
    }

    /**
     * The null guard covers a layout with no progress_wheel view, since findViewById then returns
     * null.
     */
    private void showProgress(){
        if(progressWheel != null){
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.startSpinning();
        }
    }

    private void hideProgress(){
        if(progressWheel != null){
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
        }
    }
}
