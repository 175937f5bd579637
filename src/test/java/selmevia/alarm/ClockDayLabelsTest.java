/*
 * Opens MainActivity under Hong Kong Chinese resources with holiday region 1, the 2026 holiday
 * data, a stored user correction and one stored alarm. It then moves the ClockFragment to the
 * corrected day and checks both day blocks: the corrected day shows the holiday label and its
 * festival suffix, and the next day shows a named festival. Finally it drains earlier activity
 * starts and checks that the schedule icon opens EightdayActivity.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Job 3: today and tomorrow on the home screen, and the schedule icon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rHK")
public class ClockDayLabelsTest {

    /**
     * Searches depth-first through each fragment and its child fragments, and returns the first
     * ClockFragment found, or null.
     */
    private static ClockFragment clock(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof ClockFragment) {
                return (ClockFragment) fragment;
            }
            ClockFragment child = clock(fragment.getChildFragmentManager());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void festivalHolidayAndCorrectionAroundLunarNewYear() throws Exception {
        Application app = TestSupport.freshProcess();
        TestSupport.chooseRegion(app, 1);
        BGService.initialize(app);
        HolidayData.loadYear(2026);
        // The user keeps Lunar New Year's Eve (Monday 16 February 2026) as a holiday.
        CorrectItem eve = new CorrectItem();
        // typeNum 1 on this date is the correction that the holiday label below is expected to
        // reflect.
        eve.yyyymmddNum = AlarmUtils.dateToLongKey(16, Calendar.FEBRUARY, 2026);
        eve.typeNum = 1;
        new CorrectDbHelper(app).insertCorrect(eve);
        TestSupport.storedAlarm(7, "12345n", 1);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        ClockFragment clock = clock(activity.getSupportFragmentManager());
        Calendar now = Calendar.getInstance();
        Calendar target = (Calendar) now.clone();
        target.set(2026, Calendar.FEBRUARY, 16);
        // The hidden day buttons move the blocks by dayOffset.
        clock.dayOffset = Math.round((target.getTimeInMillis() - now.getTimeInMillis()) / 86400000f);
        clock.refresh();

        // The first block shows the is_my_holiday label where the month name would be, and hides
        // the special name.
        assertEquals("16", text(activity, R.id.tvDayName));
        assertEquals(app.getString(R.string.is_my_holiday), text(activity, R.id.tvMonthName));
        assertTrue(text(activity, R.id.tvWeekdayName).endsWith("(Lunar New Year's Eve)"));
        assertEquals(View.GONE, activity.findViewById(R.id.tvSpecialName).getVisibility());

        // The second block is the next day, with its festival name shown.
        assertEquals("17", text(activity, R.id.tvDayName2));
        assertEquals("Lunar New Year's Day", text(activity, R.id.tvSpecialName2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvSpecialName2).getVisibility());
        assertTrue(text(activity, R.id.tvWeekdayName2).endsWith("(Spring Festival)"));

        ShadowActivity shadow = shadowOf(activity);
        // Drains every queued start, so the next one read is the schedule click's.
        while (shadow.getNextStartedActivity() != null) {
            // earlier starts are not this test's
        }
        View schedule = activity.findViewById(R.id.ivScheduleAlarm);
        assertEquals(View.VISIBLE, schedule.getVisibility());
        schedule.performClick();
        Intent started = shadow.getNextStartedActivity();
        assertEquals(EightdayActivity.class.getName(), started.getComponent().getClassName());
    }
}
