package com.valrovan.fix;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

/**
 * The installed patch: its version and its resources. With no patch the version is "base" and the
 * resources are the package's own.
 */
public class LnPatchContext {

    private static String sVersion = "base";
    private static Resources sResources;

    static void setPatch(String version, Resources resources) {
        sVersion = version;
        sResources = resources;
    }

    public static String getVersion() {
        return sVersion;
    }

    /**
     * Never asks an application for its resources: CompatApplication.getResources() comes here.
     */
    public static Resources getResources(Context context) {
        if (sResources != null) {
            return sResources;
        }
        if (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null) {
            return ((ContextWrapper) context).getBaseContext().getResources();
        }
        return context.getResources();
    }
}
