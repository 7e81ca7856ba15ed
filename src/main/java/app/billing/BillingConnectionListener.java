/*
 * Tracks the billing client's connection state in GooglePuchaseMgr.mGooglePlayConnected. After a
 * disconnect it schedules a reconnect, and after a successful setup it notifies the listener
 * object.
 */
package app.billing;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.ixlatro.unitygoolelibrary.GooglePuchaseMgr;
import com.ixlatro.unitygoolelibrary.UnityCaller;

public final class BillingConnectionListener implements BillingClientStateListener {
    @Override
    public final void onBillingServiceDisconnected() {
        GooglePuchaseMgr.mGooglePlayConnected = false;
        // The delay is in milliseconds, so the retry runnable goes onto the shared handler about
        // one second later instead of running right away.
        GooglePuchaseMgr.handler.postDelayed(GooglePuchaseMgr.retryConnectRunnable, 1000L);
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        // Any other setup code leaves the flag as it was and sends nothing to the listener.
        if (responseCode == BillingResponseCode.OK) {
            GooglePuchaseMgr.mGooglePlayConnected = true;
            UnityCaller.Call(GooglePuchaseMgr.ListenerObjName, "OnBillingSetupFinished", "");
        }
    }
}
