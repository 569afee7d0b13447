/*
 * Each public report method turns its arguments into alternating key/value strings for send().
 * send() packs them into a map, logs them and sends an AppsFlyer event under the given name.
 * init() starts AppsFlyer with the activity and is apart from the singleton.
 */
package com.zalbezo.gp.utils;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's analytics events, sent through AppsFlyer.
 */
public class EventReporter {
    private static final EventReporter instance = new EventReporter();

    public static EventReporter getInstance() {
        return instance;
    }

    public static void init(Activity activity) {
        AppsFlyerLib.getInstance().start(activity);
    }

    /**
     * A launch from a push notification, tagged with the push's "eTag".
     */
    public void handlePush(Activity activity) {
        // eTag is null when the launch intent has no such extra, and the event is still sent.
        send(activity, "push_open", "eTag", activity.getIntent().getStringExtra("eTag"));
    }

    public void reportPay(Context context, String amount, String cpOrderId) {
        send(context, "pay_start", "amount", amount, "cp_order_id", cpOrderId);
    }

    public void reportPurchase(Context context, String key, String amount, String channel) {
        send(context, "purchase", "role_server_uid", key, "revenue", amount, "channel", channel);
    }

    public void reportLogin(Activity activity, String uid, String loginType) {
        send(activity, "login", "uid", uid, "login_type", loginType);
    }

    public void report(Activity activity, String event) {
        send(activity, event);
    }

    /**
     * The memo names the event; the other four are its values.
     */
    public void track(Context context, String category, String action, String label, String value, String memo) {
        // For example, track(ctx, "shop", "open", "x", "1", "shop_open") sends the event shop_open
        // with four values.
        send(context, memo, "category", category, "action", action, "label", label, "value", value);
    }

    public void timeTrack(Context context, String category, String action, String label, String value, String memo) {
        // Adds the wall-clock time in milliseconds as a fifth value.
        send(context, memo, "category", category, "action", action, "label", label, "value", value,
                "time", String.valueOf(System.currentTimeMillis()));
    }

    private void send(Context context, String event, String... keysAndValues) {
        Map<String, Object> values = new HashMap<>();
        // Pairs are taken two at a time, so an odd trailing key is dropped: (a, 1, b) gives {a=1}.
        // Null values are kept as null entries.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        LogUtil.d("event " + event + " " + values);
        AppsFlyerLib.getInstance().logEvent(context, event, values);
    }
}
