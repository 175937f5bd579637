// Stand-in for Google Play Billing (not served here): answers unpaid; nothing can be bought.
package com.android.billingclient.api;

/**
 * Plain fields set by a public constructor hold the product data, unlike Play Billing, whose
 * ProductDetails objects come only from the library's query responses.
 */
public class ProductDetails {
    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    private final String productId;
    private final String productType;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails offerDetails;

    /** Made only by tests (see BillingClient.addTestProduct); a null price means no one-time offer. */
    public ProductDetails(String productId, String productType, String title, String description,
                          String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.description = description;
        this.offerDetails = formattedPrice == null ? null : new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offerDetails;
    }
}
