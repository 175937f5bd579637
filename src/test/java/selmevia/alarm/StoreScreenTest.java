/*
 * Opens UpgradeActivity with one remove_ad product registered in BillingClient, checks the row the
 * product list shows for it, presses its buy button and checks that nothing is recorded as bought.
 * The product only appears because queryProductDetailsAsync posts the matching test products to
 * the main looper, which is why the test idles after setup. Buying ends unpaid because
 * launchBillingFlow in this build answers BILLING_UNAVAILABLE.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2: the store (menu store → UpgradeActivity) through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @After
    public void tearDown() {
        BillingClient.clearTestData();
    }

    @Test
    public void listsTheStoresProductAndBuyingLeavesTheAppUnpaid() {
        BillingClient.addTestProduct(new ProductDetails("remove_ad", BillingClient.ProductType.INAPP,
                "Remove ads (Alarm)", "No more banners", "$1.99"));
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        // Runs the posted billing callbacks so the list adapter is filled.
        TestSupport.idle();

        ListView list = activity.findViewById(R.id.lvProduct);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so its texts can be read without
        // the list being laid out.
        View row = list.getAdapter().getView(0, null, list);
        // Given "Remove ads (Alarm)", the row keeps only the text before the parenthesis, trailing
        // space included, and the test pins that exact text.
        assertEquals("Remove ads ", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("No more banners", ((TextView) row.findViewById(R.id.tvDescription)).getText().toString());
        Button buy = row.findViewById(R.id.btnBuy);
        // The buy button shows the price string as given.
        assertEquals("$1.99", buy.getText().toString());

        buy.performClick();
        TestSupport.idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The default is true, so false proves the flag was written as unpaid.
        assertFalse(prefs.getBoolean("sp_buy_remove_ad", true));
        assertFalse(AppPrefs.buyRemoveAd);
    }
}
