/*
 * Converts one Gregorian date to Chinese lunar fields lazily and turns them into display texts.
 * compute runs the ICU conversion once and caches the month, leap flag, day, cycle year and New
 * Year's Eve flag, and every getter calls it first. Methods taking (y, m, d) reuse this instance
 * when the date matches and otherwise build and compute a throwaway one. Texts are read from
 * resource arrays through HolidayData.appContext, so until the holiday store has stored its
 * context every text is empty.
 */
package selmevia.alarm;

import android.content.Context;
import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * Lunar-calendar facts of one Gregorian date: the lunar month and day (from
 * android.icu.util.ChineseCalendar), the sexagenary year, the lunar and solar festivals, the
 * solar term (SolarTerms) and, for Japanese, the rokuyo. Texts come from strings_calendar.xml
 * and BGService.seasonNames through the context the holiday store keeps
 * (HolidayData.appContext). Every text getter returns "" and never null.
 */
public class DateInfo {
    private final int year;
    // zero-based, as Calendar.MONTH
    private final int month;
    private final int day;

    /**
     * Guards compute so that the two ICU conversions run at most once per instance.
     */
    private boolean computed = false;
    // one-based lunar month, 1 to 12
    private int lunarMonth;
    private boolean leapMonth;
    private int lunarDay;
    // position in the 60-year cycle, 1 (jia-zi) to 60
    private int cycleYear;
    private boolean newYearsEve;

