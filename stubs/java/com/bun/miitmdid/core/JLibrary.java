/*
 * Stand-in for the MSA OAID SDK's JLibrary (com.bun.miitmdid, a vendor AAR that no registry
 * serves). The device-identifier service is not rebuilt: loading the library does nothing here.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
