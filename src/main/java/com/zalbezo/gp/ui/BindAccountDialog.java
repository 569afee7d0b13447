/*
 * Shows a full-screen dialog, which cannot be canceled, for linking the signed-in game account to
 * another login. Each account type has an icon that is swapped for a "bound" icon once preferences
 * mark it bound. The constructor stores the activity in a static field, builds and shows the
 * dialog, then reads the bound flags through refreshBindState. Tapping the first icon runs a
 * LineLoginManager logout and login and passes the auth code to OnBindListener. The second icon
 * opens BindAccountDialog2 with the same listener, and bound icons only show a toast.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.zalbezo.gp.line.LineLoginManager;
import com.zalbezo.gp.listener.OnBindListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;

public class BindAccountDialog implements View.OnClickListener {
	/**
	 * Static, so each new instance replaces the activity used by all earlier ones.
	 */
	private static Activity activity;
	/**
	 * Public and static: the key listener and the click handlers close whichever dialog was built
	 * last, which may not be this instance's.
	 */
	public static Dialog dialog;
	private ImageView lineIcon;
	private ImageView eyouIcon;
	private Button closeButton;
	//绑定状态时
	private ImageView lineBoundIcon;
	private ImageView eyouBoundIcon;
	private OnBindListener bindListener;
	/**
	 * refreshBindState has to run after showDialog, because it changes views that showDialog looks
	 * up.
	 */
	public BindAccountDialog(Activity activity,OnBindListener listener) {
		BindAccountDialog.activity =activity;
		bindListener=listener;
		showDialog();
		refreshBindState();
	}
	public void showDialog() {
		dialog=new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
		Window window=dialog.getWindow();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_bind_account_layout"));

		lineIcon=(ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_line_iv"));
		eyouIcon=(ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_eyou_iv"));
		lineBoundIcon=(ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_line_binded_iv"));
		eyouBoundIcon=(ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_eyou_binded_iv"));
		closeButton=(Button) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_close_btn"));
		

		lineIcon.setOnClickListener(this);
		eyouIcon.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		lineBoundIcon.setOnClickListener(this);
		eyouBoundIcon.setOnClickListener(this);
		
		// With cancel turned off, Back is handled only by keyListener.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(keyListener);
		dialog.show();
	}
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// There is no action check here, so both the down and the up event of one press call
			// dismiss.
			if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
				//检测到了按下back键盘后的动作
				if (BindAccountDialog.dialog != null) BindAccountDialog.dialog.dismiss();
			}
			return false;
		}
	};

	/**
	 * Each flag is read as a string, default "0". "0" shows the bind icon and "1" shows the bound
	 * icon; any other value leaves both icons as the layout set them. twitter_is_bound is read
	 * only for the log line.
	 */
	public void refreshBindState(){
		String twitter_is_bound = (String) PrefUtil.get(activity, "twitter_is_bound", "0");
		String line_is_bound = (String) PrefUtil.get(activity, "line_is_bound", "0");
		String eyou_is_bound = (String) PrefUtil.get(activity, "eyou_is_bound", "0");

		LogUtil.d("twitter_is_bound:" + twitter_is_bound + ",line_is_bound:" + line_is_bound + ",eyou_is_bound:" + eyou_is_bound);
		if (line_is_bound != null && line_is_bound.equals("0")) {//未绑定
			lineIcon.setVisibility(View.VISIBLE);
			lineBoundIcon.setVisibility(View.GONE);
		} else if (line_is_bound != null && line_is_bound.equals("1")) {//已经绑定
			lineIcon.setVisibility(View.GONE);
			lineBoundIcon.setVisibility(View.VISIBLE);
		}
		if (eyou_is_bound != null && eyou_is_bound.equals("0")) {
			eyouIcon.setVisibility(View.VISIBLE);
			eyouBoundIcon.setVisibility(View.GONE);
		} else if (eyou_is_bound != null && eyou_is_bound.equals("1")) {
			eyouIcon.setVisibility(View.GONE);
			eyouBoundIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Both bind icons need a stored slg_user_id; without one, a message dialog is shown and
		// nothing else happens.
		if (v.getId()==MResource.getIdByName(activity, "id", "ey_line_iv")) {
			if (ClickGuard.isFastClick(v.getId())) return;
			if (ZalbeZoUtil.isNullOrEmpty((String) PrefUtil.get(activity, "slg_user_id", ""))){
				MessageDialogs.show(activity,activity.getResources().getString(MResource.getIdByName(activity,"string","userid_null_text")));
				return;
			}
			LineLoginManager.getInstance().logout(activity);
			LineLoginManager.getInstance().login(activity,"bind_line",new OnLoginListener() {
				@Override
				public void onLoginSuccessful(String auth_code) {
					// On success the dialog closes before the auth code is passed on; on failure
					// it stays open and only the listener is told.
					if(dialog!=null) dialog.dismiss();
					bindListener.onSuccess(auth_code);
				}

				@Override
				public void onLoginFailed(String msg) {
					bindListener.onFaile(msg);
				}
			});

		} else if (v.getId()==MResource.getIdByName(activity, "id", "ey_eyou_iv")) {
			if (ClickGuard.isFastClick(v.getId())) return;
			if (ZalbeZoUtil.isNullOrEmpty((String) PrefUtil.get(activity, "slg_user_id", ""))){
				MessageDialogs.show(activity,activity.getResources().getString(MResource.getIdByName(activity,"string","userid_null_text")));
				return;
			}
			// This dialog closes before BindAccountDialog2 opens, and the bind listener is handed
			// to the new dialog.
			if (dialog != null) dialog.dismiss();
			new BindAccountDialog2(activity,bindListener);
		} else if (v.getId()==MResource.getIdByName(activity, "id", "ey_close_btn")) {
			if (ClickGuard.isFastClick(v.getId())) return;
			if(dialog!=null)dialog.dismiss();
		}else if (v.getId()==MResource.getIdByName(activity, "id", "ey_line_binded_iv")) {
			// Bound icons have no click guard and only show a toast.
			Toast.makeText(activity, MResource.getIdByName(activity, "string", "binded_text"), Toast.LENGTH_SHORT).show();
		} else if (v.getId()==MResource.getIdByName(activity, "id", "ey_eyou_binded_iv")) {
			Toast.makeText(activity, MResource.getIdByName(activity, "string", "binded_text"), Toast.LENGTH_SHORT).show();
		}
	}
}
