/*
 * Keeps the app's settings as public static fields that mirror the default SharedPreferences, so
 * any class can read them without a lookup. loadPreferences copies each stored value into its
 * static, using the field's current value as the fallback, then derives the locale flags and may
 * choose a public-holiday region from the device locale. Each setter writes one key with a
 * synchronous commit and then updates the matching static, keeping the two in step. The instance
 * must be created through getInstance before loadPreferences or any setter runs, since they all
 * use the application context its constructor stores.
 */
package selmevia.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import java.util.Locale;

public class AppPrefs {
    /**
     * These initial values double as the defaults that loadPreferences passes to the
     * SharedPreferences getters, so they apply whenever a key has never been stored.
     */
    public static int themeIndex = 1;

    public static boolean asianLocale = false;
    public static boolean buyRemoveAd = false;
    public static boolean askRate = true;
    public static boolean askUpgrade = true;

    /**
     * Created lazily by getInstance; appContext is set once by the constructor and shared by the
     * setters and the country-default logic.
     */
    private static AppPrefs instance;
    private static Context appContext;

    public static boolean otherLocale = false;

    public static boolean firstLaunch = true;
    public static String accountName = "";
    public static boolean startOnBoot = true;
    public static boolean exitFlag = false;
    public static boolean askLocationChinese = true;
    public static boolean askLocationSpecial = false;
    public static boolean zhLocale = false;
    public static boolean jaLocale = false;
    public static boolean korLocale = false;

    public static int publicHolidayIndex = 0;
    public static boolean hongKong = false;
    public static boolean taipei = false;
    public static boolean singapore = false;

    public static int globalAlarmVolNum = 7;

    public static int autoStopIndex = 3;
    public static int snoozeTimeIndex = 10;
    public static boolean autoSnooze = true;
    public static int snoozeCount = 3;
    public static int weekStartIndex = 0;
    public static boolean scheduleLunarCalendar = false;
    public static boolean alternateSaturday = false;
    public static boolean is2000FirstWeekLong = true;
    public static String weatherLocationName = "臺北市";
    // Scheme and host (and port) that replace those of the weather services' URLs; empty keeps
    // them (see AlarmUtils.weatherUrl). No screen sets it.
    public static String weatherBaseUrl = "";
    public static boolean useSwipeButton = false;
    public static boolean outsideEea = true;

    /**
     * Long.MAX_VALUE is the sentinel for no birthdate recorded; both checks below compare against
     * it, so they always agree.
     */
    public static long ageCheckBirthdate = Long.MAX_VALUE;

    public static boolean hasAgeCheckDate() {
        return ageCheckBirthdate != Long.MAX_VALUE;
    }
    public static boolean hasBirthdate() { return ageCheckBirthdate != Long.MAX_VALUE;   }

