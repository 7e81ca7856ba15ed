/*
 * Second step of buying a product. It receives the product-details lookup, reports the first
 * product through OnRecordProduct, then passes it to GooglePuchaseMgr.GenerateOrder with the
 * player and profile ids given at construction. Both a failed lookup and an empty result go to
 * OnPurchaseFailed, so the caller sees a single failure path.
 */
package app.billing;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.ixlatro.unitygoolelibrary.FailedInfo;
import com.ixlatro.unitygoolelibrary.GooglePuchaseMgr;
import com.ixlatro.unitygoolelibrary.ProductInfo;
import com.ixlatro.unitygoolelibrary.UnityCaller;

import java.util.List;

public final class ProductDetailsOrderListener implements ProductDetailsResponseListener {
    /**
     * Both ids are held only so they can be forwarded to GenerateOrder once the asynchronous
     * lookup returns.
     */
    public final String playerid;
    public final String profileId;

    public ProductDetailsOrderListener(String playerid, String profileId) {
        this.playerid = playerid;
        this.profileId = profileId;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            if (productDetailsList.size() <= 0) {
                FailedInfo failedInfo = new FailedInfo();
                // An OK response with no products becomes a local error with code 200001, because
                // the billing result itself reports no failure.
                failedInfo.errorCode = 200001;
                failedInfo.errorString = "no product information found";
                UnityCaller.Call(GooglePuchaseMgr.ListenerObjName, "OnPurchaseFailed", JSONObject.toJSONString(failedInfo));
                return;
            }

            // Only the first entry is used; any other products in the list are ignored for this
            // order.
            ProductDetails productDetails = productDetailsList.get(0);
            ProductInfo productInfo = GooglePuchaseMgr.ProductDetailsToProductInfo(productDetails);
            UnityCaller.Call(GooglePuchaseMgr.ListenerObjName, "OnRecordProduct", JSONObject.toJSONString(productInfo));

            // The player and profile ids are passed through as CreatePurchase was given them.
            GooglePuchaseMgr.GenerateOrder(productDetails, playerid, profileId);
        } else {
            FailedInfo failedInfo = GooglePuchaseMgr.BillingResultToFailedInfo(billingResult);
            UnityCaller.Call(GooglePuchaseMgr.ListenerObjName, "OnPurchaseFailed", JSONObject.toJSONString(failedInfo));
        }
    }
}
