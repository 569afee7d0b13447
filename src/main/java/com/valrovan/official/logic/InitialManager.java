/*
 * Runs the SDK init request with the appkey from appInfo, the SDK version and the current
 * language. The reply is turned into an InitialResult and stored in
 * ValroVanContext.initResultBean. The caller's callback gets onStart, then either onComplete with
 * the raw reply after the result is stored, or onError with the network error or a parse error.
 * Clearing initResultBean first keeps isInitSucc false while the request runs and after any
 * failure.
 */
package com.valrovan.official.logic;

import android.app.Activity;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.InitialResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK初始化：取得游戏的开关、公告、access_token等，结果存入 ValroVanContext.initResultBean
 */
public class InitialManager {
    private static InitialManager instance;

    /**
     * Creates one shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static InitialManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new InitialManager();
        }
        return instance;
    }

    public void init(Activity activity, final IResponse<InitializeResponse> response) {
        // 重新初始化时先清除上次的结果
        ValroVanContext.initResultBean = null;
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("appkey", ValroVanContext.appInfo.getAppkey());
        params.put("sdk_version", Constant.SDK_VERSION);
        params.put("language", ValroVanContext.language);
        OkHttpAsyncTask.post(Constant.Api.INIT, params, InitializeResponse.class, new IResponse<InitializeResponse>() {
            @Override
            public void onStart() {
                response.onStart();
            }

            @Override
            public void onComplete(InitializeResponse t) {
                // A RuntimeException from parse becomes an ERROR_JSON error with HTTP_PARSE_ERROR,
                // and initResultBean stays null, so init counts as failed.
                try {
                    ValroVanContext.initResultBean = InitialResult.parse(t);
                } catch (RuntimeException e) {
                    response.onError(new ValroVanException(OkHttpAsyncTask.ERROR_JSON, Constant.Message.HTTP_PARSE_ERROR));
                    return;
                }
                response.onComplete(t);
            }

            @Override
            public void onError(ValroVanException e) {
                response.onError(e);
            }
        });
    }
}
