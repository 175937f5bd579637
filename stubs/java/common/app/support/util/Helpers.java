/*
 * Replacement for the maker's helper library common.app.support.util, not served: written from
 * its callers (SwipeButtonView_custom, SolarTerms).
 */
package common.app.support.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class Helpers {

    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * Colours a drawable in place. A GradientDrawable gets only its fill set, so a stroke set
     * afterwards stays visible. A null drawable is ignored.
     */
    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return;
        }
        Drawable mutated = drawable.mutate();
        if (mutated instanceof GradientDrawable) {
            ((GradientDrawable) mutated).setColor(color);
        } else if (mutated instanceof ColorDrawable) {
            ((ColorDrawable) mutated).setColor(color);
        } else {
            mutated.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Day number of a Gregorian date, 0001-01-01 = 1. Month 13 is January of the next year and
     * day 0 is the last day of the previous month.
     */
    public static long dayNumber(int year, int month, int day) {
        int m0 = month - 1;
        long y = year + m0 / 12;
        m0 %= 12;
        if (m0 < 0) {
            m0 += 12;
            y--;
        }
        int m = m0 + 1;
        long py = y - 1;
        long days = 365 * py + py / 4 - py / 100 + py / 400;
        days += DAYS_BEFORE_MONTH[m - 1];
        boolean leap = (y % 4 == 0 && y % 100 != 0) || y % 400 == 0;
        if (leap && m > 2) {
            days++;
        }
        return days + day;
    }
}
