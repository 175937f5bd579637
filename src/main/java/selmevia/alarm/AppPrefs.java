package selmevia.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import java.util.Locale;

/**
 * Settings live in public statics mirrored from the default SharedPreferences. Each setter commits
 * synchronously, then updates its static. loadPreferences copies saved values back, using the
 * current static as the fallback for missing keys.
 */
public class AppPrefs {
    public static int themeIndex = 1;

    public static boolean chineseOrJapaneseLocale = false;
    public static boolean removeAdPurchased = false;
    public static boolean askRate = true;
    public static boolean askUpgrade = true;

    private static AppPrefs instance;
    private static Context appContext;

    public static boolean otherLocale = false;

    public static boolean firstLaunch = true;
    public static String accountName = "";
    public static boolean startOnBoot = true;
    public static boolean exitFlag = false;
    public static boolean askLocationChineseLocale = true;
    public static boolean askLocationSpecialLocale = false;
    public static boolean chineseLocale = false;
    public static boolean japaneseLocale = false;
    public static boolean koreanLocale = false;

    public static int publicHolidayIndex = 0;
    public static boolean hongKongTimeZone = false;
    public static boolean taipeiTimeZone = false;
    public static boolean singaporeTimeZone = false;

    public static int globalAlarmVolume = 7;

    public static int autoStopAfterTimeIndex = 3;
    public static int snoozeTimeIndex = 10;
    public static boolean autoSnooze = true;
    public static int snoozeCount = 3;
    public static int weekStartIndex = 0;
    public static boolean scheduleLunarCal = false;
    public static boolean alternateSaturday = false;
    public static boolean is2000FirstWeekLong = true;
    public static String preferredWeatherLocationName = "臺北市";
    public static boolean useSwipeButton = false;
    public static boolean outsideEea = true;

    /**
     * Long.MAX_VALUE is the "no date" sentinel. Storing it through setBirthdateTimestamp clears
     * the age check.
     */
    public static long ageCheckBirthdateTimestamp = Long.MAX_VALUE;

    /**
     * Same test as hasBirthdate. Both only mean the timestamp is not Long.MAX_VALUE.
     */
    public static boolean hasAgeCheckDate() {
        return ageCheckBirthdateTimestamp != Long.MAX_VALUE;
    }
    public static boolean hasBirthdate() { return ageCheckBirthdateTimestamp != Long.MAX_VALUE;   }

    private SharedPreferences prefs;

    /**
     * Keeps the application context, so the singleton does not hold on to the Activity that first
     * asked for it.
     */
    private AppPrefs(Context context) {
        appContext = context.getApplicationContext();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The first caller's context is the one kept; later contexts are ignored.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context);
        }

