/*
 * Bridges Google Play Billing to Unity through one static BillingClient. Init must come first: it
 * builds the client and schedules the connection attempt on the handler. After that, product
 * queries, purchases and consumption run asynchronously, and their results arrive at the listener
 * objects passed to each call. Every outcome reaches Unity as a JSON string sent through
 * UnityCaller to the GameObject named by ListenerObjName. GetProductsInfo and CreatePurchase do
 * nothing but report a failure until mGooglePlayConnected is true. ConsumeOrder reads purchases
 * from the shared purchaseMap by order id.
 */
package com.ixlatro.unitygoolelibrary;

import app.billing.BillingConnectionListener;
import app.billing.RetryConnectTask;
import app.billing.PurchaseUpdateListener;
import app.billing.ProductDetailsOrderListener;
import app.billing.ProductDetailsQueryListener;
import app.billing.PurchasesQueryListener;
import app.billing.ConsumeListener;

import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class GooglePuchaseMgr {

    public static BillingClient mBillingClient;               //Google支付SDK客户端对象
    public static ArrayMap<String, ProductDetails> productDetailsMap = new ArrayMap<>();//关键保存订单上下文对象键值对
    /**
     * ConsumeOrder looks entries up here by order id, so an order can only be consumed once it has
     * been stored here.
     */
    public static ArrayMap<String, Purchase> purchaseMap = new ArrayMap<>();      //已购商品订单键值对，用于消耗订单
    /**
     * GetProductsInfo and CreatePurchase read this flag; while it is false they send
     * OnPurchaseFailed instead of querying.
     */
    public static boolean mGooglePlayConnected;                         //Google Play是否已经初始化标识
    public static Handler handler;
    public static BillingClientStateListener stateListener;
    /**
     * Init posts this runnable with a 1000 ms delay.
     */
    public static Runnable retryConnectRunnable;
    /**
     * Init fills this map with pairs of ISO 4217 currency code and currency symbol.
     */
    private static ArrayMap<String, String> currencyArrayMap;   //币种映射
    /**
     * Name of the Unity GameObject that receives every callback this class sends.
     */
    public static String ListenerObjName = "GoogleBillingListener";

    static
    {
        // Uses the loading thread's looper when it has one and otherwise the main looper, so the
        // handler always has a queue for delayed posts such as the connect retry.
        handler = new Handler(Looper.myLooper()==null? Looper.getMainLooper():Looper.myLooper());
        stateListener = new BillingConnectionListener();
        retryConnectRunnable = new RetryConnectTask();
    }
    /**
     * 将查询的商品详细信息转换成C#对象ProductInfo
     * @param pd
     * @return
     */
    public static ProductInfo ProductDetailsToProductInfo(ProductDetails pd)
    {
        ProductInfo pi=new ProductInfo();
        pi.productId=pd.getProductId();

        // The price comes from the one-time offer, which matches the INAPP product type used for
        // every query in this class. Micros are the price times one million, so a price of 0.99
        // gives 990000.
        pi.productPriceStr=pd.getOneTimePurchaseOfferDetails().getFormattedPrice();
        pi.productPriceCode=pd.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        pi.productPriceAmountMicros=pd.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
        return pi;
    }

    /**
     * 将购买信息转换成PurchaseInfo
     * @param pur
     * @return
     */
    public static PurchaseInfo PurchaseToPurchaseInfo(Purchase pur)
    {
        PurchaseInfo pi = new PurchaseInfo();
        pi.orderId=pur.getOrderId();
        pi.token=pur.getPurchaseToken();
        pi.originJson=pur.getOriginalJson();
        // The purchase quantity is stored in the field named quality.
        pi.quality=pur.getQuantity();
        return pi;
    }

    /**
     * 购买结束的处理回调
     * @param purchases：购买商品列表
     * @param succeedMethod：需要调用的成功方法
     * @param failedMethod：需要调用的失败方法
     * @param failedMsg：需要发送的失败信息
     */
    public static void HandlePurchases(List<Purchase> purchases,String succeedMethod,String failedMethod,String failedMsg)
    {
        // A null list produces no callback at all.
        if (purchases != null) {
                ArrayList<PurchaseInfo> pil=new ArrayList<>();

                for (Purchase purchase : purchases) {
                    // Only PURCHASED entries are forwarded. A list that holds only pending
                    // purchases therefore falls through to the failure branch.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        PurchaseInfo pi=PurchaseToPurchaseInfo(purchase);
                        pil.add(pi);
                    }
                }
                if (pil.size()>0) {
                    // fastjson writes a JSON array of PurchaseInfo objects. For example, three
                    // purchases of which two are PURCHASED give an array of two objects.
                    String jsonstr = JSONObject.toJSONString(pil);
                    UnityCaller.Call(ListenerObjName,succeedMethod, jsonstr);

                }else {
                    // The failure callback goes out only when a failure method name was passed.
                    if (failedMethod!=null&&failedMethod!="") {
                        UnityCaller.Call(ListenerObjName, failedMethod, failedMsg);
                    }
                }


        }
    }

    public static void Init(){
        // The map is rebuilt on every Init. Currency.getSymbol uses the default locale, so the
        // symbols depend on the device's locale.
        currencyArrayMap=new ArrayMap<>();

        for (Currency currency : Currency.getAvailableCurrencies()) {
            currencyArrayMap.put(currency.getCurrencyCode(),currency.getSymbol());//货币代码和货币符号的获取
        }


        final PurchaseUpdateListener listener =new PurchaseUpdateListener();
        // Results of billing flows started by GenerateOrder arrive through the
        // PurchaseUpdateListener set here.
        mBillingClient= BillingClient.newBuilder(UnityPlayer.currentActivity)
                .setListener(listener)
                .enablePendingPurchases()  //支持待定交易
                .build();
        // The connection is started through the handler one second later, not directly, so Init
        // returns before any connect attempt.
        handler.postDelayed(retryConnectRunnable,1000);
    }

    /**
     * 转换BillingResult信息为FailedInfo
     * @param billingResult
     * @return
     */
    public static FailedInfo BillingResultToFailedInfo(BillingResult billingResult)
    {
        FailedInfo fi = new FailedInfo();
        fi.errorCode=billingResult.getResponseCode();
        fi.errorString=billingResult.getDebugMessage();
        return fi;
    }

    /**
     * 根据Json字符串委会商品ID列表并向服务器查询商品信息
     * @param productidlistJson：商品列表的Json
     */
    public static void GetProductsInfo(String productidlistJson)
    {
        if (!mGooglePlayConnected) {
            FailedInfo fi = new FailedInfo();
            fi.errorCode = 200000;
            fi.errorString = "SDK not initialized";
            String errstr = JSONObject.toJSONString(fi);
            UnityCaller.Call(ListenerObjName, "OnPurchaseFailed", errstr);
            return;
        }
        // Expects a JSON array of product id strings; for example, ["coin_100","gem_5"] yields two
        // ids.
        List<String> pidlist = JSONObject.parseObject(productidlistJson, List.class);
        ReqProductsInfo(pidlist);
    }
    /**
     * 向服务器查询商品信息
     * @param pidlist:商品ID产品
     */
    private static void ReqProductsInfo(List<String> pidlist){
        ImmutableList.Builder<QueryProductDetailsParams.Product> builder = ImmutableList.builder();

        // Each id becomes an INAPP product, and all of them go into one batch query.
        for(int i=0,len=pidlist.size();i<len;i++){
            QueryProductDetailsParams.Product product=QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(pidlist.get(i))
                    .setProductType(BillingClient.ProductType.INAPP).build();
            builder.add(product);
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(builder.build())
                        .build();
        // Results come back asynchronously to ProductDetailsQueryListener, not to this method.
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,new ProductDetailsQueryListener());
    }

    public static void CreatePurchase(String ProductID,String playerid,String profileId)
    {
        if(!mGooglePlayConnected){
            FailedInfo fi = new FailedInfo();
            fi.errorCode=0;
            fi.errorString="SDK not initialized";
            String errstr = JSONObject.toJSONString(fi);
            UnityCaller.Call(ListenerObjName,"OnPurchaseFailed", errstr);
            return;
        }
        // If the Play client cannot answer product-details queries, its BillingResult is sent to
        // Unity as the failure.
        BillingResult br = mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        if( br.getResponseCode() == BillingClient.BillingResponseCode.OK ){
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    ImmutableList.of(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId(ProductID)
                                                    .setProductType(BillingClient.ProductType.INAPP)
                                                    .build()))
                            .build();
            // Fetches fresh ProductDetails for the one product, because a billing flow needs them.
            // The player and profile ids travel with the listener.
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,new ProductDetailsOrderListener(playerid,profileId));

        }else {
            FailedInfo fi = BillingResultToFailedInfo(br);
            String errstr = JSONObject.toJSONString(fi);
            UnityCaller.Call(ListenerObjName,"OnPurchaseFailed", errstr);
        }
    }

    /**
     * 生成订单
     * @param pd
     */
    public static void GenerateOrder(ProductDetails pd ,String playerid,String profileId)
    {
        // A null details object returns silently, with no callback to Unity.
        if (pd== null)return;
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(pd)
                                .build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(playerid)
                .setObfuscatedProfileId(profileId)
                .build();

        // Launch the billing flow
        BillingResult br = mBillingClient.launchBillingFlow(UnityPlayer.currentActivity,billingFlowParams);
        // Only a failed launch is reported here; the actual purchase outcome arrives later through
        // the listener set in Init.
        if (br.getResponseCode()!= BillingClient.BillingResponseCode.OK)
        {
            //生成订单失败
            FailedInfo fi= BillingResultToFailedInfo(br);
            String failedJson = JSONObject.toJSONString(fi);
            UnityCaller.Call(ListenerObjName,"OnPurchaseFailed",failedJson);
        }
    }

    /**
     * 显式消耗订单
     * @param orderId ：对应的订单ID
     */
    public static void ConsumeOrder(String orderId)
    {
        // Keyed by order id. The entry must already be present, which the message below ties to
        // CheckConsumableOrders.
        if (purchaseMap.containsKey(orderId))
        {
            Purchase purchase=purchaseMap.get(orderId);

            // Orders that are not PURCHASED, such as pending ones, return without being consumed
            // and without any callback.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){

                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // The listener keeps the Purchase so that its callback can refer to the consumed
                // order.
                ConsumeListener listener = new ConsumeListener(purchase);

                mBillingClient.consumeAsync(consumeParams,  listener);
            }
            return;
        }
        // Reached only when the map has no entry for this order id; the failure goes to
        // OnConsumeOrderFailed.
        FailedInfo fi=new FailedInfo();
        fi.errorCode=200002;
        fi.errorString="The order was not detected, possibly due to the following reasons: 1. The order has been consumed; 2. You haven't excute '" + "CheckConsumableOrders" + "'";
        String failedJson = JSONObject.toJSONString(fi);
        UnityCaller.Call(ListenerObjName,"OnConsumeOrderFailed",failedJson);
    }
    public static void CheckConsumableOrders()
    {
        if (mBillingClient!=null){
            try{
                // Asks for the INAPP purchases the account owns, with results delivered to
                // PurchasesQueryListener. Nothing reaches Unity if the client is null or the call
                // throws.
                mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        new PurchasesQueryListener());
            }catch (Exception ex){
            }
        }
    }
}
