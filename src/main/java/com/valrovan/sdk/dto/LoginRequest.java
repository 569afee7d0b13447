/*
 * Login request with eight string fields, each set into params under its own key. ver and version
 * are separate keys, as are info and other, and nothing here checks their content.
 */
package com.valrovan.sdk.dto;

public class LoginRequest extends BaseRequest {

    public void setAccess_token(String access_token) {
        params.put("access_token", access_token);
    }

    public void setInfo(String info) {
        params.put("info", info);
    }

    public void setLogin_channel(String login_channel) {
        params.put("login_channel", login_channel);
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

    public void setVer(String ver) {
        params.put("ver", ver);
    }

    public void setOther(String other) {
        params.put("other", other);
    }
}
