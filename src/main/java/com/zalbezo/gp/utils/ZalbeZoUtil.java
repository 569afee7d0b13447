package com.zalbezo.gp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Small helpers of the SDK: text checks, the app's settings in the manifest, store and web links.
 */
public class ZalbeZoUtil {
    private static ZalbeZoUtil instance;

    public static synchronized ZalbeZoUtil getInstance() {
        if (instance == null) {
            instance = new ZalbeZoUtil();
        }
        return instance;
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
    }

    /**
     * True when an account name breaks the rule: 6 to 16 letters or digits.
     */
    public static boolean isCharacters(String name) {
        return name == null || !name.matches("[A-Za-z0-9]{6,16}");
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The country of a currency: the first two letters of its ISO 4217 code (JPY gives JP).
     */
    public static String getCurrencyCode(String currency) {
        return currency == null || currency.length() < 2 ? "" : currency.substring(0, 2);
    }

    /**
     * A {@code <meta-data>} value of the application; null when it is not set.
     */
    public static String getDatainfo(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The fields as "key=value" pairs in key order, joined by "&", values URL-encoded.
     */
    public static String spliceParam(Map<?, ?> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<?, ?> entry : new TreeMap<Object, Object>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            try {
                text.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return text.toString();
    }

    /**
     * Opens the store page of a package, in the Play Store app or else in the browser.
     */
    public void goGooglePlay(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Turning auto-login off drops the stored login type, so the next login is the device's
     * guest login rather than the account used before.
     */
    public void setAutoLoginStauts(Context context, boolean status) {
        if (!status) {
            PrefUtil.put(context, "slg_login_type", "androidid_login");
        }
    }

    public Boolean isOpenMorePay(Context context) {
        return "1".equals(PrefUtil.get(context, "cnpaymentflag", "0"));
    }

    public Boolean isTWDCurrency(Context context) {
        return "TWD".equals(PrefUtil.get(context, "currency_code", ""));
    }

    public void clean() {
        instance = null;
    }

    /**
     * Opens the Twitter page, or the wiki when there is no Twitter link.
     */
    public void followUsOnTwitter(Activity activity, String twitterUrl, String wikiUrl) {
        openUrl(activity, isNullOrEmpty(twitterUrl) ? wikiUrl : twitterUrl);
    }

    public void openFacebookApp(Activity activity, String link) {
        openUrl(activity, link);
    }

    private void openUrl(Context context, String url) {
        if (isNullOrEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
