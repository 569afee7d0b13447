/*
 * Gathers a bug report as string entries in the inherited params: access token, accident time,
 * device, network, SDK version, the report content and the request time.
 */
package com.valrovan.sdk.dto;

public class ReportBugRequest extends BaseRequest {

    public void setAccess_token(String access_token) {
        params.put("access_token", access_token);
    }

    /**
     * accident_time and time are separate keys, so setting one never fills the other.
     */
    public void setAccident_time(String accident_time) {
        params.put("accident_time", accident_time);
    }

    public void setDevice(String device) {
        params.put("device", device);
    }

    public void setContent(String content) {
        params.put("content", content);
    }

    public void setNetwork(String network) {
        params.put("network", network);
    }

    public void setSdkver(String sdkver) {
        params.put("sdkver", sdkver);
    }

    public void setTime(String time) {
        params.put("time", time);
    }
}
