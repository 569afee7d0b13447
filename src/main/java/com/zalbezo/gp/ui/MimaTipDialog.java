/*
 * A Dialog subclass with a Builder that inflates dialog_mimatip_layout into a new MimaTipDialog
 * and wires its OK and cancel text views to DialogInterface listeners. Callers set the listeners
 * first and then call create, which returns the dialog without showing it. Each wired button skips
 * clicks that ClickGuard.isFastClick flags for its id. After a click passes, the button disables
 * itself. No click dismisses the dialog; that is up to the listener.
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

public class MimaTipDialog extends Dialog{
    public MimaTipDialog(Context context,int theme) {
        super(context, theme);
    }

    /**
     * The builder keeps the last dialog it built in a field, so each call to create replaces it
     * with a new instance.
     */
    public static class Builder{
        private Context context;
        private DialogInterface.OnClickListener positiveListener,negativeListener;
        private MimaTipDialog dialog;
        private TextView okButton,cancelButton;
        private View contentView;
        public Builder(Context context){
            this.context  = context;
        }
        /**
         * A listener set after create is not attached, because create reads the listener fields
         * only while it runs.
         */
        public MimaTipDialog.Builder setPositiveButton(DialogInterface.OnClickListener listener){
            this.positiveListener = listener;
            return this;
        }
        public MimaTipDialog.Builder setNegativeButton(DialogInterface.OnClickListener listener){
            this.negativeListener = listener;
            return this;
        }
        public MimaTipDialog create(){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            try{
                dialog = new MimaTipDialog(context,MResource.getIdByName(context, "style", "Dialog"));
                contentView = inflater.inflate(MResource.getIdByName(context,"layout","dialog_mimatip_layout"),null);
                dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                // Both buttons are looked up inside the inflated content view, not the dialog's
                // window.
                okButton = (TextView)contentView.findViewById(MResource.getIdByName(context, "id", "im_hide_ok"));
                cancelButton = (TextView)contentView.findViewById(MResource.getIdByName(context, "id", "im_hide_cancel"));
            }catch (Exception e){
                e.printStackTrace();
            }
            // A button with no listener gets no click handler, so clicking it does nothing.
            if (positiveListener != null){
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickGuard.isFastClick(v.getId())){
                            return;
                        }
                        // The button is disabled before the listener runs, so each button passes
                        // at most one click; it stays disabled if the same dialog is shown again.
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
                        negativeListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            dialog.setContentView(contentView);
            return dialog;
        }
    }
}
