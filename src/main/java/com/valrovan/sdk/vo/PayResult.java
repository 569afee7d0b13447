package com.valrovan.sdk.vo;

/**
 * What the game is told of a paid order: the game's own order id and the amount.
 */
public class PayResult {

    private final String orderId;
    private final long amount;

    public PayResult(String orderId, long amount) {
        this.orderId = orderId;
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getAmount() {
        return amount;
    }
}
