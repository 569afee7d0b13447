/*
 * Acts as the app's Application and forwards its lifecycle to other Application objects whose
 * class names come from manifest metadata: one game app, one SDK app, one official app and a
 * comma-separated list of assist apps. attachBaseContext installs multidex and patch support
 * first, then builds these delegates by reflection and attaches each one to the same base context.
 * Every later callback runs the super call first, then each present delegate in the fixed order
 * game, SDK, official, assists. Resources come through LnPatchContext, and getTheme builds its
 * themes from them. LeakCanary is installed in onCreate only when its class can be found.
 */
package com.valrovan.application;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.valrovan.fix.LnPatch;
import com.valrovan.fix.LnPatchContext;
import com.valrovan.sdk.util.AndroidUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Game Application适配
 */
public class CompatApplication extends Application {

    private static final String TAG = "ln-CompatApplication";
    /**
     * Metadata keys. Each value is a fully qualified Application class name; the assist key holds
     * a comma-separated list of them.
     */
    private static final String META_GAMEAPP = "LN_GAME_APPLICATION";
    private static final String META_SDKAPP = "LN_SDK_APPLICATION";
    private static final String META_OFFICIALAPP = "LN_OFFICIAL_APPLICATION";
    private static final String META_ASSISTAPP = "LN_ASSIST_APPLICATION";
    /**
     * Null when its key is absent or its class cannot be loaded, cast or created; every callback
     * checks for null before forwarding.
     */
    private Application gameApp = null;
    private Application sdkApp = null;
    private Application officialApp = null;
    /**
     * Never null; stays empty when the assist key is absent or none of its entries load.
     */
    private List<Application> assistApps = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before any Class.forName below, so delegate classes that sit in secondary dex files
        // can be found.
        MultiDex.install(this);

        //install fix
        LnPatch.install(this);

        File patchFile = new File(Environment.getExternalStorageDirectory(), "valrovan/patch.apk");
        if (patchFile.exists()) {
        }

        // Fills the delegate fields and catches its own exceptions, so attaching goes ahead with
        // whatever loaded.
        setReferApplication();
        if (gameApp != null) {
            // Delegates made with newInstance have no context until this call, so it must come
            // before any of their other callbacks.
            invokeAttachBaseContext(gameApp, base);
        }

        if (sdkApp != null) {
            invokeAttachBaseContext(sdkApp, base);
        }

        if (officialApp != null) {
            invokeAttachBaseContext(officialApp, base);
        }

