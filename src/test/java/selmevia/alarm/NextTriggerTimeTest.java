/*
 * Compares ClockFragment.nextTriggerTime with an instant the test works out from the same now. The
 * default zone is set to Asia/Tokyo before each test and restored after it, and the alarm's hour
 * is now's hour plus 12, so the ring time is never within minutes of now. expected finds the first
 * allowed day for that clock time; each test passes it the days the repeat code should permit.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.EnumSet;
import java.util.Set;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 4: ClockFragment.nextTriggerTime reads "now" from Calendar.getInstance() (the real clock),
 * so the time zone is fixed and the expected ring time is worked out from the same now. The alarm
 * is set 12 hours off now's clock time, so no ring time can slip by between the two.
 */
@RunWith(RobolectricTestRunner.class)
public class NextTriggerTimeTest {
    private static final ZoneId ZONE = ZoneId.of("Asia/Tokyo"); // no daylight saving
    private final Context context = RuntimeEnvironment.getApplication();
    private TimeZone savedZone;
    private ZonedDateTime now;
    /**
     * The alarm's clock time, fixed once per test from now.
     */
    private int hour, minute;

    @Before
    public void fixZone() throws Exception {
        TestSupport.freshProcess();
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(ZONE));
        now = ZonedDateTime.now(ZONE);
        // Example: at 14:37 the alarm is set for 2:37; at 23:05, (23 + 12) % 24 gives 11:05, so
        // the hour stays within 0 to 23.
        hour = (now.getHour() + 12) % 24;
        minute = now.getMinute();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    private Alarm enabledAlarm(long repeatMode, String code) {
        Alarm a = new Alarm();
        a.enableNum = 1;
        a.hourNum = hour;
        a.minNum = minute;
        a.repeatModeNum = repeatMode;
        // A null code leaves repeatDetail at the Alarm's default value.
        if (code != null) a.repeatDetail = code;
        return a;
    }

    /** The first hour:minute after now that falls on one of the days. */
    private long expected(Set<DayOfWeek> days) {
        // Example: on a Wednesday at 14:37 today's 2:37 has passed, so the time moves to Thursday
        // 2:37; with only Saturday and Sunday allowed it walks on to Saturday 2:37.
        ZonedDateTime t = now.toLocalDate().atTime(hour, minute).atZone(ZONE);
        if (!t.isAfter(now)) t = t.plusDays(1);
        while (!days.contains(t.getDayOfWeek())) t = t.plusDays(1);
        return t.toInstant().toEpochMilli();
    }

    @Test
    public void weekdayAndWeekendCodesRingOnTheirNextDay() {
        assertEquals(expected(EnumSet.range(DayOfWeek.MONDAY, DayOfWeek.FRIDAY)),
                ClockFragment.nextTriggerTime(enabledAlarm(AlarmConfigActivity.ALARM_TYPE_REGULAR, "12345"), context));
        assertEquals(expected(EnumSet.of(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY)),
                ClockFragment.nextTriggerTime(enabledAlarm(AlarmConfigActivity.ALARM_TYPE_REGULAR, "67"), context));
    }

    @Test
    public void newAlarmsEmptyCodeAndOneTimeAlarmRingAtTheNextClockTime() {
        long anyDay = expected(EnumSet.allOf(DayOfWeek.class));
        // A new alarm leaves repeatDetail at its default; it goes through the database as
        // AlarmConfigActivity saves it and as BGService.scheduleMainAlarms reads it.
        AlarmDbHelper db = new AlarmDbHelper(context);
        // The alarm goes through insert and read, so the repeat fields are those the database
        // gives back.
        db.insertAlarm(enabledAlarm(AlarmConfigActivity.ALARM_TYPE_REGULAR, null));
        assertEquals(anyDay, ClockFragment.nextTriggerTime(db.getAllAlarms().get(0), context));
        // The one-time switch sets repeatModeNum 1: then the code's days do not count, even one
        // that names only the day after.
        DayOfWeek ringDay = Instant.ofEpochMilli(anyDay).atZone(ZONE).getDayOfWeek();
        // getValue is 1 for Monday to 7 for Sunday, matching the code digits, and plus(1) wraps
        // Sunday to Monday; a Thursday ring day gives "5".
        String dayAfter = String.valueOf(ringDay.plus(1).getValue()); // "1".."7" = Mon..Sun
        // With repeat mode 1 and code "5" the alarm still rings on Thursday, the next clock time.
        assertEquals(anyDay, ClockFragment.nextTriggerTime(enabledAlarm(1, dayAfter), context));
    }
}
