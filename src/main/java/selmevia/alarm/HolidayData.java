/*
 * Loads public holidays from a bundled JSON asset into static tables. loadRegionData stores the
 * application context, parses the region list once into holidays and holidayMap, clears the date
 * table, and refills it for three years around today. loadYear and fetchYear can add other years
 * later. All of this state is static and shared by the whole process, and fetchYear finds a region
 * only after readRegions has succeeded.
 */
package selmevia.alarm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The public-holiday store, read from the bundled assets/holidays.json.
 * holidays is the region list, one HolidayRegion per region: name is the default (English) name,
 * code the region code ("hk", "au_atc", "uk1" ...) and id the region id stored in
 * sp_public_holiday_index. holidayMap finds a region by that id.
 * cache is the date table of the chosen region (AppPrefs.publicHolidayIndex): key
 * AlarmUtils.formatDate(year, month + 1, day), e.g. "2026/1/1", value the holiday's name.
 * Both lists are created once and only cleared and refilled, never reassigned.
 */
public class HolidayData {
    private static final String ASSET_NAME = "holidays.json";

    public static final List<HolidayRegion> holidays = new ArrayList<HolidayRegion>();
    public static final Map<Integer, HolidayRegion> holidayMap = new Hashtable<Integer, HolidayRegion>();
    /**
     * Hashtable methods are synchronized, so single reads and puts from different threads do not
     * corrupt the table.
     */
    public static Hashtable<String, String> cache = new Hashtable<String, String>();

    /**
     * 100 once loadYear has filled the table, 0 while it is being reloaded.
     */
    public static int loadProgress = 0;
    static boolean loaded = false;

    /**
     * The application context kept from loadRegionData; loadYear and fetchYear read the data
     * file through it, and DateInfo its texts.
     */
    static Context appContext;
    /**
     * The parsed asset. It stays null until the first successful read, and being non-null is what
     * marks the region list as filled.
     */
    private static JSONArray regions;

    /**
     * Runs from BGService.initialize (once per process) and BGService.reinitialize (after every
     * region change): reads the region list once, then reloads the chosen region's holidays for
     * the years around today.
     */
    public static synchronized void loadRegionData(Context context) {
        if (context == null) {
            return;
        }
        // Keeps the application context rather than the caller's, so the static field never holds
        // on to an activity.
        appContext = context.getApplicationContext();
        readRegions();
        // Clearing first removes the previous region's dates before the newly chosen region's
        // dates are added.
        reset();
        loadYear(Calendar.getInstance().get(Calendar.YEAR));
        // loaded stays false between reset and this line, so readers can tell that the table is
        // still being filled.
        setLoaded(true);
    }

    /**
     * Empties the date table; the region list stays.
     */
    public static void reset() {
        cache.clear();
        loadProgress = 0;
        loaded = false;
    }

    public static void setLoaded(boolean value) {
        loaded = value;
    }

    /**
     * Fills the date table with the chosen region's holidays of the year before, the year itself
     * and the year after.
     */
    public static void loadYear(int year) {
        readRegions();
        // Three years, so that dates near a year boundary, such as late December and early
        // January, are present. Entries are only ever added: a year already in the table stays,
        // and loading it again overwrites the same keys.
        fetchYear(year - 1);
        fetchYear(year);
        fetchYear(year + 1);
        loadProgress = 100;
    }

    /**
     * Adds one year of the chosen region's holidays to the date table. Nothing happens when no
     * region is chosen or the data file has no such region.
     */
    public static void fetchYear(int year) {
        // The region is looked up on every call, so fetchYear always follows the current choice in
        // AppPrefs.publicHolidayIndex.
        JSONObject region = findRegion(AppPrefs.publicHolidayIndex);
        if (region == null) {
            return;
        }
        JSONObject days = region.optJSONObject("holidays");
        if (days == null) {
            return;
        }
        // Dates are "yyyy-MM-dd".
        String prefix = year + "-";
        Iterator<String> dates = days.keys();
        while (dates.hasNext()) {
            String date = dates.next();
            // The dash in the prefix stops one year from matching another year that begins with
            // the same digits, so year 202 does not match "2026-01-01".
            if (date.startsWith(prefix)) {
                String[] parts = date.split("-");
                // Parsing drops leading zeros, so "2026-01-01" gives parts 2026, 1 and 1 before
                // formatDate builds the key.
                String key = AlarmUtils.formatDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]));
                cache.put(key, days.optString(date, ""));
            }
        }
    }

    private static JSONObject findRegion(int id) {
        if (regions == null) {
            return null;
        }
        for (int i = 0; i != regions.length(); i++) {
            JSONObject region = regions.optJSONObject(i);
            // optInt gives 0 when the id is absent, so a region without an id matches only when
            // the chosen index is 0.
            if (region != null && region.optInt("id") == id) {
                return region;
            }
        }
        return null;
    }

    /**
     * Reads the data file and fills the region list, once per process. A failure is printed
     * and leaves the list empty, so the next call tries again.
     */
    private static synchronized void readRegions() {
        // Returns without work after an earlier success, or when no context has been stored
        // because loadRegionData has not run yet.
        if (regions != null || appContext == null) {
            return;
        }
        try {
            JSONArray array = AlarmUtils.readJsonArray(appContext.getAssets().open(ASSET_NAME));
            // The lists are cleared inside the try, so a retry after a read that failed partway
            // starts again from empty lists.
            holidays.clear();
            holidayMap.clear();
            for (int i = 0; i != array.length(); i++) {
                JSONObject region = array.getJSONObject(i);
                HolidayRegion data = new HolidayRegion();
                // getInt throws for an entry without an id, which ends the whole read and leaves
                // regions null. The other fields are optional.
                data.id = region.getInt("id");
                data.code = region.optString("code", "");
                data.name = region.optString("name", "");
                // Each translated name falls back to the English name when the entry lacks it.
                data.nameSimplifiedChinese = region.optString("name_sc", data.name);
                data.nameTraditionalChinese = region.optString("name_tc", data.name);
                data.nameJapanese = region.optString("name_ja", data.name);
                holidays.add(data);
                holidayMap.put(Integer.valueOf(data.id), data);
            }
            // Assigned last, so regions becomes non-null only after every entry has been added.
            regions = array;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
