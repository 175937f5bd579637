/*
 * Turns a Play Billing product details response into PurchaseItem rows for UpgradeActivity. Each
 * product gets its id, its description, a title cut before any parenthesis, and its formatted
 * one-time price, which is empty when the product has no one-time offer. Rows are appended to
 * activity.products. Only after the loop does it pass the list to restorePurchases and refresh the
 * list, so both see every product.
 */
package selmevia.alarm;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

/**
 * ProductDetailsResponseListener
 */
class ProductDetailsListener implements ProductDetailsResponseListener {

    final UpgradeActivity activity;

    ProductDetailsListener(final UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                         @NonNull List<ProductDetails> list) {
        UpgradeActivity.ensureActivity(this.activity);

        for (ProductDetails details : list) {
            final String productId = details.getProductId();
            final ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                    details.getOneTimePurchaseOfferDetails();
            final String price = offerDetails != null ? offerDetails.getFormattedPrice() : "";
            final String type = details.getProductType();
            String title = details.getTitle();

            // For example, "Premium (Alarm)" becomes "Premium " with its trailing space kept, and
            // a title that starts with "(" becomes empty.
            if (title.contains("(")) {
                //keep only the short name.
                final int idx = title.indexOf("(");
                title = title.substring(0, idx);
            }

            final String description = details.getDescription();

            final PurchaseItem product = new PurchaseItem();
            product.productId = productId;
            product.title = title;
            product.description = description;
            product.price = price;
            product.productDetails = details;
            this.activity.products.add(product);
        }

        UpgradeActivity.restorePurchases(this.activity, this.activity.billingClient, this.activity.products);
        //refresh the list!
        this.activity.refreshList();
    } //end of onProductDetailsResponse
}
