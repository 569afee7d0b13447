/*
 * Every lifecycle, permission, account, pay and data-collection hook only writes its event name to
 * the log under one tag. Where a call has one, the request code, the JSON data or the method name
 * is added. No hook touches the Activity, Intent or Properties it is given.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrovan.sdk.util.LogUtil;

import java.util.Properties;

import org.json.JSONObject;

/**
 * 辅助SDK管理: receives the game's lifecycle and the user, role and pay events for the assist SDKs
 * (statistics, advertising) a game is packaged with. This package carries none, so the events end
 * here, in the log.
 */
public class AssistSdkManager {

	private static final String TAG = "AssistSdkManager";

	private static AssistSdkManager sInstance;

	private AssistSdkManager() {
	}

	/**
	 * The context is ignored. The first call creates the single instance, and synchronized keeps
	 * two threads from each creating one.
	 */
	public static synchronized AssistSdkManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AssistSdkManager();
		}
		return sInstance;
	}

	/**
	 * Every hook logs through this one helper with TAG, so the tag and log call are set in one
	 * place.
	 */
	private void log(String event) {
		LogUtil.i(TAG, event);
	}

	public void init(Activity activity, Properties properties) {
		log("init");
	}

	public void onCreate(Activity activity) {
		log("onCreate");
	}

	public void onStart(Activity activity) {
		log("onStart");
	}

	public void onResume(Activity activity) {
		log("onResume");
	}

	public void onPause(Activity activity) {
		log("onPause");
	}

	public void onStop(Activity activity) {
		log("onStop");
	}

	public void onRestart(Activity activity) {
		log("onRestart");
	}

	public void onDestroy(Activity activity) {
		log("onDestroy");
	}

	public void onExit(Activity activity) {
		log("onExit");
	}

	public void onNewIntent(Intent intent) {
		log("onNewIntent");
	}

	/**
	 * Only requestCode is logged. resultCode and data are dropped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult " + requestCode);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		log("onRequestPermissionsResult " + requestCode);
	}

	public void onLogin(Activity activity, String account) {
		log("onLogin");
	}

	public void onLogout(Activity activity, String userId) {
		log("onLogout");
	}

	/**
	 * data is joined by string concatenation, so a null data logs "onPay null" instead of
	 * throwing.
	 */
	public void onPay(Activity activity, JSONObject data) {
		log("onPay " + data);
	}

	public void onCollectData(Activity activity, JSONObject data) {
		log("onCollectData " + data);
	}

	/**
	 * Only the method name is logged. params is dropped.
	 */
	public void invokeMethod(Activity activity, String methodName, String params) {
		log("invokeMethod " + methodName);
	}
}
