/*
 * Builds and shows a titleless dialog from layout resources looked up by name. The stored user id
 * and a "server / role" line fill its two texts. The bind button closes this page before it makes
 * a BindAccountDialog, and the close button only dismisses.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalbezo.gp.floats.FloatLayout;
import com.zalbezo.gp.listener.OnBindListener;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;

/**
 * Account page of the float ball: the signed-in user id and the role, with the entry to binding.
 * Opening it clears the float's new-message mark.
 */
public class AccountPage {

    public static void show(final Activity activity, String serverId, String roleId, String uid, FloatLayout floatLayout) {
        // A null float layout is allowed; then no mark is cleared.
        if (floatLayout != null) {
            floatLayout.clearNewMark();
        }
        final Dialog dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_account_page"));
        ((TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_account_uid")))
                .setText((String) PrefUtil.get(activity, "slg_user_id", uid));
        ((TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_account_role")))
                .setText(serverId + " / " + roleId);
        // The page is dismissed first, so the bind dialog does not open over it.
        dialog.findViewById(MResource.getIdByName(activity, "id", "btn_account_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new BindAccountDialog(activity, new OnBindListener() {
                    @Override
                    public void onSuccess(String info) {
                    }

                    @Override
                    public void onFaile(String message) {
                    }
                });
            }
        });
        dialog.findViewById(MResource.getIdByName(activity, "id", "iv_account_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
