/*
 * Stand-in for Google Play services' AdvertisingIdClient (no Play services here): asking for the
 * advertising id fails as on a device without them.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        throw new GooglePlayServicesNotAvailableException();
    }

    /** Never handed out here: there is no advertising id. */
    public static final class Info {
        public String getId() {
            return null;
        }
    }
}
