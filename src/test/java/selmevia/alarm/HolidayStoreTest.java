/*
 * Loads the holiday data for region 1 and checks what lands in HolidayData's static fields: the
 * region list with ids and codes, the Hong Kong names in four languages, and the date cache keyed
 * by year, month and day. The region is chosen before BGService.initialize, and
 * HolidayData.loadYear(2026) fills that year's dates.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the holiday store read from assets/holidays.json. */
@RunWith(RobolectricTestRunner.class)
public class HolidayStoreTest {

    @Test
    public void regionOneLoadsItsHolidaysIntoTheDateTable() throws Exception {
        Application app = TestSupport.freshProcess();
        TestSupport.chooseRegion(app, 1);
        // The app's start loads the region list and the chosen region's years.
        BGService.initialize(app);
        HolidayData.loadYear(2026);

        List<String> codes = new ArrayList<>();
        for (HolidayRegion region : HolidayData.holidays) {
            codes.add(region.id + ":" + region.code);
        }
        // Every region is listed as "id:code", not only the chosen one.
        assertEquals("[1:hk, 2:tw, 4:mo, 5:sg, 7:jp, 16:au_atc, 17:ir, 30:uk1]", codes.toString());
        HolidayRegion hongKong = HolidayData.holidayMap.get(1);
        assertEquals("Hong Kong|香港|香港|香港",
                hongKong.name + "|" + hongKong.nameSimplifiedChinese + "|" + hongKong.nameTraditionalChinese + "|" + hongKong.nameJapanese);

        // Cache keys use a one-based month with no zero padding, as in "2026/1/1".
        assertEquals("New Year's Day", HolidayData.cache.get("2026/1/1"));
        Calendar newYear = Calendar.getInstance();
        newYear.clear();
        newYear.set(2026, Calendar.JANUARY, 1);
        // getHolidayLabel maps the Calendar, whose month JANUARY is 0, to the same cache entry.
        assertEquals("New Year's Day", ClockFragment.getHolidayLabel(newYear));
        // hasCachedDate takes day, zero-based month and year; 1 January 2027 is found although
        // only 2026 was loaded by this test, so an earlier step loaded 2027 too.
        assertTrue(AlarmUtils.hasCachedDate(1, Calendar.JANUARY, 2027));
    }
}
