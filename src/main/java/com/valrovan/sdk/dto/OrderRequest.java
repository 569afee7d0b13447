/*
 * Builds an order request by storing each field as a string in the params inherited from
 * BaseRequest, keyed by the exact snake_case name in each setter. Nothing here checks, trims or
 * formats a value, so the caller formats amount, total_fee, time and flags as strings itself.
 */
package com.valrovan.sdk.dto;

public class OrderRequest extends BaseRequest {

    /**
     * The key is the literal string in the setter, so renaming a setter leaves the key that is
     * sent unchanged.
     */
    public void setAccess_token(String access_token) {
        params.put("access_token", access_token);
    }

    public void setAmount(String amount) {
        params.put("amount", amount);
    }

    public void setExt(String ext) {
        params.put("ext", ext);
    }

    public void setIs_lnpay(String is_lnpay) {
        params.put("is_lnpay", is_lnpay);
    }

    public void setLevel(String level) {
        params.put("level", level);
    }

    public void setOrder_id(String order_id) {
        params.put("order_id", order_id);
    }

    public void setOrder_name(String order_name) {
        params.put("order_name", order_name);
    }

    public void setRole(String role) {
        params.put("role", role);
    }

    public void setServer(String server) {
        params.put("server", server);
    }

    public void setTime(String time) {
        params.put("time", time);
    }

    public void setTotal_fee(String total_fee) {
        params.put("total_fee", total_fee);
    }

    public void setVer(String ver) {
        params.put("ver", ver);
    }

    public void setRoleid(String roleid) {
        params.put("roleid", roleid);
    }

    public void setChannel_adver(String channel_adver) {
        params.put("channel_adver", channel_adver);
    }

    public void setPay_callback(String pay_callback) {
        params.put("pay_callback", pay_callback);
    }

    public void setFlag(String flag) {
        params.put("flag", flag);
    }
}
