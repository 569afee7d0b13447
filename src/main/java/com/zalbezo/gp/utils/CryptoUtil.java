package com.zalbezo.gp.utils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The apiUrl requests' encoding and the device's guest identity. Neither throws: a failed
 * encryption gives "".
 */
public class CryptoUtil {
    private static final CryptoUtil instance = new CryptoUtil();

    public static CryptoUtil getInstance() {
        return instance;
    }

    public String encrypt(String json) {
        try {
            return new AesEncryptor().encrypt(json);
        } catch (Exception e) {
            LogUtil.d("encrypt fail:" + e);
            return "";
        }
    }

    /**
     * A UUID made from the device's ANDROID_ID, so the same device always logs in as the same
     * guest; without an ANDROID_ID a random one is made once and kept.
     */
    public String getDeviceUuid(Context context) {
        String uuid = (String) PrefUtil.get(context, "device_uuid", "");
        if (uuid.length() == 0) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            uuid = androidId == null || androidId.length() == 0 ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
            PrefUtil.put(context, "device_uuid", uuid);
        }
        return uuid;
    }
}
