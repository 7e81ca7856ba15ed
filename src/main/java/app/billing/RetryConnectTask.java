/*
 * Restarts the shared billing client's connection with GooglePuchaseMgr.stateListener, but only
 * while it reports DISCONNECTED, so a client that is connecting or connected is left alone.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.ixlatro.unitygoolelibrary.GooglePuchaseMgr;

public final class RetryConnectTask implements Runnable {
    @Override
    public final void run() {
        if (GooglePuchaseMgr.mBillingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            GooglePuchaseMgr.mBillingClient.startConnection(GooglePuchaseMgr.stateListener);
        }
    }
}
