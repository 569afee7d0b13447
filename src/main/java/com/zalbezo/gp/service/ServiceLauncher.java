package com.zalbezo.gp.service;

import android.app.Activity;

import com.zalbezo.gp.ui.ActivityResultHandler;

/**
 * Starts the customer service for a role with a token the game already holds.
 */
public class ServiceLauncher {

    public static void start(Activity activity, String serverId, String roleId, String uid, String token) {
        ActivityResultHandler.start(activity, serverId, roleId, uid, token, "");
    }
}
