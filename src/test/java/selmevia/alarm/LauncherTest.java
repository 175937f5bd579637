/*
 * Runs AgeActivity twice and checks that both times it starts StartActivity and finishes. The
 * first pass uses full setup, builds the ad screen with its age button, and leaves through the ad
 * flow's failure path. The second sets the static AdConfig.consentRequired, runs only create, and
 * leaves before the age button exists. The flag is reset in finally because, being static, it
 * would otherwise stay set for later tests.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.AdConfig;

/** Job 2: the launcher AgeActivity ends on StartActivity (the intro that follows: IntroTest). */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @Test
    public void launcherEndsOnStartActivity() {
        // The ad flow runs; no ad is served, so its failure path opens StartActivity.
        AgeActivity age = Robolectric.buildActivity(AgeActivity.class).setup().get();
        // Idling lets the posted work of the ad flow run before the started intent is checked.
        TestSupport.idle();
        assertNotNull(age.findViewById(R.id.btn_age));
        assertEquals(StartActivity.class.getName(), shadowOf(age).getNextStartedActivity().getComponent().getClassName());
        assertTrue(age.isFinishing());

        // Consent required and not given: straight to StartActivity, without the ad screen.
        AdConfig.consentRequired = true;
        try {
            // Only create runs here, so the move to StartActivity already happens during create.
            AgeActivity skip = Robolectric.buildActivity(AgeActivity.class).create().get();
            assertNull(skip.findViewById(R.id.btn_age));
            assertEquals(StartActivity.class.getName(), shadowOf(skip).getNextStartedActivity().getComponent().getClassName());
            assertTrue(skip.isFinishing());
        } finally {
            AdConfig.consentRequired = false;
        }
    }
}
