/*
 * Receives the Play Billing connection callbacks for UpgradeActivity. A successful setup starts
 * the product query, and any other response code goes to refreshAfterBilling together with the
 * result. A lost connection puts the no-products message in the empty view, if that view exists.
 */
package selmevia.alarm;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * BillingClientStateListener
 */
class BillingStateListener implements BillingClientStateListener {

    final UpgradeActivity activity;

    BillingStateListener(final UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingServiceDisconnected() {
        if (this.activity.emptyView != null) {
            this.activity.emptyView.setText(activity.getString(R.string.no_iab_product));
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only BillingResponseCode.OK counts as success; every other code, including user cancels
        // and errors, takes the else branch.
        final int response = billingResult.getResponseCode();
        // The billing client is ready. You can query products here.
        if (response == BillingClient.BillingResponseCode.OK) {
            UpgradeActivity.queryProducts(this.activity);
        } else {
            UpgradeActivity.refreshAfterBilling(this.activity, billingResult);
        }
    }

}
