/*
 * Walks StartActivity's first-start intro. The privacy link must start a VIEW intent for the
 * privacy URL and open a dialog containing "No consent", and Done must start MainActivity and
 * finish the intro. MainActivity is then set up from that intent, and a second StartActivity in
 * the same test must skip the intro and go straight to MainActivity. The reset in setUp runs only
 * once, so the second start depends on what the first pass left behind.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the first-start intro (privacy link, consent check), Done to MainActivity, a later start skips it. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @Test
    public void introDoneOpensMainAndSecondStartSkipsIntro() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View root = start.getWindow().getDecorView();

        // The slide's privacy link opens the privacy policy; the consent check asks at once.
        root.findViewById(R.id.tvPrivacyPolicy).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees the intent
        // sent by Done, not the browser one.
        Intent browse = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(start.getString(R.string.privacy_policy_url), browse.getDataString());
        // The consent dialog is searched through its own window's view tree, not the activity's.
        assertNotNull(TestSupport.byText(TestSupport.latestDialog().getWindow().getDecorView(), "No consent"));

        TestSupport.byText(root, "Done").performClick();
        TestSupport.idle();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // MainActivity is actually started from the intro's intent before the second start is
        // tried.
        Robolectric.buildActivity(MainActivity.class, main).setup();

        // Second start: no intro, straight to MainActivity.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // No privacy link view means the intro layout was never shown.
        assertNull(again.getWindow().getDecorView().findViewById(R.id.tvPrivacyPolicy));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
