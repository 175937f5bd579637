/*
 * Drives the consent dialog of AlarmConfigActivity, and StartActivity's checkConsent, by answer
 * text through TestSupport.answer. It checks GdprConsent's static flags, the visibility of the ad
 * slot and which activity starts. A second test walks the age-gate dialog through an empty date,
 * an impossible date and a valid date, then reloads preferences to confirm the stored birth date.
 * setUp sets the Europe/Berlin zone and tearDown restores the saved one.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: each answer in the consent dialog leads where GdprConsent says; the age gate. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static AlarmConfigActivity openConfig() {
        AlarmConfigActivity a = Robolectric.buildActivity(AlarmConfigActivity.class).setup().get();
        TestSupport.idle();
        return a;
    }

    private static String started(AlarmConfigActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started, so assertNull means the config screen opened no
        // other activity.
        return i == null ? null : i.getComponent().getClassName();
    }

    private static View adSlot(AlarmConfigActivity a) {
        return a.findViewById(R.id.adRelativeLayout);
    }

    @Test
    public void eachAnswerLeadsWhereGdprConsentSays() {
        // No consent, just chosen: restricted, the slot hidden (denied path), the store opens.
        AlarmConfigActivity first = openConfig();
        TestSupport.answer("No consent");
        assertTrue(GdprConsent.restrictedMode);
        assertEquals(View.GONE, adSlot(first).getVisibility());
        assertEquals(UpgradeActivity.class.getName(), started(first));

        // No consent, stored from before: restricted, slot hidden, the dialog asks again, no store.
        AlarmConfigActivity later = openConfig();
        assertTrue(GdprConsent.restrictedMode);
        assertEquals(View.GONE, adSlot(later).getVisibility());
        assertNull(started(later));
        // Non-personal ads: not restricted, no consent flag; with no birth date the age gate opens.
        TestSupport.answer("Only non-personalised ads");
        assertFalse(GdprConsent.restrictedMode);
        assertFalse(GdprConsent.consentAnswered);
        Dialog gate = TestSupport.latestDialog();
        assertNotNull(gate.findViewById(R.id.btnAgeOk));

        // update_consent resets the answer and asks again; the paid-version choice is a new
        // "no consent": the store opens.
        shadowOf(later).clickMenuItem(R.id.update_consent);
        TestSupport.idle();
        assertTrue(TestSupport.latestDialog() != gate);
        TestSupport.answer("Buy the paid version without ads");
        assertEquals(UpgradeActivity.class.getName(), started(later));

        // Personalised ads: consent answered, not restricted (its ad slot: AdSlotTest).
        openConfig();
        TestSupport.answer("Yes, personalised ads");
        assertTrue(GdprConsent.consentAnswered);
        assertFalse(GdprConsent.restrictedMode);
    }

    @Test
    public void ageGateRefusesEmptyAndImpossibleDatesAndStoresValidOne() {
        AlarmConfigActivity config = openConfig();
        TestSupport.answer("Only non-personalised ads");
        Dialog gate = TestSupport.latestDialog();
        TextInputEditText month = gate.findViewById(R.id.txtMonth);
        TextInputEditText day = gate.findViewById(R.id.txtDay);
        TextInputEditText year = gate.findViewById(R.id.txtYear);
        View ok = gate.findViewById(R.id.btnAgeOk);
        TextView error = gate.findViewById(R.id.tvErrorMessage);

        // With all fields empty, OK must keep the gate open and store no birth date.
        ok.performClick();
        TestSupport.idle();
        assertTrue(gate.isShowing());
        assertFalse(AppPrefs.hasBirthdate());

        // The thirtieth of February is not a real date, so the gate stays open, shows the
        // real-birthday message and stores nothing.
        month.setText("02");
        day.setText("30");
        year.setText("1990");
        ok.performClick();
        assertTrue(gate.isShowing());
        assertEquals(config.getString(R.string.please_enter_your_real_birthday), error.getText().toString());
        assertFalse(AppPrefs.hasBirthdate());

        // Only the day changes; the month and year typed before are kept.
        day.setText("17");
        ok.performClick();
        TestSupport.idle();
        assertFalse(gate.isShowing());
        Calendar born = Calendar.getInstance();
        // clear zeroes every field, so the expected value is midnight of that date in the default
        // zone set in setUp.
        born.clear();
        born.set(1990, Calendar.FEBRUARY, 17);
        // Overwriting the in-memory value first means the assert passes only if loadPreferences
        // reads the stored one back.
        AppPrefs.ageCheckBirthdate = Long.MAX_VALUE;
        AppPrefs.getInstance(config).loadPreferences();
        assertEquals(born.getTimeInMillis(), AppPrefs.ageCheckBirthdate);
    }

    /** The intro's consent check hands its caller's continuations on: the granted one runs on "Yes". */
    @Test
    public void introConsentRunsTheCallersContinuation() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        boolean[] ran = {false, false};
        // The two runnables record which continuation ran; only the first may run after "Yes".
        start.checkConsent(start, () -> ran[0] = true, () -> ran[1] = true, true, false);
        TestSupport.answer("Yes, personalised ads");
        assertTrue(ran[0]);
        assertFalse(ran[1]);
    }
}