    private SharedPreferences prefs;

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an activity.
     */
    private AppPrefs(Context context) {
        appContext = context.getApplicationContext();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context);
        }

        return instance;
    }

    /**
     * Runs only when the locale is neither Chinese nor Japanese, the location question is still
     * pending and no holiday region (index 0) is chosen. It takes the country from
     * Locale.getDefault(), not from the resource configuration used in loadPreferences, and
     * compares it with HolidayData region codes in lowercase. Three countries map to a fixed
     * region code and the rest must match their own code; for example a default country of DE
     * looks for an entry whose code lowercases to "de". A matched entry's id becomes the holiday
     * index and BGService is reinitialized.
     */
    private void applyCountryDefaults() {
        if (!zhLocale &&
                !jaLocale &&
                askLocationChinese &&
                publicHolidayIndex == 0) {
            // The device's default country code, lowercased; for example "AU" becomes "au".
            String country = Locale.getDefault().getCountry().toLowerCase(Locale.US);
            // With no holiday data it returns before clearing askLocationChinese, so the check
            // runs again on the next loadPreferences.
            if (HolidayData.holidays.size() == 0) {
                return;
            }

            // In this and the next two branches askLocationSpecial is set only when an entry
            // matches, true here and for the British case, false for the Irish one.
            if (country.equals("au")) {
                for (int idx = 0; idx != HolidayData.holidays.size(); idx++) {
                    HolidayRegion countryEntry = HolidayData.holidays.get(idx);
                    if (countryEntry.code.toLowerCase(Locale.US).equals("au_atc")) {
                        getInstance(appContext).setPublicHolidayIndex(countryEntry.id);
                        getInstance(appContext).setAskLocationSpecial(true);
                        BGService.reinitialize(appContext);
                        break;
                    }
                }
                // Cleared whether or not a match was found, so the lookup is not retried on later
                // loads.
                getInstance(appContext).setAskLocationChinese(false);
            } else if (country.equals("ie")) {
                for (int idx = 0; idx != HolidayData.holidays.size(); idx++) {
                    HolidayRegion countryEntry = HolidayData.holidays.get(idx);
                    if (countryEntry.code.toLowerCase(Locale.US).equals("ir")) {
                        getInstance(appContext).setPublicHolidayIndex(countryEntry.id);
                        getInstance(appContext).setAskLocationSpecial(false);
                        BGService.reinitialize(appContext);
                        break;
                    }
                }
                getInstance(appContext).setAskLocationChinese(false);
            } else if ((country.equals("gb") || country.equals("uk"))) {
                for (int idx = 0; idx != HolidayData.holidays.size(); idx++) {
                    HolidayRegion countryEntry = HolidayData.holidays.get(idx);
                    if (countryEntry.code.toLowerCase(Locale.US).equals("uk1")) {
                        getInstance(appContext).setPublicHolidayIndex(countryEntry.id);
                        getInstance(appContext).setAskLocationSpecial(true);
                        BGService.reinitialize(appContext);
                        break;
                    }
                }
                getInstance(appContext).setAskLocationChinese(false);
            } else {
                // The entry code must equal the country code itself; a match also posts the
                // "country_selected" message, and both ask flags are cleared afterwards even with
                // no match.
                int len = HolidayData.holidays.size();
                for (int idx = 0; idx != len; idx++) {
                    HolidayRegion countryEntry = HolidayData.holidays.get(idx);
                    if (countryEntry.code.toLowerCase(Locale.US).equals(country)) {
                        getInstance(appContext).setPublicHolidayIndex(countryEntry.id);
                        BGService.reinitialize(appContext);
                        AlarmUtils.postMessageEvent("country_selected");
                        break;
                    }
                }
                getInstance(appContext).setAskLocationChinese(false);
                getInstance(appContext).setAskLocationSpecial(false);
            }
        }
    }

    /**
     * Synchronous commit, so the value is written before returning; static so it works with any
     * context.
     */
    public static void putBooleanPref(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public boolean getExitFlag() {
        return prefs.getBoolean("sp_exit", exitFlag);
    }

    public int getGlobalAlarmVolNum() {
        return prefs.getInt("sp_global_alarm_vol_num", globalAlarmVolNum);
    }

    /**
     * Stored as a string, so it is parsed; a non-numeric value falls back to 0 rather than to the
     * static field.
     */
    public int getPublicHolidayIndex() {
        try {
            return Integer.parseInt(prefs.getString("sp_public_holiday_index", String.valueOf(publicHolidayIndex)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The fallback on a bad stored string is 3, not the current static value; for example a stored
     * "abc" yields 3.
     */
    public int getSnoozeCount() {
        int val = 3;

        try {
            val = Integer.parseInt(prefs.getString("sp_snooze_count_num", String.valueOf(snoozeCount)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * A non-numeric stored value yields 0.
     */
    public int getSnoozeTimeIndex() {
        try {
            return Integer.parseInt(prefs.getString("sp_snooze_time_index", String.valueOf(snoozeTimeIndex)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void loadPreferences() {
        // With readAgain false, the defaults from pref_main are applied only if they have not been
        // applied before, so they do not overwrite values the user changed.
        PreferenceManager.setDefaultValues(appContext, R.xml.pref_main, false);

        themeIndex = prefs.getInt("sp_theme_index", themeIndex);
        firstLaunch = prefs.getBoolean("sp_first_launch", firstLaunch);
        askRate = prefs.getBoolean("sp_ask_rate", askRate);
        askLocationChinese = prefs.getBoolean("sp_ask_location_chinese_locale", askLocationChinese);
        askLocationSpecial = prefs.getBoolean("sp_ask_location_special_locale", askLocationSpecial);
        accountName = prefs.getString("sp_account_name", accountName);
        buyRemoveAd = prefs.getBoolean("sp_buy_remove_ad", buyRemoveAd);
        // Read through the getter so a bad stored value becomes 0 instead of throwing.
        publicHolidayIndex = getPublicHolidayIndex();
        startOnBoot = prefs.getBoolean("sp_boot", startOnBoot);
        exitFlag = prefs.getBoolean("sp_exit", exitFlag);
        globalAlarmVolNum = prefs.getInt("sp_global_alarm_vol_num", globalAlarmVolNum);

        // Starts at 0, so a non-numeric stored value sets autoStopIndex to 0 rather than keeping
        // its previous value.
        int autoStopIdx = 0;
        try {
            autoStopIdx = Integer.parseInt(prefs.getString("sp_auto_stop_after_time_index", String.valueOf(autoStopIndex)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        autoStopIndex = autoStopIdx;
        snoozeTimeIndex = getSnoozeTimeIndex();
        autoSnooze = prefs.getBoolean("sp_auto_snooze", autoSnooze);
        snoozeCount = getSnoozeCount();
        weekStartIndex = Integer.parseInt(prefs.getString("sp_week_start_index", String.valueOf(weekStartIndex)));
        scheduleLunarCalendar = prefs.getBoolean("sp_schedule_lunar_cal", scheduleLunarCalendar);
        alternateSaturday = prefs.getBoolean("sp_alternate_saturday", alternateSaturday);
        is2000FirstWeekLong = prefs.getBoolean("sp_is2000_first_week_long", is2000FirstWeekLong);
        askUpgrade = prefs.getBoolean("sp_ask_upgrade1", askUpgrade);
        weatherLocationName = prefs.getString("sp_prefered_weather_tw_location_name", weatherLocationName);
        weatherBaseUrl = prefs.getString("sp_weather_base_url", weatherBaseUrl);
        useSwipeButton = prefs.getBoolean("sp_use_swipe_button", useSwipeButton);
        outsideEea = prefs.getBoolean("sp_outside_eea", outsideEea);

        // Stays Long.MAX_VALUE, meaning no birthdate, until setBirthdateTimestamp stores one.
        ageCheckBirthdate = prefs.getLong("sp_age_check_birthdate_timestamp_num", ageCheckBirthdate);

        Context context = appContext;
        try {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            // The catch below also covers getISO3Country, which throws MissingResourceException
            // when the locale has no three-letter country code; that path falls back to
            // otherLocale.
            Locale current = config.locale;

            String language = current.getLanguage();
            String iso3Country = current.getISO3Country();

            asianLocale = false;

            // Time zone flags are substring tests, so an id such as Asia/Hong_Kong sets hongKong.
            // They come after the locale reads, so if those throw the three flags keep their
            // previous values.
            String tz = AlarmUtils.getTimeZoneId();
            hongKong = tz.contains("Hong_Kong");
            taipei = tz.contains("Taipei");
            singapore = tz.contains("Singapore");

            // Exactly one of the four locale flags ends up true: Chinese and Japanese also set
            // asianLocale, while Korea is detected by country rather than language and leaves it
            // false.
            if (language.equals("zh")) {
                otherLocale = false;
                asianLocale = true;
                zhLocale = true;
                jaLocale = false;
                korLocale = false;
            }
            else if (language.equals("ja")) {
                otherLocale = false;
                asianLocale = true;
                zhLocale = false;
                jaLocale = true;
                korLocale = false;

            }
            else if (iso3Country != null && iso3Country.equals ("KOR")) {
                otherLocale = false;
                asianLocale = false;
                zhLocale = false;
                jaLocale = false;
                korLocale = true;
            }
            else {
                otherLocale = true;
                asianLocale = false;
                zhLocale = false;
                jaLocale = false;
                korLocale = false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace ();
            otherLocale = true;
            asianLocale = false;
            zhLocale = false;
            jaLocale = false;
            korLocale = false;
        }

        // Needs the locale flags computed above. A Japanese locale with no holiday region chosen
        // gets index 7 directly and askLocationChinese cleared, and applyCountryDefaults then
        // skips it.
        if (jaLocale && // Japanese
                askLocationChinese &&
                publicHolidayIndex == 0) {
            getInstance (appContext).setAskLocationChinese(false);
            getInstance(appContext).setPublicHolidayIndex (7);
            BGService.reinitialize(appContext);
        }

        // apply country defaults
        try {
            // Failures in the country lookup are logged and ignored so loading still completes.
            applyCountryDefaults();
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * The stored value is committed before the static changes, so hasBirthdate turns true only
     * after the timestamp is saved.
     */
    public void setBirthdateTimestamp (long timestamp) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putLong("sp_age_check_birthdate_timestamp_num", timestamp).commit();
        ageCheckBirthdate = timestamp;
    }

    /**
     * Each setter like this commits one key synchronously and then updates its static mirror.
     */
    public void setAskLocationChinese(boolean enable) {
        putBooleanPref(appContext, "sp_ask_location_chinese_locale", enable);
        askLocationChinese = enable;
    }

    public void setAskLocationSpecial(boolean enable) {
        putBooleanPref(appContext, "sp_ask_location_special_locale", enable);
        askLocationSpecial = enable;
    }

    public void setAskRate(boolean enable) {
        putBooleanPref(appContext, "sp_ask_rate", enable);
        askRate = enable;
    }

    public void setAskUpgrade(boolean enable) {
        putBooleanPref(appContext, "sp_ask_upgrade1", enable);
        askUpgrade = enable;
    }

    public void setBuyRemoveAd(boolean value) {
        putBooleanPref(appContext, "sp_buy_remove_ad", value);
        buyRemoveAd = value;
    }

    public void setExitFlag(boolean val) {
        putBooleanPref(appContext, "sp_exit", val);
        exitFlag = val;
    }

    public void setFirstLaunch(boolean flag) {
        putBooleanPref(appContext, "sp_first_launch", flag);
        firstLaunch = flag;
    }

    /**
     * The parameter shadows the static field, hence the class-qualified assignment.
     */
    public void setGlobalAlarmVolNum(int globalAlarmVolNum) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putInt("sp_global_alarm_vol_num", globalAlarmVolNum).commit();

        AppPrefs.globalAlarmVolNum = globalAlarmVolNum;
    }

    public void setIs2000FirstWeekLong(boolean flag) {
        putBooleanPref(appContext, "sp_is2000_first_week_long", flag);
        is2000FirstWeekLong = flag;
    }

    public void setOutsideEeaFlag(boolean flag) {
        putBooleanPref(appContext, "sp_outside_eea", flag);
        outsideEea = flag;
    }

    public void setWeatherLocationName(String locationName) {
        PreferenceManager.getDefaultSharedPreferences(appContext)
                .edit()
                .putString("sp_prefered_weather_tw_location_name", locationName)
                .commit();
        weatherLocationName = locationName;
    }

    /**
     * Written as a string to match the parsing in getPublicHolidayIndex; if the write throws, the
     * static index falls back to 0 while the stored value is left as it was.
     */
    public void setPublicHolidayIndex(int index) {
        try {
            PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("sp_public_holiday_index", String.valueOf(index)).commit();
            publicHolidayIndex = index;
        } catch (Exception e) {
            e.printStackTrace();
            publicHolidayIndex = 0;
        }
    }
}
