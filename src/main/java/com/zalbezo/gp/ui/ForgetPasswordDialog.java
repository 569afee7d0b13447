/*
 * Shows a full-screen password-recovery dialog that takes a user name and an email address, checks
 * both locally, then asks AccountApi to start recovery. The constructor stores the activity in a
 * static field, builds and shows the dialog, and wires the send and back controls to onClick. A
 * send tap passes through ClickGuard to submitForm, which validates the input and spins the
 * progress wheel; both server callbacks stop the wheel. The back image notifies the back listener.
 * The hardware back key instead opens a new LoginDialog, which passes its results on to the stored
 * login listener.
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
import com.zalbezo.gp.listener.FindPasswordListener;
import com.zalbezo.gp.listener.OnGetBackListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.MResource;

public class ForgetPasswordDialog implements View.OnClickListener {

	/**
	 * Static, so every instance shares the activity from the most recent constructor call; the key
	 * listener and every MResource lookup read it.
	 */
	private static Activity activity;
	private Dialog dialog;
	private EditText usernameEdit;
	private EditText emailEdit;
	private Button sendButton;
	private ImageView backImage;
	private ProgressWheel progressWheel;
	

	private OnLoginListener loginListener;
	private OnGetBackListener getBackListener;
	/**
	 * showDialog creates the views that onClick and submitForm read, so it runs before any click
	 * can arrive; setup has an empty body.
	 */
	public ForgetPasswordDialog(Activity activity, OnLoginListener listener, OnGetBackListener getBackListener) {
		ForgetPasswordDialog.activity = activity;
		this.loginListener = listener;
		this.getBackListener = getBackListener;
		showDialog();
		setup();
	}

	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the key-up of a first, non-repeated back press counts, so one press opens a
			// single LoginDialog even though down and up events both arrive.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
				if (ForgetPasswordDialog.this.dialog != null) {
					ForgetPasswordDialog.this.dialog.dismiss();
				}
				// Each login result goes unchanged to the listener given to this dialog's
				// constructor.
				new LoginDialog(activity, new OnLoginListener() {
					@Override
					public void onLoginSuccessful(String sdkUToken) {
						loginListener.onLoginSuccessful(sdkUToken);
					}

					@Override
					public void onLoginFailed(String msg) {
						loginListener.onLoginFailed(msg);
					}
				});
			}
			// Returning false leaves the key event unconsumed, so the dialog's default key
			// handling still runs.
			return false;
		}
	};

	/**
	 * 设置应该显示的弹框界面
	 */
	public void showDialog() {
		// Styles, layouts and view ids are looked up by name at runtime through MResource.
		dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
		dialog.getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
		);
		// requestWindowFeature must come before setContentView, because Android rejects feature
		// requests once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_forget_pwd_layout"));
		usernameEdit = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "et_username"));
		emailEdit = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "et_email"));
		sendButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_send_btn"));
		backImage = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_back_iv"));
		progressWheel = (ProgressWheel) dialog.findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));
		sendButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		// 点击dialog以外其它地方时不允许关闭
		dialog.setCancelable(false);
		// 加监听是为了处理虚拟按键
		dialog.setOnKeyListener(keyListener);
		dialog.show();
	}

	public void setup() {
		
	}


	/**
	 * 监听找回密码弹框的按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// Ids are looked up by name on each click rather than held as constants, so the code uses
		// an if-chain and not a switch.
		if (v.getId() == MResource.getIdByName(activity, "id", "ey_send_btn")) {
			// The view id is passed to ClickGuard, and the tap is dropped when ClickGuard reports
			// it as a fast repeat.
			if (ClickGuard.isFastClick(v.getId())) {
				return;
			}
			submitForm(usernameEdit, emailEdit);

		} else if (v.getId() == MResource.getIdByName(activity, "id", "ey_back_iv")) {
			if (ClickGuard.isFastClick(v.getId())) {
				return;
			}
			// The back listener is told first, and only then is this dialog dismissed.
			getBackListener.notifyLoginDialogShow();
			if (this.dialog != null) {
				this.dialog.dismiss();
			}
		}
	}


	public boolean isValidEmail(String email) {
		return ZalbeZoUtil.isEmail(email);
	}

	public void submitForm(EditText username, EditText email) {
		// Trimming makes a field that holds only spaces count as empty in the check below.
		String name = username.getText().toString().trim();
		String address = email.getText().toString().trim();

		// Stops when either field is empty.
		if (ZalbeZoUtil.isNullOrEmpty(name) || ZalbeZoUtil.isNullOrEmpty(address)) {
			MessageDialogs.showMessage(activity, activity.getResources()
					.getString(MResource.getIdByName(activity, "string", "input_complete_text")));
			return;
		}

		if (!isValidEmail(address)) {
			MessageDialogs.showMessage(activity, activity.getResources()
					.getString(MResource.getIdByName(activity, "string", "email_error_text")));
			return;
		}
		// The spinner starts only after both checks pass, and each callback below stops it before
		// showing anything.
		showProgress();

		AccountApi.getInstance().findPassword(activity, name, address, new FindPasswordListener() {
			@Override
			public void onSuccess() {
				hideProgress();
				CustomDialog.Builder builder = new CustomDialog.Builder(activity);
				builder.setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}

			@Override
			public void onFailed(String msg) {
				hideProgress();
				// Codes "303" through "306" all show the email_error303 text and "307" shows
				// email_error307; any other message, for example "500", is shown as received.
				switch (msg) {

					case "303":
						MessageDialogs.showMessage(activity, activity.getResources()
								.getString(MResource.getIdByName(activity, "string", "email_error303")));
						break;
					case "304":
						MessageDialogs.showMessage(activity, activity.getResources()
								.getString(MResource.getIdByName(activity, "string", "email_error303")));
						break;
					case "305":
						MessageDialogs.showMessage(activity, activity.getResources()
								.getString(MResource.getIdByName(activity, "string", "email_error303")));
						break;
					case "306":
						MessageDialogs.showMessage(activity, activity.getResources()
								.getString(MResource.getIdByName(activity, "string", "email_error303")));
						break;
					case "307":
						MessageDialogs.showMessage(activity, activity.getResources()
								.getString(MResource.getIdByName(activity, "string", "email_error307")));
						break;
					default:
						MessageDialogs.showMessage(activity, msg);
						break;
				}
			}
		});
	}
	/**
	 * Both progress helpers do nothing when the layout has no progress_wheel view, because
	 * findViewById then returned null.
	 */
	private void showProgress() {
		if (progressWheel != null) {
			progressWheel.setVisibility(View.VISIBLE);
			progressWheel.startSpinning();
		}
	}

	private void hideProgress() {
		if (progressWheel != null) {
			progressWheel.stopSpinning();
			progressWheel.setVisibility(View.GONE);
		}
	}
}