        for (Application a : assistApps) {
            invokeAttachBaseContext(a, base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed before any delegate's onCreate runs.
        installLeakCanary();
        if (gameApp != null) {
            invokeOnCreate(gameApp);
        }

        if (sdkApp != null) {
            invokeOnCreate(sdkApp);
        }

        if (officialApp != null) {
            invokeOnCreate(officialApp);
        }

        for (Application a : assistApps) {
            invokeOnCreate(a);
        }

        if (AndroidUtil.getDeviceName(getApplicationContext()).contains("HUAWEI")) {
            if (Build.VERSION_CODES.M == Build.VERSION.SDK_INT) {
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (gameApp != null) {
            invokeOnTerminate(gameApp);
        }

        if (sdkApp != null) {
            invokeOnTerminate(sdkApp);
        }

        if (officialApp != null) {
            invokeOnTerminate(officialApp);
        }

        for (Application a : assistApps) {
            invokeOnTerminate(a);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gameApp != null) {
            invokeOnConfigurationChanged(gameApp, newConfig);
        }

        if (sdkApp != null) {
            invokeOnConfigurationChanged(sdkApp, newConfig);
        }

        if (officialApp != null) {
            invokeOnConfigurationChanged(officialApp, newConfig);
        }

        for (Application a : assistApps) {
            invokeOnConfigurationChanged(a, newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (gameApp != null) {
            invokeOnLowMemory(gameApp);
        }

        if (sdkApp != null) {
            invokeOnLowMemory(sdkApp);
        }

        if (officialApp != null) {
            invokeOnLowMemory(officialApp);
        }

        for (Application a : assistApps) {
            invokeOnLowMemory(a);
        }
    }

    @Override
    public Resources getResources() {
        // Every resource lookup made through this application, getTheme included, goes through
        // LnPatchContext.
        return LnPatchContext.getResources(this);
    }

    @Override
    public Resources.Theme getTheme() {
        // A fresh theme from those resources, with the base theme's attributes copied in, so
        // themed lookups resolve against the same resources. A new Theme is built on each call.
        Resources.Theme theme = getResources().newTheme();
        theme.setTo(super.getTheme());
        return theme;
    }

    private void setReferApplication() {
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (null == metaData) {
                Log.i(TAG, "No meta data");
            } else {
                if (metaData.containsKey(META_GAMEAPP)) {
                    try {
                        Class<?> game = Class.forName(metaData.getString(META_GAMEAPP));
                        // newInstance needs a public no-argument constructor. A class that is not
                        // an Application throws ClassCastException, which is caught and leaves the
                        // field null.
                        gameApp = (Application) game.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (metaData.containsKey(META_SDKAPP)) {
                    try {
                        Class<?> sdk = Class.forName(metaData.getString(META_SDKAPP));
                        sdkApp = (Application) sdk.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (metaData.containsKey(META_OFFICIALAPP)) {
                    try {
                        Class<?> official = Class.forName(metaData.getString(META_OFFICIALAPP));
                        officialApp = (Application) official.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (metaData.containsKey(META_ASSISTAPP)) {
                    String assists = metaData.getString(META_ASSISTAPP);
                    // Each name is trimmed and loaded on its own, so one bad entry is skipped
                    // while the rest still load; "A, B" yields two attempts, for "A" and "B".
                    for (String s : assists.split(",")) {
                        try {
                            Class<?> assist = Class.forName(s.trim());
                            assistApps.add((Application) assist.newInstance());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Logs which delegates loaded, for example
                // {"gameApp":"Foo","sdkApp":"null","officialApp":"null","assistApps":"A,B"}.
                JSONObject json = new JSONObject();
                json.put("gameApp", (gameApp == null) ? "null" : gameApp.getClass().getSimpleName());
                json.put("sdkApp", (sdkApp == null) ? "null" : sdkApp.getClass().getSimpleName());
                json.put("officialApp", (officialApp == null) ? "null" : officialApp.getClass().getSimpleName());

                StringBuffer names = new StringBuffer();
                for (Application a : assistApps) {
                    names.append(",").append(a.getClass().getSimpleName());
                }
                // Every name is appended with a leading comma, so substring(1) drops the first
                // one; with no assist apps the value is "".
                json.put("assistApps", (names.length() == 0) ? "" : names.substring(1));
                Log.i(TAG, "Application=" + json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invokeAttachBaseContext(Application app, Context base) {
        try {
            // attachBaseContext is protected on ContextWrapper, so it is reached by reflection.
            // invoke dispatches virtually, so a delegate's own override still runs. A failure is
            // logged and leaves that delegate without a base context.
            Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(app, base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invokeOnCreate(Application app) {
        // These callbacks are public on Application, so they are called directly with no
        // reflection.
        app.onCreate();
    }

    private void invokeOnTerminate(Application app) {
        app.onTerminate();
    }

    private void invokeOnConfigurationChanged(Application app, Configuration newConfig) {
        app.onConfigurationChanged(newConfig);
    }

    private void invokeOnLowMemory(Application app) {
        app.onLowMemory();
    }

    private void installLeakCanary() {

        try {
            // If the class is absent, the ClassNotFoundException is ignored and the app runs
            // without it.
            Class<?> leakCanary = Class.forName("com.squareup.leakcanary.LeakCanary");
            if (leakCanary != null) {
                try {
                    // install is static, so null is passed as the receiver and this application as
                    // the argument.
                    Method installMethod = leakCanary.getDeclaredMethod("install", Application.class);
                    installMethod.invoke(null, this);
                    Log.i(TAG, "LeakCanary installed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            // ignore
        }
    }
}
