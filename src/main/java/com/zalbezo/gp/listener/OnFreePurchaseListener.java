package com.zalbezo.gp.listener;

/** State of the free-purchase campaign for a product. */
public interface OnFreePurchaseListener {

    void unpurchased(String purchaseStatus, String bannerUrl);

    void purchased(String purchaseStatus, String bannerUrl);

    void error(String message);

    void expired();
}
