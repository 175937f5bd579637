/*
 * Holds the display state of one day as package fields that the two calendar views fill and their
 * adapters read. The two field groups are independent, so a cell built by one view leaves the
 * other view's fields at Java defaults.
 */
package selmevia.alarm;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of a calendar grid. EightDayFragment fills the week fields (dayOfWeek, color, title,
 * the holiday flags and alarms) and MiniMonthView the month-grid fields (weekday, textColor,
 * label, currentMonth, hasEvent, background). month is one-based in both.
 */
public class DayCell {
    int day;
    int month;
    int year;

    // week view
    int dayOfWeek;
    int color;
    boolean isCurrentMonth;
    boolean isLunar;
    boolean isPublicHoliday;
    boolean isCorrected;
    boolean isMyHoliday;
    String title = "";
    Object tag;
    String holidayNote = "";
    List<Object> reservations;
    /**
     * Starts as an empty list so callers can add alarms without a null check. reservations, by
     * contrast, stays null until it is set.
     */
    List<Alarm> alarms = new ArrayList<Alarm>();

    // month grid
    int weekday;
    int textColor;
    boolean currentMonth;
    boolean hasEvent;
    String label = "";
    Drawable background;

    public DayCell() {
    }
}
