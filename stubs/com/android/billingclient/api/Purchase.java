// Stand-in for the Google Play Billing library and the store behind it (not served here); see README.
package com.android.billingclient.api;

import com.alibaba.fastjson.JSONObject;

/** A purchase as the store records it: every getter reads its original JSON. */
public final class Purchase {
    private final String originalJson;
    private final JSONObject json;

    Purchase(String originalJson) {
        this.originalJson = originalJson;
        this.json = JSONObject.parseObject(originalJson);
    }

    public String getOrderId() {
        return json.getString("orderId");
    }

    public String getPurchaseToken() {
        return json.getString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public int getQuantity() {
        return json.getIntValue("quantity");
    }

    public int getPurchaseState() {
        return json.getIntValue("purchaseState");
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
