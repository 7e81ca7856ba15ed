/*
 * Receives purchase updates from the billing client. On an OK result it records each purchase in
 * GooglePuchaseMgr.purchaseMap by order id and passes the list to HandlePurchases with
 * OnPurchaseSuccess; otherwise it reports OnPurchaseFailed.
 */
package app.billing;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ixlatro.unitygoolelibrary.FailedInfo;
import com.ixlatro.unitygoolelibrary.GooglePuchaseMgr;
import com.ixlatro.unitygoolelibrary.UnityCaller;

import java.util.List;

public final class PurchaseUpdateListener implements PurchasesUpdatedListener {
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Every non-OK code ends here, including a user cancelling, and the method returns before
        // any purchase is read.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            FailedInfo failedInfo = GooglePuchaseMgr.BillingResultToFailedInfo(billingResult);
            UnityCaller.Call(GooglePuchaseMgr.ListenerObjName, "OnPurchaseFailed", JSONObject.toJSONString(failedInfo));
            return;
        }

        for (int i = 0; i < purchases.size(); ++i) {
            final Purchase purchase = purchases.get(i);
            String orderId = purchase.getOrderId();
            // An order id that was already seen keeps its first Purchase object in the map.
            if (!GooglePuchaseMgr.purchaseMap.containsKey(orderId)) {
                GooglePuchaseMgr.purchaseMap.put(orderId, purchase);
            }
        }

        GooglePuchaseMgr.HandlePurchases(purchases, "OnPurchaseSuccess", null, null);
    }
}
