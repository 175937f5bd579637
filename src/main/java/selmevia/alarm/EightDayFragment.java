/*
 * Shows seven consecutive days around a selected date, each with calendar notes and the alarms
 * that fall on it, and lets the user mark a date as a holiday or not. onCreate reads the selected
 * day, 1-based month and year from the arguments. onCreateView loads every alarm, picks the
 * colors, inflates the seven day boxes and the mini month view, then calls updateWeek. updateWeek
 * first builds a DayCell per day from lunar or festival text, the public holiday cache and the
 * user's correction rows, then paints each box and lists that day's alarm times. The static
 * helpers open a dialog for one date and write or delete its correction row, after which the week
 * is redrawn; lunar results are kept in a static cache shared by every instance.
 */
package selmevia.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Expects the arguments "day", "month" (1-based) and "year"; the color, size and view fields are
 * all filled by onCreateView before the first updateWeek, which reads them.
 */
public class EightDayFragment extends Fragment {
    Context context;
    private int screenWidth;
    private int cellSize;
    private int minRowHeight;
    private View rootView;
    private int sundayColor;
    private int saturdayColor;
    private int defaultTextColor;
    private int specialColor;
    /**
     * Static, so every instance shares one value; onCreateView overwrites it from
     * AlarmUtils.isHolidayRegionSupported, and it decides both whether the per-day button shows
     * and whether the n and p markers are kept in weekly repeat strings.
     */
    private static boolean editMode = false;
    /**
     * Selected date taken from the arguments; the month is 1-based here, because updateWeek
     * subtracts 1 before giving it to Calendar.
     */
    private int selectedDay = 0;
    private int selectedMonth = 0;
    private int selectedYear = 0;
    /**
     * Today's date from onCreate, with todayMonth 1-based so it compares directly with
     * DayCell.month.
     */
    private int todayDay = 0;
    private int todayMonth = 0;
    private int todayYear = 0;
    /**
     * Set by updateWeek from the first and last cells it builds; only day, month and year are
     * copied, so the time of day is the moment of the call.
     */
    private Calendar startDate;
    private Calendar endDate;
    // Font
    private int normalTextColor;
    private int dimTextColor;
    // background
    private int sundayBgColor;
    private int saturdayBgColor;
    private int weekdayBgColor;
    private int todayBgColor;

    /**
     * Alpha for the per-day button: dim when the day has no reservations, full when it has some.
     */
    private float dimAlpha = 0.2f;
    private float fullAlpha = 0.8f;

    /**
     * Created the first time updateWeek sorts a day's alarms, then reused by every instance
     * because the field is static.
     */
    public static EventComparator eventComparator;
    /**
     * All alarms read once in onCreateView; updateWeek tests each one against every cell but does
     * not reload them.
     */
    private List<Alarm> events;
    private int lunarTextColor;
    /**
     * Cells from the most recent updateWeek, in display order from the week's first day.
     */
    private ArrayList<DayCell> dayCells;
    /**
     * Maps the string from AlarmUtils.formatDate, built with a 1-based month, to the cell's index
     * in dayCells; cleared at the start of every updateWeek.
     */
    private Hashtable<String, Integer> dateIndexMap = new Hashtable<String, Integer>();

    // layout
    private RelativeLayout dayBox1;
    private RelativeLayout dayBox2;
    private RelativeLayout dayBox3;
    private RelativeLayout dayBox4;
    private RelativeLayout dayBox5;
    private RelativeLayout dayBox6;
    private RelativeLayout dayBox7;
    private MiniMonthView miniMonthView;
    private int holidayTextColor;

    /**
     * Static cache keyed "year/month/day" with a 1-based month, so month 0 of Calendar appears as
     * "/1/"; both lunar builders read and fill it, and nothing in this class removes entries.
     */
    public static Hashtable<String, AppInfo> lunarCache = new Hashtable<String, AppInfo>();

    public EightDayFragment() {
    }

    /**
     * Builds and shows a three-button dialog for one date; month is zero-based here, as the +1 for
     * the text shows. Yes and no hand the date to the positive and negative listeners, reset hands
     * only the date key to the delete listener.
     */
    static void showHolidayDialog(EightDayFragment eightDayFragment, int dayOfMonth, int month, int year) {
        // The calendar is moved to midnight and then to the given date, so only the date part
        // feeds the formatted question.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.YEAR, year);

        String dateStr = DateUtils.formatDateTime(eightDayFragment.context, c.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        String dialogTitle = eightDayFragment.context.getString(R.string.holiday_adjustment);
        String dialogContent = eightDayFragment.context.getString(R.string.holiday_adjustment_question, dateStr);
        String yes = eightDayFragment.context.getString(R.string.yes);
        String no = eightDayFragment.context.getString(R.string.no);
        String reset = eightDayFragment.context.getString(R.string.reset);

        // The same long key is used by all three listeners to find the correction row for this
        // date.
        long dateKey = AlarmUtils.dateToLongKey(dayOfMonth, month, year);
        String dayText = String.valueOf(dayOfMonth);
        String monthText = String.valueOf(month + 1);
        // Day and month are zero-padded to two digits; for example day 5 of zero-based month 3
        // gives "05" and "04".
        if (dayOfMonth < 10) {
            dayText = AlarmUtils.formatTwoDigits(dayOfMonth);
        }
        if ((month + 1) < 10) {
            monthText = AlarmUtils.formatTwoDigits((month + 1));
        }
        String yearText = String.valueOf(year);
        // Years below 1000 get one leading zero, so 999 becomes "0999"; no other padding is
        // applied.
        if (year < 1000) {
            yearText = "0" + year;
        }
        // Joined as year-month-day, so the example above ends in "-04-05"; this text is stored as
        // the row's textDayText when a new row is inserted.
        String scheduleDate = yearText + "-" + monthText + "-" + dayText;
        PositiveDateDialogListener yesListener = new PositiveDateDialogListener(eightDayFragment, dateKey, scheduleDate, month,
                dayOfMonth, year);
        NegativeDateDialogListener noListener = new NegativeDateDialogListener(eightDayFragment, dateKey, scheduleDate, month,
                dayOfMonth, year);
        DeleteConfirmListener resetListener = new DeleteConfirmListener(eightDayFragment, dateKey);

        AlertDialog.Builder builder = new AlertDialog.Builder(eightDayFragment.context);
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogContent);
        builder.setNegativeButton(no, noListener);
        builder.setPositiveButton(yes, yesListener);
        builder.setNeutralButton(reset, resetListener);
        builder.show();
    }

