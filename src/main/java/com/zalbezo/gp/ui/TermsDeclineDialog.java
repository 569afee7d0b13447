/*
 * Shows a dialog, after the terms were declined, with a single accept button. With a non-null
 * listener, the constructor builds and shows it, then wires the button. The accept button and a
 * released back key both dismiss the dialog and call onAccept, so each way out of this dialog
 * reports acceptance.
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

import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

public class TermsDeclineDialog implements View.OnClickListener {

    /**
     * Called on both exits: the accept button and the back key.
     */
    public interface OnAcceptListener{
        void onAccept();
    }

    private OnAcceptListener listener;

    private Dialog dialog;
    private Button acceptButton;

    private Activity activity;


    public TermsDeclineDialog(Activity activity, OnAcceptListener listener) {
        //监听
        this.listener = listener;
        // Returns before storing the activity, so no dialog is built and no button is wired.
        if(this.listener == null){
            LogUtil.d("onPriavcyTipListenerFail");
            return;
        }
        this.activity = activity;
        showDialog();
        // Must come after showDialog, which finds acceptButton; before that the field is null.
        bindListener();
    }

    public void showDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "MyDialogStyle"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_term_unagree_layout"));
        // With cancelable off, the back key does not cancel the dialog; the key listener below
        // handles it.
        dialog.setCancelable(false);
        acceptButton = dialog.findViewById(MResource.getIdByName(activity, "id", "ey_accept_btn"));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back counts as acceptance, but only on the release of a non-repeated press, so
                // onAccept fires once per tap.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                    TermsDeclineDialog.this.dialog.dismiss();
                    listener.onAccept();
                }
                // Returning false leaves the key event to default handling.
                return false;
            }

        });
        dialog.show();
    }

    public void bindListener() {
        acceptButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(activity, "id", "ey_accept_btn")) {
            //点击关闭
            dialog.dismiss();
            // Dismiss comes first, so the listener runs with this dialog already closing.
            listener.onAccept();
        }
    }
}
