/*
 * Holds access_token, time and url as string entries in the inherited params, under those exact
 * names.
 */
package com.valrovan.sdk.dto;

public class RediretUrlRequest extends BaseRequest {

    public void setAccess_token(String access_token) {
        params.put("access_token", access_token);
    }

    public void setTime(String time) {
        params.put("time", time);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }
}
