/*
 * Drives GooglePuchaseMgr through its static entry points as Unity would and checks the JSON
 * strings it passes to UnitySendMessage, which the UnityPlayer stub keeps as {gameObject,
 * methodName, message}. setUp stocks the stub store with two products, turns payment off, sets an
 * activity, calls Init and clears the messages. The connection appears only after one second of
 * main-looper time, so most tests first call connect. The buy helper switches payment on and
 * returns the purchase from the newest OnPurchaseSuccess, and later tests reuse its orderId.
 */
package com.ixlatro.unitygoolelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Calls GooglePuchaseMgr as Unity does and reads what reached UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class GooglePuchaseMgrTest {

    @Before
    public void setUp() {
        // Prices are in micros, millionths of the unit: 990000 is 0.99 USD and 4990000 is 4.99
        // EUR.
        BillingClient.putProduct("gem_100", 990000, "USD");
        BillingClient.putProduct("gem_500", 4990000, "EUR");
        // Reset in each setUp because buy turns payment on and the stub holds the flag in a static
        // field.
        BillingClient.setUserPays(false);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GooglePuchaseMgr.Init();
        UnityPlayer.sentMessages.clear();
    }

    private static void waitMillis(long millis) {
        // Advances Robolectric's main-looper clock and runs the tasks that fall due by then;
        // delayed work, such as the connection the first test times, runs only through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void connect() {
        waitMillis(1000);
        UnityPlayer.sentMessages.clear();
    }

    private static boolean sent(String methodName) {
        return UnityPlayer.sentMessages.stream().anyMatch(m -> m[1].equals(methodName));
    }

    /** The last message sent to that method of GoogleBillingListener. */
    private static String message(String methodName) {
        // Walks back from the end so that a method sent more than once yields its newest message.
        for (int i = UnityPlayer.sentMessages.size() - 1; i >= 0; i--) {
            String[] m = UnityPlayer.sentMessages.get(i);
            if (m[0].equals("GoogleBillingListener") && m[1].equals(methodName)) {
                return m[2];
            }
        }
        throw new AssertionError(methodName + " was not sent; sent: " + UnityPlayer.sentMessages.size());
    }

    private static int errorCode(String methodName) {
        // getIntValue reads a missing key as 0, the same value as BillingResponseCode.OK.
        return JSONObject.parseObject(message(methodName)).getIntValue("errorCode");
    }

    private static JSONObject buy(String productId) {
        BillingClient.setUserPays(true);
        GooglePuchaseMgr.CreatePurchase(productId, "player-7", "profile-9");
        return JSONArray.parseArray(message("OnPurchaseSuccess")).getJSONObject(0);
    }

    @Test
    public void initConnectsAfterOneSecondAndAgainAfterADrop() {
        // At 999 ms nothing has connected; one more millisecond reaches the 1000 ms mark.
        waitMillis(999);
        assertFalse(sent("OnBillingSetupFinished"));
        waitMillis(1);
        assertTrue(sent("OnBillingSetupFinished"));

        UnityPlayer.sentMessages.clear();
        // The stub calls the disconnect listener before returning, so the flag is already false;
        // reconnecting takes another second.
        GooglePuchaseMgr.mBillingClient.dropConnection();
        assertFalse(GooglePuchaseMgr.mGooglePlayConnected);
        waitMillis(1000);
        assertTrue(sent("OnBillingSetupFinished"));
        assertTrue(GooglePuchaseMgr.mGooglePlayConnected);
    }

    @Test
    public void getProductsInfoSendsEachProductsPrice() {
        connect();
        // unknown is not in the catalogue, so two products come back, in request order.
        GooglePuchaseMgr.GetProductsInfo("[\"gem_100\",\"gem_500\",\"unknown\"]");

        JSONArray products = JSONArray.parseArray(message("OnGetProductsInfoSuccess"));
        assertEquals(2, products.size());
        JSONObject gem100 = products.getJSONObject(0);
        assertEquals("gem_100", gem100.getString("productId"));
        assertEquals("$0.99", gem100.getString("productPriceStr"));
        assertEquals("USD", gem100.getString("productPriceCode"));
        assertEquals(990000, gem100.getLongValue("productPriceAmountMicros"));
        assertEquals("EUR", products.getJSONObject(1).getString("productPriceCode"));
        assertEquals(4990000, products.getJSONObject(1).getLongValue("productPriceAmountMicros"));
    }

    @Test
    public void getProductsInfoBeforeTheConnectionFails() {
        connect();
        // No looper time passes after the drop, so the reconnect seen in the first test has not
        // happened yet.
        GooglePuchaseMgr.mBillingClient.dropConnection();
        GooglePuchaseMgr.GetProductsInfo("[\"gem_100\"]");
        assertEquals(200000, errorCode("OnPurchaseFailed"));
        assertFalse(sent("OnGetProductsInfoSuccess"));
    }

    @Test
    public void createPurchaseRecordsTheProductThenReportsThePaidOrder() {
        connect();
        JSONObject purchase = buy("gem_500");

        // OnRecordProduct is the first message after connect cleared the list, ahead of the
        // purchase result.
        assertEquals("OnRecordProduct", UnityPlayer.sentMessages.get(0)[1]);
        assertEquals("gem_500", JSONObject.parseObject(message("OnRecordProduct")).getString("productId"));
        assertEquals(1, purchase.getIntValue("quality"));
        JSONObject origin = JSONObject.parseObject(purchase.getString("originJson"));
        assertEquals(purchase.getString("orderId"), origin.getString("orderId"));
        assertEquals(purchase.getString("token"), origin.getString("purchaseToken"));
        assertEquals("player-7", origin.getString("obfuscatedAccountId"));
        assertEquals("profile-9", origin.getString("obfuscatedProfileId"));
    }

    @Test
    public void createPurchaseFailsUnpaidOrForAnUnknownProduct() {
        connect();
        // setUp left payment off, so the stub answers USER_CANCELED (1), yet OnRecordProduct has
        // still been sent.
        GooglePuchaseMgr.CreatePurchase("gem_100", "player-7", "profile-9");
        assertTrue(sent("OnRecordProduct"));
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, errorCode("OnPurchaseFailed"));
        assertFalse(sent("OnPurchaseSuccess"));

        UnityPlayer.sentMessages.clear();
        GooglePuchaseMgr.CreatePurchase("no_such_product", "player-7", "profile-9");
        assertEquals(200001, errorCode("OnPurchaseFailed"));
        assertFalse(sent("OnRecordProduct"));
    }

    @Test
    public void checkConsumableOrdersReportsTheOwnedOrder() {
        connect();
        String orderId = buy("gem_100").getString("orderId");
        GooglePuchaseMgr.CheckConsumableOrders();

        JSONArray orders = JSONArray.parseArray(message("OnCheckConsumableOrdersSuccess"));
        // The order is searched for rather than counted: the stub's owned list is static and setUp
        // does not clear it, so earlier purchases may also appear.
        assertTrue(orders.stream().anyMatch(o -> orderId.equals(((JSONObject) o).getString("orderId"))));
    }

    @Test
    public void checkConsumableOrdersFailsWhenNotConnected() {
        connect();
        GooglePuchaseMgr.mBillingClient.dropConnection();
        GooglePuchaseMgr.CheckConsumableOrders();
        assertEquals(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, errorCode("OnCheckConsumableOrdersFailed"));
    }

    @Test
    public void consumeOrderConsumesThePaidOrderOnce() {
        connect();
        String orderId = buy("gem_100").getString("orderId");
        // ConsumeOrder takes an order id, while the stub's consumeAsync matches purchase tokens.
        GooglePuchaseMgr.ConsumeOrder(orderId);
        assertEquals(orderId, JSONObject.parseObject(message("OnConsumeOrderSuccess")).getString("orderId"));

        GooglePuchaseMgr.ConsumeOrder(orderId);
        // The stub removed the purchase, so the second call gets 8, not the 200002 of an unknown
        // order id.
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, errorCode("OnConsumeOrderFailed"));
    }

    @Test
    public void consumeOrderOfAnUnseenOrderFails() {
        connect();
        GooglePuchaseMgr.ConsumeOrder("GPA.never-seen");
        assertEquals(200002, errorCode("OnConsumeOrderFailed"));
    }
}
