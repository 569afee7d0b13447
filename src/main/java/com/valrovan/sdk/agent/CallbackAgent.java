/*
 * Static relay between SDK events and the game's listeners. Login success, login failure and
 * logout go to the registered OnUserListener, and compatCallback wraps a call description in JSON
 * for the registered compat listener. Login and logout also notify AssistSdkManager through
 * FusionSdkContext.initContext, so that field must be set first. With no listener set, the
 * listener step is skipped, but logging and the AssistSdkManager calls still run.
 */
package com.valrovan.sdk.agent;

import android.app.Activity;
import android.text.TextUtils;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户回调代理
 *
 */
public class CallbackAgent {

	private final static String TAG = "CallbackHandler";

	private static CallbackHandler.OnUserListener onUserListener;

	/**
	 * 登录成功回调
	 * 
	 * @param account 账号
	 */
	public static void onLoginSuccess(String account, String unionUid, String login_token) {
		if (onUserListener != null) {
			onUserListener.onLoginSuccess(account, unionUid, login_token);
		}

		Activity activity = FusionSdkContext.initContext;
		AssistSdkManager.getInstance(activity).onLogin(activity, account);

		LogUtil.Info.i(TAG, "onLoginSuccess");
		// Account and uuid go into the data log only in debug mode; this method never logs the
		// token.
		if (LogUtil.Data.DEBUG) {
			Map<String, String> log = new HashMap<>();
			log.put("account", account);
			log.put("uuid", unionUid);
			LogUtil.Data.iMap(TAG, "user", log);
		}
	}

	/**
	 * 登录失败回调
	 * 
	 * @param errorCode 错误码
	 * @param errorMsg 错误信息
	 */
	public static void onLoginFailure(int errorCode, String errorMsg) {
		if (onUserListener != null) {
			onUserListener.onLoginFailure(errorCode, errorMsg);
		}

		LogUtil.Info.i(TAG, "onLoginFailure");
		LogUtil.Data.i(TAG, "errorCode=" + errorCode + ", errorMsg=" + errorMsg);
	}

	/**
	 * 退出成功回调
	 */
	public static void onLogoutSuccess() {
		if (onUserListener != null) {
			onUserListener.onLogout();
		}

		// AssistSdkManager is told about the logout only when a current user id is known;
		// curUserId is read here but not cleared.
		if (!TextUtils.isEmpty(FusionSdkContext.curUserId)) {
			Activity activity = FusionSdkContext.initContext;
			AssistSdkManager.getInstance(activity).onLogout(activity, FusionSdkContext.curUserId);
		}

		LogUtil.Info.i(TAG, "onLogoutSuccess");
	}

	private static CallbackHandler.ValroVanCompatListener compatListener;

	/**
	 * Returns the listener's answer. It returns null when no listener is set or when building the
	 * JSON or the call throws, so a caller cannot tell a null answer from a failure.
	 */
	public static Object compatCallback(String channel, String interfaceClass, String methodName, JSONObject data) {
		if (compatListener != null) {
			try {
				JSONObject json = new JSONObject();
				json.put("channel", channel);
				json.put("interface", interfaceClass);
				json.put("methodName", methodName);
				json.put("data", data);

				LogUtil.Data.iKeyValue(TAG, "compatCallback", json.toString());
				return compatListener.callback(json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogUtil.Info.i(TAG, "compatCallback, compatListener == null");
		}

		return null;
	}

	public static void setOnUserListener(CallbackHandler.OnUserListener onUserListener) {
		CallbackAgent.onUserListener = onUserListener;
	}

	public static void setCompatListener(CallbackHandler.ValroVanCompatListener compatListener) {
		CallbackAgent.compatListener = compatListener;
	}
}
