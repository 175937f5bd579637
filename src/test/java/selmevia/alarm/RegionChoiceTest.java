/*
 * Checks how the public-holiday region is set on a first start and how the seeded alarms' repeat
 * codes follow it. Each test resets the process, sets up MainActivity, then reads the stored
 * "sp_public_holiday_index" preference directly and the alarms' codes through AlarmDbHelper. The
 * region comes from the locale given by @Config qualifiers, or in the last test from the SIM
 * country.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 2: choosing the public-holiday region (MainActivity's dialog, AppPrefs' country defaults). */
@RunWith(RobolectricTestRunner.class)
public class RegionChoiceTest {

    /**
     * Returns the repeat codes in the order getAllAlarms gives them, closing the helper
     * afterwards.
     */
    private static List<String> alarmCodes(Context context) {
        List<String> codes = new ArrayList<>();
        AlarmDbHelper db = new AlarmDbHelper(context);
        for (Alarm alarm : db.getAllAlarms()) {
            codes.add(alarm.repeatDetail);
        }
        db.close();
        return codes;
    }

    private static String storedRegion(Context context) {
        // The region is stored as a string and reads as null when none was saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("sp_public_holiday_index", null);
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void firstStartUnderChineseAsksForTheRegionAndTheSeededAlarmsFollow() throws Exception {
        Application app = TestSupport.freshProcess();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        // No region yet: the seeded alarms have the plain codes.
        assertEquals("[12345, 67]", alarmCodes(app).toString());

        AlertDialog dialog = TestSupport.dialogTitled(app.getString(R.string.set_public_holiday));
        assertNotNull(dialog);
        ListView list = dialog.getListView();
        // Position 0 is checked before any choice, and the list offers 8 entries.
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals(8, list.getCount());
        assertEquals("Taiwan", list.getItemAtPosition(1));
        // Selecting position 1 (Taiwan) and confirming stores "2", the region's id rather than its
        // list position.
        list.performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertEquals("2", storedRegion(app));
        assertEquals(2, AppPrefs.publicHolidayIndex);
        // Confirming also loads Taiwan's holidays into the cache and rewrites the seeded codes
        // with the "n" and "p" letters.
        assertTrue(HolidayData.cache.containsValue("Founding Day of the Republic of China"));
        assertEquals("[12345n, 67p]", alarmCodes(app).toString());
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void aBritishDeviceGetsTheUnitedKingdomAndIsAskedToConfirm() throws Exception {
        Application app = TestSupport.freshProcess();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();

        // The en-GB locale stores region 30 without any click, yet the dialog still opens with
        // United Kingdom checked for confirmation, and the codes already carry "n" and "p".
        assertEquals("30", storedRegion(app));
        AlertDialog dialog = TestSupport.dialogTitled(app.getString(R.string.set_public_holiday));
        assertNotNull(dialog);
        ListView list = dialog.getListView();
        assertEquals("United Kingdom", list.getItemAtPosition(list.getCheckedItemPosition()));
        assertEquals("[12345n, 67p]", alarmCodes(app).toString());
    }

    @Test
    public void aBritishSimSeedsTheHolidayCodesBeforeAnyRegionIsChosen() throws Exception {
        Application app = TestSupport.freshProcess();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();

        // No region index is set, yet the seeded codes already carry "n" and "p" from the SIM
        // country alone.
        assertEquals(0, AppPrefs.publicHolidayIndex);
        assertEquals("[12345n, 67p]", alarmCodes(app).toString());
    }
}
