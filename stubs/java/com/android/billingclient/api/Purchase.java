// Stand-in for Google Play Billing (not served here): answers unpaid; nothing can be bought.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String productId;
    private final int purchaseState;
    private final String purchaseToken;
    private final boolean acknowledged;
    private final String originalJson;
    private final String signature;

    /** Made only by tests (see BillingClient.addTestPurchase). */
    public Purchase(String productId, int purchaseState, String purchaseToken, boolean acknowledged,
                    String originalJson, String signature) {
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Built from productId rather than read from originalJson as the library does, so the two are
     * not kept in step.
     */
    public List<String> getSkus() {
        return Collections.singletonList(productId);
    }
}
