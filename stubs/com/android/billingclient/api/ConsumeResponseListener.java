// Stand-in for the Google Play Billing library and the store behind it (not served here); see README.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
