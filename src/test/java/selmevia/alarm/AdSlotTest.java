/*
 * Robolectric tests of the banner slot on the config screen. Each builds the activity, drains
 * pending work with TestSupport.idle and answers the consent prompt by its button label. It then
 * checks the slot's children and visibility, where the consent choice and the paid flag decide
 * which banner class, if any, is added after the slot's first child.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.ads.MaxAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: the banner slot of AlarmConfigActivity for an unpaid user with or without consent, and for a paid flag. */
@RunWith(RobolectricTestRunner.class)
public class AdSlotTest {
    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from TestSupport's fresh state and earlier
        // consent answers or paid flags are gone.
        TestSupport.freshProcess();
    }

    @Test
    public void unpaidUserWithConsentGetsBannerAndPaidFlagGetsNone() {
        AlarmConfigActivity unpaid = Robolectric.buildActivity(AlarmConfigActivity.class).setup().get();
        TestSupport.idle();
        // The consent prompt is answered by its button text. Personalised consent goes straight to
        // the banner with no age check.
        TestSupport.answer("Yes, personalised ads");
        TestSupport.idle(); // the SDK's init callback, then the banner's load failure
        RelativeLayout slot = unpaid.findViewById(R.id.adRelativeLayout);
        assertEquals(View.VISIBLE, slot.getVisibility());
        // Two children: the slot's own first child plus the banner at index 1. The paid case below
        // keeps only the first child.
        assertEquals(2, slot.getChildCount());
        assertTrue(slot.getChildAt(1) instanceof MaxAdView);
        // The load failure changes nothing: the banner view and the "advertisement" text stay.
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.tvAdText).getVisibility());

        // The flag is set after the first activity, so only the second build sees it. That slot is
        // hidden and no banner is added.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setBuyRemoveAd(true);
        AlarmConfigActivity paid = Robolectric.buildActivity(AlarmConfigActivity.class).setup().get();
        TestSupport.idle();
        slot = paid.findViewById(R.id.adRelativeLayout);
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(1, slot.getChildCount());
    }

    @Test
    public void nonPersonalisedAdsGetTheBannerBelowTheRows() {
        AlarmConfigActivity config = Robolectric.buildActivity(AlarmConfigActivity.class).setup().get();
        TestSupport.idle();
        TestSupport.answer("Only non-personalised ads");
        // Choosing non-personalised ads opens an age gate. A birth date is typed into its three
        // fields and confirmed with the OK button.
        Dialog gate = TestSupport.latestDialog();
        ((TextView) gate.findViewById(R.id.txtMonth)).setText("02");
        ((TextView) gate.findViewById(R.id.txtDay)).setText("17");
        ((TextView) gate.findViewById(R.id.txtYear)).setText("1990");
        gate.findViewById(R.id.btnAgeOk).performClick();
        TestSupport.idle(); // the SDK's init callback, then the banner's load failure
        RelativeLayout slot = config.findViewById(R.id.adRelativeLayout);
        // This route puts an AppLovinAdView at index 1, not a MaxAdView.
        assertTrue(slot.getChildAt(1) instanceof AppLovinAdView);
        // The parent of holderLayout must have a positive height after layout, showing the rows
        // are still laid out alongside the banner.
        assertTrue(((View) config.findViewById(R.id.holderLayout).getParent()).getHeight() > 0);
    }

    /** The caller's callback runs when its interstitial is closed (the listener's onAdHidden). */
    @Test
    public void closingAnInterstitialRunsTheCallersCallback() {
        AlarmConfigActivity config = Robolectric.buildActivity(AlarmConfigActivity.class).setup().get();
        TestSupport.idle();
        boolean[] ran = {false};
        // A one-element array is used because the lambda can only capture effectively final
        // locals. Index 0 with type INTER asks for an interstitial.
        config.showAd(config, 0, AdActivity.AdType.INTER, () -> ran[0] = true);
        // This reaches the same code as the listener's onAdHidden and runs synchronously, so no
        // idle is needed before the assertion.
        config.notifyAdHidden();
        assertTrue(ran[0]);
    }
}
