/*
 * Builder collects a message and two listeners. Each create() call builds a fresh Dialog from them
 * and does not show it. The caller shows it, and the listeners decide when it is dismissed.
 */
package com.zalbezo.gp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;

/**
 * Upgrade prompt. The update button hands the dialog to its listener and leaves it open; the
 * cancel button, and Back, exist only when a negative listener is set, so an upgrade without one
 * is forced.
 */
public class UpgradeDialogBuilder {

    public static class Builder {
        private Context context;
        private String message;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Dialog create() {
            final Dialog dialog = new Dialog(context, MResource.getIdByName(context, "style", "Dialog"));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(MResource.getIdByName(context, "layout", "dialog_upgrade"));
            ((TextView) dialog.findViewById(MResource.getIdByName(context, "id", "upgrade_message"))).setText(message);
            Button okButton = (Button) dialog.findViewById(MResource.getIdByName(context, "id", "upgrade_positive"));
            Button cancelButton = (Button) dialog.findViewById(MResource.getIdByName(context, "id", "upgrade_negative"));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at tap time, so a setPositiveButton after create() still
                    // applies. With none set, the tap does nothing.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            // Whether the cancel button exists, and whether Back cancels, are fixed at create()
            // time from the listener set then.
            if (negativeListener != null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                cancelButton.setVisibility(View.GONE);
            }
            dialog.setCancelable(negativeListener != null);
            return dialog;
        }
    }
}
