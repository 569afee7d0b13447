package com.zalbezo.gp.utils;

import okhttp3.Call;

/**
 * Result of an HttpUtil request, delivered on the main thread. {@code id} is the HTTP status
 * code, or 0 when no answer came.
 */
public interface HttpCallback {

    void onResponse(String response, int id);

    void onFailure(Call call, Exception e, int id);
}
