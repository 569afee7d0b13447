/*
 * Every request goes through one shared okhttp client and the private send(), which enqueues the
 * call and posts each result to the main thread. post() and request() send a form body. get() and
 * checkUrl() send GETs that differ only in how a non-2xx status is reported.
 */
package com.zalbezo.gp.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form posts and gets over okhttp. Callbacks run on the main thread, since they show dialogs and
 * toasts.
 */
public class HttpUtil {
    /**
     * The client is shared by every call, with a 10 s connect timeout and a 15 s read timeout.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static void post(String url, Map<?, ?> params, HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            // A null value is sent as an empty field, and keys go through String.valueOf.
            form.add(String.valueOf(entry.getKey()), entry.getValue() == null ? "" : entry.getValue().toString());
        }
        send(new Request.Builder().url(url).post(form.build()).build(), false, callback);
    }

    /**
     * Same as post: the fields go as a form.
     */
    public static void request(String url, Map<?, ?> params, HttpCallback callback) {
        post(url, params, callback);
    }

    public static void get(String url, HttpCallback callback) {
        send(new Request.Builder().url(url).get().build(), false, callback);
    }

    /**
     * Reachability probe: any HTTP answer counts as success, only a failed connection fails.
     */
    public static void checkUrl(String url, HttpCallback callback) {
        send(new Request.Builder().url(url).get().build(), true, callback);
    }

    private static void send(Request request, final boolean anyAnswer, final HttpCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The id is 0 because no HTTP status exists when the connection failed.
                        callback.onFailure(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                final int code = response.code();
                // The body is read here on okhttp's thread, before close(), so the main-thread
                // runnable only gets a plain String.
                final String body = response.body() == null ? "" : response.body().string();
                response.close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A 404 normally goes to onFailure with the message "HTTP 404 <body>" and
                        // id 404. With checkUrl, the same 404 goes to onResponse(body, 404).
                        if (anyAnswer || (code >= 200 && code < 300)) {
                            callback.onResponse(body, code);
                        } else {
                            callback.onFailure(call, new IOException("HTTP " + code + " " + body), code);
                        }
                    }
                });
            }
        });
    }
}
