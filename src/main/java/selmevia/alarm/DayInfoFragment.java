/*
 * Shows a two-day calendar card: a header with the real current month, day and weekday, and two
 * text blocks for the day at offset days from today and for the day after it. Each block joins a
 * locale-specific solar date, the lunar date and lunar name when the Chinese or Japanese flag in
 * AppPrefs is set, and any cached holiday name, then chooses red, Saturday or black colouring.
 * refreshViews rebuilds everything; it runs once the views are bound in onCreateView, and again
 * whenever an "update_holiday" EventBus message arrives between onStart and onStop.
 */
package selmevia.alarm;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DayInfoFragment extends Fragment {

    private TextView todayText, tomorTxt, monthNameTxt, dayNameTxt, weekdayNameTxt;
    private Button nextBtn, preBtn;
    private View layout;
    private Context activity;
    /**
     * Day shift from today for the two text blocks; zero shows today and tomorrow, and a negative
     * value goes back in time. Package-private, so other classes in the package can change it
     * before calling refreshViews.
     */
    int offset = 0;


    /**
     * The holi flag is checked first, so a Saturday that is also a holiday turns red. The first
     * TextView is a day block and the other three are the shared header, so each call recolours
     * the header as well.
     */
    private void setTextViewColor(TextView holiTxt, TextView monthNameTxt,
                                  TextView dayNameTxt, TextView weekdayNameTxt,
                                  boolean holi, boolean saturday)
    {
        if (holi) {
            holiTxt.setTextColor(Color.RED);
            monthNameTxt.setTextColor(Color.RED);
            dayNameTxt.setTextColor(Color.RED);
            weekdayNameTxt.setTextColor(Color.RED);

        }
        else if (saturday) {
            // The Saturday colour depends on the Japanese locale flag: one colour under it and
            // another otherwise.
            if (AppPrefs.jaLocale) {
                holiTxt.setTextColor(Color.parseColor("#3F51B5"));
                monthNameTxt.setTextColor(Color.parseColor("#3F51B5"));
                dayNameTxt.setTextColor(Color.parseColor("#3F51B5"));
                weekdayNameTxt.setTextColor(Color.parseColor("#3F51B5"));
            }
            else
            {
                holiTxt.setTextColor(Color.parseColor("#1B5E20"));
                monthNameTxt.setTextColor(Color.parseColor("#1B5E20"));
                dayNameTxt.setTextColor(Color.parseColor("#1B5E20"));
                weekdayNameTxt.setTextColor(Color.parseColor("#1B5E20"));
            }
        }
        else
        {
            holiTxt.setTextColor(Color.BLACK);
            monthNameTxt.setTextColor(Color.BLACK);
            dayNameTxt.setTextColor(Color.BLACK);
            weekdayNameTxt.setTextColor(Color.BLACK);
        }
    }//setTextViewColor

    /**
     * Returns an empty string, never null, when holidays are off (publicHolidayIndex 0 or below),
     * the cache is unset, or the date has no entry, so callers can test with equals(""). The month
     * is Calendar's zero-based value, e.g. 0 for January.
     */
    private String getHoliday(Calendar calendar)
    {
        String holi = "";
        if (AppPrefs.publicHolidayIndex > 0) {
            if (HolidayData.cache != null) {
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                TextHolder note = AlarmUtils.getCachedDateEntry(day, month, year);
                if (note != null) {
                    holi = note.value;
                }
            }
        }//end of if (publicHolidayIndex > 0) {

        return holi;
    }

    /**
     * Passes the zero-based Calendar month, so 5 March arrives as (year, 2, 5).
     */
    private String getLunarString(Calendar calendar, DateInfo dateInfo)
    {
        return dateInfo.formatLunar(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Builds "date weekday" using a format chosen by the locale flags; the Chinese/Japanese check
     * comes before the Korean one. The first two branches return "" while their date format is
     * still null.
     */
    private String getDateString(Calendar calendar)
    {
        String str = "";

        if (AppPrefs.zhLocale || AppPrefs.jaLocale) {
            if (BGService.monthDayFormat == null) {
                return "";
            }
            String date = BGService.monthDayFormat.format(calendar.getTime());
            String dayOfWeek = BGService.weekdayLongFormat.format(calendar.getTime());
            str = date + " " + dayOfWeek;
        }
        else if (AppPrefs.korLocale)
        {
            if (BGService.dottedDateFormat == null) {
                return "";
            }
            String date = BGService.dottedDateFormat.format(calendar.getTime());
            String day =  BGService.weekdayShortFormat.format(calendar.getTime());

            str = date + " " + day;
        }
        else
        {
            // Uppercasing with Locale.US keeps the result independent of the device's casing
            // rules, so a short weekday such as "Sun" becomes "SUN".
            String day =  BGService.weekdayShortFormat.format(calendar.getTime()).
                    toUpperCase(Locale.US);
            String date = BGService.shortDateFormat.format(calendar.getTime());
            str = date + " " + day;
        }

        return str;
    }

    final void refreshViews() {
        String todayStr = "";
        String dateStr = "";
        String solarDateStr = "";
        String appendDateStr = "";

        // The header always shows the real current date; offset applies only to the two blocks
        // below it.
        monthNameTxt.setText(BGService.monthFormat.format(Calendar.getInstance().getTime()));
        dayNameTxt.setText("" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        weekdayNameTxt.setText(BGService.weekdayLongFormat.format(Calendar.getInstance().getTime()));
        todayText.setTextColor(Color.BLACK);
        tomorTxt.setTextColor(Color.BLACK);

        // A fresh instance is shifted by offset, and add rolls over months and years, so offset -1
        // on 1 January gives 31 December of the previous year.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        DateInfo dateInfo = new DateInfo(calendar);
        final String chineseLunarName = dateInfo.getLunarName();
        String lunarDateStr = getLunarString(calendar, dateInfo);
        solarDateStr = getDateString(calendar);
        String holiday = getHoliday(calendar);

        // Lunar text is appended only under the Japanese or Chinese flags; otherwise appendDateStr
        // stays empty and isAppendLunar remains false.
        if (AppPrefs.jaLocale || AppPrefs.zhLocale)
            appendDateStr = lunarDateStr;

        String chineseZh = "";
        if (AppPrefs.zhLocale) {
            chineseZh = activity.getString(R.string.lunar_name) + " " + chineseLunarName;
        }//if (AppPrefs.zhLocale)
        //Date
        dateStr = solarDateStr + "\n" + chineseZh;
        boolean isAppendLunar = false;
        if (appendDateStr != null && !appendDateStr.equals(""))
            isAppendLunar = true;
        // The containment test runs both ways, so either text containing the other suppresses the
        // lunar part. An empty lunar string is contained in any holiday, which also leaves it off.
        if (!holiday.equals("")) {
            // skip the lunar date when it repeats the holiday name
            if (appendDateStr.contains(holiday) ||
                    holiday.contains(appendDateStr))
                isAppendLunar = false;
        }//if (!holiday.equals(""))

        // Four layouts result, e.g. for Japanese with a holiday "solar\n (lunar)\nholiday", and
        // without a holiday "solar\n (lunar)"; with no lunar part they are "solar\n\nholiday" and
        // "solar\n".
        if (!holiday.equals("")) {
            if (isAppendLunar)
                todayStr = dateStr + " (" + appendDateStr + ")\n" + holiday;
            else
                todayStr = dateStr + "\n" + holiday;
        }
        else {
            if (isAppendLunar)
                todayStr = dateStr + " (" + appendDateStr + ")";
            else
                todayStr = dateStr;
        }

        // trim drops the trailing newline that dateStr carries when chineseZh is empty and nothing
        // follows, so "solar\n" is shown as "solar".
        todayText.setText(todayStr.trim());

        // sunday is later passed as the holi argument of setTextViewColor, so it means "colour
        // red" rather than strictly Sunday.
        boolean sunday = false;
        boolean saturday = false;
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK is read from the offset day; Calendar.SUNDAY and SATURDAY are fixed
        // constants that do not depend on the locale's first day of the week.
        if (dayOfWeek == Calendar.SUNDAY)
            sunday = true;
        else if (dayOfWeek == Calendar.SATURDAY)
            saturday = true;
        if (!holiday.equals(""))
            sunday = true; //make the same color as holiday.

        //'tomorrow Text VIew:
        calendar = Calendar.getInstance();
        // The calendar is rebuilt from the current time rather than reused, then shifted by offset
        // plus one day.
        calendar.add(Calendar.DATE, offset);
        calendar.add(Calendar.DATE, 1); //for tomorrow
        dateInfo = new DateInfo(calendar);
        String chineseLunarName2 = dateInfo.getLunarName();
        String nextLunarDateStr = getLunarString(calendar, dateInfo);
        // Clears the lunar text outside Japanese and Chinese, matching how appendDateStr stays
        // empty for the first block.
        if (!AppPrefs.jaLocale && !AppPrefs.zhLocale)
            nextLunarDateStr = "";

        solarDateStr = getDateString(calendar);
        appendDateStr = nextLunarDateStr;
        holiday = getHoliday(calendar);

        isAppendLunar = false;
        if (appendDateStr != null && !appendDateStr.equals(""))
            isAppendLunar = true;
        if (!holiday.equals("")) {
            if (appendDateStr.contains(holiday) ||
                    holiday.contains(appendDateStr))
                isAppendLunar = false;
        }//if (!holiday.equals(""))
        //Tomorrow Date
        chineseZh = "";
        if (AppPrefs.zhLocale) {
            chineseZh = activity.getString(R.string.lunar_name) + " " + chineseLunarName2;
        }//if (AppPrefs.zhLocale)
        dateStr = solarDateStr + "\n" + chineseZh;
        if (!holiday.equals("")) {
            if (isAppendLunar)
                todayStr = dateStr + " (" + appendDateStr + ")\n" + holiday;
            else
                todayStr = dateStr + "\n" + holiday;
        }
        else {
            if (isAppendLunar)
                todayStr = dateStr + " (" + appendDateStr + ")";
            else
                todayStr = dateStr;
        }

        tomorTxt.setText(todayStr.trim());

        //'tomorrow Text VIew_
        boolean saturday2 = false;
        boolean sunday2 = false;
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        if (dayOfWeek == Calendar.SUNDAY)
            sunday2 = true;
        else if (dayOfWeek == Calendar.SATURDAY)
            saturday2 = true;
        if (!holiday.equals(""))
            sunday2 = true; //make the same color as holiday.

        // Today's call runs last, so the month, day and weekday header keeps today's colour.
        setTextViewColor(tomorTxt, monthNameTxt, dayNameTxt, weekdayNameTxt, sunday2, saturday2);
        setTextViewColor(todayText, monthNameTxt, dayNameTxt, weekdayNameTxt, sunday, saturday);
    }//end of refreshViews

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // activity is stored before refreshViews runs, because refreshViews reads strings through
        // it; all views must also be bound first, since refreshViews sets their text and colour.
        activity = getActivity();
        layout = inflater.inflate(R.layout.fragment_dayinfo, container, false);
        todayText = layout.findViewById(R.id.tvToday);
        tomorTxt = layout.findViewById(R.id.tvTomo);
        nextBtn = layout.findViewById(R.id.btnNext);
        preBtn = layout.findViewById(R.id.btnPrev);
        monthNameTxt = layout.findViewById(R.id.tvMonthName);
        dayNameTxt = layout.findViewById(R.id.tvDayName);
        weekdayNameTxt = layout.findViewById(R.id.tvWeekdayName);

        nextBtn.setOnClickListener(new IncrementClickListener(this));
        preBtn.setOnClickListener(new DecrementClickListener(this));

        // The first fill uses offset as it stands, which is 0 on a new instance.
        refreshViews();

        return layout;
    }

    /**
     * Runs on the main thread because it touches views. Any message value other than
     * "update_holiday" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event != null) {
            if (event.value.equals("update_holiday")) {
                refreshViews();
            }
        }//if (event != null)
    }//onEvent

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only while the fragment is started, so updates sent after onStop are
        // not delivered. Pairing it with onStop also avoids a second registration, which EventBus
        // rejects.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


}
