/*
 * Stand-in for the Facebook SDK (sign-in service, not rebuilt): it is never set up here.
 */
package com.facebook;

public final class FacebookSdk {

    public static boolean isInitialized() {
        return false;
    }
}
