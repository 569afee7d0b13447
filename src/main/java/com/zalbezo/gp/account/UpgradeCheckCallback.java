/*
 * Handles the upgrade-check reply. It saves five UI visibility flags from every reply that parses;
 * then, when Status and switch are both "1", it shows an upgrade dialog whose confirm button is an
 * UpgradeLinkClickListener for the reply's urlBuildid. A dismiss button is added only when
 * isUpdate is "0", so any other value leaves the upgrade button as the only choice. The listener
 * hears onUpgradeShown after the dialog is shown, and onFailed for a Status other than "1", a body
 * that does not parse, or a network failure.
 */
package com.zalbezo.gp.account;

import android.content.Context;
import android.content.DialogInterface;

import com.zalbezo.gp.listener.OnInitCallback;
import com.zalbezo.gp.ui.UpgradeDialogBuilder;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.PrefUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

class UpgradeCheckCallback implements HttpCallback {
    /**
     * Package-visible so that UpgradeLinkClickListener can start activities with the same context.
     */
    final Context context;
    final OnInitCallback listener;

    UpgradeCheckCallback(AccountApi accountApi, Context context, OnInitCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onResponse(String res, int id) {
        try {
            JSONObject jsonobj = new JSONObject(res);
            String status = jsonobj.optString("Status");
            String upDesc = jsonobj.optString("uprDesc");
            String urlbuildid = jsonobj.optString("urlBuildid");
            String switch_ = jsonobj.optString("switch");
            String isUpdate = jsonobj.optString("isUpdate");

            String isShowFloat = jsonobj.optString("isShowFloat");
            String isShowContact = jsonobj.optString("isShowContact");
            String isLoginBtn = jsonobj.optString("isLoginBtn");
            String isShowBBS = jsonobj.optString("isShowBBS");

            String isShowAddAccount = jsonobj.optString("isShowAddAccount");

            // Written before Status is checked, so a reply with a failed status still overwrites
            // these flags, storing empty strings for missing keys.
            PrefUtil.put(context, "isLoginBtn", isLoginBtn);
            PrefUtil.put(context, "isShowFloat", isShowFloat);
            PrefUtil.put(context, "isShowContact", isShowContact);
            PrefUtil.put(context, "isShowAddAccount", isShowAddAccount);
            PrefUtil.put(context, "isShowBBS", isShowBBS);


            if (status.equals("1")) {
                // Status "1" with switch other than "1" means no upgrade is offered, and neither
                // listener method is called.
                if ("1".equals(switch_)) {


                    UpgradeDialogBuilder.Builder builder = new UpgradeDialogBuilder.Builder(context);
                    builder.setMessage(upDesc);
                    builder.setPositiveButton(new UpgradeLinkClickListener(this, urlbuildid));

                    // 非强制更新时允许关闭对话框
                    if ("0".equals(isUpdate)) {

                        builder.setNegativeButton(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });


                    }

                    builder.create().show();
                    listener.onUpgradeShown();
                }

            } else {
                listener.onFailed();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailed();
        }
        LogUtil.d("response" + res);
    }

    @Override
    public void onFailure(Call call, Exception e, int id) {
        LogUtil.d("UpGradeGame error" + e);
        listener.onFailed();
    }
}
