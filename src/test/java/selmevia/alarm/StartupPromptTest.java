/*
 * Checks two things MainActivity does when it starts: the rate prompt, which depends on
 * sp_ask_rate and the install age, and the purchase restore, which rewrites sp_buy_remove_ad from
 * what billing answers. Every check goes through startAndFindDialog, which reloads AppPrefs from
 * the preferences, builds MainActivity, idles the looper and looks up a showing dialog by its
 * title. The install age is set by editing firstInstallTime in the package info Robolectric keeps.
 * Billing test data is cleared after each test because BillingClient holds it in static lists.
 */
package selmevia.alarm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: what StartupActivity does before the home screen (MainActivity) shows. */
@RunWith(RobolectricTestRunner.class)
public class StartupPromptTest {
    /**
     * One day in milliseconds, computed in long so the day counts multiplied by it cannot
     * overflow.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        TestSupport.freshProcess();
    }

    @After
    public void tearDown() {
        // BillingClient keeps test purchases and products in static lists, so without this they
        // would leak into the next test.
        BillingClient.clearTestData();
    }

    @Test
    public void ratePromptComesOnceTheInstallIsThreeDaysOldAndNoStopsIt() {
        // commit writes synchronously, so the value is stored before AppPrefs loads it at the next
        // start.
        prefs.edit().putBoolean("sp_ask_rate", true).commit();
        installedDaysAgo(2);
        // Two days is under the three-day mark, so no dialog with the rate title may show yet.
        assertNull(startAndFindDialog(app.getString(R.string.rate)));

        installedDaysAgo(4);
        AlertDialog rate = startAndFindDialog(app.getString(R.string.rate));
        assertNotNull(rate);
        // Pressing the negative button is the "no" the test name refers to.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();

        // The default is true, so reading false proves the activity wrote the flag.
        assertFalse(prefs.getBoolean("sp_ask_rate", true));
        // A third start with the flag off must stay silent even though the install is old enough.
        assertNull(startAndFindDialog(app.getString(R.string.rate)));
    }

    @Test
    public void restoreAtStartWritesUnpaidEvenForASignedPurchase() {
        prefs.edit().putBoolean("sp_buy_remove_ad", true).commit();
        // Called only for the start it runs, and its dialog result is ignored; with no test
        // purchase, the restore must clear the flag.
        startAndFindDialog("");
        assertFalse(prefs.getBoolean("sp_buy_remove_ad", true));

        // Without the app's key no signature can be verified: the purchase counts as unpaid.
        prefs.edit().putBoolean("sp_buy_remove_ad", true).commit();
        BillingClient.addTestPurchase(new Purchase("remove_ad", Purchase.PurchaseState.PURCHASED, "token1",
                true, "{\"productId\":\"remove_ad\"}", "c2lnbmF0dXJl"));
        startAndFindDialog("");
        // The same flag is expected false even with a purchased product and a signature on hand.
        assertFalse(prefs.getBoolean("sp_buy_remove_ad", true));
        // Both the stored flag and the AppPrefs static must be false, since code may read either
        // one.
        assertFalse(AppPrefs.buyRemoveAd);
    }

    private void installedDaysAgo(int days) {
        // The extra 60000 ms puts the time one minute past the whole day count, so that for
        // example 4 days is 4 days and a minute, never exactly on a boundary.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - days * DAY - 60000;
    }

    /** Starts the home screen as StartActivity does, and returns its showing dialog with that title. */
    private AlertDialog startAndFindDialog(String title) {
        // Reloading picks up the preferences this test just edited before the activity reads them.
        AppPrefs.getInstance(app).loadPreferences();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        return TestSupport.dialogTitled(title);
    }
}
