/*
 * A task is in sTasks from onPreExecute until onPostExecute or onCancelled, and that set is what
 * stopAllHttpTask walks. doInBackground never throws for a failed request. It returns either the
 * parsed response or a ValroVanFusionException, and onPostExecute sorts the two by type on the UI
 * thread. A listener hears onStart, then one of onComplete or onError. A retry dialog defers
 * onError to the player's choice, and a retry starts a new task that calls onStart again.
 */
package com.valrovan.sdk.oknet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.Md5Util;
import com.valrovan.sdk.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts one request to the fusion server and hands the parsed answer to its listener on the UI
 * thread. The hosts of Constant.Api.getHosts() are tried in order: a host that cannot be reached,
 * or answers with a server error, gives way to the next. The fields are form-encoded with "sign",
 * the MD5 of the sorted "key=value&" pairs followed by the app key.
 *
 * With isDoContinue, a request that reached no host offers to retry (when its context is an
 * Activity). stopAllHttpTask cancels the running tasks that are cancellable.
 */
public class OkHttpAsyncTask<T extends BaseResponse> extends AsyncTask<BaseRequest, Void, Object> {

    private static final String TAG = "OkHttpAsyncTask";

    /**
     * These codes are negative so they stay apart from the HTTP status codes that are also passed
     * as error codes.
     */
    public static final int ERROR_CONNECT = -1;
    public static final int ERROR_PARSE = -2;
    public static final int ERROR_CANCEL = -3;

    /** One connection pool for every request; each host sets its own timeouts on it. */
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * Synchronized for single calls. stopAllHttpTask still takes the set's lock itself to copy it
     * in one step.
     */
    private static final Set<OkHttpAsyncTask<?>> sTasks = Collections.synchronizedSet(new HashSet<OkHttpAsyncTask<?>>());

    private final IResponse<T> mResponse;
    private final Class<T> mClazz;
    private final Context mContext;
    private final boolean mIsDoContinue;
    /**
     * A task can be cancelled unless the caller turns this off before execute.
     */
    private boolean mCancelAble = true;
    /**
     * Kept so the retry dialog can post the same requests again.
     */
    private BaseRequest[] mRequests;

    public OkHttpAsyncTask(IResponse<T> response, Class<T> clazz, Context context) {
        this(response, clazz, context, false);
    }

    public OkHttpAsyncTask(IResponse<T> response, Class<T> clazz, Context context, boolean isDoContinue) {
        mResponse = response;
        mClazz = clazz;
        mContext = context;
        mIsDoContinue = isDoContinue;
    }

    public void setCancelAble(boolean cancelAble) {
        mCancelAble = cancelAble;
    }

