/*
 * Static helpers that show one-button or two-button messages built with ConfirmDialogBuilder, with
 * the OK and cancel labels looked up by resource name. The message can be plain text, a string
 * resource name, or a resource name followed by a raw suffix. Only showConfirmDialog reports back,
 * calling its listener when OK is pressed. Every other button only dismisses its own dialog.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.view.View;

import com.zalbezo.gp.listener.OnEClickListener;
import com.zalbezo.gp.utils.MResource;

public class MessageDialogs {

    /**
     * Unlike the other helpers, showMessage never calls setCancelable, so whether it can be
     * cancelled depends on ConfirmDialogBuilder's default.
     */
    public static void showMessage(final Activity activity, String str) {
        // Each dialog is its own local, so its button dismisses that dialog and no later one.
        final ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(activity);
        dialog.setMessage(str)
                .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "im_ok")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * The same as showMessage, under the name AccountApi and BindAccountDialog call.
     */
    public static void show(Activity activity, String str) {
        showMessage(activity, str);
    }

    public static void showMessageWithSuffix(final Activity activity, String resName,String suffix) {
        // resName is a resource name, not text. The suffix is appended raw: if the name resolves to
        // "Failed: " and suffix is "401", the message reads "Failed: 401".
        String msg = activity.getResources().getString(MResource.getIdByName(activity, "string", resName))+suffix;
        final ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(activity);
        dialog.setMessage(msg).setCancelable(true)
                .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "im_ok")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Shows the named string resource by itself, with nothing appended.
     */
    public static void showResourceMessage(final Activity activity, String resName) {
        String resource = activity.getResources().getString(MResource.getIdByName(activity, "string", resName));
        final ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(activity);
        dialog.setMessage(resource).setCancelable(true)
                .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "im_ok")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    public static void showConfirmDialog(final Activity activity,String resName,final OnEClickListener listener){
        String resource = activity.getResources().getString(MResource.getIdByName(activity, "string", resName));
        final ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(activity);
        dialog.setMessage(resource).setCancelable(true)
                .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "im_ok")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before the dismiss, so anything it opens appears while
                        // this dialog is still showing.
                        listener.onSuccess();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(activity.getString(MResource.getIdByName(activity, "string", "float_setting_cancel")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}
