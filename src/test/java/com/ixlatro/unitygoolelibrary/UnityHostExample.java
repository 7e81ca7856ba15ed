package com.ixlatro.unitygoolelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Does Unity's part: calls the plug-in as the C# side would. The Unity stand-in prints each
 * message sent back. The user never pays here.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        BillingClient.putProduct("gem_100", 990000, "USD");
        BillingClient.putProduct("gem_500", 4990000, "EUR");
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        GooglePuchaseMgr.Init();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GooglePuchaseMgr.GetProductsInfo("[\"gem_100\",\"gem_500\"]");
        GooglePuchaseMgr.CreatePurchase("gem_500", "player-7", "profile-9");
        GooglePuchaseMgr.CheckConsumableOrders();
        GooglePuchaseMgr.ConsumeOrder("GPA.0000-0000");
    }
}
