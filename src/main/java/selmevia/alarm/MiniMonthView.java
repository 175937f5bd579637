/*
 * Draws a compact month calendar: a header with the month name and an optional week number, a row
 * of weekday labels, and a grid of day cells padded with days from the neighbouring months to
 * whole weeks. renderCalendarForStart drives everything: it stores the selected and current dates,
 * inflates the normal or tiny layout, sizes and labels the header, then builds or reuses the
 * month's list of DayCell objects and hands it to a DayAdapter on the grid. DayAdapter.getView
 * later reads the instance fields that the render set (mode, text size, selected date, week range,
 * backgrounds) to colour each cell. The day cell lists live in a static cache shared by all
 * instances and are keyed by month only, and clearCaches empties it.
 */
package selmevia.alarm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class MiniMonthView extends LinearLayout {
    /**
     * Static, so every MiniMonthView shares it; the key is AlarmUtils.formatDate for the first day
     * of the month, and the value is the DayCell list for that month. Each list keeps the text
     * colours and column order that applied when it was built, so a change to the week start or
     * the accent colour shows only after clearCaches.
     */
    private static Hashtable<String, ArrayList<DayCell>> monthCache = new Hashtable<>();
    protected static int eventColor = Color.parseColor("#88fff59d"); // translucent yellow

    public static int highlightColor = Color.parseColor("#DCE775");

    /**
     * Today's date, refreshed on each render, with a 1-based month; getView compares every cell
     * against these three values to draw the today circle.
     */
    private int todayDay = 0;
    private int todayMonth = 0;
    private int todayYear = 0;
    private int selectedDay = 0; // day of month
    private int selectedMonth = 0; // 1-based
    private int selectedYear = 0;

    protected boolean highlightOnTouch = true;
    // MiniMonthTouchListener ignores presses while this is set.
    boolean touchDisabled = false;
    boolean active = true;
    /**
     * Read only by updateWeekdayVisibility during a render and ignored in tiny mode, so a change
     * takes effect on the next renderCalendarForStart.
     */
    public boolean showWeekdayRow = true;
    private boolean tinyMode = false;
    private boolean isCurrentMonth = false;
    /**
     * Size in dp for the day numbers; getView applies it when it inflates a cell view, and each
     * render overwrites the default of 9.
     */
    private float textSize = 9;
    private int sundayColor;
    private int saturdayColor;
    private Drawable todayBackground;
    /**
     * Only a starting value: renderCalendarForStart replaces it with the
     * calendar_box_selected_pale_bg colour before any cell is drawn.
     */
    private ColorDrawable selectedBackground = new ColorDrawable(highlightColor);
    private TextView monthTextView;
    private TextView weekdayLabel1;
    private TextView weekdayLabel2;
    private TextView weekdayLabel3;
    private TextView weekdayLabel4;
    private TextView weekdayLabel5;
    private TextView weekdayLabel6;
    private TextView weekdayLabel7;
    private DayAdapter adapter;

    /**
     * Not read in this class; clearCaches empties these three together with monthCache.
     */
    public static Hashtable<Integer, Hashtable<String, String>> primarySavedCache = new Hashtable<>();
    public static Hashtable<Integer, Hashtable<String, String>> secondarySavedCache = new Hashtable<>();
    public static Hashtable<Integer, Hashtable<String, String>> tertiarySavedCache = new Hashtable<>();

    /**
     * Keeps the two child views of one day cell, so recycled views skip findViewById; getView
     * stores it as the view's tag.
     */
    static class DayViewHolder {
        public RelativeLayout dayHolder;
        public TextView dayText;
        public DayViewHolder(View view) {
            dayText = view.findViewById(R.id.txtDay);
            dayHolder = view.findViewById(R.id.holderLayout);
        }
    }

    /**
     * Supplies the day grid from its own list; super(context, 0) passes no objects to
     * ArrayAdapter, so getCount has to report the size of days itself (0 when the list is null).
     */
    public class DayAdapter extends ArrayAdapter<DayCell> {
        Context context;
        ArrayList<DayCell> days;
        LayoutInflater inflater = null;
        boolean showLongNames = true;

        public DayAdapter(Context context, ArrayList<DayCell> days) {
            super(context, 0);
            this.context = context;
            this.days = days;
            // Set only when the adapter is created; it matters in tiny mode, where landscape
            // shrinks the day numbers.
            showLongNames = AlarmUtils.isPortraitOrientation(context);
        }

        public int getCount() {
            return days == null ? 0 : days.size();
        }

        /**
         * Every item reports as disabled, so the grid treats no cell as a clickable item; touches
         * reach the view through the MiniMonthTouchListener that the render installs on the grid.
         */
        public boolean areAllItemsEnabled() {
            return false;
        }

        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Builds or recycles one day cell, writes its number and colour, then picks exactly one
         * background: selection, today, or the cell's own background.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            DayCell dayCell = days.get(position);

            DayViewHolder holder;
            if (view == null) {
                if (inflater == null) {
                    inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                // The layout follows the mode of the enclosing view at inflation time; the tiny
                // and normal item layouts are never mixed within one render, because tinyMode is
                // fixed for each render.
                if (tinyMode) {
                    view = inflater.inflate(R.layout.calendar_day_item_mini_tiny,
                            parent, false);
                } else {
                    view = inflater.inflate(R.layout.calendar_day_item_mini, parent,
                            false);
                }
                holder = new DayViewHolder(view);

                // The text size is set only here, when the view is first created, so a recycled
                // view keeps the size it was inflated with.
                if (tinyMode) {
                    if (this.showLongNames) {
                        AlarmUtils.setTextSizeDp(MiniMonthView.this.m_context, holder.dayText, textSize);
                    } else {
                        // Tiny landscape shrinks the number by 10 percent; for example a textSize
                        // of 9 gives 8.1 dp.
                        AlarmUtils.setTextSizeDp(MiniMonthView.this.m_context, holder.dayText, textSize * 0.9f);
                    }
                } else {
                    AlarmUtils.setTextSizeDp(MiniMonthView.this.m_context, holder.dayText, textSize);
                }

                view.setTag(holder);
            } else {
                holder = (DayViewHolder) view.getTag();
            }

            holder.dayText.setText(String.valueOf(dayCell.day));
            holder.dayText.setTextColor(dayCell.textColor);

            boolean isSelectedMonth = selectedMonth == dayCell.month;
            boolean isSelectedYear = selectedYear == dayCell.year;

            boolean isSelectedDay = false;
            // Tiny mode never highlights a selection; only today's circle can stand out.
            if (tinyMode) {
                isSelectedDay = false;
            } else {
                // Day mode needs day, month and year to match, because the grid also holds the
                // same day numbers from the previous and next months.
                if (!showWeekNumbers) {
                    isSelectedDay = selectedDay == dayCell.day && isSelectedMonth && isSelectedYear;
                } else { // highlight every day of the selected week
                    isSelectedDay = false;
                    // Week mode tests each cell's date against the range that the render computed;
                    // moving the instant to midday keeps the strict after/before checks clear of
                    // the range edges for the first and last day, since the last day ends at
                    // 23:59:59.
                    Calendar c = AlarmUtils.createGmt8Calendar(dayCell.day, dayCell.month - 1, dayCell.year);
                    c.set(Calendar.HOUR_OF_DAY, 12);
                    c.add(Calendar.MINUTE, 1);
                    if (c.after(startDate) && c.before(endDate)) {
                        isSelectedDay = true;
                    }
                }
            }

            // The month is compared 1-based on both sides: todayMonth adds 1 to Calendar.MONTH,
            // and DayCell.month is stored 1-based.
            boolean isToday = todayDay == dayCell.day && todayMonth == dayCell.month && todayYear == dayCell.year;
            // The order matters: selection first, then the cell's own background for plain days,
            // and today last, so today's circle wins over the selection. Every path sets a
            // background, so a recycled view never keeps the previous cell's background.
            if (isSelectedDay) {
                holder.dayHolder.setBackgroundDrawable(selectedBackground);
            }
            if (!isSelectedDay && !isToday) {
                holder.dayHolder.setBackgroundDrawable(dayCell.background);
            }
            if (isToday) {
                holder.dayHolder.setBackgroundDrawable(todayBackground);
            }
            return view;
        }
    }

    /**
     * Builds no children; the layout, rootView and weekdayRow exist only after
     * renderCalendarForStart, so methods that touch them need a render first.
     */
    public MiniMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Appends one DayCell; enabled becomes currentMonth (true only for days of the displayed
     * month), flagHoliday becomes hasEvent, and the cell's background is left null.
     */
    private static void addDay(ArrayList<DayCell> days, int day, int weekday,
                               int month, int year, String label, boolean enabled,
                               int selectedBackgroundColor, int textColor, Drawable background,
                               boolean flagHoliday) {
        DayCell cell = new DayCell();
        cell.day = day;
        cell.weekday = weekday;
        cell.month = month;
        cell.year = year;
        cell.textColor = textColor;
        cell.currentMonth = enabled;
        cell.label = label;
        cell.background = null;
        cell.hasEvent = flagHoliday;
        days.add(cell);
    }

    /**
     * Empties the month cell lists and the three saved caches; any exception is printed and
     * swallowed so that callers continue.
     */
    public static void clearCaches() {
        try {
            if (monthCache != null) {
                monthCache.clear();
            }
            if (secondarySavedCache != null) {
                secondarySavedCache.clear();
            }
            if (tertiarySavedCache != null) {
                tertiarySavedCache.clear();
            }
            if (primarySavedCache != null) {
                primarySavedCache.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * AppPrefs.weekStartIndex 0 gives Sunday and 1 gives Monday; any other value falls back to
     * Sunday, so the rest of the class only ever sees these two starts.
     */
    public static int getFirstDayOfWeek() {
        int weekStartI = AppPrefs.weekStartIndex;
        if (weekStartI == 0) { //Sun
            return Calendar.SUNDAY;
        } else if (weekStartI == 1) { //Mon
            return Calendar.MONDAY;
        }

        return Calendar.SUNDAY;
    }

    private ArrayList<DayCell> days;
    private ExpandableHeightGridView dayGrid;
    private Calendar calendar;
    private Calendar startDate;
    private Calendar endDate;
    private Context m_context;
    private View rootView;
    private LayoutInflater inflater;
    private TextView weekNumberView;
    private LinearLayout weekdayRow;

    /**
     * Tiny mode always hides the weekday row whatever showWeekdayRow says; weekdayRow must already
     * come from a render.
     */
    private void updateWeekdayVisibility() {
        if (tinyMode){
            weekdayRow.setVisibility(View.GONE);
            return;
        }

        if (showWeekdayRow) {
            weekdayRow.setVisibility(View.VISIBLE);
        } else {
            weekdayRow.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sets up the whole view for one month and must run before the grid draws, because DayAdapter
     * reads the fields it sets. passed_month is 1-based, and isFromWeekNumber switches the
     * highlight from one day to the whole week that holds passed_day.
     */
    public void renderCalendarForStart(Context context, int passed_day, int passed_month,
                                       int passed_year, boolean flagTiny,
                                       float textSize, boolean isFromWeekNumber,
                                       boolean highlightOnTouch) {
        Log.d("alarm", "* renderCalendarForStart: " + " [" + passed_month + "/" + passed_year + "] - " + flagTiny);
        m_context = context;
        tinyMode = flagTiny;
        this.textSize = textSize;
        showWeekNumbers = isFromWeekNumber;
        this.highlightOnTouch = highlightOnTouch;

        // The calendar field ends up as the selected date at midnight in the default zone; the
        // header code further down uses its own local Calendar.
        calendar = Calendar.getInstance();
        this.selectedDay = passed_day;
        this.selectedMonth = passed_month;
        this.selectedYear = passed_year;
        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.MONTH, this.selectedMonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, this.selectedDay);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Only day, month and year are read from it, so the uncleared milliseconds have no effect.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        todayDay = today.get(Calendar.DAY_OF_MONTH);
        todayMonth = today.get(Calendar.MONTH) + 1;
        todayYear = today.get(Calendar.YEAR);

        // Used only in tiny mode, where it colours the month name blue for the current month and
        // black otherwise.
        isCurrentMonth = selectedMonth == todayMonth && selectedYear == todayYear;

        ColorUtils.getTodayDrawable(context);
        Drawable backgroundDrawable = context.getResources()
                .getDrawable(R.drawable.calendar_box_mini);
        backgroundDrawable.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        Drawable specialBackgroundDrawable = context.getResources()
                .getDrawable(R.drawable.calendar_box_special_mini);
        specialBackgroundDrawable.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        todayBackground = context.getResources().getDrawable(R.drawable.today_circle);
        // MULTIPLY tints the today_circle drawable with a half-alpha light green from ColorUtils.
        todayBackground.setColorFilter(ColorUtils.getCachedColor(ColorUtils.getLightGreen(), 128), PorterDuff.Mode.MULTIPLY);
        selectedBackground = new ColorDrawable(getResources().getColor(R.color.calendar_box_selected_pale_bg));
        sundayColor = Color.RED;
        saturdayColor = ColorUtils.getAccentColor();

        // Computes the selected week as a closed span from the week's first day to 23:59:59 of its
        // seventh day; getView tests cells against it.
        if (showWeekNumbers) {
            Calendar startDate1 = AlarmUtils.createGmt8Calendar(selectedDay, selectedMonth - 1, selectedYear);
            Calendar now1 = AlarmUtils.getGmt8Calendar();
            now1.setTimeInMillis(startDate1.getTimeInMillis());

            // Setting DAY_OF_WEEK moves within the calendar's own week, which can land after the
            // selected day; in that case a week is subtracted. Example: selected Sunday the 10th,
            // the calendar's week runs Sunday to Saturday and the start is Monday, so it lands on
            // Monday the 11th, goes back to the 4th, and endDate becomes the 10th at 23:59:59.
            int firstDay = getFirstDayOfWeek();
            if (firstDay == Calendar.SUNDAY) {
                startDate1.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            } else if (firstDay == Calendar.MONDAY) {
                startDate1.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            }

            if (startDate1.after(now1)) {
                startDate1.add(Calendar.DATE, -7);
            }
            this.startDate = startDate1;

            // endDate copies startDate's instant and moves six days forward, so the range always
            // spans seven calendar days.
            this.endDate = AlarmUtils.getGmt8Calendar();
            endDate.setTimeInMillis(this.startDate.getTimeInMillis());
            endDate.add(Calendar.DAY_OF_MONTH, 6);
            endDate.set(Calendar.HOUR_OF_DAY, 23);
            endDate.set(Calendar.MINUTE, 59);
            endDate.set(Calendar.SECOND, 59);
            endDate.clear(Calendar.MILLISECOND);
        }

        boolean isPortrait = AlarmUtils.isPortrait(context);
        float ratio = AlarmUtils.getScreenAspectRatio(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Removes the previous render's children so that repeated calls replace the layout rather
        // than stacking copies.
        removeAllViews();

        if (!this.tinyMode) {
            rootView = inflater.inflate(R.layout.monthview_mini, null);
        } else {
            rootView = inflater.inflate(R.layout.monthview_mini_tiny, null);
        }
        addView(rootView);

        weekdayLabel1 = rootView.findViewById(R.id.txtDW1);
        weekdayLabel2 = rootView.findViewById(R.id.txtDW2);
        weekdayLabel3 = rootView.findViewById(R.id.txtDW3);
        weekdayLabel4 = rootView.findViewById(R.id.txtDW4);
        weekdayLabel5 = rootView.findViewById(R.id.txtDW5);
        weekdayLabel6 = rootView.findViewById(R.id.txtDW6);
        weekdayLabel7 = rootView.findViewById(R.id.txtDW7);
        monthTextView = rootView.findViewById(R.id.tvMonth);
        weekNumberView = rootView.findViewById(R.id.tvWeekNo);
        weekdayRow = rootView.findViewById(R.id.weekdayLayout);

        // Only the normal layout resizes its header and weekday labels; tiny mode keeps the sizes
        // set in its layout and hides the weekday row further down.
        if (!tinyMode) {
            int weekdayTextSize = 12;
            if (AlarmUtils.isLargeScreen(context)) {
                weekdayTextSize = 14;
            }
            AlarmUtils.setTextSizeDp(context, weekdayLabel1, weekdayTextSize);
            AlarmUtils.setTextSizeDp(context, weekdayLabel2, weekdayTextSize);
            AlarmUtils.setTextSizeDp(context, weekdayLabel3, weekdayTextSize);
            AlarmUtils.setTextSizeDp(context, weekdayLabel4, weekdayTextSize);
            AlarmUtils.setTextSizeDp(context, weekdayLabel5, weekdayTextSize);
            AlarmUtils.setTextSizeDp(context, weekdayLabel6, weekdayTextSize);
            AlarmUtils.setTextSizeDp(context, weekdayLabel7, weekdayTextSize);

            // Large screens use 18 dp, or 16 dp when portrait with an aspect ratio at or below
            // 1.3; other screens use 14 dp.
            int textSizeForMonthTv = 14;
            if (AlarmUtils.isLargeScreen(context)) {
                textSizeForMonthTv = 18;
                if (ratio <= 1.3 && isPortrait) {
                    textSizeForMonthTv = 16;
                }

                // A screen counts as a tablet when its dp width-to-height ratio lies between 0.8
                // and 1.25 and it is wider than 600 dp; for example 800 by 1000 dp gives 0.8 and
                // qualifies.
                boolean isTablet = false;
                if (context != null) {
                    int screenHeight = context.getResources()
                            .getConfiguration().screenHeightDp;
                    int screenWidth = context.getResources()
                            .getConfiguration().screenWidthDp;
                    double widthToHeight = (float) screenWidth / screenHeight;
                    if (widthToHeight >= 0.8 && widthToHeight <= 1.25 && screenWidth > 600) {
                        isTablet = true;
                    }
                }

                // On large screens that are not tablets, portrait adds 15 dp of bottom padding
                // under both the week number and the month name, keeping their left, top and right
                // padding.
                if (!isTablet) {
                    if (isPortrait && weekNumberView != null && monthTextView != null) {
                        int bottomPaddingDp = 15;
                        int pxVal = (int) AlarmUtils.floatDpToPx(context, bottomPaddingDp);
                        weekNumberView.setPadding(
                                weekNumberView.getPaddingLeft(),
                                weekNumberView.getPaddingTop(),
                                weekNumberView.getPaddingRight(), pxVal);
                        monthTextView.setPadding(
                                monthTextView.getPaddingLeft(),
                                monthTextView.getPaddingTop(),
                                monthTextView.getPaddingRight(), pxVal);
                    }
                }
            } else {
                // On screens that are not large, tall portrait screens get extra bottom padding: 5
                // dp from an aspect ratio of 1.6 and 12 dp from 1.75, for example 12 dp at a ratio
                // of 2.0.
                if (ratio >= 1.6 && isPortrait) {
                    if (weekNumberView != null && monthTextView != null) {
                        int bottomPaddingDp = 5;
                        if (ratio >= 1.75) {
                            bottomPaddingDp = 12;
                        }
                        int pxVal = (int) AlarmUtils.floatDpToPx(context, bottomPaddingDp);
                        weekNumberView.setPadding(
                                weekNumberView.getPaddingLeft(),
                                weekNumberView.getPaddingTop(),
                                weekNumberView.getPaddingRight(), pxVal);
                        monthTextView.setPadding(
                                monthTextView.getPaddingLeft(),
                                monthTextView.getPaddingTop(),
                                monthTextView.getPaddingRight(), pxVal);
                    }
                }
            }
            AlarmUtils.setTextSizeDp(context, monthTextView, textSizeForMonthTv);
        }

        // Hidden here as well as in updateWeekdayVisibility, which runs later in this method with
        // the same rule for tiny mode.
        if (tinyMode) {
            weekdayRow.setVisibility(View.GONE);
        }

        if (tinyMode) {
            monthTextView.setVisibility(View.VISIBLE);
            if (isCurrentMonth) {
                monthTextView.setTextColor(ColorUtils.getDefaultBlue());
            } else {
                monthTextView.setTextColor(Color.BLACK);
            }
        }

        // Week mode always shows the month name, whatever the layout's default visibility for it.
        if (showWeekNumbers) {
            monthTextView.setVisibility(View.VISIBLE);
        }

        this.dayGrid = rootView.findViewById(R.id.gridview);
        // The seven labels follow the week start: Sunday-first puts Sunday in the first label and
        // Saturday in the last, and Monday-first rotates Sunday to the end.
        int firstDay1 = getFirstDayOfWeek();
        if (firstDay1 == Calendar.SUNDAY) {
            if (AppPrefs.zhLocale) {
                this.weekdayLabel1.setText(context
                        .getString(R.string.sun_s));
                this.weekdayLabel2.setText(context
                        .getString(R.string.mon_s));
                this.weekdayLabel3.setText(context
                        .getString(R.string.tue_s));
                this.weekdayLabel4.setText(context
                        .getString(R.string.wed_s));
                this.weekdayLabel5.setText(context
                        .getString(R.string.thu_s));
                this.weekdayLabel6.setText(context
                        .getString(R.string.fri_s));
                this.weekdayLabel7.setText(context
                        .getString(R.string.sat_s));
            } else {
                // Outside the Chinese locale the names come from BGService.weekdayShortFormat;
                // moving one Calendar through the week only changes the weekday, so the rest of
                // the date does not matter.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                String dayOfTheWeek = BGService.weekdayShortFormat.format(c.getTime());
                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                String dayOfTheWeek2 = BGService.weekdayShortFormat.format(c.getTime());
                c.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                String dayOfTheWeek3 = BGService.weekdayShortFormat.format(c.getTime());
                c.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                String dayOfTheWeek4 = BGService.weekdayShortFormat.format(c.getTime());
                c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                String dayOfTheWeek5 = BGService.weekdayShortFormat.format(c.getTime());
                c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                String dayOfTheWeek6 = BGService.weekdayShortFormat.format(c.getTime());
                c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                String dayOfTheWeek7 = BGService.weekdayShortFormat.format(c.getTime());
                // English short names are replaced by single letters
                if (dayOfTheWeek.equals("Sun") || dayOfTheWeek2.equals("Mon")) {
                    this.weekdayLabel1.setText("S");
                    this.weekdayLabel2.setText("M");
                    this.weekdayLabel3.setText("T");
                    this.weekdayLabel4.setText("W");
                    this.weekdayLabel5.setText("T");
                    this.weekdayLabel6.setText("F");
                    this.weekdayLabel7.setText("S");
                } else {
                    this.weekdayLabel1.setText(dayOfTheWeek);
                    this.weekdayLabel2.setText(dayOfTheWeek2);
                    this.weekdayLabel3.setText(dayOfTheWeek3);
                    this.weekdayLabel4.setText(dayOfTheWeek4);
                    this.weekdayLabel5.setText(dayOfTheWeek5);
                    this.weekdayLabel6.setText(dayOfTheWeek6);
                    this.weekdayLabel7.setText(dayOfTheWeek7);
                }
            }

            // Sunday's column gets the red text and Saturday's the accent colour, matching the
            // text colours given to the day cells below.
            weekdayLabel1.setTextColor(sundayColor);
            weekdayLabel2.setTextColor(Color.BLACK);
            weekdayLabel3.setTextColor(Color.BLACK);
            weekdayLabel4.setTextColor(Color.BLACK);
            weekdayLabel5.setTextColor(Color.BLACK);
            weekdayLabel6.setTextColor(Color.BLACK);
            weekdayLabel7.setTextColor(saturdayColor);
        } else if (firstDay1 == Calendar.MONDAY) {
            if (AppPrefs.zhLocale) {
                this.weekdayLabel1.setText(context
                        .getString(R.string.mon_s));
                this.weekdayLabel2.setText(context
                        .getString(R.string.tue_s));
                this.weekdayLabel3.setText(context
                        .getString(R.string.wed_s));
                this.weekdayLabel4.setText(context
                        .getString(R.string.thu_s));
                this.weekdayLabel5.setText(context
                        .getString(R.string.fri_s));
                this.weekdayLabel6.setText(context
                        .getString(R.string.sat_s));
                this.weekdayLabel7.setText(context
                        .getString(R.string.sun_s));
            } else {
                // The same formatted names are placed in Monday-first order, with Sunday's name
                // going to the last label.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                String dayOfTheWeek = BGService.weekdayShortFormat.format(c.getTime());
                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                String dayOfTheWeek2 = BGService.weekdayShortFormat.format(c.getTime());
                c.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                String dayOfTheWeek3 = BGService.weekdayShortFormat.format(c.getTime());
                c.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                String dayOfTheWeek4 = BGService.weekdayShortFormat.format(c.getTime());
                c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                String dayOfTheWeek5 = BGService.weekdayShortFormat.format(c.getTime());
                c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                String dayOfTheWeek6 = BGService.weekdayShortFormat.format(c.getTime());
                c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                String dayOfTheWeek7 = BGService.weekdayShortFormat.format(c.getTime());

                if (dayOfTheWeek.equals("Sun") || dayOfTheWeek2.equals("Mon")) {
                    this.weekdayLabel1.setText("M");
                    this.weekdayLabel2.setText("T");
                    this.weekdayLabel3.setText("W");
                    this.weekdayLabel4.setText("T");
                    this.weekdayLabel5.setText("F");
                    this.weekdayLabel6.setText("S");
                    this.weekdayLabel7.setText("S");
                } else {
                    this.weekdayLabel1.setText(dayOfTheWeek2);
                    this.weekdayLabel2.setText(dayOfTheWeek3);
                    this.weekdayLabel3.setText(dayOfTheWeek4);
                    this.weekdayLabel4.setText(dayOfTheWeek5);
                    this.weekdayLabel5.setText(dayOfTheWeek6);
                    this.weekdayLabel6.setText(dayOfTheWeek7);
                    this.weekdayLabel7.setText(dayOfTheWeek);
                }
            }

            // With a Monday start, Saturday is the sixth label and Sunday the seventh.
            weekdayLabel1.setTextColor(Color.BLACK);
            weekdayLabel2.setTextColor(Color.BLACK);
            weekdayLabel3.setTextColor(Color.BLACK);
            weekdayLabel4.setTextColor(Color.BLACK);
            weekdayLabel5.setTextColor(Color.BLACK);
            weekdayLabel6.setTextColor(saturdayColor);
            weekdayLabel7.setTextColor(sundayColor);
        }

        int day = selectedDay;
        int month = selectedMonth;
        int year = selectedYear;
        // This local Calendar hides the field of the same name; it carries the selected date in
        // the default zone for the header and the week number.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        String yearAndMonthStr = "";

        if (!tinyMode) { // normal view
            if (AppPrefs.zhLocale || AppPrefs.jaLocale) {
                yearAndMonthStr = BGService.yearMonthFormat.format(calendar.getTime());
            } else if (AppPrefs.korLocale) {
                yearAndMonthStr = BGService.dottedYearMonthFormat.format(calendar.getTime());
            } else {
                yearAndMonthStr = BGService.monthYearFormat.format(calendar.getTime());
            }

            if (this.weekNumberView == null || context == null) {
                // do nothing
            } else {
                // The week number comes from the selected date, not from the first of the month.
                // In the Chinese locale a small landscape screen uses the short week_short prefix
                // and every other screen uses the no_x_week pattern.
                int weekNumber = AlarmUtils.getWeekOfYear(calendar);
                if (AppPrefs.zhLocale) {
                    boolean isSmallScreen = AlarmUtils.isSmallScreen(context);
                    if (!AlarmUtils.isPortrait(context) && isSmallScreen) {
                        this.weekNumberView
                                .setText(context.getString(R.string.week_short)
                                        + String.valueOf(weekNumber));
                    } else {
                        this.weekNumberView.setText(context.getString(R.string.no_x_week,
                                String.valueOf(weekNumber)));
                    }
                } else {
                    // Other locales produce a leading space, the week_short string, then "#" and
                    // the number, for example " " + week_short + "#12".
                    this.weekNumberView.setText(new StringBuilder(" ").append(
                            context.getString(R.string.week_short)).append("#")
                            .append(String.valueOf(weekNumber)).toString());
                }
            }
        } else {
            // Tiny mode shows only the short month name, with no year and no week number.
            yearAndMonthStr = BGService.monthShortFormat.format(calendar.getTime());
        }

        monthTextView.setText(yearAndMonthStr);

        // day cells of a month are built once and cached by month
        String fullDate = AlarmUtils.formatDate(1, selectedMonth, selectedYear);
        // A cached list is reused as the same object, not copied, so every view showing this month
        // shares the DayCell instances.
        if (!monthCache.containsKey(fullDate)) {
            int firstDay2 = getFirstDayOfWeek();

            ArrayList<DayCell> days = new ArrayList<>();
            // Starts from the first of the selected month at midnight; startDow (1 = Sunday
            // through 7 = Saturday) and daysInMonth are read from this point.
            Calendar calendar2 = AlarmUtils.getGmt8Calendar();
            calendar2.set(Calendar.DAY_OF_MONTH, 1);
            calendar2.set(Calendar.MONTH, selectedMonth - 1);
            calendar2.set(Calendar.YEAR, selectedYear);
            calendar2.set(Calendar.HOUR_OF_DAY, 0);
            calendar2.set(Calendar.MINUTE, 0);
            calendar2.set(Calendar.SECOND, 0);

            int prevMonth2 = calendar2.get(Calendar.MONTH);
            calendar2.set(Calendar.DAY_OF_MONTH, 1);
            calendar2.set(Calendar.HOUR_OF_DAY, 0);
            calendar2.clear(Calendar.MINUTE);
            calendar2.clear(Calendar.SECOND);
            calendar2.clear(Calendar.MILLISECOND);
            int adjustment = 0;
            int startDow = calendar2.get(Calendar.DAY_OF_WEEK);
            int daysInMonth = calendar2.getActualMaximum(Calendar.DAY_OF_MONTH);

            Calendar calendar3 = AlarmUtils.getGmt8Calendar();
            calendar3.setTime(calendar2.getTime());

            // calendar3 moves back to the first day of the week that holds the 1st. Example: with
            // a Sunday start and the 1st on a Wednesday (4), adjustment is 1 - 4 = -3, which lands
            // on the Sunday before.
            if (firstDay2 == Calendar.SUNDAY) {
                adjustment = Calendar.SUNDAY - startDow;
            } else if (firstDay2 == Calendar.MONDAY) {
                adjustment = Calendar.MONDAY - startDow;
            }
            calendar3.add(Calendar.DATE, adjustment);
            // When the shift stays in the same month (the 1st is already the week start, or a
            // Monday start moves a Sunday 1st forward), a week is taken off so calendar3 lies in
            // the previous month.
            if (calendar3.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)) {
                calendar3.add(Calendar.DATE, -7);
            }

            // number of leading cells (plus one) taken from the previous month
            adjustment = startDow;
            // Leading cells number adjustment - 1. Sunday start: Wednesday gives 3 cells and
            // Sunday gives 0. Monday start: Sunday gives 1 - 1 = 0, which becomes 7, so 6 cells;
            // Monday gives 0 cells.
            if (firstDay2 == Calendar.MONDAY) {
                --adjustment;
            }
            if (adjustment == 0) {
                adjustment = 7;
            }

            // gridMonth and gridYear are read once, which holds because every leading cell falls
            // in the month before the 1st; the month fields stay 1-based.
            int actualMonth = calendar2.get(Calendar.MONTH) + 1;
            int currentYear = calendar2.get(Calendar.YEAR);
            int gridMonth = calendar3.get(Calendar.MONTH) + 1;
            int gridYear = calendar3.get(Calendar.YEAR);

            int i = 1;
            // dow is the column index (0 to 6) and carries across all three loops, so the month
            // days and trailing days continue in the column where the previous loop stopped.
            int dow = 0;
            while (i < adjustment) {
                int gridDay = calendar3.get(Calendar.DAY_OF_MONTH);
                int dayOfWeek = calendar3.get(Calendar.DAY_OF_WEEK);
                AlarmUtils.formatTwoDigitsWithPrefix(prevMonth2);
                AlarmUtils.formatTwoDigitsWithPrefix(gridDay);

                boolean hasEvent = false;
                // Holiday marks are looked up only when a public holiday set is chosen and
                // HolidayData.cache is loaded; hasCachedDate takes a 0-based month.
                if (AppPrefs.publicHolidayIndex > 0) {
                    if (HolidayData.cache != null) {
                        hasEvent = AlarmUtils.hasCachedDate(gridDay, gridMonth - 1, gridYear);
                    }
                }

                // Days outside the month are light grey, except the Sunday column and holidays,
                // which use the translucent red.
                int textColor = Color.LTGRAY;
                if (firstDay2 == Calendar.SUNDAY && dow == 0) {
                    textColor = ColorUtils.getTranslucentRed();
                } else if ((firstDay2 == Calendar.MONDAY && dow == 6) || hasEvent) {
                    textColor = ColorUtils.getTranslucentRed();
                } else {
                    ColorUtils.getLightGray();
                }

                // For these leading cells weekday holds the Calendar.DAY_OF_WEEK value, while the
                // month and trailing cells store the column index.
                addDay(days, gridDay, dayOfWeek, gridMonth, gridYear, "", false, 0, textColor, null, hasEvent);
                calendar3.add(Calendar.DATE, 1);
                ++i;
                ++dow;
            }

            for (i = 1; i <= daysInMonth; ++i) {
                boolean hasEvent = false;
                if (AppPrefs.publicHolidayIndex > 0) {
                    if (HolidayData.cache != null) {
                        hasEvent = AlarmUtils.hasCachedDate(i, actualMonth - 1, currentYear);
                    }
                }

                // Wraps the column at the start of each day, so after the last day dow is between
                // 1 and 7.
                if (dow == 7) {
                    dow = 0;
                }

                // Days of the month are black; the Sunday column and holidays use sundayColor, and
                // the Saturday column (6 for a Sunday start, 5 for a Monday start) uses
                // saturdayColor.
                int textColor = Color.BLACK;
                if (firstDay2 == Calendar.SUNDAY && dow == 0) {
                    textColor = sundayColor;
                } else if ((firstDay2 == Calendar.MONDAY && dow == 6) || hasEvent) {
                    textColor = sundayColor;
                } else if ((firstDay2 == Calendar.SUNDAY && dow == 6) || (firstDay2 == Calendar.MONDAY && dow == 5)) {
                    textColor = saturdayColor;
                } else {
                    ColorUtils.getBlack();
                }

                addDay(days, i, dow, actualMonth, currentYear, "", true, 0, textColor, null, hasEvent);
                ++dow;
            }

            i = 1;
            // Trailing cells fill the last row from the next month until the column reaches 7.
            // Example: with a Sunday start, a 30-day month starting on Wednesday has 3 + 30 = 33
            // cells and dow ends at 5, so 2 trailing cells make 35; a row that ends exactly full
            // adds none.
            calendar2.add(Calendar.MONTH, 1);
            startDow = calendar2.get(Calendar.DAY_OF_WEEK);
            daysInMonth = calendar2.getActualMaximum(Calendar.DAY_OF_MONTH);
            currentYear = calendar2.get(Calendar.YEAR);
            actualMonth = calendar2.get(Calendar.MONTH) + 1;

            // fill the last week with days of the next month
            while (i <= daysInMonth && dow != 7) {
                boolean hasEvent = false;
                if (AppPrefs.publicHolidayIndex > 0) {
                    if (HolidayData.cache != null) {
                        hasEvent = AlarmUtils.hasCachedDate(i, actualMonth - 1, currentYear);
                    }
                }

                int textColor = Color.LTGRAY;
                if (firstDay2 == Calendar.SUNDAY && dow == 0) {
                    textColor = ColorUtils.getTranslucentRed();
                } else if ((firstDay2 == Calendar.MONDAY && dow == 6) || hasEvent) {
                    textColor = ColorUtils.getTranslucentRed();
                } else {
                    ColorUtils.getLightGray();
                }
                addDay(days, i, dow, actualMonth, currentYear, "", false, 0, textColor, null, hasEvent);
                ++dow;
                ++i;
            }

            // The new list becomes this view's data and the shared cache entry for the month.
            this.days = days;
            monthCache.put(fullDate, this.days);
        } else {
            this.days = monthCache.get(fullDate);
        }

        // Each render attaches a fresh touch listener and adapter, so the grid always reads the
        // state set by this call.
        this.dayGrid.setOnTouchListener(new MiniMonthTouchListener(this));
        this.adapter = new DayAdapter(context, this.days);
        this.dayGrid.setAdapter(this.adapter);
        this.dayGrid.expandToContent = true;

        // In week mode on portrait screens with an aspect ratio of at most 1.8, a six-row month
        // (42 cells) hides the weekday row to save height; every other case follows
        // updateWeekdayVisibility.
        if (showWeekNumbers) {
            if (AlarmUtils.isPortrait(context) && ratio <= 1.8f && days != null && days.size() >= 42) {
                weekdayRow.setVisibility(View.GONE);
            } else {
                updateWeekdayVisibility();
            }
        } else {
            updateWeekdayVisibility();
        }

        // Small screens always hide the weekday row, and with an aspect ratio of at most 1.8 and
        // exactly six rows they also hide weekNumberBar; any exception here is printed and the
        // render still completes.
        if (context != null) {
            try {
                boolean isSmallScreen = AlarmUtils.isSmallScreen(context);
                if (isSmallScreen) {
                    if (weekdayRow != null) {
                        weekdayRow.setVisibility(View.GONE);
                    }

                    if (days != null) {
                        float ratio2 = AlarmUtils.getScreenAspectRatio(context);
                        if (ratio2 <= 1.8 && days.size() == 42) {
                            RelativeLayout weekNumberBar = rootView.findViewById(R.id.weekNumberBar);
                            if (weekNumberBar != null) {
                                weekNumberBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private boolean showWeekNumbers = false;
}
