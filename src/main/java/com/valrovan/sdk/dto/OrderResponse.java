package com.valrovan.sdk.dto;

import com.google.gson.JsonObject;

/**
 * The fusion order. Its data is kept as a JSON object because the platform that pays reads its own
 * keys from it (check_pay, order_id, order_name, gold, config...).
 */
public class OrderResponse extends BaseResponse {

    private JsonObject data;

    public JsonObject getData() {
        return data;
    }
}
