/*
 * The views are looked up once in the constructor, and each setter writes straight into them.
 * Calls may therefore come in any order before show(), and a later call overwrites an earlier one.
 * No button tap dismisses the dialog by itself: the listeners must call dismiss().
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;

/**
 * Message dialog with a title, a message and up to two buttons. One builder may be set up again and
 * shown again; a title or a negative button that is never set stays hidden.
 */
public class ConfirmDialogBuilder {

    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public ConfirmDialogBuilder(Activity activity) {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_confirm"));
        titleView = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "confirm_title"));
        messageView = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "confirm_message"));
        positiveButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "confirm_positive"));
        negativeButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "confirm_negative"));
        // The dialog starts not cancelable, so Back does nothing until setCancelable(true).
        dialog.setCancelable(false);
    }

    public ConfirmDialogBuilder setTitle(String title) {
        titleView.setText(title);
        // Visibility is only ever turned on, so a reused builder keeps showing the title from an
        // earlier setTitle.
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialogBuilder setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public ConfirmDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ConfirmDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        return this;
    }

    public ConfirmDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        // The negative button is likewise only made visible, never hidden again.
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
