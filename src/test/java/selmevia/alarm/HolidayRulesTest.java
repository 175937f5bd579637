/*
 * Checks ClockFragment's holiday predicates against the Hong Kong 2026 table. Each test starts
 * from a fresh process with region 1 chosen, BGService.initialize run and 2026 loaded, then asks
 * matchesWeekday, matchesHolidayN and matchesHolidayP about two December dates. The second test
 * first stores CorrectItem rows through CorrectDbHelper, and the predicates must follow them
 * rather than the table.
 */
package selmevia.alarm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the alarm times rest on: "n" skips public holidays, "p" adds them, and the user's
 * correction overrides the holiday table.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidayRulesTest {
    private Application app;
    // Hong Kong 2026: Friday 25 December is a public holiday, Thursday 24 December is not.
    private final Calendar christmas = day(25);
    private final Calendar christmasEve = day(24);
    private final Alarm weekdays = alarm("12345n");
    private final Alarm weekends = alarm("67p");

    /**
     * A cleared Calendar at 07:00 on the given day of December 2026.
     */
    private static Calendar day(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, dayOfMonth, 7, 0);
        return calendar;
    }

    private static Alarm alarm(String repeat) {
        Alarm alarm = new Alarm();
        alarm.repeatDetail = repeat;
        return alarm;
    }

    private void correct(Calendar date, long typeNum) {
        CorrectItem item = new CorrectItem();
        // AlarmUtils.dateToLongKey takes day, zero-based month and year, in that order.
        item.yyyymmddNum = AlarmUtils.dateToLongKey(date.get(Calendar.DATE), date.get(Calendar.MONTH), date.get(Calendar.YEAR));
        // As the second test shows, type 0 makes a table holiday an ordinary day and type 1 makes
        // an ordinary day a holiday.
        item.typeNum = typeNum;
        CorrectDbHelper db = new CorrectDbHelper(app);
        db.insertCorrect(item);
        db.close();
    }

    @Before
    public void hongKong2026() throws Exception {
        app = TestSupport.freshProcess();
        // The region is chosen before BGService.initialize so start-up loads that region's data;
        // loadYear then makes the 2026 dates available.
        TestSupport.chooseRegion(app, 1);
        BGService.initialize(app);
        HolidayData.loadYear(2026);
    }

    @Test
    public void nSkipsAndPAddsPublicHolidays() {
        // Christmas 2026 is a Friday, so the weekday code matches by day of week as well; a true
        // matchesHolidayN says the skip rule applies on that date.
        int friday = christmas.get(Calendar.DAY_OF_WEEK);
        assertTrue(ClockFragment.matchesWeekday(weekdays, friday));
        assertTrue(ClockFragment.matchesHolidayN(app, weekdays, christmas));
        assertFalse(ClockFragment.matchesHolidayN(app, weekdays, christmasEve));

        assertFalse(ClockFragment.matchesWeekday(weekends, friday));
        assertTrue(ClockFragment.matchesHolidayP(app, weekends, christmas));
        assertFalse(ClockFragment.matchesHolidayP(app, weekends, christmasEve));
        // "n" marks only the skip, "p" only the addition.
        assertFalse(ClockFragment.matchesHolidayP(app, weekdays, christmas));
        assertFalse(ClockFragment.matchesHolidayN(app, weekends, christmas));
    }

    @Test
    public void aCorrectionOverridesTheTable() {
        correct(christmas, 0);
        correct(christmasEve, 1);

        // With the corrections in place every answer flips: Christmas counts as an ordinary day
        // and Christmas Eve as a holiday.
        assertFalse(ClockFragment.matchesHolidayN(app, weekdays, christmas));
        assertFalse(ClockFragment.matchesHolidayP(app, weekends, christmas));
        assertTrue(ClockFragment.matchesHolidayN(app, weekdays, christmasEve));
        assertTrue(ClockFragment.matchesHolidayP(app, weekends, christmasEve));
    }
}
