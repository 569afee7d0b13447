/*
 * Turns the server's init data into fixed values in one step. The "1"-coded switches become
 * booleans, while strings and the alive interval are taken over unchanged.
 */
package com.valrovan.sdk.vo;

import com.valrovan.sdk.dto.InitResponse;

/**
 * The fusion init answer as the SDK reads it. check_login / check_pay "1" open login / pay on the
 * third-party platform; otherwise the default platform does it.
 */
public class InitResult {

    /**
     * Every field is final and set only by the constructor, so the object does not change after
     * creation. String fields keep whatever the response held, null included.
     */
    private final String accessToken;
    private final boolean openLogin;
    private final boolean openPay;
    private final String loginNotice;
    private final String payNotice;
    private final long alive;
    private final boolean antiAddiction;
    private final boolean vertify;
    private final String vertifyKey;
    private final String h5Url;

    public InitResult(InitResponse.Data data) {
        accessToken = data.getAccess_token();
        // Only the exact text "1" gives true. Null, "0", "true" or " 1" all give false; the same
        // holds for the pay, anti-addiction and verify switches.
        openLogin = "1".equals(data.getCheck_login());
        openPay = "1".equals(data.getCheck_pay());
        loginNotice = data.getLogin_notice();
        payNotice = data.getPay_notice();
        // Copied as it is, with no lower bound; getAlive gives it in seconds.
        alive = data.getAlive();
        antiAddiction = "1".equals(data.getIs_anti_addiction());
        vertify = "1".equals(data.getIs_vertify());
        vertifyKey = data.getVertify_key();
        h5Url = data.getH5_url();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isOpenLogin() {
        return openLogin;
    }

    public boolean isOpenPay() {
        return openPay;
    }

    public String getLoginNotice() {
        return loginNotice;
    }

    public String getPayNotice() {
        return payNotice;
    }

    /**
     * Seconds between two online-time reports.
     */
    public long getAlive() {
        return alive;
    }

    public boolean isAntiAddiction() {
        return antiAddiction;
    }

    public boolean isVertify() {
        return vertify;
    }

    public String getVertifyKey() {
        return vertifyKey;
    }

    public String getH5Url() {
        return h5Url;
    }
}
