/*
 * A Dialog subclass with a Builder that inflates dialog_bindtip_layout into a new TipDialog and
 * wires its OK and cancel text views to DialogInterface listeners. The listeners must be set
 * before create, which returns the dialog without showing it. A wired button ignores clicks that
 * ClickGuard.isFastClick flags for its view id. After a click passes, the button disables itself
 * and hands the dialog and button constant to the listener. No click dismisses the dialog; the
 * listener must do that.
 */
package com.zalbezo.gp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.MResource;

public class TipDialog extends Dialog{

    public TipDialog(Context context, int theme){
        super(context,theme);

    }
    public static class Builder{
        /**
         * Holds the dialog from the latest create call; each call builds a new TipDialog.
         */
        private TipDialog dialog;
        private Context context;
        private DialogInterface.OnClickListener positiveListener,negativeListener;
        private TextView okButton,cancelButton;
        private View contentView;
        public Builder(Context context){
            this.context  = context;
        }
        /**
         * Read only inside create, so a listener set afterwards is never attached to its button.
         */
        public  Builder setPositiveButton(DialogInterface.OnClickListener listener){
            this.positiveListener = listener;
            return this;
        }
        public  Builder setNegativeButton(DialogInterface.OnClickListener listener){
            this.negativeListener = listener;
            return this;
        }
        public TipDialog create(){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            try{
                dialog = new TipDialog(context,MResource.getIdByName(context, "style", "Dialog"));
                contentView = inflater.inflate(MResource.getIdByName(context,"layout","dialog_bindtip_layout"),null);
                dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                // The ids are looked up in the inflated view rather than the dialog window.
                okButton = (TextView)contentView.findViewById(MResource.getIdByName(context, "id", "im_hide_ok"));
                cancelButton = (TextView)contentView.findViewById(MResource.getIdByName(context, "id", "im_hide_cancel"));
            }catch (Exception e){
                e.printStackTrace();
            }
            // A button without a listener is left without a click handler.
            if (positiveListener != null){
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickGuard.isFastClick(v.getId())){
                            return;
                        }
                        // Disabling the button before the listener runs lets each button pass at
                        // most one click; it stays disabled if the dialog is shown again.
                        okButton.setClickable(false);
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            if (negativeListener != null){
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickGuard.isFastClick(v.getId())){
                            return;
                        }
                        cancelButton.setClickable(false);
                        // The listener gets this builder's dialog and BUTTON_NEGATIVE, matching
                        // the DialogInterface.OnClickListener contract.
                        negativeListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            dialog.setContentView(contentView);
            return dialog;
        }


    }
}
