package com.zalbezo.gp.google;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns and has not consumed, by product.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
