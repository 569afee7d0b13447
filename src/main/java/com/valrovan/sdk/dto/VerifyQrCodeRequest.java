/*
 * Request holding a QR code token, the SDK login token, an access token and two extension strings,
 * which makeUpKeyValueMap maps to snake_case keys.
 */
package com.valrovan.sdk.dto;

import java.util.TreeMap;

public class VerifyQrCodeRequest extends BaseRequest{

    private String qrCodeToken;

    private String sdkLoginToken;

    private String accessToken;

    /**
     * cpExtension and sdkExtension are opaque strings here; no format is checked.
     */
    private String cpExtension;

    private String sdkExtension;

    /**
     * Map keys differ from field names, so qrCodeToken appears as qrcode_token, and renaming a
     * field leaves its key unchanged. Key order is access_token, cp_extension, qrcode_token,
     * sdk_extension, sdk_login_token, and unset fields map to null.
     */
    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("qrcode_token", qrCodeToken);
        params.put("sdk_login_token", sdkLoginToken);
        params.put("access_token", accessToken);
        params.put("cp_extension", cpExtension);
        params.put("sdk_extension", sdkExtension);
        return params;
    }

    public String getQrCodeToken() {
        return qrCodeToken;
    }

    public void setQrCodeToken(String qrCodeToken) {
        this.qrCodeToken = qrCodeToken;
    }

    public String getSdkLoginToken() {
        return sdkLoginToken;
    }

    public void setSdkLoginToken(String sdkLoginToken) {
        this.sdkLoginToken = sdkLoginToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getCpExtension() {
        return cpExtension;
    }

    public void setCpExtension(String cpExtension) {
        this.cpExtension = cpExtension;
    }

    public String getSdkExtension() {
        return sdkExtension;
    }

    public void setSdkExtension(String sdkExtension) {
        this.sdkExtension = sdkExtension;
    }
}
