/*
 * Holds one static listener per kind of event and forwards SDK results to the game through it. The
 * game registers listeners with the setters, and each onX method calls the matching listener if
 * one is set; otherwise the event is dropped, not queued. Setting a listener replaces the previous
 * one, and setting null stops delivery. OnInitListener and OnExitListener are declared here but
 * have no stored field or dispatch method in this class.
 */
package com.valrovan.official.open;

import com.valrovan.official.vo.UserBean;

import org.json.JSONObject;

/**
 * 回调游戏的统一入口：初始化、登录、注销、注册、支付、退出
 */
public class CallbackHelper {
    private static OnLoginListener sOnLoginListener;
    private static OnLogoutListener sOnLogoutListener;
    private static OnRegisterListener sOnRegisterListener;
    private static OnChargeListener sOnChargeListener;

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnLoginListener {
        void onSuccess(String account, String unionUid, String loginToken);

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnLogoutListener {
        void onSuccess();
    }

    public interface OnRegisterListener {
        /**
         * @param data 如 {"type":"mobile","is_update":"true"}，type 为 account、mobile 或 guest
         */
        void onRegister(String account, JSONObject data);
    }

    public interface OnChargeListener {
        void onSuccess(String orderId);

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnExitListener {
        void onGameExit();
    }

    public static void setOnLoginListener(OnLoginListener listener) {
        sOnLoginListener = listener;
    }

    public static void setOnLogoutListener(OnLogoutListener listener) {
        sOnLogoutListener = listener;
    }

    public static void setOnRegisterListener(OnRegisterListener listener) {
        sOnRegisterListener = listener;
    }

    public static void setOnChargeListener(OnChargeListener listener) {
        sOnChargeListener = listener;
    }

    /**
     * user must not be null while a login listener is set. Its account, union_uid and login_token
     * become the three callback arguments, in that order.
     */
    public static void onLoginSuccess(UserBean user) {
        if (sOnLoginListener != null) {
            sOnLoginListener.onSuccess(user.getAccount(), user.getUnion_uid(), user.getLogin_token());
        }
    }

    public static void onLoginFailure(int errorCode, String errorMsg) {
        if (sOnLoginListener != null) {
            sOnLoginListener.onFailure(errorCode, errorMsg);
        }
    }

    public static void onLogoutSuccess() {
        if (sOnLogoutListener != null) {
            sOnLogoutListener.onSuccess();
        }
    }

    /**
     * data is handed over as the same JSONObject reference, not a copy made here.
     */
    public static void onRegisterSuccess(String account, JSONObject data) {
        if (sOnRegisterListener != null) {
            sOnRegisterListener.onRegister(account, data);
        }
    }

    public static void onChargeSuccess(String orderId) {
        if (sOnChargeListener != null) {
            sOnChargeListener.onSuccess(orderId);
        }
    }

    public static void onChargeFailure(int errorCode, String errorMsg) {
        if (sOnChargeListener != null) {
            sOnChargeListener.onFailure(errorCode, errorMsg);
        }
    }
}
