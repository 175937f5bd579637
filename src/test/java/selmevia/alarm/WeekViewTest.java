/*
 * Uses EightdayActivity's week pager to check two things. The first test marks the day of the next
 * alarm as a personal holiday and expects a stored correction, the alarm time gone from that day's
 * box and the alarm rescheduled later. It finds the box through the tag on its more button,
 * answers the dialog with its positive button and compares ClockFragment.nextTriggerTime before
 * and after with what AlarmManager holds next. The second test checks that the pager's page and
 * its views come back after the activity is recreated.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5: the week view lists the alarms and marks a day as the user's holiday. */
@RunWith(RobolectricTestRunner.class)
public class WeekViewTest {

    /**
     * Joins the text of every TextView under the view in depth-first order, each followed by "|";
     * a box with "Mon" and "07:00" gives "Mon|07:00|". Hidden views count too, unlike
     * TestSupport.byText.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i != ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void savingMyHolidayMovesTheNextAlarm() throws Exception {
        Application app = TestSupport.freshProcess();
        TestSupport.chooseRegion(app, 1);
        // Stores an enabled alarm at 7:00 and reads it back by its new id, so the test works with
        // the stored row.
        Alarm alarm = new AlarmDbHelper(app).getAlarm(TestSupport.storedAlarm(7, "12345n", 1));

        EightdayActivity activity = Robolectric.buildActivity(EightdayActivity.class).setup().get();
        TestSupport.idle();
        Calendar next = Calendar.getInstance();
        // The day to mark is the day this alarm would fire next, computed before any correction
        // exists.
        next.setTimeInMillis(ClockFragment.nextTriggerTime(alarm, app));
        // The "more" button of each day box carries the day as "d-m0-y"; the pager holds this
        // week and the weeks before and after it.
        View more = activity.findViewById(R.id.eightdayPager).findViewWithTag(
                next.get(Calendar.DATE) + "-" + next.get(Calendar.MONTH) + "-" + next.get(Calendar.YEAR));
        // Null here means that day falls outside the three weeks the pager holds.
        assertNotNull(more);
        // The more button's parent is the whole day box, whose texts are checked below.
        View box = (View) more.getParent();
        assertTrue(texts(box).contains("07:00"));

        more.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The title tells the holiday dialog apart from any other dialog the click could open.
        assertEquals(app.getString(R.string.holiday_adjustment), String.valueOf(shadowOf(dialog).getTitle()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // The correction is keyed by the same date through AlarmUtils.dateToLongKey, with the
        // month from 0 as Calendar gives it; the test expects typeNum 1 after the positive button.
        CorrectItem correction = new CorrectDbHelper(app).getCorrect(
                AlarmUtils.dateToLongKey(next.get(Calendar.DATE), next.get(Calendar.MONTH), next.get(Calendar.YEAR)));
        assertEquals(1, correction.typeNum);
        // The same box view is read again, so the test expects it updated in place rather than
        // replaced.
        assertFalse(texts(box).contains("07:00"));
        assertTrue(texts(box).contains(app.getString(R.string.is_my_holiday)));

        long moved = ClockFragment.nextTriggerTime(alarm, app);
        // Recomputed after the correction, the next fire time must fall later than the day just
        // marked.
        assertTrue(moved > next.getTimeInMillis());
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next alarm AlarmManager holds must be exactly the moved time, which shows that
        // saving the correction also rescheduled the alarm.
        assertEquals(moved, shadowOf(manager).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void theWeekPagesComeBackAfterTheActivityIsRecreated() throws Exception {
        TestSupport.chooseRegion(TestSupport.freshProcess(), 1);
        ActivityController<EightdayActivity> controller = Robolectric.buildActivity(EightdayActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.eightdayPager)).setCurrentItem(55, false);
        TestSupport.idle();

        // recreate destroys the activity and builds a new one from its saved instance state, as a
        // configuration change would; the pager has to restore page 55 from that state.
        controller.recreate();
        TestSupport.idle();

        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.eightdayPager);
        assertEquals(55, pager.getCurrentItem());
        // The restored page needs its views built too, not just the right index.
        assertNotNull(pager.findViewById(R.id.miniMonthView));
    }
}