        return instance;
    }

    /**
     * Runs only while the locale is neither zh nor ja, the Chinese location prompt is still
     * pending and no holiday set is chosen. Every branch that reaches its end clears that prompt
     * flag, so this acts once.
     */
    private void applyCountryDefaults() {
        if (!chineseLocale &&
                !japaneseLocale &&
                askLocationChineseLocale &&
                publicHolidayIndex == 0) {
            // Despite the name, this is the device's default country code, lowercased; for example
            // "AU" becomes "au".
            String lang = Locale.getDefault().getCountry().toLowerCase(Locale.US);
            // Returning before the flag is cleared lets the next loadPreferences retry once the
            // list is filled.
            if (CountryList.countries.size() == 0) {
                return;
            }

            // These countries map to fixed entry codes rather than their own code. The generic
            // branch below matches the country code directly.
            if (lang.equals("au")) {
                for (int idx = 0; idx != CountryList.countries.size(); idx++) {
                    CountryEntry countryEntry = CountryList.countries.get(idx);
                    if (countryEntry.code.toLowerCase(Locale.US).equals("au_atc")) {
                        getInstance(appContext).setPublicHolidayIndex(countryEntry.holidayIndex);
                        getInstance(appContext).setAskLocationSpecial(true);
                        BGService.reinitialize(appContext);
                        break;
                    }
                }
                getInstance(appContext).setAskLocationChinese(false);
            } else if (lang.equals("ie")) {
                for (int idx = 0; idx != CountryList.countries.size(); idx++) {
                    CountryEntry countryEntry = CountryList.countries.get(idx);
                    if (countryEntry.code.toLowerCase(Locale.US).equals("ir")) {
                        getInstance(appContext).setPublicHolidayIndex(countryEntry.holidayIndex);
                        getInstance(appContext).setAskLocationSpecial(false);
                        BGService.reinitialize(appContext);
                        break;
                    }
                }
                getInstance(appContext).setAskLocationChinese(false);
            } else if ((lang.equals("gb") || lang.equals("uk"))) {
                for (int idx = 0; idx != CountryList.countries.size(); idx++) {
                    CountryEntry countryEntry = CountryList.countries.get(idx);
                    if (countryEntry.code.toLowerCase(Locale.US).equals("uk1")) {
                        getInstance(appContext).setPublicHolidayIndex(countryEntry.holidayIndex);
                        getInstance(appContext).setAskLocationSpecial(true);
                        BGService.reinitialize(appContext);
                        break;
                    }
                }
                getInstance(appContext).setAskLocationChinese(false);
            } else {
                // With no matching entry, the index stays 0 but both prompt flags are still
                // cleared. Only this branch posts "country_selected".
                int len = CountryList.countries.size();
                for (int idx = 0; idx != len; idx++) {
                    CountryEntry countryEntry = CountryList.countries.get(idx);
                    if (countryEntry.code.toLowerCase(Locale.US).equals(lang)) {
                        getInstance(appContext).setPublicHolidayIndex(countryEntry.holidayIndex);
                        BGService.reinitialize(appContext);
                        AppUtils.postMessageEvent("country_selected");
                        break;
                    }
                }
                getInstance(appContext).setAskLocationChinese(false);
                getInstance(appContext).setAskLocationSpecial(false);
            }
        }
    }

    public static void putBooleanPref(Context mContext, String key, boolean value) {
        // commit() writes before returning, so a read right after sees the value.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(key, value).commit();
    }

    public boolean getExitFlag() {
        return prefs.getBoolean("sp_exit", exitFlag);
    }

    public int getGlobalAlarmVolNum() {
        return prefs.getInt("sp_global_alarm_vol_num", globalAlarmVolume);
    }

    public int getPublicHolidayIndex() {
        try {
            // Stored as a string, so it is parsed. A non-numeric value yields 0, not the static
            // default.
            return Integer.parseInt(prefs.getString("sp_public_holiday_index", String.valueOf(publicHolidayIndex)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getSnoozeCount() {
        // A non-numeric stored value leaves this fallback of 3.
        int val = 3;

        try {
            val = Integer.parseInt(prefs.getString("sp_snooze_count_num", String.valueOf(snoozeCount)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return val;
    }

    public int getSnoozeTimeIndex() {
        try {
            return Integer.parseInt(prefs.getString("sp_snooze_time_index", String.valueOf(snoozeTimeIndex)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void loadPreferences() {
        // With readAgain false, XML defaults are written only on the first call and only for keys
        // not yet set. Those defaults then take priority over the static initial values.
        PreferenceManager.setDefaultValues(appContext, R.xml.pref_main, false);

        themeIndex = prefs.getInt("sp_theme_index", themeIndex);
        firstLaunch = prefs.getBoolean("sp_first_launch", firstLaunch);
        askRate = prefs.getBoolean("sp_ask_rate", askRate);
        askLocationChineseLocale = prefs.getBoolean("sp_ask_location_chinese_locale", askLocationChineseLocale);
        askLocationSpecialLocale = prefs.getBoolean("sp_ask_location_special_locale", askLocationSpecialLocale);
        accountName = prefs.getString("sp_account_name", accountName);
        removeAdPurchased = prefs.getBoolean("sp_buy_remove_ad", removeAdPurchased);
        publicHolidayIndex = getPublicHolidayIndex();
        startOnBoot = prefs.getBoolean("sp_boot", startOnBoot);
        exitFlag = prefs.getBoolean("sp_exit", exitFlag);
        globalAlarmVolume = prefs.getInt("sp_global_alarm_vol_num", globalAlarmVolume);

        // A non-numeric stored value gives 0 here rather than the previous index.
        int autoStopIdx = 0;
        try {
            autoStopIdx = Integer.parseInt(prefs.getString("sp_auto_stop_after_time_index", String.valueOf(autoStopAfterTimeIndex)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        autoStopAfterTimeIndex = autoStopIdx;
        snoozeTimeIndex = getSnoozeTimeIndex();
        autoSnooze = prefs.getBoolean("sp_auto_snooze", autoSnooze);
        snoozeCount = getSnoozeCount();
        weekStartIndex = Integer.parseInt(prefs.getString("sp_week_start_index", String.valueOf(weekStartIndex)));
        scheduleLunarCal = prefs.getBoolean("sp_schedule_lunar_cal", scheduleLunarCal);
        alternateSaturday = prefs.getBoolean("sp_alternate_saturday", alternateSaturday);
        is2000FirstWeekLong = prefs.getBoolean("sp_is2000_first_week_long", is2000FirstWeekLong);
        askUpgrade = prefs.getBoolean("sp_ask_upgrade1", askUpgrade);
        preferredWeatherLocationName = prefs.getString("sp_prefered_weather_tw_location_name", preferredWeatherLocationName);
        useSwipeButton = prefs.getBoolean("sp_use_swipe_button", useSwipeButton);
        outsideEea = prefs.getBoolean("sp_outside_eea", outsideEea);

        // Stays Long.MAX_VALUE until setBirthdateTimestamp stores a value.
        ageCheckBirthdateTimestamp = prefs.getLong("sp_age_check_birthdate_timestamp_num", ageCheckBirthdateTimestamp);

        Context context = appContext;
        try {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            Locale current = config.locale;

            String language = current.getLanguage().toString();
            // getISO3Country may throw MissingResourceException. The catch below then falls back
            // to the "other locale" flags.
            String iso3Country = current.getISO3Country();

            chineseOrJapaneseLocale = false;

            // These flags are updated only when the locale lookups above succeed; otherwise they
            // keep their earlier values.
            String tz = AppUtils.getTimeZoneId();
            hongKongTimeZone = tz.contains("Hong_Kong");
            taipeiTimeZone = tz.contains("Taipei");
            singaporeTimeZone = tz.contains("Singapore");

            if (language.equals("zh")) {
                otherLocale = false;
                chineseOrJapaneseLocale = true;
                chineseLocale = true;
                japaneseLocale = false;
                koreanLocale = false;
            }
            else if (language.equals("ja")) {
                otherLocale = false;
                chineseOrJapaneseLocale = true;
                chineseLocale = false;
                japaneseLocale = true;
                koreanLocale = false;

            }
            else if (iso3Country != null && iso3Country.equals ("KOR")) {
                otherLocale = false;
                chineseOrJapaneseLocale = false;
                chineseLocale = false;
                japaneseLocale = false;
                koreanLocale = true;
            }
            else {
                otherLocale = true;
                chineseOrJapaneseLocale = false;
                chineseLocale = false;
                japaneseLocale = false;
                koreanLocale = false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace ();
            otherLocale = true;
            chineseOrJapaneseLocale = false;
            chineseLocale = false;
            japaneseLocale = false;
            koreanLocale = false;
        }

        // Japanese devices get holiday index 7 once. Clearing the prompt flag stops both this and
        // applyCountryDefaults from running again.
        if (japaneseLocale && // Japanese
                askLocationChineseLocale &&
                publicHolidayIndex == 0) {
            getInstance (appContext).setAskLocationChinese(false);
            getInstance(appContext).setPublicHolidayIndex (7);
            BGService.reinitialize(appContext);
        }

        // apply country defaults
        try {
            // Errors from country matching are printed, so they never stop loading.
            applyCountryDefaults();
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    public void setBirthdateTimestamp (long timestamp) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putLong("sp_age_check_birthdate_timestamp_num", timestamp).commit();
        ageCheckBirthdateTimestamp = timestamp;
    }

    public void setAskLocationChinese(boolean enable) {
        putBooleanPref(appContext, "sp_ask_location_chinese_locale", enable);
        askLocationChineseLocale = enable;
    }

    public void setAskLocationSpecial(boolean enable) {
        putBooleanPref(appContext, "sp_ask_location_special_locale", enable);
        askLocationSpecialLocale = enable;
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
        removeAdPurchased = value;
    }

    public void setExitFlag(boolean val) {
        putBooleanPref(appContext, "sp_exit", val);
        exitFlag = val;
    }

    public void setFirstLaunch(boolean flag) {
        putBooleanPref(appContext, "sp_first_launch", flag);
        firstLaunch = flag;
    }

    public void setGlobalAlarmVolNum(int globalAlarmVolNum) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putInt("sp_global_alarm_vol_num", globalAlarmVolNum).commit();

        globalAlarmVolume = globalAlarmVolNum;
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
        preferredWeatherLocationName = locationName;
    }

    /**
     * Saved as a string to match the parse in getPublicHolidayIndex. If the write throws, the
     * in-memory index becomes 0 and may differ from the stored value.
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
