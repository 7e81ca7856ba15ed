// Stand-in for the Google Play Billing library and the store behind it (not served here); see README.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers every listener at once, on the calling thread. The store's catalogue, its owned
 * purchases and whether the user pays are kept for the whole process, as the store would keep
 * them across clients.
 */
public final class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTED = 2;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    public interface FeatureType {
        String PRODUCT_DETAILS = "fff";
    }

    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean userPays;
    private static int orderCount;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClientStateListener stateListener;
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** The store's console: offers an in-app product at a price in micros of the currency. */
    public static void putProduct(String productId, long priceAmountMicros, String currencyCode) {
        catalogue.put(productId, new ProductDetails(productId, priceAmountMicros, currencyCode));
    }

    /** The user at the payment sheet: unpaid unless a test says otherwise. */
    public static void setUserPays(boolean pays) {
        userPays = pays;
    }

    /** The service going away, as Play would drop it. */
    public void dropConnection() {
        connectionState = ConnectionState.DISCONNECTED;
        stateListener.onBillingServiceDisconnected();
    }

    /**
     * The context is ignored and nothing is bound to a Play service, whereas the library's client
     * connects through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        connectionState = ConnectionState.CONNECTED;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public BillingResult isFeatureSupported(String feature) {
        if (connectionState != ConnectionState.CONNECTED) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        return result(FeatureType.PRODUCT_DETAILS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        if (connectionState != ConnectionState.CONNECTED) {
            listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), found);
            return;
        }
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = catalogue.get(product.productId);
            if (details != null && ProductType.INAPP.equals(product.productType)) {
                found.add(details);
            }
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), found);
    }

    /**
     * The activity is ignored and no sheet appears; only the first product is bought, and the
     * listener hears the result before this returns, whereas the library reports it later, after
     * the user finishes.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (connectionState != ConnectionState.CONNECTED) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (!userPays) {
            purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), Collections.emptyList());
            return result(BillingResponseCode.OK);
        }
        JSONObject json = new JSONObject(true);
        json.put("orderId", "GPA.3300-" + (++orderCount));
        json.put("productId", params.productDetailsParamsList.get(0).productDetails.getProductId());
        json.put("purchaseToken", UUID.randomUUID().toString());
        json.put("quantity", 1);
        json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
        json.put("obfuscatedAccountId", params.obfuscatedAccountId);
        json.put("obfuscatedProfileId", params.obfuscatedProfileId);
        Purchase purchase = new Purchase(json.toJSONString());
        owned.add(purchase);
        purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (connectionState != ConnectionState.CONNECTED) {
            listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>());
            return;
        }
        boolean inapp = ProductType.INAPP.equals(params.productType);
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), inapp ? new ArrayList<>(owned) : new ArrayList<>());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (connectionState != ConnectionState.CONNECTED) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else if (owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken))) {
            code = BillingResponseCode.OK;
        }
        listener.onConsumeResponse(result(code), params.purchaseToken);
    }

    private static BillingResult result(int code) {
        switch (code) {
            case BillingResponseCode.OK: return new BillingResult(code, "");
            case BillingResponseCode.SERVICE_DISCONNECTED: return new BillingResult(code, "Billing service is not connected.");
            case BillingResponseCode.FEATURE_NOT_SUPPORTED: return new BillingResult(code, "Feature is not supported.");
            case BillingResponseCode.USER_CANCELED: return new BillingResult(code, "User canceled the purchase.");
            default: return new BillingResult(code, "Item is not owned by the user.");
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, and build checks nothing; the library's build throws unless this was
         * called and a listener was set.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
