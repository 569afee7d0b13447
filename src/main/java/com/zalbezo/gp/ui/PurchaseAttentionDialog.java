/*
 * Shows a notice, which cannot be cancelled by an outside touch, before a Google Play purchase,
 * with one agree button. The constructor builds and shows it. "Agree" dismisses it, stores "gopay"
 * = "1" in preferences, and starts payment through GooglePayManager with the fields of the
 * PayParam given at construction. When GooglePayManager reports finish, EyouSDK.payStatus is set
 * to true. A released back key only dismisses it, with no payment and no preference write.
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

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.GooglePayManager;
import com.zalbezo.gp.listener.OnFinishListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;

public class PurchaseAttentionDialog implements View.OnClickListener {

    /**
     * Static, so the latest instance's activity is used by all instances.
     */
    private static Activity activity;

    private Dialog dialog;

    private Button agreeButton;

    private PayParam payParam;

    public PurchaseAttentionDialog(Activity mActivity, PayParam payParam) {
        activity = mActivity;
        this.payParam = payParam;
        showDialog();
        init();
    }

    public void init() {
    }

    //显示页面
    public void showDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_purchase_attention"));

        agreeButton = dialog.findViewById(MResource.getIdByName(activity, "id", "ey_agree_btn"));
        agreeButton.setOnClickListener(this);
        // With cancelable off, the back key does not cancel the dialog; keyListener handles it.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Acts only on the release of a non-repeated back press, so one tap dismisses the
            // dialog once and starts nothing.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                if (PurchaseAttentionDialog.this.dialog != null) {
                    PurchaseAttentionDialog.this.dialog.dismiss();
                }
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(activity, "id", "ey_agree_btn")) {
            //点击关闭
            if (dialog != null) {
                dialog.dismiss();
            }

            // The flag is written before payment starts and even when payParam is null.
            PrefUtil.put(activity, "gopay", "1");

            // A null payParam closes the dialog and sets the flag, but no payment starts.
            if (payParam != null) {
            GooglePayManager.getInstance(activity).startPay(activity, payParam.serverId, payParam.roleid,payParam.sdkuid, payParam.product,
                    payParam.amount, payParam.cpOrderId, payParam.googleSku,payParam.ctext, new OnFinishListener() {
                        @Override
                        public void onFinish() {
                            // This global flag changes only when GooglePayManager calls onFinish;
                            // that manager decides what counts as finished.
                            EyouSDK.payStatus = true;
                        }
                    });
            }
        }
    }
}
