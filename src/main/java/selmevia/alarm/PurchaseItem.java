/*
 * A mutable holder for one billing product: its display strings, owned and acknowledged flags that
 * start false, and the billing library's ProductDetails, which stays null until assigned.
 */
package selmevia.alarm;

import com.android.billingclient.api.ProductDetails;

public class PurchaseItem {
    String productId;
    String title;
    String description;
    String price;
    boolean owned = false;
    boolean acknowledged = false;

    ProductDetails productDetails = null;
}