    public static void stopAllHttpTask() {
        synchronized (sTasks) {
            // Copies the set under its lock before cancelling, so the loop never walks the live
            // set while tasks are added or removed.
            for (OkHttpAsyncTask<?> task : new ArrayList<>(sTasks)) {
                if (task.mCancelAble) {
                    // cancel(true) interrupts the background thread. The task then reports
                    // ERROR_CANCEL through onCancelled, and onPostExecute is not called.
                    task.cancel(true);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // Registered on the UI thread before the background work starts, so stopAllHttpTask can
        // reach it from then on.
        sTasks.add(this);
        if (mResponse != null) {
            mResponse.onStart();
        }
    }

    @Override
    protected Object doInBackground(BaseRequest... requests) {
        mRequests = requests;
        // Only the first request is sent. Any others passed to execute are kept for a retry but
        // never posted.
        BaseRequest request = requests[0];
        FormBody.Builder form = new FormBody.Builder();
        StringBuilder signed = new StringBuilder();
        // The sign string follows the map's iteration order, so the sorted order the sign needs
        // must come from makeUpKeyValueMap itself.
        for (Map.Entry<String, String> field : request.makeUpKeyValueMap().entrySet()) {
            // A null value is left out of both the form and the sign string, which keeps the two
            // in step.
            if (field.getValue() != null) {
                form.add(field.getKey(), field.getValue());
                signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
            }
        }
        // The last pair's trailing '&' stays, and a null secret appends nothing. For example,
        // amount=6 and time=100 with secret S sign "amount=6&time=100&S".
        form.add("sign", Md5Util.getMd5(signed + (request.getAppsecret() == null ? "" : request.getAppsecret())));
        FormBody body = form.build();

        // This value is returned only when the host list is empty. Once a host is tried, this is
        // replaced by that host's error.
        ValroVanFusionException error = new ValroVanFusionException(ERROR_CONNECT, Constant.Message.HTTP_CONNECT_ERROR,
                "no host for " + request.getApiUrl(), null);
        for (HostList.Host host : Constant.Api.getHosts()) {
            // Checked between hosts, so a cancelled task stops failing over. Whatever is returned
            // then goes to onCancelled and is ignored.
            if (isCancelled()) {
                break;
            }
            // newBuilder shares sClient's pool while giving this host its own connect and read
            // timeouts, in seconds.
            OkHttpClient client = sClient.newBuilder()
                    .connectTimeout(host.timeout, TimeUnit.SECONDS)
                    .readTimeout(host.timeout, TimeUnit.SECONDS)
                    .build();
            Request.Builder post = new Request.Builder().url(host.url + request.getApiUrl()).post(body);
            // An address given by IP still names its host, for the server's virtual hosting.
            if (!StringUtils.isEmpty(host.lnHost)) {
                post.header("Host", host.lnHost);
            }
            // try-with-resources closes the response on every path, including continue and return.
            try (Response response = client.newCall(post.build()).execute()) {
                // A 5xx keeps its error and moves on to the next host. If every host fails, the
                // error of the last host tried is what is returned.
                if (response.code() >= 500) {
                    error = new ValroVanFusionException(response.code(), Constant.Message.HTTP_SERVER_ERROR, host.url, null);
                    continue;
                }
                // Any other non-2xx status, for example 404, ends the loop at once, and no other
                // host is tried.
                if (!response.isSuccessful()) {
                    return new ValroVanFusionException(response.code(), Constant.Message.HTTP_STATUS_ERROR, host.url, null);
                }
                // A 2xx ends the loop, and parse decides between success and error. An IOException
                // while reading the body falls to the catch and moves on to the next host.
                return parse(response.body().string());
            } catch (IOException e) {
                LogUtil.i(TAG, host.url + request.getApiUrl() + ": " + e);
                // Only this error carries ERROR_CONNECT, which onFailure needs before it offers a
                // retry.
                error = new ValroVanFusionException(ERROR_CONNECT, Constant.Message.HTTP_CONNECT_ERROR, host.url, e);
            }
        }
        return error;
    }

    private Object parse(String json) {
        LogUtil.Data.i(TAG, json);
        T response;
        try {
            // Gson returns null for an empty body, and that case is handled below.
            response = new Gson().fromJson(json, mClazz);
        } catch (JsonParseException e) {
            return new ValroVanFusionException(ERROR_PARSE, Constant.Message.HTTP_PARSE_ERROR, json, e);
        }
        if (response == null) {
            return new ValroVanFusionException(ERROR_PARSE, Constant.Message.HTTP_PARSE_ERROR, json, null);
        }
        // A parsed answer with a nonzero code becomes an error that carries the server's code and
        // msg, so only code 0 reaches onComplete.
        if (response.code != 0) {
            return new ValroVanFusionException(response.code, response.msg, json, null);
        }
        return response;
    }

    /**
     * The cast holds because doInBackground returns either an exception or a T from parse.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        sTasks.remove(this);
        if (result instanceof ValroVanFusionException) {
            onFailure((ValroVanFusionException) result);
        } else if (mResponse != null) {
            mResponse.onComplete((T) result);
        }
    }

    @Override
    protected void onCancelled(Object result) {
        // onPostExecute does not run for a cancelled task, so the task is removed here.
        sTasks.remove(this);
        if (mResponse != null) {
            // A cancel goes straight to onError, and no retry dialog is offered.
            mResponse.onError(new ValroVanFusionException(ERROR_CANCEL, Constant.Message.HTTP_CANCEL, "cancelled", null));
        }
    }

    private void onFailure(final ValroVanFusionException e) {
        LogUtil.i(TAG, e.getErrorCode() + " " + e.getMessage() + " " + e.getDetail());
        // The error checked is the last host's. If the final host answers 5xx, no retry is
        // offered, even when earlier hosts were unreachable.
        if (mIsDoContinue && e.getErrorCode() == ERROR_CONNECT && mContext instanceof Activity
                && !((Activity) mContext).isFinishing()) {
            new AlertDialog.Builder(mContext)
                    .setTitle(Constant.Message.HTTP_TIPS_TITLE)
                    .setMessage(Constant.Message.HTTP_TIPS_MESSAGE)
                    .setCancelable(false)
                    .setPositiveButton(Constant.Message.HTTP_TIPS_RETRY, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A new task is needed because an AsyncTask runs only once. It keeps
                            // the listener, class, context and cancellability.
                            OkHttpAsyncTask<T> retry = new OkHttpAsyncTask<>(mResponse, mClazz, mContext, true);
                            retry.setCancelAble(mCancelAble);
                            retry.execute(mRequests);
                        }
                    })
                    .setNegativeButton(Constant.Message.HTTP_TIPS_CANCEL, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mResponse != null) {
                                // The player declined, so the original connect error is reported.
                                mResponse.onError(e);
                            }
                        }
                    })
                    .show();
        } else if (mResponse != null) {
            mResponse.onError(e);
        }
    }
}
