/*
 * Posts a local notification when a broadcast with the expected action arrives. Title, text,
 * channel name and notification id come from the intent extras. A tap opens the app's launch
 * activity.
 */
package com.valrovan.sdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 本地消息推送: receives the alarms set by AndroidUtil.setNotification (action "UNITY_NOTIFICATOR",
 * extras appname, title, content and requestCode) and posts the notification, which opens the app.
 */
public class AndroidNotificator extends BroadcastReceiver {

	private static final String ACTION = "UNITY_NOTIFICATOR";
	private static final String CHANNEL_ID = "ln_notificator";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action reach this receiver but are ignored.
		if (!ACTION.equals(intent.getAction())) {
			return;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android 8 a notification needs a channel. Creating one with an existing id again
		// only updates its name, so doing it on every alarm is harmless.
		if (Build.VERSION.SDK_INT >= 26) {
			String appName = intent.getStringExtra("appname");
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					appName == null ? context.getPackageName() : appName, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// An app without an icon reports 0, and a notification needs a small icon, so the system
		// default icon is used instead.
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("content"))
				.setAutoCancel(true);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			// Android 12 and later reject a PendingIntent without a mutability flag.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
					Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		}
		// The request code is the notification id, so a second alarm with the same code replaces
		// the first; a missing extra gives 0.
		manager.notify(intent.getIntExtra("requestCode", 0), builder.build());
	}
}
