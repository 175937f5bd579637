/*
 * Computes the two named dates that fall in a given month of a given year. Each term number goes
 * through a closed-form day-count formula. The result is split into month, day, hour and minute,
 * and the pair is returned as SolarTermEntry objects.
 */
package selmevia.alarm;

import java.util.Date;

import common.app.support.util.Helpers;

public class SolarTerms {


    /**
     * Twenty-four names in term order, two per month; term i uses entry i - 1.
     */
    private static final String[] solarTermNames = {"\u5c0f\u5bd2", "\u5927\u5bd2", "\u7acb\u6625", "\u96e8\u6c34", "\u60ca\u86f0",
            "\u6625\u5206", "\u6e05\u660e", "\u8c37\u96e8", "\u7acb\u590f", "\u5c0f\u6ee1",
            "\u8292\u79cd", "\u590f\u81f3", "\u5c0f\u6691", "\u5927\u6691", "\u7acb\u79cb",
            "\u5904\u6691", "\u767d\u9732", "\u79cb\u5206", "\u5bd2\u9732", "\u971c\u964d",
            "\u7acb\u51ac", "\u5c0f\u96ea", "\u5927\u96ea", "\u51ac\u81f3"};


    public SolarTerms () {
    }

    /**
     * month must be 1 to 12. Month 1 yields terms 1 and 2 in slots 0 and 1, while month 0 or 13
     * indexes past the names and throws ArrayIndexOutOfBoundsException.
     */
    public static SolarTermEntry[] computeSolarTerms(int year, int month) throws Exception {
        int index = month * 2;
        SolarTermEntry[] solarTerms = new SolarTermEntry[2];
        int i;
        for (i = index - 2 + 1; i <= index - 1 + 1; i++) {
            SolarTermEntry entry = new SolarTermEntry();
            double Y = year;
            double c = year - 100;
            double X = 0.0003D * Y - 0.372781384D - 0.2617913325D * i;
            double L = Y * (365.2423112D - 0.0000000000000640D * c * c - 0.0000000304700D * c) + i * 15.218427D
                    + 1721050.71301D + (1.048994D - 0.0000258300D * Y) * (-0.01206D * Math.sin(2.D * X) + 1.945D * Math.sin(X))
                    + -0.00180D * Math.sin(Y * 2.313908653D - 0.439822951D - 3.04430000D * i) - Helpers.dayNumber(year, 1, 0);
            L = L - 1721425d;
            double d = Math.floor(L);
            int js = 1;
            double day = 0;
            // Subtracts each month's length k in turn until the remainder fits, which leaves js
            // and day. For example, d = 40 takes 31 for January and stops in February with day 9.
            // December is used if no earlier month fits.
            for (int j = 1; j <= 12; j++) {
                double k = Helpers.dayNumber(year, j + 1, 1) - Helpers.dayNumber(year, j, 1);
                if ((d <= k) || (j == 12)) {
                    js = j;
                    day = d;
                    break;
                }
                d -= k;
            }
            double js2 = 100.0D * (js) + day;
            // hour and minute come from the fractional part of the day number
            double hour = Math.floor((L - Math.floor(L)) * 24);
            double minute = Math.floor(((L - Math.floor(L)) * 24 - hour) * 60);
            // The Date's month is ceil(i / 2), which equals the month argument; js only feeds js2,
            // whose % 100 gives back the day.
            double month1 = Math.ceil((i) / 2.0);
            int monthInt = (int) month1;
            int dayInt = (int) (js2 % 100);
            // The deprecated Date constructor takes year minus 1900 and a zero-based month, and it
            // reads the fields in the default time zone.
            entry.date = new Date(year - 1900, monthInt - 1, dayInt, (int) hour, (int) minute, 0);
            entry.name = solarTermNames[i - 1];
            solarTerms[i - index + 1] = entry;
        }
        return solarTerms;
    }

}
