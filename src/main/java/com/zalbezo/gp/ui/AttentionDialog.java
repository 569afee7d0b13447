/*
 * Shows a full-screen, non-cancelable notice with a single close image and tells a listener when
 * it has been closed. The constructor stores the activity and listener and displays the dialog
 * immediately. Both ways out, tapping the close image or releasing the back key, dismiss the
 * dialog and call notifyLoginDialogShow on the listener.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalbezo.gp.listener.OnGetBackListener;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.MResource;

public class AttentionDialog implements View.OnClickListener {
    private static Activity activity;
    private ImageView closeImage;
    private Dialog dialog;
    private OnGetBackListener listener;

    public AttentionDialog(Activity activity, OnGetBackListener listener) {
        this.activity = activity;
        this.listener = listener;
        showDialog();
        init();
    }

    public void init() {
    }

    public void showDialog() {
        // The style, layout and view id are resolved by type and name through MResource, so
        // resources with these exact names must exist.
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_attention_layout"));

        closeImage = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_close_iv"));

        closeImage.setOnClickListener(this);

        // With cancelling turned off, the close image and the back-key listener are the only paths
        // that close the dialog, and both notify the listener.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(activity, "id", "ey_close_iv")) {
            // A tap that ClickGuard.isFastClick flags for this id is dropped completely, with
            // neither a notification nor a dismiss.
            if (ClickGuard.isFastClick(v.getId())) {
                return;
            }

            // On this path the listener is notified before the dismiss, the reverse of the order
            // used by the back-key path.
            listener.notifyLoginDialogShow();
            if (dialog != null) {
                dialog.dismiss();
            }

        }
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the release of a back press dismisses the dialog, so one press notifies once.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                if (AttentionDialog.this.dialog != null) {
                    AttentionDialog.this.dialog.dismiss();
                }
                listener.notifyLoginDialogShow();
            }
            // Not consuming the event has no further effect, because the default back handling
            // leaves a non-cancelable dialog open.
            return false;
        }
    };
}
