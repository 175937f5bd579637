/*
 * Checks DateInfo's lunar-calendar output for a few fixed dates. Each case builds the date through
 * the helper on and then queries it for the lunar month, the sexagenary year, the formatted lunar
 * date, festivals, solar terms and the daily basic info. BGService.initialize runs first, on the
 * context returned by TestSupport.freshProcess, so every DateInfo lookup happens after that
 * start-up step.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: DateInfo, the lunar calendar of a date. */
@RunWith(RobolectricTestRunner.class)
public class DateInfoTest {

    /**
     * Clearing the Calendar before set leaves hour, minute, second and millisecond at zero instead
     * of the current time; month is the zero-based Calendar constant.
     */
    private static DateInfo on(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return new DateInfo(calendar);
    }

    @Test
    public void lunarNewYearFestivalsTermsAndLeapMonths() throws Exception {
        BGService.initialize(TestSupport.freshProcess());

        DateInfo newYear = on(2026, Calendar.FEBRUARY, 17);
        assertEquals("正月", newYear.getLunarDate());
        assertEquals("丙午年", newYear.getGanzhiYear());
        assertEquals("正月初一", newYear.formatLunar(2026, Calendar.FEBRUARY, 17));
        assertEquals("Spring Festival", newYear.getFestivalName(2026, Calendar.FEBRUARY, 17));

        DateInfo eve = on(2026, Calendar.FEBRUARY, 16);
        // The eve still falls in the previous lunar year, so its year name differs from the one
        // asserted for the next day.
        assertEquals("乙巳年", eve.getGanzhiYear());
        assertEquals("Lunar New Year's Eve", eve.getFestival(2026, Calendar.FEBRUARY, 16));

        assertEquals("Mid-Autumn Festival", on(2026, Calendar.SEPTEMBER, 25).getFestivalInfo(2026, Calendar.SEPTEMBER, 25));
        assertEquals("Winter Solstice", on(2026, Calendar.DECEMBER, 22).getSolarTermInfo(Calendar.DECEMBER, 22));
        // The day after the solar term gives an empty string, so the term is not carried onto the
        // following day.
        assertEquals("", on(2026, Calendar.DECEMBER, 23).getSolarTermInfo(Calendar.DECEMBER, 23));
        // 2025 has a leap sixth month, from 25 July.
        assertEquals("闰六月初一", on(2025, Calendar.JULY, 25).formatLunar(2025, Calendar.JULY, 25));
        // Rokuyo for Japanese: the first of the first month is 先勝.
        assertEquals("先勝", newYear.getBasicInfo(2026, Calendar.FEBRUARY, 17));
    }
}
