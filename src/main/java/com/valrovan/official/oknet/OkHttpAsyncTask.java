/*
 * Sends one form, trying a list of servers in order, and reports either a typed result or a
 * ValroVanException on the main thread. onPreExecute adds the task to TASKS and calls onStart,
 * doInBackground tries the hosts in order, and onPostExecute or onCancelled removes the task and
 * reports. doInBackground returns errors as objects rather than throwing them, so the main-thread
 * side tells the outcomes apart by type. stopAllHttpTask reaches running tasks through TASKS and
 * their mCall.
 */
package com.valrovan.official.oknet;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.HostList;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 官方服务器的网络请求：POST表单到 Constant.Api.getHosts() 的服务器，连接失败时依次换下一个，
 * 返回的json按code判断成功（0）或失败，结果在主线程回调
 */
public class OkHttpAsyncTask<T extends BaseResponse> extends AsyncTask<Void, Void, Object> {
    private static final String TAG = "OkHttpAsyncTask";
    // 本地错误码，服务器返回的错误码为正数
    public static final int ERROR_CONNECT = -1;
    public static final int ERROR_JSON = -2;
    /**
     * Only onCancelled reports this code; doInBackground never returns it.
     */
    public static final int ERROR_CANCEL = -3;

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();
    // 正在执行的请求
    private static final Set<OkHttpAsyncTask<?>> TASKS = new HashSet<OkHttpAsyncTask<?>>();

    private final String mPath;
    private final Map<String, String> mParams;
    private final Class<T> mType;
    private final IResponse<T> mResponse;
    /**
     * Volatile because the background thread replaces it for each host while stopAllHttpTask reads
     * it from another thread.
     */
    private volatile Call mCall;

    private OkHttpAsyncTask(String path, Map<String, String> params, Class<T> type, IResponse<T> response) {
        mPath = path;
        mParams = params;
        mType = type;
        mResponse = response;
    }

    /**
     * 发送请求，公共参数 appid、access_token 自动加上
     */
    public static <T extends BaseResponse> void post(String path, Map<String, String> params, Class<T> type, IResponse<T> response) {
        // The thread-pool executor lets requests run side by side instead of one after another on
        // AsyncTask's default serial executor. As with any AsyncTask start, call this on the main
        // thread.
        new OkHttpAsyncTask<T>(path, params, type, response).executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /**
     * 停止所有网络请求，被停止的请求回调 HTTP_CANCEL
     */
    public static void stopAllHttpTask() {
        synchronized (TASKS) {
            for (OkHttpAsyncTask<?> task : new ArrayList<OkHttpAsyncTask<?>>(TASKS)) {
                // cancel(false) only marks the task. A blocked execute is ended by cancelling the
                // call below, and the task then reports through onCancelled.
                task.cancel(false);
                Call call = task.mCall;
                if (call != null) {
                    call.cancel();
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        synchronized (TASKS) {
            TASKS.add(this);
        }
        if (mResponse != null) {
            mResponse.onStart();
        }
    }

    @Override
    protected Object doInBackground(Void... voids) {
        FormBody.Builder form = new FormBody.Builder();
        if (ValroVanContext.appInfo != null) {
            form.add("appid", ValroVanContext.appInfo.getAppid());
        }
        if (ValroVanContext.isInitSucc()) {
            form.add("access_token", ValroVanContext.initResultBean.access_token);
        }
        // params must not be null. A null value is sent as an empty string, and a key such as
        // appid that was already added above is sent twice.
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        FormBody body = form.build();
        // Only an IOException moves on to the next host; an HTTP error status or unparsable JSON
        // ends the loop at once. Example: host A times out and host B answers 500, so the result
        // is ValroVanException(500, HTTP_STATUS_ERROR).
        for (HostList.Host host : Constant.Api.getHosts()) {
            // After a cancel the retries stop and the returned value goes unused, because
            // onCancelled runs instead of onPostExecute.
            if (isCancelled()) {
                break;
            }
            Request.Builder request = new Request.Builder().url(host.url + mPath).post(body);
            if (!StringUtils.isEmpty(host.lnHost)) {
                request.header("Host", host.lnHost);
            }
            OkHttpClient client = CLIENT.newBuilder().connectTimeout(host.timeout, TimeUnit.SECONDS)
                    .readTimeout(host.timeout, TimeUnit.SECONDS).build();
            try {
                mCall = client.newCall(request.build());
                Response response = mCall.execute();
                try {
                    if (!response.isSuccessful()) {
                        return new ValroVanException(response.code(), Constant.Message.HTTP_STATUS_ERROR);
                    }
                    T result = GSON.fromJson(response.body().string(), mType);
                    return result == null ? new ValroVanException(ERROR_JSON, Constant.Message.HTTP_JSON_ERROR) : result;
                } finally {
                    response.close();
                }
            } catch (JsonParseException e) {
                return new ValroVanException(ERROR_JSON, Constant.Message.HTTP_JSON_ERROR);
            } catch (IOException e) {
                // 连接失败，换下一个服务器
                Log.e(TAG, host.url + mPath + ": " + e);
            }
        }
        // Reached when every host failed to connect, when the host list was empty, or when a
        // cancel broke the loop.
        return new ValroVanException(ERROR_CONNECT, Constant.Message.HTTP_CONNECT_ERROR);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        synchronized (TASKS) {
            TASKS.remove(this);
        }
        if (mResponse == null) {
            return;
        }
        if (result instanceof ValroVanException) {
            mResponse.onError((ValroVanException) result);
            return;
        }
        T response = (T) result;
        // A parsed reply counts as success only with code 0. Otherwise its code is reported, with
        // HTTP_SERVER_ERROR used when msg is empty.
        if (response.code != 0) {
            mResponse.onError(new ValroVanException(response.code,
                    StringUtils.isEmpty(response.msg) ? Constant.Message.HTTP_SERVER_ERROR : response.msg));
        } else {
            mResponse.onComplete(response);
        }
    }

    @Override
    protected void onCancelled(Object result) {
        synchronized (TASKS) {
            TASKS.remove(this);
        }
        if (mResponse != null) {
            mResponse.onError(new ValroVanException(ERROR_CANCEL, Constant.Message.HTTP_CANCEL));
        }
    }
}
