/*
 * Shows a full-screen, non-cancelable form that turns the current guest session into a named
 * account. The constructor builds and shows the dialog and then reads the game settings from
 * GameConfig. onClick tells the confirm view from the back view by comparing ids looked up by
 * name. A confirmed bind sends the inputs and stored guest values to AccountApi; on success it
 * rewrites the stored login state in PrefUtil and closes the dialog. The back view closes the
 * dialog and asks the listener to show the login dialog again.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.account.AccountApi;
import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.listener.LoginDialogListener;
import com.zalbezo.gp.listener.OnBindListener2;
import com.zalbezo.gp.utils.AesEncryptor;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;

public class BindAccountDialog3 implements View.OnClickListener{
    private Dialog dialog;
    private EditText nameInput;
    private EditText passwordInput;
    private EditText emailInput;
    private LoginDialogListener loginListener;
    private TextView bindOkText;
    private ImageView backIcon;
    private Activity activity;
    private String gameId;
    private String clientSecret;

    /**
     * With a null listener the constructor logs and returns before storing the activity, so no
     * dialog is built and every other field stays null.
     */
    public BindAccountDialog3 (Activity activity, LoginDialogListener listener){
        this.loginListener = listener;
        if (null == loginListener) {
            LogUtil.d("onRegistListener 监听失败");
            return;
        }
        this.activity = activity;
        showBindDialog();
        // loadGameInfo runs only after showBindDialog, so gameId and clientSecret are still null
        // while the dialog is being built and shown.
        loadGameInfo();
    }
    public void loadGameInfo(){
        gameId = GameConfig.getInstance(activity).gameId;
        clientSecret = GameConfig.getInstance(activity).clientSecret;
        LogUtil.d("GAME_ID:"+gameId);
    }

    public void showBindDialog(){
        // Styles, layouts and view ids are all resolved by resource name at run time through
        // MResource.
        dialog = new Dialog(activity,MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        // These are the window's own attributes, so setting windowAnimations here sets the
        // dialog's enter and exit animation.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//弹出时隐藏软键盘
        // Android requires requestWindowFeature before setContentView; called after content is
        // set, it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_bindding_layout"));
        // Not cancelable, so back and outside touches do not close it; only a successful bind or
        // the back view dismisses it.
        dialog.setCancelable(false);
        nameInput = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "et_name"));
        passwordInput = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "et_mima"));
        emailInput = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "et_email"));
        bindOkText = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_bind_ok"));
        backIcon = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "im_bind_back"));
        bindOkText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The id is looked up by the same name used to find the view in showBindDialog, so the two
        // always match.
        if (view.getId() == MResource.getIdByName(activity, "id", "tv_bind_ok")){
            final String name = nameInput.getText().toString().trim();
            final String password = passwordInput.getText().toString().trim();
            String email = emailInput.getText().toString().trim();
            // The guest's user id and saved tour credentials are sent along with the new account
            // details.
            AccountApi.getInstance().bindUserAccount(activity, (String) PrefUtil.get(activity, "slg_user_id",""),
                    name, password, email,(String)PrefUtil.get(activity,"tourname",""),
                    (String)PrefUtil.get(activity,"tourpassword",""),new OnBindListener2() {
                @Override
                public void onSuccess(String uid) {
                    // On success "istour" becomes "0" and the name and encrypted password are
                    // stored under "username" and "password"; the raw password is never stored.
                    PrefUtil.put(activity, "istour", "0");
                    PrefUtil.put(activity, "oneTour", true);
                    PrefUtil.put(activity,"username",name);
                    PrefUtil.put(activity,"password",encrypt(password));
                    Toast.makeText(activity,MResource.getIdByName(activity, "string", "user_bind_succsee"),Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

                @Override
                public void onFailed(String error) {
                    // The code "401" gets a fixed message. Any other error is appended to the
                    // user_bind_fail text, so a text of "Bind failed: " with error "500" reads
                    // "Bind failed: 500". The dialog stays open in both cases.
                    if (error.equals("401")) {
                        Toast.makeText(activity, "新アカウントは既に登録されています", Toast.LENGTH_SHORT).show();
                    } else {
                        String str = activity.getString(MResource.getIdByName(activity, "string", "user_bind_fail"))+error;
                        Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else if (view.getId() == MResource.getIdByName(activity, "id", "im_bind_back")){
            // The dialog is dismissed before the listener is told, so the login dialog it shows
            // does not appear under this one.
            dialog.dismiss();
            loginListener.notifyLoginDialogShow();
        }
    }

    /**
     * 保存前加密
     */
    private String encrypt(String content) {
        // On any exception the trace is printed and "" is returned, so onSuccess then stores an
        // empty string as the password.
        try {
            return new AesEncryptor().encrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
