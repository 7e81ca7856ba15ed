/*
 * Handles a query for purchases the account already owns. On an OK result it caches each purchase
 * in GooglePuchaseMgr.purchaseMap by order id and lets HandlePurchases report through
 * OnCheckConsumableOrdersSuccess; a failed query is sent to OnCheckConsumableOrdersFailed.
 */
package app.billing;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.ixlatro.unitygoolelibrary.FailedInfo;
import com.ixlatro.unitygoolelibrary.GooglePuchaseMgr;
import com.ixlatro.unitygoolelibrary.PurchaseInfo;
import com.ixlatro.unitygoolelibrary.UnityCaller;

import java.util.ArrayList;
import java.util.List;

public final class PurchasesQueryListener implements PurchasesResponseListener {
    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
        List<PurchaseInfo> orderList = new ArrayList<>();
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            for (int i = 0; i < purchaseList.size(); ++i) {
                Purchase purchase = purchaseList.get(i);
                String orderId = purchase.getOrderId();
                // Purchases already cached, for example by PurchaseUpdateListener, are not
                // replaced.
                if (!GooglePuchaseMgr.purchaseMap.containsKey(orderId)) {
                    GooglePuchaseMgr.purchaseMap.put(orderId, purchase);
                }
            }

            // The callback name fills both name slots, and the JSON of orderList goes in the last
            // slot, where PurchaseUpdateListener passes null.
            GooglePuchaseMgr.HandlePurchases(purchaseList, "OnCheckConsumableOrdersSuccess", "OnCheckConsumableOrdersSuccess", JSONObject.toJSONString(orderList));
        } else {
            FailedInfo failedInfo = GooglePuchaseMgr.BillingResultToFailedInfo(billingResult);
            UnityCaller.Call(GooglePuchaseMgr.ListenerObjName, "OnCheckConsumableOrdersFailed", JSONObject.toJSONString(failedInfo));
        }
    }
}
