/*
 * Billing connection callback for StartupActivity: when setup finishes with response code 0 (OK),
 * it restores earlier purchases through UpgradeActivity using the host's billing client;
 * disconnections are ignored.
 */
package selmevia.alarm;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingSetupListener implements BillingClientStateListener {
    final StartupActivity upgradeHost;

    BillingSetupListener(final StartupActivity upgradeHost) {
        this.upgradeHost = upgradeHost;
    }

    public void onBillingServiceDisconnected() {
    }

    public void onBillingSetupFinished(final BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {

            UpgradeActivity.restorePurchases(upgradeHost, upgradeHost.billingClient, null);
        }
    }
}
