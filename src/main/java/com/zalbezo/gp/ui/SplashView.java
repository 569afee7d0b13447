/*
 * The constructor inflates the layout and adds it full size on top of the activity's content. It
 * then posts the removal to the main thread after SHOW_MILLIS. show() is just that constructor
 * call.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalbezo.gp.utils.MResource;

/**
 * Brand splash laid over the activity's content for two seconds, then removed.
 */
public class SplashView {

    static final long SHOW_MILLIS = 2000;

    public SplashView(Activity activity) {
        final View splash = View.inflate(activity, MResource.getIdByName(activity, "layout", "splash_view"), null);
        activity.addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) splash.getParent();
                // A splash already detached has no parent, and then there is nothing to remove.
                if (parent != null) {
                    parent.removeView(splash);
                }
            }
        }, SHOW_MILLIS);
    }

    public static SplashView show(Activity activity) {
        return new SplashView(activity);
    }
}
