/*
 * Static holder of the SDK-wide runtime state. It is written by the init, login and logout code
 * and read by screens and managers. Init success is judged only by whether initResultBean is
 * non-null.
 */
package com.valrovan.official.common;

import android.content.Context;

import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.InitialResult;
import com.valrovan.official.vo.UserBean;

/**
 * SDK运行时的全局状态
 */
public class ValroVanContext {
    public static Context context;
    public static AppInfo appInfo;
    public static String host;
    public static String language;
    public static String source_language;
    // 初始化结果，为null表示未初始化成功
    public static InitialResult initResultBean;
    // 当前登录用户
    public static UserBean currentUser;
    /**
     * Set to true by a successful login and to false by logout, each time together with
     * currentUser.
     */
    public static boolean isLogin = false;
    // 实名认证状态，融合层会直接读取，所以不能为null
    public static CertResult certResult = new CertResult();

    public static boolean isInitSucc() {
        return initResultBean != null;
    }
}
