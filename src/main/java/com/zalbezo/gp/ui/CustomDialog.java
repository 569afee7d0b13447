/*
 * Builds a dialog with a builder from a layout whose clickable area is a positive button. A caller
 * sets an optional positive listener and then calls create, which inflates the layout, attaches it
 * to a new CustomDialog styled by a resource resolved by name, and wires the button. The listener
 * receives the dialog and BUTTON_POSITIVE. Nothing here dismisses the dialog, so the listener must
 * do so if the dialog should close.
 */
package com.zalbezo.gp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.MResource;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveListener;
        private LinearLayout positiveButton;
        private CustomDialog dialog;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Call this before create, because create reads the listener only once, while wiring the
         * button; setting it later does not affect a dialog that was already built.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {

            this.positiveListener = listener;
            return this;
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            try {
                // instantiate the dialog with the custom Theme
                dialog = new CustomDialog(context, MResource.getIdByName(context, "style", "Dialog"));
                contentView = inflater.inflate(MResource.getIdByName(context, "layout", "dialog_my_layout"), null);
                dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                positiveButton = (LinearLayout) contentView.findViewById(MResource.getIdByName(context, "id", "positiveButton"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without a listener the button gets no click handler, so tapping it does nothing.
            if (positiveListener != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that ClickGuard.isFastClick flags for the button's id are dropped
                        // before the listener is reached.
                        if (ClickGuard.isFastClick(v.getId())) {
                            return;
                        }

                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });

            }
            dialog.setContentView(contentView);
            return dialog;
        }
    }
}
