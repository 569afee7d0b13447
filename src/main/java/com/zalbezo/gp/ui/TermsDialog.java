/*
 * Puts login behind a full-screen terms dialog that cannot be canceled, and reports an event once
 * when it is shown. Agreeing stores isEyouLogin as "1" and starts LoginManager2 login with the
 * caller's listener. Declining opens TermsDeclineDialog, and reading the terms opens
 * TermInfoDialog; both show this same dialog again when they finish. Back opens a
 * ConfirmDialogBuilder prompt, and confirming it ends the app process.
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

import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.floats.FloatManager2;
import com.zalbezo.gp.login.LoginManager2;
import com.zalbezo.gp.utils.EventReporter;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;

public class TermsDialog implements View.OnClickListener{

	private Activity activity;
	private Dialog dialog;
	Button disagreeButton,agreeButton;
	private Button useTermButton ;
	private OnLoginListener loginListener;
	
	private ConfirmDialogBuilder exitDialog;
	/**
	 * The shown event is reported right after the dialog appears, once per instance.
	 */
	public TermsDialog(Activity activity,OnLoginListener listener) {
		this.loginListener=listener;
		this.activity=activity;
		showDialog();
		reportShown();
	}
	public void reportShown(){
		EventReporter.getInstance().report(activity, "sdk_show_completed");

	}
	public void showDialog() {
		dialog=new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
		Window window=dialog.getWindow();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_terms_layout"));
		dialog.setCancelable(false);
	
		useTermButton=(Button) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_use_term_btn"));
		disagreeButton=(Button) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_agreenot_btn"));
		agreeButton=(Button) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_agree_btn"));
		
		disagreeButton.setOnClickListener(this);
		agreeButton.setOnClickListener(this);
		useTermButton.setOnClickListener(this);
		
		// One confirm builder is made per showDialog; showExitConfirm sets its text and buttons
		// again each time it opens.
		exitDialog = new ConfirmDialogBuilder(activity);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the up event of a press acts, so one press shows the exit prompt once.
				if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
					//检测到了按下back键盘后的动作  
					showExitConfirm();
				}
				return false;
			}
		});
		dialog.show();
	}
	@Override
    public void onClick(View v) {
		// The same Dialog object is hidden here and shown again later, so its views and listeners
		// stay as they were built.
		if(v.getId()==MResource.getIdByName(activity, "id", "ey_agreenot_btn")){
			dialog.dismiss();
			new TermsDeclineDialog(activity, new TermsDeclineDialog.OnAcceptListener(){


				@Override
				public void onAccept() {
					dialog.show();
				}
			});
		}else if(v.getId()==MResource.getIdByName(activity, "id", "ey_agree_btn")){
			dialog.dismiss();
			//保存同意条款状态
			PrefUtil.put(activity,"isEyouLogin","1");
			// Login starts only after this dialog is closed and the agreement is stored; the
			// caller's listener receives the result.
			LoginManager2.getInstance().login(activity,loginListener);
			// The float is rebuilt only when isShowFloat is "0", as EyouSDK and FloatManager2 read it.
			if (FloatManager2.getInstance(activity) != null && PrefUtil.get(activity, "isShowFloat", "1").equals("0")) {
				FloatManager2.getInstance(activity).hideFloat();
				FloatManager2.getInstance(activity).showDefaultFloat();
			}
		}
		// Reading the terms closes this dialog and shows it again when TermInfoDialog reports that
		// it was dismissed.
		if(v.getId()==MResource.getIdByName(activity, "id", "ey_use_term_btn")){
			dialog.dismiss();
			new TermInfoDialog(activity, new TermInfoDialog.TermInfoDismissListener() {
				@Override
				public void onDismissed() {
					dialog.show();
				}
			});
		}
    }


	private void showExitConfirm() {

	    if (exitDialog != null) {
            exitDialog.setCancelable(true)
                    .setTitle(activity.getString(MResource.getIdByName(activity, "string", "exit_tip")))
                    .setMessage(activity.getString(MResource.getIdByName(activity, "string", "exit_message")))
                    .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "exit_positive_button")), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both dialogs are dismissed, then the current process is killed with
                            // nothing else saved or notified first.
                            exitDialog.dismiss();
							dialog.dismiss();
							android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    })
                    .setNegativeButton(activity.getString(MResource.getIdByName(activity, "string", "exit_negative_button")), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel only closes the prompt, and the terms dialog stays on screen.
                            exitDialog.dismiss();
                        }
                    });
            exitDialog.show();
        }
	}
}
