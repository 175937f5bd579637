/*
 * Shows the home clock screen: an analog clock with a ticking second hand, digital time, two date
 * blocks (the shown day and the next), and a line with the earliest upcoming alarm. refresh
 * redraws the date blocks through updateDateLabels and picks the next alarm by running
 * nextTriggerTime over every stored alarm. It runs when the view is created, on day-shift clicks
 * and on bus events received between onStart and onStop. Holiday state comes from the cached
 * labels in getHolidayLabel plus per-date user corrections in CorrectDbHelper, and a correction
 * wins over a label. A SecondHandLoop thread posts a SecondHandTicker each second until
 * onDestroyView interrupts it.
 */
package selmevia.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClockFragment extends Fragment {
    /**
     * Sentinel for "no upcoming time": nextTriggerTime returns it, refresh starts its minimum
     * search from it, and refresh shows the off text when it survives.
     */
    static final long MAX_NUMBER = 9999999999999L;
    /**
     * The weekday loop runs for i from 0 through this value inclusive, so up to 61 candidate days
     * are tested.
     */
    private static final int MAX_DAYS_LOOKUP = 60;

    /**
     * Bound in onCreateView and read by SecondHandTicker on the UI thread.
     */
    ImageView secondHand;
    private Thread secondHandThread;
    /**
     * Position, in the list from getAllAlarms, of the alarm with the earliest trigger time, or -1
     * after refresh finds none.
     */
    int nextAlarmIndex;
    /**
     * Days added to today for both date blocks; the back and forward listeners change it and then
     * call refresh.
     */
    int dayOffset = 0;
    /**
     * Set from getActivity in onCreateView; the database helpers, string lookups and screen
     * measurements below depend on it.
     */
    Context hostActivity;
    private View rootView;
    /**
     * Clock width from the layout, captured only while still 0, so later sizing keeps scaling from
     * the original width rather than an already resized one.
     */
    private int clockBaseWidth = 0;
    private float clockScale = 1.0f;
    private MyAnalogClock analogClock;
    private TextClock timeClock, amPmClock;
    private TextView monthNameView;
    private TextView dayNameView;
    private TextView weekdayNameView;
    private TextView specialNameView;
    private TextView monthName2View;
    private TextView dayName2View;
    private TextView weekday2View;
    private TextView special2View;
    private Button prevButton;
    private Button nextButton;
    private ImageView fromToIcon;
    private TextView nextAlarmText;
    private ImageView nextAlarmIcon;
    private ImageView scheduleIcon;

    /**
     * Returns true when context is null, when there are no alarms, or when no alarm has enableNum
     * equal to 1. The scan stops at the first alarm with enableNum 1, and other non-zero values do
     * not count here. updateScheduleIcon uses it to decide whether the schedule icon shows.
     */
    public static boolean hasNoEnabledAlarm(Context context) {
        boolean result = true;
        if (context != null) {
            AlarmDbHelper alarmDbHelper = new AlarmDbHelper(context);
            List<Alarm> allAlarms = alarmDbHelper.getAllAlarms();
            alarmDbHelper.close();
            int i = 0;
            while (true) {
                if (i == allAlarms.size()) {

                    break;
                }
                Alarm alarm = allAlarms.get(i);
                if (alarm.enableNum == 1) {
                    result = false;
                    break;
                } else {
                    i++;
                }
            }
        }
        return result;
    }

    /**
     * Reports whether the date in cal is a public holiday, for a regular alarm whose repeatDetail
     * contains "n"; every other alarm gets false. A stored correction for the date decides first:
     * typeNum 1 means holiday, and any other typeNum means not a holiday even when a label exists.
     * Only without a correction, including when reading it throws, does a non-empty holiday label
     * make the date a holiday.
     */
    public static boolean matchesHolidayN(Context context, Alarm alarm, Calendar cal) {
        boolean result = false;

        if (alarm.repeatModeNum == AlarmConfigActivity.ALARM_TYPE_REGULAR) {
            if (alarm.repeatDetail != null) {
                if (alarm.repeatDetail.contains("n")) {
                    CorrectItem correct = null;
                    try {
                        CorrectDbHelper correctDB = new CorrectDbHelper(context);
                        correct = correctDB.getCorrect(AlarmUtils.dateToLongKey(cal.get(Calendar.DATE), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR)));
                        correctDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean holiday = false;
                    if (correct == null) {
                        String holidayName = getHolidayLabel(cal);
                        if (!holidayName.equals("")) {
                            holiday = true;
                        }
                    } else if (correct.typeNum == 1) {
                        holiday = true;
                    }
                    if (holiday) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same holiday test as matchesHolidayN, but for a regular alarm whose repeatDetail contains
     * "p"; nextTriggerTime uses it to add holidays as extra ring days.
     */
    public static boolean matchesHolidayP(Context context, Alarm alarm, Calendar cal) {
        boolean result = false;

        if (alarm.repeatModeNum == AlarmConfigActivity.ALARM_TYPE_REGULAR) {
            if (alarm.repeatDetail != null) {
                if (alarm.repeatDetail.contains("p")) {
                    CorrectItem correct = null;
                    try {
                        CorrectDbHelper correctDB = new CorrectDbHelper(context);
                        correct = correctDB.getCorrect(AlarmUtils.dateToLongKey(cal.get(Calendar.DATE), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR)));
                        correctDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean holiday = false;
                    if (correct == null) {
                        String holidayName = getHolidayLabel(cal);
                        if (!holidayName.equals("")) {
                            holiday = true;
                        }
                    } else if (correct.typeNum == 1) {
                        holiday = true;
                    }
                    if (holiday) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * day is a Calendar.DAY_OF_WEEK value, and digits 1 to 7 in repeatDetail stand for Monday to
     * Sunday; for example "135" matches Monday, Wednesday and Friday. A null or empty repeatDetail
     * matches every day, and other characters such as "n" or "p" are ignored.
     */
    public static boolean matchesWeekday(Alarm alarm, int day) {
        boolean result = false;
        if (alarm.repeatDetail != null) {
            if (!alarm.repeatDetail.equals("")) {
                if (alarm.repeatDetail.contains("1") && day == Calendar.MONDAY) {
                    result = true;
                } else if (alarm.repeatDetail.contains("2") && day == Calendar.TUESDAY) {
                    result = true;
                } else if (alarm.repeatDetail.contains("3") && day == Calendar.WEDNESDAY) {
                    result = true;
                } else if (alarm.repeatDetail.contains("4") && day == Calendar.THURSDAY) {
                    result = true;
                } else if (alarm.repeatDetail.contains("5") && day == Calendar.FRIDAY) {
                    result = true;
                } else if (alarm.repeatDetail.contains("6") && day == Calendar.SATURDAY) {
                    result = true;
                } else if (alarm.repeatDetail.contains("7") && day == Calendar.SUNDAY) {
                    result = true;
                }
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Returns the next ring time in epoch milliseconds, always later than now. Returns MAX_NUMBER
     * when the alarm is disabled, its type is neither regular nor every, or no day in the lookup
     * span matches. Regular alarms must have non-null repeatDetail, and this method rewrites
     * alarm.repeatDetail on the caller's object.
     */
    public static long nextTriggerTime(Alarm alarm, Context context) {
        long result = MAX_NUMBER;
        boolean isSupported = AlarmUtils.isHolidayRegionSupported(context);
        if (alarm.enableNum == 0) {
            return result;
        }
        // tempCal starts as today at the alarm's hour and minute with seconds and milliseconds
        // cleared; both branches move it forward from there.
        Calendar currentCal = Calendar.getInstance();
        Calendar tempCal = Calendar.getInstance();
        tempCal.set(Calendar.HOUR_OF_DAY, (int) alarm.hourNum);
        tempCal.set(Calendar.MINUTE, (int) alarm.minNum);
        tempCal.set(Calendar.SECOND, 0);
        tempCal.set(Calendar.MILLISECOND, 0);
        if (alarm.repeatModeNum == AlarmConfigActivity.ALARM_TYPE_REGULAR) {
            // A bare "n" means every weekday except holidays, so it is expanded to all seven
            // digits with the marker kept.
            if (alarm.repeatDetail.equals("n")) {
                alarm.repeatDetail = "1234567n";
            }
            // Without holiday region support the holiday markers are removed, so only weekday digits decide.
            // A bare "n" therefore becomes every day.
            if (!isSupported) {
                alarm.repeatDetail = alarm.repeatDetail.replace("n", "");
                alarm.repeatDetail = alarm.repeatDetail.replace("p", "");
            }
            // Example: repeatDetail "1", alarm 07:00, now Monday 08:00. Today's 07:00 has passed,
            // so the first pass tests Tuesday, and the pass with i = 6 returns next Monday 07:00.
            int i = 0;
            // "n": skip public holidays, "p": also ring on public holidays
            do {
                // Moves past today only when the time has already passed or is exactly now, so the
                // result is strictly later than now; from the second pass on tempCal is already in
                // the future and this is skipped.
                if (tempCal.before(currentCal) || tempCal.getTimeInMillis() == currentCal.getTimeInMillis()) {
                    tempCal.add(Calendar.DATE, 1);
                }
                int tempDay = tempCal.get(Calendar.DAY_OF_WEEK);
                // Without "n": ring when the weekday digit matches, or failing that when "p" is
                // present and the day is a holiday; for example "6p" rings on Saturdays and on
                // holidays.
                if (!alarm.repeatDetail.contains("n")) {
                    boolean weekdayOrHoliday = false;
                    if (matchesWeekday(alarm, tempDay)) {
                        weekdayOrHoliday = true;
                    }
                    if (!weekdayOrHoliday && matchesHolidayP(context, alarm, tempCal)) {
                        weekdayOrHoliday = true;
                    }
                    if (weekdayOrHoliday) {
                        return tempCal.getTimeInMillis();
                    }
                } else {
                    // With "n": ring only when the weekday matches and the day is not a holiday,
                    // so a holiday on a listed weekday is skipped and the next day is tried.
                    boolean weekdayNotHoliday = false;
                    if (matchesWeekday(alarm, tempDay)) {
                        weekdayNotHoliday = true;
                    }
                    if (weekdayNotHoliday && matchesHolidayN(context, alarm, tempCal)) {
                        weekdayNotHoliday = false;
                    }
                    if (weekdayNotHoliday) {
                        return tempCal.getTimeInMillis();
                    }
                }
                // Each pass advances one day; after 61 passes without a match the loop ends and
                // MAX_NUMBER is returned below.
                tempCal.add(Calendar.DATE, 1);
                i++;
            } while (i <= MAX_DAYS_LOOKUP);
        } else if (alarm.repeatModeNum == AlarmConfigActivity.ALARM_TYPE_ONE_TIME) {
            // One-time alarms ring once: today if the time is still ahead, otherwise tomorrow.
            if (tempCal.before(currentCal) || tempCal.getTimeInMillis() == currentCal.getTimeInMillis()) {
                tempCal.add(Calendar.DATE, 1);
            }
            return tempCal.getTimeInMillis();
        }

        // Reached by an enabled alarm whose type is neither regular nor one-time, or by a regular
        // alarm with no match in the lookup span.
        return result;
    }

    /**
     * Returns the holiday label cached for the date in cal, or "" when publicHolidayIndex is 0 or
     * less, the cache is not loaded, or the date has no entry. Callers treat any non-empty result
     * as a holiday.
     */
    public static String getHolidayLabel(Calendar cal) {
        TextHolder holder = null;
        String result = "";
        if ((AppPrefs.publicHolidayIndex > 0) && (HolidayData.cache != null)) {
            holder = AlarmUtils.getCachedDateEntry(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
            if (holder != null) {
                result = holder.value;
            }
        }
        return result;
    }

    /**
     * The schedule icon shows only for a supported holiday region with at least one enabled alarm.
     */
    private void updateScheduleIcon() {
        if (AlarmUtils.isHolidayRegionSupported(hostActivity)) {
            if (!hasNoEnabledAlarm(hostActivity)) {
                scheduleIcon.setVisibility(View.VISIBLE);
            } else {
                scheduleIcon.setVisibility(View.GONE);
            }
        } else {
            scheduleIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one date block for today plus dayOffset, or one day later when flagToday is false, so
     * refresh draws the shown day and the day after. The month label shows the month name on the
     * 1st, otherwise today or tomorrow, and a user correction may replace it afterwards. Colours
     * follow the weekday and holiday state and are always set on all four views together.
     */
    private void updateDateLabels(TextView monthNameTv, TextView dayNameTv, TextView weekdayNameTv, TextView specialNameTv, boolean flagToday) {
        int day;
        boolean redDay = false;
        boolean saturday = false;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, dayOffset);

        if (!flagToday) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        // The month name takes precedence, so on the 1st the block shows the month rather than
        // today or tomorrow.
        if (day == 1) {
            monthNameTv.setText(BGService.monthFormat.format(cal.getTime()));
        } else if (flagToday)
            monthNameTv.setText(hostActivity.getString(R.string.today));
        else if (AlarmUtils.isPortraitOrientation(hostActivity)) {
            if (AppPrefs.otherLocale) {
                int widthDp = AlarmUtils.getScreenWidthDp(hostActivity);
                // Narrow portrait screens of 320 dp or less use the short tomorrow string when the
                // other-locale flag is set.
                if (widthDp <= 320) {
                    monthNameTv.setText(hostActivity.getString(R.string.tomo_short));
                } else {
                    monthNameTv.setText(hostActivity.getString(R.string.tomo));
                }
            } else {
                monthNameTv.setText(hostActivity.getString(R.string.tomo));
            }
        } else {
            monthNameTv.setText(hostActivity.getString(R.string.tomo));
        }

        dayNameTv.setText(cal.get(Calendar.DATE) + "");
        weekdayNameTv.setText(BGService.weekdayLongFormat.format(cal.getTime()));

        // DateInfo supplies a festival name for the date; it is appended to the weekday in
        // brackets only where it survives the locale blanking and the duplicate check below.
        DateInfo dateInfo = new DateInfo(cal);
        dateInfo.compute();
        String festivalName = dateInfo.getFestivalName(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        if (AppPrefs.jaLocale || AppPrefs.otherLocale) {
            festivalName = "";
        }

        if (AppPrefs.zhLocale || AppPrefs.jaLocale) {
            if (BGService.monthDayFormat != null) {
                String temp1 = BGService.monthDayFormat.format(cal.getTime());
                String temp2 = BGService.weekdayLongFormat.format(cal.getTime());
            }
        } else {
            if (AppPrefs.korLocale) {
                if (BGService.dottedDateFormat != null) {
                    String temp1 = BGService.dottedDateFormat.format(cal.getTime());
                    String temp2 = BGService.weekdayShortFormat.format(cal.getTime());
                }
            } else {
                String temp1 = BGService.shortDateFormat.format(cal.getTime());
                String temp2 = BGService.weekdayShortFormat.format(cal.getTime()).toUpperCase(Locale.US);
            }
        }

        String holiday = getHolidayLabel(cal);

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        // Sunday is coloured red and Saturday gets the second colour. A holiday label also turns
        // the block red.
        if (dayOfWeek == Calendar.SUNDAY) {
            redDay = true;
        } else {
            if (dayOfWeek == Calendar.SATURDAY) {
                redDay = false;
                saturday = true;
            } else {
                redDay = false;
                saturday = false;
            }
        }

        if (!holiday.equals("")) {
            redDay = true;
        }

        // When the holiday label and the festival name contain one another, the festival is
        // dropped so the same name is not shown twice; the holiday itself still appears in
        // specialNameTv.
        if (!holiday.equals("")) {
            if (holiday.contains(festivalName)) {
                festivalName = "";
            } else if (festivalName.contains(holiday)) {
                festivalName = "";
            }
        }

        if (festivalName != null) {
            if (!festivalName.equals("")) {
                weekdayNameTv.setText(BGService.weekdayLongFormat.format(cal.getTime()) + " (" + festivalName + ")");
            }
        }

        // A label that is empty or only whitespace hides the special line with GONE, so it takes
        // no space.
        String specialName = holiday.trim();
        specialNameTv.setText(specialName);

        if (specialName.equals("")) {
            specialNameTv.setVisibility(View.GONE);
        } else {
            specialNameTv.setVisibility(View.VISIBLE);
        }

        // 0: no user correction, 1: marked as holiday, 2: marked as not a holiday
        int holidayCorrect = 0;
        if (hostActivity != null) {
            try {
                CorrectDbHelper correctDB = new CorrectDbHelper(hostActivity);
                // A failure reading the correction is printed and leaves holidayCorrect at 0, so
                // the block falls back to the holiday data alone.
                CorrectItem correct = correctDB.getCorrect(AlarmUtils.dateToLongKey(day, month, year));
                correctDB.close();
                if (correct != null) {
                    if (correct.typeNum == 1) {
                        holidayCorrect = 1;
                    } else {
                        holidayCorrect = 2;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A holiday correction always replaces the month label; a not-holiday correction replaces
        // it only when the date carries a holiday label. A not-holiday correction leaves the red
        // colour chosen from the label unchanged.
        if (holidayCorrect == 1) {
            monthNameTv.setText(hostActivity.getString(R.string.is_my_holiday));
        } else if (!holiday.equals("") && (holidayCorrect == 2)) {
            monthNameTv.setText(hostActivity.getString(R.string.is_not_my_holiday));
        }

        if (redDay) {
            monthNameTv.setTextColor(Color.RED);
            dayNameTv.setTextColor(Color.RED);
            weekdayNameTv.setTextColor(Color.RED);
            specialNameTv.setTextColor(Color.RED);
        } else {
            if (saturday) {
                // Saturday uses one colour for the Japanese locale and another for all other
                // locales.
                if (AppPrefs.jaLocale) {
                    monthNameTv.setTextColor(Color.parseColor("#3F51B5"));
                    dayNameTv.setTextColor(Color.parseColor("#3F51B5"));
                    weekdayNameTv.setTextColor(Color.parseColor("#3F51B5"));
                    specialNameTv.setTextColor(Color.parseColor("#3F51B5"));
                } else {
                    monthNameTv.setTextColor(Color.parseColor("#558B2F"));
                    dayNameTv.setTextColor(Color.parseColor("#558B2F"));
                    weekdayNameTv.setTextColor(Color.parseColor("#558B2F"));
                    specialNameTv.setTextColor(Color.parseColor("#558B2F"));
                }
            } else {
                monthNameTv.setTextColor(Color.BLACK);
                dayNameTv.setTextColor(Color.BLACK);
                weekdayNameTv.setTextColor(Color.BLACK);
                specialNameTv.setTextColor(Color.BLACK);
            }
        }

        // Runs after the colour block, so a user-marked holiday ends with a dark red month label
        // even on a plain weekday.
        if (holidayCorrect == 1) {
            monthNameTv.setTextColor(ColorUtils.getDarkRed());
        }
    }

    /**
     * Redraws both date blocks, then finds the earliest next trigger time among enabled alarms and
     * shows it, or the off text when none exists. Ties keep the alarm that comes first in the list
     * because the comparison is strict. nextTriggerTime may rewrite repeatDetail on these Alarm
     * objects, and the same list is handed to NextAlarmClickListener.
     */
    final void refresh() {
        updateDateLabels(monthNameView, dayNameView, weekdayNameView, specialNameView, true);
        updateDateLabels(monthName2View, dayName2View, weekday2View, special2View, false);

        long nearestTime = MAX_NUMBER;
        nextAlarmIndex = -1;
        AlarmDbHelper dbAdapter = new AlarmDbHelper(hostActivity);
        List<Alarm> alarmList = dbAdapter.getAllAlarms();
        for (int i = 0; i != alarmList.size(); i++) {
            Alarm alarm = alarmList.get(i);
            // Disabled alarms are skipped here; nextTriggerTime would return MAX_NUMBER for them
            // anyway.
            if (alarm.enableNum != 0) {
                long time = nextTriggerTime(alarm, hostActivity);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time);
                if (alarm.repeatModeNum == AlarmConfigActivity.ALARM_TYPE_REGULAR) {
                    if (time < nearestTime) {
                        nextAlarmIndex = i;
                        nearestTime = time;
                    }

                } else if (alarm.repeatModeNum == AlarmConfigActivity.ALARM_TYPE_ONE_TIME) {

                    if (time < nearestTime) {
                        nextAlarmIndex = i;
                        nearestTime = time;
                    }
                }
            }
        }

        String nextTimeString = null;

        if (nearestTime != MAX_NUMBER) {
            // Within a day the text gets the relative span appended in brackets unless the
            // formatted time already contains it; further out the date is shown instead of a
            // relative span.
            if (AlarmUtils.isWithin24Hours(nearestTime)) {
                CharSequence distanceString = DateUtils.getRelativeTimeSpanString(hostActivity, nearestTime, false);
                if (DateFormat.is24HourFormat(getActivity())) {
                    nextTimeString = DateUtils.formatDateTime(hostActivity, nearestTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_ABBREV_ALL);

                } else {
                    nextTimeString = DateUtils.formatDateTime(hostActivity, nearestTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_ABBREV_ALL);
                }

                // For Chinese, the AM and PM strings are removed from both texts before the
                // containment test, so only the remaining text decides whether the span is
                // appended.
                if (AppPrefs.zhLocale) {
                    String txtAM = hostActivity.getString(R.string.am);
                    String txtPM = hostActivity.getString(R.string.pm);
                    String temp1 = nextTimeString.replace(txtAM, "").replace(txtPM, "");
                    String temp2 = distanceString.toString().replace(txtAM, "").replace(txtPM, "");

                    if (!temp1.contains(temp2)) {
                        nextTimeString = nextTimeString + " (" + distanceString.toString() + ")";
                    }
                } else if (!nextTimeString.contains(distanceString.toString())) {
                    nextTimeString = nextTimeString + " (" + distanceString.toString() + ")";
                }

            } else {
                if (DateFormat.is24HourFormat(getActivity())) {
                    nextTimeString = DateUtils.formatDateTime(hostActivity, nearestTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_ABBREV_ALL);
                } else {
                    nextTimeString = DateUtils.formatDateTime(hostActivity, nearestTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_ABBREV_ALL);
                }
            }
        }
        if (nearestTime != MAX_NUMBER) {
            nextAlarmText.setText(nextTimeString);
            nextAlarmIcon.setVisibility(View.VISIBLE);
            nextAlarmText.setVisibility(View.VISIBLE);
            nextAlarmIcon.setOnClickListener(new NextAlarmClickListener(this, alarmList));
        } else {
            nextAlarmText.setText(hostActivity.getString(R.string.off));
            nextAlarmIcon.setVisibility(View.INVISIBLE);
            nextAlarmText.setVisibility(View.INVISIBLE);
        }
        dbAdapter.close();

        hideFromToIcon();

        updateScheduleIcon();
    }

    private void hideFromToIcon() {
        fromToIcon.setVisibility(View.GONE);
    }

    /**
     * Turns each enabled alarm's next trigger time into a mark on the analog clock's 60-step face
     * and passes the whole list to setHours. A position is hours times 5 plus minutes scaled to 5
     * steps, with hours above 12 reduced by 12: 14:30 gives hour 2 and position (int)(10 + 2.5) =
     * 12. It returns early until the clock and host are set, and any exception is printed and
     * swallowed.
     */
    public void updateClockAlarms() {
        try {
            if (analogClock == null || hostActivity == null) {
                return;
            }
            AlarmDbHelper dbAdapter = new AlarmDbHelper(hostActivity);
            List<Alarm> alarmList = dbAdapter.getAllAlarms();

            ArrayList<Integer> hours = new ArrayList<>();

            for (int i = 0; i != alarmList.size(); i++) {
                Alarm alarm = alarmList.get(i);
                if (alarm.enableNum != 0) {
                    long time = nextTriggerTime(alarm, hostActivity);
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(time);

                    int hourValue = cal.get(Calendar.HOUR_OF_DAY);
                    int minuteValue = cal.get(Calendar.MINUTE);

                    if (hourValue > 12) {
                        hourValue -= 12;
                    }

                    float minutePart = ((float) minuteValue) / 60;

                    // Position on the 60-step clock face
                    int position = (int) ((hourValue * 5) + (minutePart * 5));

                    hours.add(position);
                }
            }

            dbAdapter.close();

            analogClock.setHours(hours);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the second hand on a configuration change; the next SecondHandTicker run makes it
     * visible again.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (secondHand != null)
            secondHand.setVisibility(View.GONE);

        hideFromToIcon();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set first because the sizing helpers and refresh below read it.
        hostActivity = getActivity();

        rootView = inflater.inflate(R.layout.fragment_clock, container, false);

        analogClock = (MyAnalogClock) rootView.findViewById(R.id.analogClock);
        timeClock = (TextClock) rootView.findViewById(R.id.textClock);
        amPmClock = (TextClock) rootView.findViewById(R.id.ampmTextClock);

        timeClock.setTimeZone(TimeZone.getDefault().getID());
        amPmClock.setTimeZone(TimeZone.getDefault().getID());

        monthNameView = (TextView) rootView.findViewById(R.id.tvMonthName);
        dayNameView = (TextView) rootView.findViewById(R.id.tvDayName);
        weekdayNameView = (TextView) rootView.findViewById(R.id.tvWeekdayName);
        specialNameView = (TextView) rootView.findViewById(R.id.tvSpecialName);
        monthName2View = (TextView) rootView.findViewById(R.id.tvMonthName2);
        dayName2View = (TextView) rootView.findViewById(R.id.tvDayName2);
        weekday2View = (TextView) rootView.findViewById(R.id.tvWeekdayName2);
        special2View = (TextView) rootView.findViewById(R.id.tvSpecialName2);

        nextAlarmText = (TextView) rootView.findViewById(R.id.tvNextAlarm);
        nextAlarmIcon = (ImageView) rootView.findViewById(R.id.ivNextAlarm);
        fromToIcon = (ImageView) rootView.findViewById(R.id.ivFromTo);

        prevButton = (Button) rootView.findViewById(R.id.btnPrev);
        nextButton = (Button) rootView.findViewById(R.id.btnNext);

        scheduleIcon = (ImageView) rootView.findViewById(R.id.ivScheduleAlarm);
        // The schedule icon's visibility is computed here and again in every refresh.
        scheduleIcon.setOnClickListener(new ScheduleAlarmClickListener(this));
        updateScheduleIcon();

        // The day-shift buttons are hidden but still get their listeners below.
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);

        nextButton.setOnClickListener(new ForwardClickListener(this));
        prevButton.setOnClickListener(new BackClickListener(this));

        // The AM/PM clock shows only the marker in 12-hour mode and has an empty pattern in
        // 24-hour mode, where it is also hidden below.
        timeClock.setFormat12Hour("h:mm");
        amPmClock.setFormat12Hour("a");

        timeClock.setFormat24Hour("HH:mm");
        amPmClock.setFormat24Hour("");

        if (DateFormat.is24HourFormat(getActivity())) {
            amPmClock.setVisibility(View.GONE);
        } else {
            amPmClock.setVisibility(View.VISIBLE);
        }

        // Portrait: the clock side is 70% of half the screen height in dp, e.g. 640 dp gives 320 *
        // 0.7 = 224 dp before conversion to pixels; clockScale is that size over the original
        // layout width.
        if (AlarmUtils.isPortraitOrientation(hostActivity)) {
            if (clockBaseWidth == 0) {
                clockBaseWidth = analogClock.getLayoutParams().width;
            }
            int screenPortionDp = (int) ((AlarmUtils.getScreenHeightDp(hostActivity) / 2) * 0.7f);
            int screenPortionPx = (int) AlarmUtils.floatDpToPx(hostActivity, screenPortionDp);
            analogClock.getLayoutParams().width = screenPortionPx;
            analogClock.getLayoutParams().height = screenPortionPx;

            clockScale = ((float) screenPortionPx) / clockBaseWidth;
        } else {
            // Landscape uses a third of the screen width instead, e.g. 960 dp gives 320 * 0.7 =
            // 224 dp.
            if (clockBaseWidth == 0) {
                clockBaseWidth = analogClock.getLayoutParams().width;
            }
            int screenPortionDp = (int) ((AlarmUtils.getScreenWidthDp(hostActivity) / 3) * 0.7f);
            int screenPortionPx = (int) AlarmUtils.floatDpToPx(hostActivity, screenPortionDp);

            analogClock.getLayoutParams().width = screenPortionPx;
            analogClock.getLayoutParams().height = screenPortionPx;

            clockScale = ((float) screenPortionPx) / clockBaseWidth;
        }
        Activity activity = this.getActivity();
        // The second hand is sized and its thread started only while the host activity exists and
        // is not finishing.
        if (activity != null && !activity.isFinishing()) {
            secondHand = (ImageView) rootView.findViewById(R.id.secondHand);

            // clockScale * clockBaseWidth equals the clock side computed above, up to float
            // rounding, so the hand image covers the same square as the clock.
            secondHand.getLayoutParams().width = (int) (clockScale * clockBaseWidth);
            secondHand.getLayoutParams().height = (int) (clockScale * clockBaseWidth);

            try {
                // Each view gets its own background loop thread; onDestroyView interrupts it.
                SecondHandLoop runnable = new SecondHandLoop();
                secondHandThread = new Thread(runnable);
                secondHandThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // First draw of the date blocks and the next-alarm line; it needs every view above to be
        // bound.
        refresh();

        hideFromToIcon();

        return rootView;
    }

    /**
     * Delivered on the main thread because refresh touches views; all three listed messages
     * refresh, and any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event != null) {
            if (event.value.equals("update_alarm_list")) {
                refresh();
            } else if (event.value.equals("on_resume")) {
                refresh();
            } else if (event.value.equals("country_selected")) {
                refresh();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events posted while the fragment is
        // stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Each view creation starts a new loop thread, so the old one is stopped here; without
        // this it would keep posting tickers.
        if (secondHandThread != null) {
            secondHandThread.interrupt();
        }
        super.onDestroyView();
    }

    /**
     * Background loop that posts one SecondHandTicker per second to the UI thread while the host
     * activity is present and not finishing.
     */
    class SecondHandLoop implements Runnable {
        @Override
        public void run() {

            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Activity activity = ClockFragment.this.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new SecondHandTicker(ClockFragment.this));
                    }
                    // Sleeps even when nothing was posted; the loop ends when its view is
                    // destroyed.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Thread.sleep clears the interrupt flag when it throws, so the flag is set
                    // again here to let the while condition end the loop.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
        }
    }
}
