/*
 * Parses one purchase's JSON text once, in the constructor, and keeps the text and its signature
 * unchanged next to the fields read from it. IabHelper builds a Purchase before checking its
 * signature, and Inventory files purchases by sku.
 */
package com.zalbezo.gp.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the purchase data Play returns with its signature.
 */
public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final String developerPayload;
    private final String token;
    private final String originalJson;
    private final String signature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        // optString returns an empty string for a missing key, so an absent field never throws;
        // only text that is not a JSON object does.
        this.orderId = json.optString("orderId");
        this.packageName = json.optString("packageName");
        this.sku = json.optString("productId");
        this.developerPayload = json.optString("developerPayload");
        // Reads "token", falls back to "purchaseToken", and then to an empty string; consumeAsync
        // sends this value to Play.
        this.token = json.optString("token", json.optString("purchaseToken"));
        // Kept verbatim because the signature was made over these exact characters.
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
