/*
 * Stand-in for the MSA OAID SDK's MdidSdkHelper (a vendor AAR that no registry serves). The
 * device-identifier service is not rebuilt: every device answers "not supported", with no ids.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return 0;
    }
}
