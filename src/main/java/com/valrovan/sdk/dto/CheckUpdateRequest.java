/*
 * Update check with access_token, network, time and version. Each setter puts one key into the
 * sorted params map, replacing any earlier value.
 */
package com.valrovan.sdk.dto;

public class CheckUpdateRequest extends BaseRequest {

    public void setAccess_token(String access_token) {
        params.put("access_token", access_token);
    }

    public void setNetwork(String network) {
        params.put("network", network);
    }

    public void setTime(String time) {
        params.put("time", time);
    }

    public void setVersion(String version) {
        params.put("version", version);
    }
}
