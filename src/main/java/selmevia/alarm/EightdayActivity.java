/*
 * Builds the week view in code. onCreate applies the theme, creates a ViewPager with a fixed id,
 * and gives it a DayPagerAdapter whose pages each receive a date bundle for one week. The pager
 * jumps to the middle page only on a fresh start; after recreation, the pager's saved state keeps
 * the week the user was on.
 */
package selmevia.alarm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

/**
 * The week view: a pager of EightDayFragment pages, one week each, where the user marks days as
 * his holiday or not. Opened from the main menu's "adjust holiday" item and ClockFragment's
 * schedule icon; it starts on the current week and pages a year back and a year forward.
 */
public class EightdayActivity extends AppCompatActivity {
    /**
     * True makes the pager show plain empty fragments instead of week pages.
     */
    public static boolean blankPages = false;

    /**
     * 52 weeks back, the current week, and 52 weeks ahead: 52 + 1 + 52 = 105 pages.
     */
    static final int WEEK_COUNT = 105;
    static final int CURRENT_WEEK_POSITION = 52;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlarmUtils.applyThemeToActivity(this, this, true);
        setTitle(R.string.holiday_adjustment);

        ViewPager pager = new ViewPager(this);
        // A fixed id lets the pager and its fragments restore their state after the activity is
        // recreated.
        pager.setId(R.id.eightdayPager);
        setContentView(pager);
        pager.setAdapter(new DayPagerAdapter(getSupportFragmentManager()));
        if (savedInstanceState == null) {
            pager.setCurrentItem(CURRENT_WEEK_POSITION);
        }
    }

    /**
     * Page n shows the week holding today plus (n - CURRENT_WEEK_POSITION) weeks.
     */
    static class DayPagerAdapter extends StatefulFragmentPagerAdapter {

        DayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * "day", "month" (one-based) and "year" of a day in the page's week, the arguments
         * EightDayFragment reads.
         */
        Bundle getDateBundle(int position) {
            Calendar calendar = Calendar.getInstance();
            // Position 52 gives today, and position 50 gives today minus 14 days. Adding whole
            // weeks keeps the weekday, and Calendar carries the change across month and year ends.
            calendar.add(Calendar.DATE, (position - CURRENT_WEEK_POSITION) * 7);
            Bundle bundle = new Bundle();
            bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
            bundle.putInt("month", calendar.get(Calendar.MONTH) + 1);
            bundle.putInt("year", calendar.get(Calendar.YEAR));
            return bundle;
        }

        @Override
        public int getCount() {
            return WEEK_COUNT;
        }
    }
}
