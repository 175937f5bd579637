/*
 * Billing callback that ignores the purchase list it is handed. On success it has UpgradeActivity
 * reload all purchases through the startup activity's own billing client.
 */
package selmevia.alarm;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Purchases-updated listener of the start-up billing client: on an OK result the purchases are
 * restored, as BillingSetupListener does once the connection is set up.
 */
class PurchaseUpdateListener implements PurchasesUpdatedListener {
    final StartupActivity upgradeHost;

    PurchaseUpdateListener(final StartupActivity upgradeHost) {
        this.upgradeHost = upgradeHost;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Response code 0 is BillingResponseCode.OK.
        if (billingResult.getResponseCode() == 0) {
            // The purchases passed in are not used. restorePurchases is handed the host's
            // billingClient and a null third argument. Any other response code leaves everything
            // unchanged.
            UpgradeActivity.restorePurchases(upgradeHost, upgradeHost.billingClient, null);
        }
    }
}
