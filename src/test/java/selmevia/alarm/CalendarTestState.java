package selmevia.alarm;

import android.app.Application;
import java.lang.reflect.Field;
import org.robolectric.RuntimeEnvironment;

/**
 * The app keeps its settings and holiday store in statics, which outlive a Robolectric test (each
 * test gets a new Application and empty preferences). Puts back what a fresh process starts with,
 * so the calendar tests start as the app does.
 */
final class CalendarTestState {
    private CalendarTestState() {
    }

    static Application freshStart() throws Exception {
        Field instance = AppPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppPrefs.firstLaunch = true;
        AppPrefs.askLocationChinese = true;
        AppPrefs.askLocationSpecial = false;
        AppPrefs.publicHolidayIndex = 0;
        AppPrefs.weekStartIndex = 0;
        BGService.seasonNames = null;
        HolidayData.reset();
        EightDayFragment.lunarCache.clear();
        MiniMonthView.clearCaches();
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the region as the settings list does. */
    static void chooseRegion(Application app, int id) {
        AppPrefs.getInstance(app).setPublicHolidayIndex(id);
    }
}
