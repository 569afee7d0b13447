/*
 * Carries one pending login across LINE's login screen. login stores the action and listener in
 * static fields and starts the screen. onActivityResult matches request code 1100, takes the
 * listener, reads LINE's result and hands the user id and access token to AccountApi. logout
 * stands apart from that flow.
 */
package com.zalbezo.gp.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.zalbezo.gp.account.AccountApi;
import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.LogUtil;

/**
 * LINE login and binding. login opens LINE's login screen; its result comes back through
 * EyouSDK.onActivityResult (request code 1100) to a new manager, so the action waiting for it is
 * kept statically. Then the LINE user and token go to the server: "login_line" logs in with
 * them, "bind_line" binds them to the current user.
 */
public class LineLoginManager {
    public static final int REQUEST_CODE = 1100;
    private static LineLoginManager instance;
    private static String pendingAction;
    private static OnLoginListener pendingListener;

    /**
     * The activity is not kept; the pending state lives in static fields, so any instance can
     * finish a login.
     */
    public LineLoginManager(Activity activity) {
    }

    public static void init(Activity activity) {
        instance = new LineLoginManager(activity);
    }

    /**
     * Creates an instance lazily, with no activity, when init has not run.
     */
    public static LineLoginManager getInstance() {
        if (instance == null) {
            instance = new LineLoginManager(null);
        }
        return instance;
    }

    public void login(Activity activity, String action, OnLoginListener listener) {
        // Overwrites any earlier pending login, so only the latest listener is ever answered.
        pendingAction = action;
        pendingListener = listener;
        activity.startActivityForResult(LineLoginApi.getLoginIntent(activity, GameConfig.getInstance(activity).lineChannelId), REQUEST_CODE);
    }

    public void logout(final Context context) {
        final String channelId = GameConfig.getInstance(context).lineChannelId;
        // The LINE client's logout runs on a new thread rather than the caller's, and its result
        // is not read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new LineApiClientBuilder(context, channelId).build().logout();
            }
        }).start();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        OnLoginListener listener = pendingListener;
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        // Cleared before any outcome is reported, so a second result with code 1100 is ignored.
        // pendingAction stays set until the next login replaces it.
        pendingListener = null;
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        LogUtil.d("line login result:" + result.getResponseCode());
        if (result.getResponseCode() != LineApiResponseCode.SUCCESS) {
            listener.onLoginFailed("line login fail:" + result.getResponseCode());
            return;
        }
        String lineUserId = result.getLineProfile().getUserId();
        String accessToken = result.getLineCredential().getAccessToken().getTokenString();
        // Any action other than "bind_line", including null, logs in.
        if ("bind_line".equals(pendingAction)) {
            AccountApi.getInstance().bindLine(activity, lineUserId, accessToken, listener);
        } else {
            AccountApi.getInstance().lineLogin(activity, lineUserId, accessToken, listener);
        }
    }
}
