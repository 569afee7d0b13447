package com.valrovan.sdk.platform;

import com.valrovan.sdk.common.ThridPartyPlatform;

/**
 * Creates the platforms SdkAgent drives: the default one (the official SDK) and the third-party one
 * that this package is built for.
 */
public class PlatformCreater {

    public static ThridPartyPlatform createDefaultPlatform() {
        return new ValroVanPlatform();
    }

    public static ThridPartyPlatform createPlatform() {
        return new EyouJpPlatform();
    }
}
