package com.valrovan.fix;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * 热更新: a patch is an APK of resources and assets, downloaded by the compat update check into
 * getPatchFile(). Installed when the application starts, its resources replace the package's and
 * its ln_version.properties (key ln_ver_patch) gives the patch version.
 */
public class LnPatch {

    public static File getPatchFile(Context context) {
        return new File(context.getFilesDir(), "valrovan/patch.apk");
    }

    public static void install(Application application) {
        File patch = getPatchFile(application);
        if (!patch.isFile()) {
            return;
        }
        try {
            AssetManager assets = AssetManager.class.newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, patch.getAbsolutePath());
            Properties version = new Properties();
            InputStream in = assets.open("ln_version.properties");
            version.load(in);
            in.close();
            Resources base = application.getBaseContext().getResources();
            LnPatchContext.setPatch(version.getProperty("ln_ver_patch", "patch"),
                    new Resources(assets, base.getDisplayMetrics(), base.getConfiguration()));
        } catch (Exception e) {
            // A broken patch is left aside: the package runs as it was built.
            e.printStackTrace();
        }
    }
}
