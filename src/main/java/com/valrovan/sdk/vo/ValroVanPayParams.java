package com.valrovan.sdk.vo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The order a platform pays: the fusion server's order data joined with the game's cp_* values,
 * read by the key names of ThridPartyPlatform. A missing key reads as "".
 */
public class ValroVanPayParams {

    private final JsonObject json;

    public ValroVanPayParams(JsonObject json) {
        this.json = json;
    }

    public String get(String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