    /**
     * Upserts one correction per date key. typeNum 1 marks the day as the user's holiday, 0 as
     * not, and the message is cleared either way. Any failure is printed and swallowed, the helper
     * closed, and the week is then not redrawn.
     */
    static void saveHoliday(EightDayFragment eightDayFragment, long dateKey, String scheduleDate, int month,
                                                          int dayOfMonth, int year, boolean isMyHoliday) {
        // A new helper per call; it is closed on both the success and the failure path.
        CorrectDbHelper correctDbHelper = new CorrectDbHelper(eightDayFragment.context);
        try {
            // An existing row for this key is updated in place, so each date keeps at most one
            // correction row.
            CorrectItem correctItem = correctDbHelper.getCorrect(dateKey);
            if (correctItem != null) {
                if (isMyHoliday) {
                    correctItem.typeNum = 1;
                } else {
                    correctItem.typeNum = 0;
                }
                correctItem.message = "";
                correctDbHelper.updateCorrect(correctItem);
            } else {
                // A new row stores the key together with the separate day, zero-based month, year
                // and the formatted date text.
                correctItem = new CorrectItem();
                correctItem.yyyymmddNum = dateKey;
                correctItem.dayNum = dayOfMonth;
                correctItem.monthZeroNum = month;
                correctItem.yearNum = year;
                correctItem.textDayText = scheduleDate;
                if (isMyHoliday) {
                    correctItem.typeNum = 1;
                } else {
                    correctItem.typeNum = 0;
                }
                correctItem.message = "";
                long correctIdpk = correctDbHelper.insertCorrect(correctItem);
                // The long row id returned by the insert is narrowed to int for idpk.
                correctItem.idpk = (int) correctIdpk;
            }
            // Closed before the redraw because updateWeek opens its own helper for the lookups.
            correctDbHelper.close();

            // Reached only when the database work did not throw, so a failed save leaves the shown
            // week as it was.
            eightDayFragment.updateWeek();
        } catch (Exception ex) {
            ex.printStackTrace();
            correctDbHelper.close();
        }
    }

    /**
     * Calls BGService.resetAllAlarms and then BGService.scheduleMainAlarms with the fragment's
     * context, in that order.
     */
    static void refreshWidgets(EightDayFragment eightDayFragment) {
        BGService.resetAllAlarms(eightDayFragment.context);
        BGService.scheduleMainAlarms(eightDayFragment.context);
    }

