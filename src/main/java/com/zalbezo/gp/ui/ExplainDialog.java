/*
 * The constructor builds, fills and shows the dialog in one step, so creating an ExplainDialog is
 * the whole call.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;

/**
 * Shows the explanation text of the like-gift page, with a close button.
 */
public class ExplainDialog {

    /**
     * The dialog is kept as a field so the close button's listener can dismiss it.
     */
    private Dialog dialog;

    public ExplainDialog(Activity activity, String explain) {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_explain"));
        ((TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "explain_text"))).setText(explain);
        dialog.findViewById(MResource.getIdByName(activity, "id", "explain_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