    public DateInfo(Calendar calendar) {
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private DateInfo(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Converts the date once; the getters call it themselves.
     */
    public void compute() {
        if (computed) {
            return;
        }
        ChineseCalendar lunar = toLunar(year, month, day);
        // ICU's MONTH is zero-based, hence the +1. The leap flag is kept apart because a leap
        // month shares its number with the month before it.
        lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
        leapMonth = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        // ChineseCalendar.YEAR is the year within the 60-year cycle, which getGanzhiYear later
        // splits into a stem and a branch.
        cycleYear = lunar.get(ChineseCalendar.YEAR);
        // The eve is the day whose next day is the first of the first month.
        ChineseCalendar next = toLunar(year, month, day + 1);
        // day + 1 may pass the end of the month, and the default lenient Calendar in toLunar rolls
        // it over, so 31 January becomes 1 February. The eve test then needs month index 0, no
        // leap month, and day 1.
        newYearsEve = next.get(ChineseCalendar.MONTH) == 0 && next.get(ChineseCalendar.IS_LEAP_MONTH) == 0
                && next.get(ChineseCalendar.DAY_OF_MONTH) == 1;
        computed = true;
    }

    /**
     * Midday of the local date, so the lunar fields are those of the same calendar day.
     */
    private static ChineseCalendar toLunar(int year, int month, int day) {
        Calendar noon = Calendar.getInstance();
        noon.clear();
        noon.set(year, month, day, 12, 0, 0);
        return new ChineseCalendar(noon.getTime());
    }

    private DateInfo forDate(int y, int m, int d) {
        // Returns this instance when the date is its own, so repeated calls for the same day share
        // one computation.
        DateInfo info = (y == year && m == month && d == day) ? this : new DateInfo(y, m, d);
        info.compute();
        return info;
    }

    /**
     * The lunar day name, or the month name on the first day of a month ("正月" on New Year's
     * Day, which equals R.string.lunar_st).
     */
    public String getLunarDate() {
        compute();
        // On day 1 the month name stands in for the day name.
        if (lunarDay == 1) {
            return monthName();
        }
        // lunar_day_names is indexed from 0, so lunar day 5 reads index 4.
        return item(R.array.lunar_day_names, lunarDay - 1);
    }

    /**
     * The sexagenary year, e.g. "乙巳年" for the lunar year that starts in 2025.
     */
    public String getGanzhiYear() {
        compute();
        // Maps cycleYear 1 to 60 onto a stem index, (cycleYear - 1) mod 10, and a branch index,
        // (cycleYear - 1) mod 12. For example, cycleYear 42 gives stem index 1 and branch index 5.
        String stem = item(R.array.heavenly_stems, (cycleYear - 1) % 10);
        String branch = item(R.array.earthly_branches, (cycleYear - 1) % 12);
        Context context = HolidayData.appContext;
        // Returns "" rather than a half-built name when the context or either part is missing.
        if (context == null || stem.equals("") || branch.equals("")) {
            return "";
        }
        return context.getString(R.string.ganzhi_year_format, stem, branch);
    }

    /**
     * The year text shown after R.string.lunar_name.
     */
    public String getLunarName() {
        return getGanzhiYear();
    }

    /**
     * The lunar month and day of the given date (month zero-based), e.g. "正月初五".
     */
    public String formatLunar(int y, int m, int d) {
        DateInfo info = forDate(y, m, d);
        // Uses the month name even on day 1, so day 1 yields the month name followed by the first
        // day name, unlike getLunarDate.
        return info.monthName() + item(R.array.lunar_day_names, info.lunarDay - 1);
    }

    /**
     * The festival of the given date (month zero-based): a lunar festival first, else a solar
     * one, else "".
     */
    public String getFestivalInfo(int y, int m, int d) {
        DateInfo info = forDate(y, m, d);
        String festival = "";
        // New Year's Eve is checked first because it is the last day of month 12, which can be day
        // 29 or 30, so it cannot be a fixed entry in the festival date list.
        if (info.newYearsEve) {
            festival = text(R.string.lunar_new_years_eve);
        } else if (!info.leapMonth) {
            // Keys are month and day without padding, so lunar month 8, day 15 gives "8-15".
            festival = lookup(R.array.lunar_festival_dates, R.array.lunar_festival_names, info.lunarMonth + "-" + info.lunarDay);
        }
        if (festival.equals("")) {
            // The solar key uses the one-based month and the day, so m 9 and d 1 give "10-1".
            festival = lookup(R.array.solar_festival_dates, R.array.solar_festival_names, (m + 1) + "-" + d);
        }
        return festival;
    }

    public String getFestivalName(int y, int m, int d) {
        return getFestivalInfo(y, m, d);
    }

    public String getFestival(int y, int m, int d) {
        return getFestivalInfo(y, m, d);
    }

    /**
     * The solar term that falls on the given day of this date's year (month zero-based), or "".
     * SolarTerms gives the two terms of a month; the name is BGService.seasonNames (the
     * season24Array, by term number minus one) once loaded, else SolarTerms' own name.
     */
    public String getSolarTermInfo(int m, int d) {
        try {
            // Uses this instance's own year together with the given month. m + 1 is passed because
            // SolarTerms takes a one-based month.
            SolarTermEntry[] terms = SolarTerms.computeSolarTerms(year, m + 1);
            for (int i = 0; i != terms.length; i++) {
                Calendar termDate = Calendar.getInstance();
                termDate.setTime(terms[i].date);
                if (termDate.get(Calendar.DAY_OF_MONTH) == d) {
                    // Terms are numbered from January, two per month, so the second term of March
                    // (m 2, i 1) is index 5.
                    int index = m * 2 + i;
                    if (BGService.seasonNames != null && index < BGService.seasonNames.length) {
                        return BGService.seasonNames[index];
                    }
                    return terms[i].name == null ? "" : terms[i].name;
                }
            }
        } catch (Exception ex) {
            // Any failure in the term computation yields "" for the day instead of propagating.
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Short text for the Japanese calendar: the rokuyo of the given date (month zero-based).
     */
    public String getBasicInfo(int y, int m, int d) {
        DateInfo info = forDate(y, m, d);
        // The name index is (lunar month + lunar day) mod 6, so month 1, day 1 gives index 2.
        return item(R.array.rokuyo_names, (info.lunarMonth + info.lunarDay) % 6);
    }

    /**
     * A local note for the date (month zero-based). The app has no source of such notes, so
     * this is always "".
     */
    public static String getLunarNote(int y, int m, int d) {
        return "";
    }

    private String monthName() {
        String name = item(R.array.lunar_month_names, lunarMonth - 1);
        // The leap prefix is added only when a month name was found, so a missing context still
        // yields "" rather than a bare prefix.
        if (leapMonth && !name.equals("")) {
            name = text(R.string.lunar_leap_prefix) + name;
        }
        return name;
    }

    private static String text(int resId) {
        Context context = HolidayData.appContext;
        if (context == null) {
            return "";
        }
        return context.getString(resId);
    }

    private static String item(int arrayId, int index) {
        Context context = HolidayData.appContext;
        if (context == null) {
            return "";
        }
        String[] items = context.getResources().getStringArray(arrayId);
        // An index outside the array gives "" instead of throwing.
        if (index < 0 || index >= items.length) {
            return "";
        }
        return items[index];
    }

    /**
     * The name at the index of key in the dates array, or "".
     */
    private static String lookup(int datesId, int namesId, String key) {
        Context context = HolidayData.appContext;
        if (context == null) {
            return "";
        }
        String[] dates = context.getResources().getStringArray(datesId);
        // Linear search. The first matching date wins, and its name is taken at the same index of
        // the parallel names array.
        for (int i = 0; i != dates.length; i++) {
            if (dates[i].equals(key)) {
                return item(namesId, i);
            }
        }
        return "";
    }
}