    /**
     * Removes the correction row for dateKey, so updateWeek then finds no row and the date loses
     * its corrected flag and suffix. With a null context nothing happens, not even a redraw; any
     * exception is printed and the redraw is skipped.
     */
    static void deleteHoliday(EightDayFragment eightDayFragment, long dateKey, Context context) {
        if (context != null) {
            try {
                CorrectDbHelper correctDbHelper = new CorrectDbHelper(context);
                CorrectItem correctItem = correctDbHelper.getCorrect(dateKey);
                if (correctItem != null) {
                    // Deletes by the row's idpk in the "correct" table through a writable
                    // database, which is closed right after.
                    SQLiteDatabase database = correctDbHelper.getWritableDatabase();
                    database.delete("correct", "idpk=?", new String[] { String.valueOf(correctItem.idpk) });
                    database.close();
                }
                correctDbHelper.close();

                // The week is redrawn even when no row existed for the key.
                eightDayFragment.updateWeek();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The zh flag is checked first and selects the detailed builder, the ja flag selects the basic
     * one; when neither flag is set the result is null.
     */
    public static AppInfo getLunarInfo(int dayOfMonth, int month, int year) {
        AppInfo dateInfo = null;
        try {
            if (AppPrefs.zhLocale) {
                dateInfo = buildDetailedLunarInfo(year, month, dayOfMonth);
            } else if (AppPrefs.jaLocale) {
                dateInfo = buildBasicLunarInfo(year, month, dayOfMonth);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateInfo;
    }

    /**
     * Positions 1 to 7 map to the seven day boxes and any other value falls back to the first box;
     * each box holds the same child ids, so the lookup is scoped to one box.
     */
    private View getDayView(int id, int position) {
        View view = null;
        switch (position) {
            case 1:
                view = dayBox1.findViewById(id);
                break;
            case 2:
                view = dayBox2.findViewById(id);
                break;
            case 3:
                view = dayBox3.findViewById(id);
                break;
            case 4:
                view = dayBox4.findViewById(id);
                break;
            case 5:
                view = dayBox5.findViewById(id);
                break;
            case 6:
                view = dayBox6.findViewById(id);
                break;
            case 7:
                view = dayBox7.findViewById(id);
                break;

            default:
                view = dayBox1.findViewById(id);
                break;
        }
        return view;
    }

    /**
     * Only weekStartIndex 1 gives Monday; 0 and every other value give Sunday.
     */
    public static int getFirstDayOfWeek() {
        // Calendar.SUNDAY = Calendar.getMinimum(Calendar.DAY_OF_WEEK); = 1
        // Calendar.MONDAY = 2
        int startDayOfWeek = Calendar.SUNDAY; // 1
        if (AppPrefs.weekStartIndex == 0) {
            // default
            startDayOfWeek = Calendar.SUNDAY; // 1
        } else if (AppPrefs.weekStartIndex == 1) {
            startDayOfWeek = Calendar.MONDAY; // 2
        }
        return startDayOfWeek;
    }

    /**
     * Checks the shared cache first; on a miss the festival text comes from DateInfo.getBasicInfo,
     * lunarDate is set empty and yearText is left unset.
     */
    private static AppInfo buildBasicLunarInfo(int year, int month, int dayOfMonth) {
        String lunarKey = year + "/" + (month + 1) + "/" + dayOfMonth;
        if ((lunarCache != null) && lunarCache.containsKey(lunarKey)) {
            return lunarCache.get(lunarKey);
        }
        AppInfo dateInfo = null;
        // Only year, month and day are set, so the time of day stays that of the call.
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.set(Calendar.YEAR, year);
        tmpCal.set(Calendar.MONTH, month);
        tmpCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        try {
            DateInfo dateInfo2 = new DateInfo(tmpCal);
            String infoText = dateInfo2.getBasicInfo(year, month, dayOfMonth);
            dateInfo = new AppInfo();
            dateInfo.lunarDate = "";
            dateInfo.festivalText = infoText;
        } catch (Exception ex) {
            ex.printStackTrace();
            dateInfo = new AppInfo();
            dateInfo.lunarDate = "";
            dateInfo.festivalText = "";
        }
        // put to cache
        lunarCache.put(lunarKey, dateInfo);
        return dateInfo;
    }

    /**
     * lunarDate holds the lunar date, yearText the year text, and festivalText the festival and solar
     * term text.
     */
    private static AppInfo buildDetailedLunarInfo(int year, int month, int dayOfMonth) {
        // Same cache lookup and date setup as the basic builder, but it fills lunarDate, yearText
        // and a festivalText merged from festival and solar term text.
        String lunarKey = year + "/" + (month + 1) + "/" + dayOfMonth;
        if ((lunarCache != null) && lunarCache.containsKey(lunarKey)) {
            return lunarCache.get(lunarKey);
        }
        AppInfo dateInfo = null;
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.set(Calendar.YEAR, year);
        tmpCal.set(Calendar.MONTH, month);
        tmpCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        try {
            DateInfo dateInfo2 = new DateInfo(tmpCal);
            String lunarDateText = dateInfo2.getLunarDate();
            String yearDateText = dateInfo2.getGanzhiYear();

            String festivalText = dateInfo2.getFestivalInfo(year, month, dayOfMonth);
            String solarTerm = dateInfo2.getSolarTermInfo(month, dayOfMonth);
            dateInfo = new AppInfo();
            dateInfo.lunarDate = lunarDateText;
            dateInfo.yearText = yearDateText;
            // With one of the two texts empty, the other is used alone; with both empty,
            // festivalText is empty.
            if (solarTerm.equals("") && festivalText.equals("")) {
                dateInfo.festivalText = "";
            } else if (!solarTerm.equals("") && festivalText.equals("")) {
                dateInfo.festivalText = solarTerm;
            } else if (solarTerm.equals("") && !festivalText.equals("")) {
                dateInfo.festivalText = festivalText;
            } else if (!solarTerm.contains(festivalText)) {
                dateInfo.festivalText = festivalText + "\n" + solarTerm;
            } else {
                dateInfo.festivalText = festivalText;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            dateInfo = new AppInfo();
            dateInfo.lunarDate = "";
            dateInfo.festivalText = "";
        }
        // put to cache
        lunarCache.put(lunarKey, dateInfo);
        return dateInfo;
    }

    /**
     * Runs in two phases: the first builds seven DayCells from the correction rows, lunar text and
     * holiday cache; the second resets and fills each day box from its cell and the loaded alarms.
     * Called from onCreateView and again after a correction is saved or deleted, so it must work
     * on views already drawn once.
     */
    private void updateWeek() {
        Context context = this.context;
        int selectedDay = this.selectedDay;
        int selectedMonth = this.selectedMonth;
        int selectedYear = this.selectedYear;

        // Cleared so dates from an earlier week no longer map to indices.
        dateIndexMap.clear();

        int startDay = getFirstDayOfWeek();
        ArrayList<DayCell> dayCells = new ArrayList<DayCell>();

        int counter = 1;
        // The selected date at midnight; selectedMonth is 1-based and so is reduced by 1 for
        // Calendar.
        Calendar tmpCal = AlarmUtils.getGmt8Calendar();
        tmpCal.set(Calendar.DAY_OF_MONTH, selectedDay);
        tmpCal.set(Calendar.MONTH, selectedMonth - 1);
        tmpCal.set(Calendar.YEAR, selectedYear);
        tmpCal.set(Calendar.HOUR_OF_DAY, 0);
        tmpCal.set(Calendar.MINUTE, 0);
        tmpCal.set(Calendar.SECOND, 0);
        // A separate copy is kept as a fixed reference while tmpCal moves to the week's start.
        Calendar selectedDate = AlarmUtils.getGmt8Calendar();
        selectedDate.setTimeInMillis(tmpCal.getTimeInMillis());

        // Moving to the week's first day can land after the selected date; then 7 days are
        // subtracted. For example, with a Monday start and a selected Sunday, if the Monday found
        // is the next day, it becomes the Monday six days earlier, so the selected day is always
        // inside the shown range.
        tmpCal.set(Calendar.DAY_OF_WEEK, startDay);
        if (tmpCal.after(selectedDate)) {
            tmpCal.add(Calendar.DAY_OF_MONTH, -7);
        }

        // One helper serves all seven correction lookups and is closed after the loop.
        CorrectDbHelper correctDbHelper = new CorrectDbHelper(context);
        // carried over from the previous day when no branch below sets it
        boolean isLunar = false;
        int rowCounter = 0;
        int column = 0;
        // counter runs from 1 to 7, so exactly seven cells are built for seven consecutive days,
        // and column runs from 0 to 6.
        while (counter < 8) {
            String title = "";

            int year = tmpCal.get(Calendar.YEAR);
            int month = tmpCal.get(Calendar.MONTH);
            int dayOfMonth = tmpCal.get(Calendar.DAY_OF_MONTH);
            int dayOfWeek = tmpCal.get(Calendar.DAY_OF_WEEK);

            long dateKey = AlarmUtils.dateToLongKey(dayOfMonth, month, year);
            // Any row for the date marks the cell as corrected; typeNum 1 means the user's
            // holiday, every other value means not.
            CorrectItem correctItem = correctDbHelper.getCorrect(dateKey);
            boolean isCorrectedHoliday = false;
            boolean isMyHoliday = false;
            if (correctItem != null) {
                isCorrectedHoliday = true;
                if (correctItem.typeNum == 1) {
                    isMyHoliday = true;
                } else {
                    isMyHoliday = false;
                }
            }

            if (column == 7) {
                rowCounter++;
                column = 0;
            }
            // limit to 2 rows
            if (rowCounter >= 2) {
                break;
            }

            // Black by default; the weekend columns below override it, and a public holiday later
            // replaces it with the Sunday color.
            int dateColor = this.defaultTextColor;
            // column runs from 0 to 6. With a Sunday start, Sunday is column 0 and Saturday
            // column 6. With a Monday start they are columns 6 and 5.
            if ((startDay == Calendar.SUNDAY && column == 0) || (startDay == Calendar.MONDAY && column == 6)) {
                dateColor = this.sundayColor;
            } else if ((startDay == Calendar.SUNDAY && column == 6) || (startDay == Calendar.MONDAY && column == 5)) {
                dateColor = this.saturdayColor;
            }

            // In lunar-calendar mode, festival or solar term text in festivalText wins over the plain
            // lunar date in lunarDate. Only the former marks the cell as lunar.
            if (AppPrefs.asianLocale && AppPrefs.scheduleLunarCalendar) {
                AppInfo dateInfo = getLunarInfo(dayOfMonth, month, year);
                if (!dateInfo.festivalText.equals("")) {
                    title = dateInfo.festivalText;
                    isLunar = true;
                } else {
                    title = dateInfo.lunarDate;
                    // A lunar date equal to the lunar_st string is replaced by the year text from
                    // yearText.
                    if (title.equals(context.getString(R.string.lunar_st))) {
                        title = dateInfo.yearText;
                    }
                    isLunar = false;
                }

            }
            else if (AppPrefs.asianLocale) {
                // Outside lunar-calendar mode a lunar note is tried first; in the zh locale
                // festival text from getLunarInfo is the fallback when the note is empty.
                title = DateInfo.getLunarNote(year, month, dayOfMonth);
                if (!title.equals("")) {
                    isLunar = true;
                } else {
                    if (AppPrefs.zhLocale) {
                        AppInfo dateInfo = getLunarInfo(dayOfMonth, month, year);
                        if (!dateInfo.festivalText.equals("")) {
                            title = dateInfo.festivalText;
                            isLunar = true;
                        } else {
                            isLunar = false;
                        }
                    }
                }
            }

            boolean isPublicHoliday = false;
            // Active only when publicHolidayIndex is above 0. The key uses a 1-based month, for
            // example "…/4/5" for zero-based month 3, day 5; a hit replaces any lunar title with
            // the holiday text and colors the date like a Sunday.
            if (AppPrefs.publicHolidayIndex > 0) {
                if ((HolidayData.cache != null)) {
                    TextHolder dateNote = null;
                    try {
                        String key = year + "/" + (month + 1) + "/" + dayOfMonth;
                        if (HolidayData.cache.containsKey(key)) {
                            dateNote = new TextHolder();
                            dateNote.value = HolidayData.cache.get(key);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (dateNote != null) {
                        isPublicHoliday = true;
                        dateColor = this.sundayColor;
                        title = dateNote.value;
                    }
                }
            }

            // From here on month is 1-based; Calendar month 0 is stored in the cell as 1.
            month = month + 1;
            DayCell dayCell = new DayCell();
            dayCell.day = dayOfMonth;
            dayCell.dayOfWeek = dayOfWeek;
            dayCell.month = month;
            dayCell.year = year;
            dayCell.color = dateColor;
            // Every cell built here is marked as in the current month, so the painting phase uses
            // the current-month text and background colors for it.
            dayCell.isCurrentMonth = true;
            dayCell.title = title;
            dayCell.tag = null;
            dayCell.isLunar = isLunar;
            dayCell.isPublicHoliday = isPublicHoliday;
            dayCell.isCorrected = isCorrectedHoliday;
            dayCell.isMyHoliday = isMyHoliday;
            dayCells.add(dayCell);

            int listSize = dayCells.size();
            // The index is the cell's position in dayCells, read from the size right after the
            // add.
            dateIndexMap.put(AlarmUtils.formatDate(dayOfMonth, month, year), listSize - 1);
            // Calendar rolls the month and year as needed, so the day after the last of a month is
            // the 1st of the next.
            tmpCal.add(Calendar.DAY_OF_MONTH, 1);

            column++;
            counter++;
        }
        correctDbHelper.close();
        this.dayCells = dayCells;

        if (dayCells != null) {
            int firstDayPos = 0;
            if (dayCells != null) {
                firstDayPos = 0;
                DayCell dc = dayCells.get(firstDayPos);
                int fMonth = dc.month;
                int fDayOfMonth = dc.day;
                int fYear = dc.year;
                // The cell's 1-based month is reduced by 1 again for Calendar.
                this.startDate = Calendar.getInstance();
                this.startDate.set(Calendar.DAY_OF_MONTH, fDayOfMonth);
                this.startDate.set(Calendar.MONTH, fMonth - 1);
                this.startDate.set(Calendar.YEAR, fYear);
                //
                int lastDayPos = dayCells.size() - 1;
                dc = dayCells.get(lastDayPos);
                fMonth = dc.month;
                fDayOfMonth = dc.day;
                fYear = dc.year;
                this.endDate = Calendar.getInstance();
                this.endDate.set(Calendar.DAY_OF_MONTH, fDayOfMonth);
                this.endDate.set(Calendar.MONTH, fMonth - 1);
                this.endDate.set(Calendar.YEAR, fYear);
            }

            DayCell dc = null;
            Log.d("alarm", "Upate Week...");
            String outputDate = "";
            TextView tvDay;
            TextView tvDesc1;
            TextView tvDesc2;
            TextView tvDesc3;
            TextView tvDesc4;
            TextView tvDesc5;
            TextView tvDesc6;
            TextView tvDesc7;
            TextView tvWeekday;
            ImageView ivImage1;
            ImageView ivImage2;
            ImageView ivImage3;
            ImageView ivImage4;
            ImageView ivImage5;
            ImageView ivImage6;
            ImageView ivImage7;
            ImageView ivImageMore;
            // cell index
            int number = 0;
            int columnCounter = 0;
            // Line limit for the first description line, applied only to days that have
            // reservations.
            int maxLines = getResources().getInteger(R.integer.max_line_supported_eight_day_week);
            // number is incremented before the lookups, so it runs 1 to 7 and matches both the box
            // ids chosen here and the positions getDayView expects.
            while (number != dayCells.size()) {
                columnCounter++;
                dc = dayCells.get(number);
                number++;
                RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.box1);
                if (number == 1) {
                    layout = (RelativeLayout) rootView.findViewById(R.id.box1);
                }
                if (number == 2) {
                    layout = (RelativeLayout) rootView.findViewById(R.id.box2);
                }
                if (number == 3) {
                    layout = (RelativeLayout) rootView.findViewById(R.id.box3);
                }
                if (number == 4) {
                    layout = (RelativeLayout) rootView.findViewById(R.id.box4);
                }
                if (number == 5) {
                    layout = (RelativeLayout) rootView.findViewById(R.id.box5);
                }
                if (number == 6) {
                    layout = (RelativeLayout) rootView.findViewById(R.id.box6);
                }
                if (number == 7) {
                    layout = (RelativeLayout) rootView.findViewById(R.id.box7);
                }

                tvDay = (TextView) getDayView(R.id.tvDay, number);
                tvDesc1 = (TextView) getDayView(R.id.tvDesc1, number);
                tvDesc2 = (TextView) getDayView(R.id.tvDesc2, number);
                tvDesc3 = (TextView) getDayView(R.id.tvDesc3, number);
                tvDesc4 = (TextView) getDayView(R.id.tvDesc4, number);
                tvDesc5 = (TextView) getDayView(R.id.tvDesc5, number);
                tvDesc6 = (TextView) getDayView(R.id.tvDesc6, number);
                tvDesc7 = (TextView) getDayView(R.id.tvDesc7, number);
                tvWeekday = (TextView) getDayView(R.id.tvWeekday, number);
                ivImage1 = (ImageView) getDayView(R.id.ivImage1, number);
                ivImage2 = (ImageView) getDayView(R.id.ivImage2, number);
                ivImage3 = (ImageView) getDayView(R.id.ivImage3, number);
                ivImage4 = (ImageView) getDayView(R.id.ivImage4, number);
                ivImage5 = (ImageView) getDayView(R.id.ivImage5, number);
                ivImage6 = (ImageView) getDayView(R.id.ivImage6, number);
                ivImage7 = (ImageView) getDayView(R.id.ivImage7, number);
                ivImageMore = (ImageView) getDayView(R.id.ivImageMore, number);

                // outputDate is the text shown on the first line; dc.title is extended separately
                // below.
                outputDate = String.valueOf(dc.title);
                // Corrected cells get a suffix: the holiday note if non-empty, else
                // "(is_my_holiday)" for the user's holiday, or, for a public holiday marked as not
                // the user's, "(is_not_my_holiday)". A corrected plain weekday gets no suffix.
                if (dc.isCorrected) {
                    boolean isMyHoliday = dc.isMyHoliday;
                    if (isMyHoliday) {
                        if (!dc.holidayNote.equals("")) {
                            outputDate = outputDate + " " + dc.holidayNote;
                        } else {
                            outputDate = outputDate + " (" + context.getString(R.string.is_my_holiday) + ")";
                        }
                    } else {
                        if (!isMyHoliday && dc.isPublicHoliday) {
                            if (!dc.holidayNote.equals("")) {
                                outputDate = outputDate + " " + dc.holidayNote;
                            } else {
                                outputDate = outputDate + " (" + context.getString(R.string.is_not_my_holiday) + ")";
                            }
                        }
                    }
                    // Trimmed so an empty title gives "(text)" instead of " (text)".
                    outputDate = outputDate.trim();

                    // dc.title gets the same parenthesized suffix, which makes it non-empty, so
                    // the later emptiness check lets outputDate be shown even for a day with no
                    // title of its own.
                    if (dc.isMyHoliday) {
                        if (!dc.holidayNote.equals("")) {
                            dc.title = dc.title + " (" + dc.holidayNote + ")";
                        } else {
                            dc.title = dc.title + " (" + context.getString(R.string.is_my_holiday) + ")";
                        }
                    } else {
                        if (dc.isPublicHoliday) {
                            if (!dc.holidayNote.equals("")) {
                                dc.title = dc.title + " (" + dc.holidayNote + ")";
                            } else {
                                dc.title = dc.title + " (" + context.getString(R.string.is_not_my_holiday) + ")";
                            }
                        }
                    }
                    dc.title = dc.title.trim();
                }

                // All seven lines are reset because a redraw reuses the views of the previous
                // pass, which may still hold text, an alarm icon, a background or visibility from
                // another state.
                tvDesc1.setText("");
                tvDesc2.setText("");
                tvDesc3.setText("");
                tvDesc4.setText("");
                tvDesc5.setText("");
                tvDesc6.setText("");
                tvDesc7.setText("");
                clearCompoundDrawables(tvDesc1);
                clearCompoundDrawables(tvDesc2);
                clearCompoundDrawables(tvDesc3);
                clearCompoundDrawables(tvDesc4);
                clearCompoundDrawables(tvDesc5);
                clearCompoundDrawables(tvDesc6);
                clearCompoundDrawables(tvDesc7);

                tvDesc1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tvDesc2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tvDesc3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tvDesc4.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tvDesc5.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tvDesc6.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tvDesc7.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                tvDesc2.setBackgroundColor(Color.TRANSPARENT);
                tvDesc3.setBackgroundColor(Color.TRANSPARENT);
                tvDesc4.setBackgroundColor(Color.TRANSPARENT);
                tvDesc5.setBackgroundColor(Color.TRANSPARENT);
                tvDesc6.setBackgroundColor(Color.TRANSPARENT);
                tvDesc7.setBackgroundColor(Color.TRANSPARENT);

                // 1st line
                tvDesc1.setMinHeight(minRowHeight);
                // 2nd line
                tvDesc2.setMinHeight(minRowHeight);
                // 3rd line
                tvDesc3.setMinHeight(minRowHeight);
                // 4th line
                tvDesc4.setMinHeight(minRowHeight);
                // 5th line
                tvDesc5.setMinHeight(minRowHeight);
                // 6th line
                tvDesc6.setMinHeight(minRowHeight);
                // 7th line
                tvDesc7.setMinHeight(minRowHeight);

                // After the reset only the first description line and the weekday label stay
                // visible; the alarm list may turn the second line on again.
                ivImage1.setVisibility(View.GONE);
                ivImage2.setVisibility(View.GONE);
                ivImage3.setVisibility(View.GONE);
                ivImage4.setVisibility(View.GONE);
                ivImage5.setVisibility(View.GONE);
                ivImage6.setVisibility(View.GONE);
                ivImage7.setVisibility(View.GONE);

                tvDesc2.setVisibility(View.GONE);
                tvDesc3.setVisibility(View.GONE);
                tvDesc4.setVisibility(View.GONE);
                tvDesc5.setVisibility(View.GONE);
                tvDesc6.setVisibility(View.GONE);
                tvDesc7.setVisibility(View.GONE);

                tvWeekday.setVisibility(View.VISIBLE);
                tvDesc1.setText(dc.title);
                tvDay.setText(String.valueOf(dc.day));
                tvDay.setTextColor(dc.color);
                // Built with the zero-based month, as Calendar needs.
                Calendar cal = AlarmUtils.createCalendar(dc.day, dc.month - 1, dc.year);

                // Each enabled alarm is tested against this cell; a match adds it to the cell's
                // alarm list, which starts empty because every pass creates new DayCells.
                if (events != null) {
                    for (int i = 0; i != events.size(); i++) {
                        Alarm event = events.get(i);
                        boolean isValidDay = false;
                        if (event.enableNum != 0) {
                            // weekly schedule
                            if (event.repeatModeNum == AlarmConfigActivity.ALARM_TYPE_REGULAR) {
                                // A repeat string of only "n" is widened to every weekday digit
                                // plus "n".
                                if (event.repeatDetail.equals("n")) {
                                    event.repeatDetail = "1234567n";
                                }
                                // Outside edit mode the n and p markers are stripped; this changes
                                // the shared Alarm objects in events, so later cells and later
                                // redraws see the stripped string.
                                if (!editMode) {
                                    event.repeatDetail = event.repeatDetail.replace("n", "");
                                    event.repeatDetail = event.repeatDetail.replace("p", "");
                                }
                                boolean isSpecialAttr = false;
                                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                                // With the n marker, a weekday match counts unless
                                // ClockFragment.matchesHolidayN reports a hit for this date.
                                if (event.repeatDetail.contains("n")) {
                                    isSpecialAttr = true;
                                    isValidDay = ClockFragment.matchesWeekday(event, dayOfWeek);
                                    if (isValidDay && ClockFragment.matchesHolidayN(context, event, cal)) {
                                        // holiday, ignore
                                        isValidDay = false;
                                    }
                                }
                                // Without the n marker, a weekday match counts, and a non-matching
                                // weekday still counts when ClockFragment.matchesHolidayP reports
                                // a hit for this date.
                                if (!isSpecialAttr && !isValidDay) {
                                    isValidDay = ClockFragment.matchesWeekday(event, dayOfWeek);
                                    if (!isValidDay && ClockFragment.matchesHolidayP(context, event, cal)) {
                                        // holiday
                                        isValidDay = true;
                                    }
                                }
                            } else if (event.repeatModeNum == AlarmConfigActivity.ALARM_TYPE_ONE_TIME) {
                                // single date
                                if (event.enableNum == 1) {
                                    // Only enableNum 1 is considered; the alarm matches when the
                                    // day, month and year of its next trigger time equal those of
                                    // the cell.
                                    long dateTime = ClockFragment.nextTriggerTime(event, context);

                                    Calendar triggerCal = Calendar.getInstance();
                                    triggerCal.setTimeInMillis(dateTime);
                                    int triggerDay = triggerCal.get(Calendar.DAY_OF_MONTH);
                                    int cellDay = cal.get(Calendar.DAY_OF_MONTH);
                                    int triggerMonth = triggerCal.get(Calendar.MONTH);
                                    int cellMonth = cal.get(Calendar.MONTH);
                                    int triggerYear = triggerCal.get(Calendar.YEAR);
                                    int cellYear = cal.get(Calendar.YEAR);
                                    if ((triggerDay == cellDay) && (triggerMonth == cellMonth) && (triggerYear == cellYear)) {
                                        isValidDay = true;
                                    }
                                }
                            }
                        }
                        if (isValidDay) {
                            dc.alarms.add(event);
                        }
                    }
                }

                // The zh locale uses the short weekday strings from resources; other locales
                // format the date with BGService.weekdayShortFormat.
                if (AppPrefs.zhLocale) {
                    String dow = "";
                    if (context != null) {
                        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                        if (dayOfWeek == Calendar.MONDAY) {
                            dow = context.getString(R.string.mon_s);
                        } else if (dayOfWeek == Calendar.TUESDAY) {
                            dow = context.getString(R.string.tue_s);
                        } else if (dayOfWeek == Calendar.WEDNESDAY) {
                            dow = context.getString(R.string.wed_s);
                        } else if (dayOfWeek == Calendar.THURSDAY) {
                            dow = context.getString(R.string.thu_s);
                        } else if (dayOfWeek == Calendar.FRIDAY) {
                            dow = context.getString(R.string.fri_s);
                        } else if (dayOfWeek == Calendar.SATURDAY) {
                            dow = context.getString(R.string.sat_s);
                        } else if (dayOfWeek == Calendar.SUNDAY) {
                            dow = context.getString(R.string.sun_s);
                        } else {
                            dow = BGService.weekdayShortFormat.format(cal.getTime());
                        }
                    } else {
                        dow = BGService.weekdayShortFormat.format(cal.getTime());
                    }
                    tvWeekday.setText(dow);
                } else {
                    tvWeekday.setText(BGService.weekdayShortFormat.format(cal.getTime()));
                }

                // The first day of a month shows the month's short name instead of the weekday, in
                // dark gray.
                if (dc.day == 1) {
                    tvWeekday.setText(BGService.monthShortFormat.format(cal.getTime()));
                    tvWeekday.setTextColor(Color.DKGRAY);
                }
                // The tag holds day, zero-based month and year joined by hyphens, for example
                // "5-3-" followed by the year for zero-based month 3, day 5.
                ivImageMore.setTag(dc.day + "-" + (dc.month - 1) + "-" + dc.year);
                ivImageMore.setOnClickListener(new DateTagClickListener(this));
                boolean[] cells = {false, false, false, false, false, false, false};
                int reservedNumber = 0;

                // The per-day button is shown only in edit mode.
                if (editMode) {
                    ivImageMore.setVisibility(View.VISIBLE);
                } else {
                    ivImageMore.setVisibility(View.GONE);
                }
                if ((dc.reservations != null) && (dc.reservations.size() > 0)) {
                    reservedNumber = dc.reservations.size();
                    if (reservedNumber == 0) {
                        ivImageMore.setAlpha(dimAlpha);
                    } else {
                        ivImageMore.setAlpha(fullAlpha);
                    }
                    tvDesc1.setMaxLines(maxLines);
                }
                tvWeekday.setVisibility(View.VISIBLE);
                if (!dc.title.equals("")) {
                    tvDesc1.setText(outputDate);
                } else {
                    tvDesc1.setText("");
                }
                // First-line color: lunar text keeps a Sunday, Saturday or special cell color and
                // otherwise uses the lunar color; non-lunar text on a Saturday or Sunday uses the
                // cell color; other days use the normal or dim color.
                if (dc.isLunar) {
                    if ((dc.color == sundayColor) || (dc.color == saturdayColor) || (dc.color == specialColor)) {
                        tvDesc1.setTextColor(dc.color);
                    } else {
                        // default lunar text color
                        tvDesc1.setTextColor(lunarTextColor);
                    }
                } else if ((dc.dayOfWeek == Calendar.SUNDAY) || (dc.dayOfWeek == Calendar.SATURDAY)) {
                    tvDesc1.setTextColor(dc.color);
                } else {
                    if (dc.isCurrentMonth) {
                        // font color (current month)
                        tvDesc1.setTextColor(normalTextColor);
                    } else {
                        // font color (past and future day)
                        tvDesc1.setTextColor(dimTextColor);
                    }
                }

                // The user's own holiday overrides every color chosen above.
                if (dc.isCorrected && dc.isMyHoliday) {
                    tvDesc1.setTextColor(holidayTextColor);
                }

                // Backgrounds are set in order, weekend or weekday, then today, then public
                // holiday, so a public holiday wins over today.
                if (dc.isCurrentMonth) {
                    // background color
                    if (dc.dayOfWeek == Calendar.SUNDAY) {
                        layout.setBackgroundColor(sundayBgColor);
                    } else if (dc.dayOfWeek == Calendar.SATURDAY) {
                        layout.setBackgroundColor(saturdayBgColor);
                    } else {
                        layout.setBackgroundColor(weekdayBgColor);
                    }
                } else {
                    // background color
                    layout.setBackgroundColor(Color.parseColor("#AAf8f8f8"));
                }
                // Compares 1-based months on both sides.
                if ((dc.month == todayMonth) && (dc.year == todayYear) && (dc.day == todayDay)) {
                    layout.setBackgroundColor(todayBgColor);
                }

                // The cells flags are all false here, so the first four lines take the cell color;
                // when the day has no reservations all seven do.
                if (dc.isPublicHoliday) {
                    layout.setBackgroundColor(sundayBgColor);
                    for (int i = 0; i != 4; i++) {
                        if (!cells[i]) {
                            if (i == 0) {
                                tvDesc1.setTextColor(dc.color);
                            } else if (i == 1) {
                                tvDesc2.setTextColor(dc.color);
                            } else if (i == 2) {
                                tvDesc3.setTextColor(dc.color);
                            } else if (i == 3) {
                                tvDesc4.setTextColor(dc.color);
                            } else if (i == 4) {
                                tvDesc5.setTextColor(dc.color);
                            } else if (i == 5) {
                                tvDesc6.setTextColor(dc.color);
                            } else if (i == 6) {
                                tvDesc7.setTextColor(dc.color);
                            }
                        }
                    }

                    if (reservedNumber == 0) {
                        tvDesc1.setTextColor(dc.color);
                        tvDesc2.setTextColor(dc.color);
                        tvDesc3.setTextColor(dc.color);
                        tvDesc4.setTextColor(dc.color);
                        tvDesc5.setTextColor(dc.color);
                        tvDesc6.setTextColor(dc.color);
                        tvDesc7.setTextColor(dc.color);
                    }
                }

                // event
                if (dc.alarms != null) {
                    try {
                        if (EightDayFragment.eventComparator == null) {
                            EightDayFragment.eventComparator = new EightDayFragment.EventComparator();
                        }
                        Collections.sort(dc.alarms, EightDayFragment.eventComparator);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    StringBuffer textTitle = new StringBuffer();

                    if (dc.alarms.size() > 0) {
                        // first line has content
                        if (!tvDesc1.getText().toString().equals("")) {
                            tvDesc1 = tvDesc2;
                        }

                        for (int i = 0; i != dc.alarms.size(); i++) {
                            Alarm event = dc.alarms.get(i);

                            String hStr = AlarmUtils.formatTwoDigits((int) event.hourNum);
                            String miStr = AlarmUtils.formatTwoDigits((int) event.minNum);

                            String str = hStr + ":" + miStr;
                            textTitle.append(str);
                            textTitle.append(", ");
                        }
                        // For alarms at 7:05 and 18:30 the buffer is "07:05, 18:30, ", trimming
                        // gives "07:05, 18:30," and removing the last comma gives "07:05, 18:30".
                        String tmpTitle = textTitle.toString().trim();
                        if (tmpTitle.endsWith(",")) {
                            tmpTitle = tmpTitle.substring(0, tmpTitle.length() - 1);
                        }

                        tvDesc1.setText(tmpTitle);
                        tvDesc1.setVisibility(View.VISIBLE);
                        if (context != null) {
                            // A 22 dp icon, tinted and placed left of the times; it is removed
                            // again by the reset on the next pass.
                            Drawable nextAlarmIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_next_alarm);
                            float size = AlarmUtils.floatDpToPx(context, 22f);
                            nextAlarmIcon.setBounds(0, 0, (int) size, (int) size);
                            nextAlarmIcon.setColorFilter(Color.parseColor("#2962FF"), PorterDuff.Mode.SRC_ATOP);
                            tvDesc1.setCompoundDrawables(nextAlarmIcon, null, null, null);
                        }
                        tvDesc1.setTextColor(Color.BLUE);
                    }
                }

                // Counts columns 1 to 7 and wraps back to 0 after the seventh.
                if (columnCounter == 7) {
                    columnCounter = 0;
                }
            }
        }
    }

    /**
     * Removes all four compound drawables, including the alarm icon set on a description line in a
     * previous pass.
     */
    private void clearCompoundDrawables(TextView tv) {
        tv.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the selected fields stay 0.
        if (getArguments() != null) {
            selectedMonth = getArguments().getInt("month");
            selectedYear = getArguments().getInt("year");
            selectedDay = getArguments().getInt("day");
        }

        // todayMonth gets +1 so it matches the 1-based months used in the cells.
        Calendar todayDate = Calendar.getInstance();
        todayDate.set(Calendar.HOUR_OF_DAY, 0);
        todayDate.set(Calendar.MINUTE, 0);
        todayDate.set(Calendar.SECOND, 0);
        todayDay = todayDate.get(Calendar.DAY_OF_MONTH);
        todayMonth = todayDate.get(Calendar.MONTH) + 1;
        todayYear = todayDate.get(Calendar.YEAR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is set first because every helper call below uses it.
        this.context = getActivity();
        screenWidth = AlarmUtils.getScreenWidthDp(context);
        // A fifth of the screen width in dp.
        cellSize = (int) (screenWidth / 5.0f);
        minRowHeight = (int) AlarmUtils.floatDpToPx(context, 22.0f);

        // Sets the static edit mode for every instance, before updateWeek reads it.
        editMode = AlarmUtils.isHolidayRegionSupported(context);

        // load alarms
        AlarmDbHelper alarmDbHelper = new AlarmDbHelper(context);
        this.events = alarmDbHelper.getAllAlarms();
        alarmDbHelper.close();

        Context context = this.context;
        sundayColor = Color.RED;
        saturdayColor = ColorUtils.getAccentColor();
        specialColor = ColorUtils.getTranslucentRed();
        // Font
        normalTextColor = ColorUtils.setAlpha(Color.DKGRAY, 200);
        dimTextColor = Color.LTGRAY;
        // background
        sundayBgColor = Color.parseColor("#FCE1DE");
        saturdayBgColor = Color.parseColor("#D9FBFF");
        // The Saturday background depends on the ja flag.
        if (!AppPrefs.jaLocale) {
            saturdayBgColor = Color.parseColor("#E2F5D3");
        }
        weekdayBgColor = ColorUtils.setAlpha(Color.parseColor("#FFFFFF"), 200);
        todayBgColor = Color.parseColor("#A2F78D");
        lunarTextColor = context.getResources().getColor(R.color.lunar_special_text_color);
        defaultTextColor = Color.BLACK;
        holidayTextColor = Color.parseColor("#B71C1C");

        // The root view and all seven boxes must be assigned before updateWeek, since getDayView
        // and the box lookups read them.
        rootView = inflater.inflate(R.layout.fragment_eightdayview_specific, container, false);
        dayBox1 = (RelativeLayout) rootView.findViewById(R.id.box1);
        dayBox2 = (RelativeLayout) rootView.findViewById(R.id.box2);
        dayBox3 = (RelativeLayout) rootView.findViewById(R.id.box3);
        dayBox4 = (RelativeLayout) rootView.findViewById(R.id.box4);
        dayBox5 = (RelativeLayout) rootView.findViewById(R.id.box5);
        dayBox6 = (RelativeLayout) rootView.findViewById(R.id.box6);
        dayBox7 = (RelativeLayout) rootView.findViewById(R.id.box7);
        miniMonthView = (MiniMonthView) rootView.findViewById(R.id.miniMonthView);

        // Large screens get a 14 sp mini month font, others 12 sp.
        if (AlarmUtils.isLargeScreen(this.context)) {
            miniMonthView.renderCalendarForStart(this.context, selectedDay, selectedMonth, selectedYear, false, 14f, true,
                    false);
        } else {
            miniMonthView.renderCalendarForStart(this.context, selectedDay, selectedMonth, selectedYear, false, 12f, true,
                    false);
        }

        // Called last, after the colors, sizes, alarms and views it reads are all set.
        updateWeek();
        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * Orders alarms by hourNum, then minNum; alarms at the same hour and minute compare as 0, and
     * Collections.sort is stable, so they keep their order in the loaded list.
     */
    public static class EventComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Alarm v1 = (Alarm) o1;
            Alarm v2 = (Alarm) o2;
            int result = 0;
            if ((v1.minNum == v2.minNum) && (v1.hourNum == v2.hourNum)) {
                // same
                result = 0;
            } else if (v1.hourNum > v2.hourNum) {
                result = 1;
            } else if (v1.hourNum < v2.hourNum) {
                result = -1;
            } else {
                // same hour
                if (v1.minNum > v2.minNum) {
                    result = 1;
                } else if (v1.minNum < v2.minNum) {
                    result = -1;
                } else {
                    if (v1.idpk == v2.idpk) {
                        result = 0;
                    } else if (v1.idpk > v2.idpk) {
                        result = 1;
                    } else {
                        result = -1;
                    }
                }
            }
            return result;
        }
    }
}
