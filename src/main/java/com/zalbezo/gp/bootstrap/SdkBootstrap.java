package com.zalbezo.gp.bootstrap;

import android.content.Context;
import android.provider.Settings;

import com.zalbezo.gp.utils.PrefUtil;

/**
 * Setup that runs before the SDK itself: the device id the pay requests send as "hdid".
 */
public class SdkBootstrap {
    private static final SdkBootstrap instance = new SdkBootstrap();

    public static SdkBootstrap getInstance() {
        return instance;
    }

    public void init(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        PrefUtil.put(context, "android_device_id", androidId == null ? "" : androidId);
    }
}
