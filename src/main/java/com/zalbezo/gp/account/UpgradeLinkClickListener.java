package com.zalbezo.gp.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.nostra13.universalimageloader.utils.L;

class UpgradeLinkClickListener implements DialogInterface.OnClickListener {
    final UpgradeCheckCallback callback;
    final String url;

    UpgradeLinkClickListener(UpgradeCheckCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    public void onClick(DialogInterface dialog, int buttonId) {
        Intent intent;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Uri uri = Uri.parse(url);
            intent = new Intent("android.intent.action.VIEW", uri);
            callback.context.startActivity(intent);
            return;
        }

        // 优先用 Play 商店打开，失败时改用浏览器
        Uri uri = Uri.parse("market://details?id=" + url);
        intent = new Intent("android.intent.action.VIEW", uri);
        // setPackage limits the intent to the Play Store app, so on a device without it
        // startActivity throws and the catch opens the web page instead.
        intent.setPackage("com.android.vending");
        try {
            callback.context.startActivity(intent);
        } catch (Exception ex) {
            L.w(ex.getMessage(), ex);
            intent = new Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=" + url));
            callback.context.startActivity(intent);
        }
    }
}
