/*
 * Reports the result of consuming one purchase. On success the stored Purchase is converted and
 * sent as JSON to OnConsumeOrderSuccess; otherwise the billing result becomes a FailedInfo sent to
 * OnConsumeOrderFailed.
 */
package app.billing;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.ixlatro.unitygoolelibrary.FailedInfo;
import com.ixlatro.unitygoolelibrary.GooglePuchaseMgr;
import com.ixlatro.unitygoolelibrary.UnityCaller;

public final class ConsumeListener implements ConsumeResponseListener {
    /**
     * Captured at construction because the consume callback gives back only a token, while the
     * success message needs the whole purchase.
     */
    public final Purchase purchase;

    public ConsumeListener(Purchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            // purchaseToken is ignored here; the payload is built from the captured purchase.
            UnityCaller.Call(GooglePuchaseMgr.ListenerObjName, "OnConsumeOrderSuccess", JSONObject.toJSONString(GooglePuchaseMgr.PurchaseToPurchaseInfo(purchase)));
        } else {
            FailedInfo failedInfo = GooglePuchaseMgr.BillingResultToFailedInfo(billingResult);
            UnityCaller.Call(GooglePuchaseMgr.ListenerObjName, "OnConsumeOrderFailed", JSONObject.toJSONString(failedInfo));
        }
    }
}
