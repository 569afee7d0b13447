package com.valrovan.sdk.open;

import com.valrovan.sdk.agent.CallbackAgent;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

/**
 * The game's listeners. Those of init, exit, charge and mobile check go with their calls on
 * ValroVanSdk; the user listener (login, logout) and the compat listener (the results of
 * valroVanInvokeMethod, as JSON) are set here once. The platforms report through the static calls,
 * which CallbackAgent passes on.
 */
public class CallbackHandler {

	public interface OnInitListener {
		void onSuccess();

		void onFailure(int errorCode, String errorMsg);
	}

	public interface OnExitListener {
		/** The game shows its own exit dialog. */
		void onGameExit();

		/** The channel has shown its exit dialog and the game exits. */
		void onChannelExit();
	}

	public interface OnChargeListener {
		void onSuccess(PayResult payResult);

		void onFailure(int errorCode, String errorMsg);
	}

	public interface OnVerifiMobileListener {
		void onSuccess();

		void onFailure(int errorCode, String errorMsg);
	}

	public interface OnUserListener {
		void onLoginSuccess(String account, String unionUid, String loginToken);

		void onLoginFailure(int errorCode, String errorMsg);

		void onLogout();
	}

	public interface ValroVanCompatListener {
		/**
		 * @param json {"channel","interface","methodName","data"}
		 */
		Object callback(String json);
	}

	public static void setOnUserListener(OnUserListener onUserListener) {
		CallbackAgent.setOnUserListener(onUserListener);
	}

	public static void setCompatListener(ValroVanCompatListener compatListener) {
		CallbackAgent.setCompatListener(compatListener);
	}

	public static void onLoginSuccess(String account, String unionUid, String loginToken) {
		CallbackAgent.onLoginSuccess(account, unionUid, loginToken);
	}

	public static void onLoginFailure(int errorCode, String errorMsg) {
		CallbackAgent.onLoginFailure(errorCode, errorMsg);
	}

	public static void onLogoutSuccess() {
		CallbackAgent.onLogoutSuccess();
	}

	public static Object compatCallback(String channel, String interfaceClass, String methodName, JSONObject data) {
		return CallbackAgent.compatCallback(channel, interfaceClass, methodName, data);
	}
}
