/*
 * Handles a product-details query for several products. Each result is converted to a ProductInfo
 * for the reply, and its ProductDetails is cached in GooglePuchaseMgr.productDetailsMap under its
 * product id. The full list then goes to OnGetProductsInfoSuccess as a JSON array, and a failed
 * query sends a FailedInfo to OnGetProductsInfoFailed instead.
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

import java.util.ArrayList;
import java.util.List;

public final class ProductDetailsQueryListener implements ProductDetailsResponseListener {
    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            ArrayList<ProductInfo> productInfosArrayList = new ArrayList<>();
            for (int i = 0; i < productDetailsList.size(); i++) {
                ProductDetails productDetails = productDetailsList.get(i);

                ProductInfo productInfo = GooglePuchaseMgr.ProductDetailsToProductInfo(productDetails);
                productInfosArrayList.add(productInfo);
                // The first entry wins: if a product id is already cached, the earlier
                // ProductDetails is kept, although the fresh ProductInfo still goes into the
                // reply.
                if (!GooglePuchaseMgr.productDetailsMap.containsKey(productInfo.productId)) {
                    GooglePuchaseMgr.productDetailsMap.put(productInfo.productId, productDetails);
                }
            }

            // An OK result with an empty list still counts as success and sends an empty JSON
            // array.
            UnityCaller.Call(GooglePuchaseMgr.ListenerObjName, "OnGetProductsInfoSuccess", JSONObject.toJSONString(productInfosArrayList));
        } else {
            FailedInfo failedInfo = GooglePuchaseMgr.BillingResultToFailedInfo(billingResult);
            UnityCaller.Call(GooglePuchaseMgr.ListenerObjName, "OnGetProductsInfoFailed", JSONObject.toJSONString(failedInfo));
        }
    }
}
