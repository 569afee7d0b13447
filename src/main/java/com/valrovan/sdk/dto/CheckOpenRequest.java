/*
 * Carries only access_token and time; each setter overwrites its key in params.
 */
package com.valrovan.sdk.dto;

public class CheckOpenRequest extends BaseRequest {

    public void setAccess_token(String access_token) {
        params.put("access_token", access_token);
    }

    public void setTime(String time) {
        params.put("time", time);
    }
}
