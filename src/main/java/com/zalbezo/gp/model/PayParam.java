package com.zalbezo.gp.model;

import com.zalbezo.gp.utils.ZalbeZoUtil;

/**
 * One payment as the game asks for it. The Google sku and ctext are checked later, by the
 * Google payment itself.
 */
public class PayParam {
    public String serverId;
    public String roleid;
    public String sdkuid;
    public String product;
    public String amount;
    public String cpOrderId;
    public String googleSku;
    public String ctext;

    /**
     * False when an id, the product, the amount or the game's order id is missing.
     */
    public boolean checkParam() {
        for (String value : new String[]{serverId, roleid, sdkuid, product, amount, cpOrderId}) {
            if (ZalbeZoUtil.isNullOrEmpty(value)) {
                return false;
            }
        }
        return true;
    }
}
