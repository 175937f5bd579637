// Stand-in for Google Play Billing (not served here): answers unpaid; nothing can be bought.
// The only purchases and products it knows are those a test puts in with addTestPurchase/addTestProduct.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final List<Purchase> testPurchases = new ArrayList<>();
    private static final List<ProductDetails> testProducts = new ArrayList<>();

    /** For tests: a purchase that queryPurchasesAsync will answer with. */
    public static synchronized void addTestPurchase(Purchase purchase) {
        testPurchases.add(purchase);
    }

    /** For tests: a product that queryProductDetailsAsync will answer with when it is asked for. */
    public static synchronized void addTestProduct(ProductDetails product) {
        testProducts.add(product);
    }

    /** For tests: forgets every test purchase and product. */
    public static synchronized void clearTestData() {
        testPurchases.clear();
        testProducts.clear();
    }

    /**
     * The context is ignored here; Play Billing's builder uses it to bind to the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        /** The purchases listener is never called: no purchase can happen here. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient() {
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Always reports OK and never a disconnect, whereas Play Billing can report
        // BILLING_UNAVAILABLE or lose the service.
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /**
     * Empty here; Play Billing closes its service connection.
     */
    public void endConnection() {
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> answer;
        synchronized (BillingClient.class) {
            // The params are ignored: every test purchase is answered, while Play Billing filters
            // by product type.
            answer = new ArrayList<>(testPurchases);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), answer);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> answer = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (ProductDetails product : testProducts) {
                for (QueryProductDetailsParams.Product asked : params.productList) {
                    if (asked.productId.equals(product.getProductId())
                            && asked.productType.equals(product.getProductType())) {
                        answer.add(product);
                        break;
                    }
                }
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), answer);
            }
        });
    }

    /** No purchase flow exists here. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        // Consuming leaves the purchase in the test list, so later queries still return it; in
        // Play Billing a consumed purchase is no longer owned.
        final BillingResult result = new BillingResult(ownedCode(params.purchaseToken));
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result = new BillingResult(ownedCode(params.purchaseToken));
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    /** OK for a test purchase's token, ITEM_NOT_OWNED for any other. */
    private static synchronized int ownedCode(String purchaseToken) {
        for (Purchase purchase : testPurchases) {
            if (purchase.getPurchaseToken() != null && purchase.getPurchaseToken().equals(purchaseToken)) {
                return BillingResponseCode.OK;
            }
        }
        return BillingResponseCode.ITEM_NOT_OWNED;
    }
}
