/*
 * Diff-update check with three fields, access_token, time and version_code, each stored in params
 * by its setter.
 */
package com.valrovan.sdk.dto;

public class CheckDiffUpdateRequest extends BaseRequest {

    public void setAccess_token(String access_token) {
        params.put("access_token", access_token);
    }

    public void setTime(String time) {
        params.put("time", time);
    }

    public void setVersion_code(String version_code) {
        params.put("version_code", version_code);
    }
}
