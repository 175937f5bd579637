/*
 * Starts MainActivity on a clean process with DefaultAlarmSoundProvider registered as the media
 * provider. The first test checks the two seeded alarms both in the database and through the list
 * adapter. The second finds threads running ClockFragment.SecondHandLoop by scanning every live
 * thread's stack before and after start, then requires them to end once the activity is destroyed.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 1 of issue 5: the home screen on a first start. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void firstStart() throws Exception {
        TestSupport.freshProcess();
        // Seeded alarms get their default sound from this provider, so it must be registered
        // before MainActivity starts.
        Robolectric.setupContentProvider(DefaultAlarmSoundProvider.class, "media");
    }

    @Test
    public void firstStartSeedsTwoDisabledAlarmsWithTheDefaultSoundAndListsThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();

        List<Alarm> alarms = new AlarmDbHelper(app).getAllAlarms();
        assertEquals(2, alarms.size());
        for (Alarm alarm : alarms) {
            assertEquals(0, alarm.enableNum);
            // The seeded sound id resolves through the provider to its title, "Beep".
            assertEquals(DefaultAlarmSoundProvider.TITLE, RingtoneHelper.getRingtoneById(app, alarm.soundUri).name);
        }

        ListView list = main.findViewById(R.id.lvAlarm);
        assertEquals(2, list.getAdapter().getCount());
        // The time text is checked with endsWith, so text before the clock time is allowed.
        assertRow(list, 0, "7:00", "Mon to Fri");
        assertRow(list, 1, "8:00", "Sat, Sun");
    }

    /** Each clock view's second-hand thread ends with the view. */
    @Test
    public void leavingTheHomeScreenEndsTheClockThread() throws Exception {
        Set<Thread> before = clockThreads();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        Set<Thread> started = new HashSet<>();
        // Polls up to 100 times at 10 ms, about one second, since the thread may start after setup
        // returns; removing the earlier set keeps only threads this activity started.
        for (int i = 0; i < 100 && started.isEmpty(); i++) { // until the new thread is running
            Thread.sleep(10);
            started = clockThreads();
            started.removeAll(before);
        }
        assertFalse(started.isEmpty());

        // After destroy each clock thread gets up to 2 seconds to finish; one still alive then
        // fails the test.
        main.pause().stop().destroy();
        for (Thread thread : started) {
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }

    /**
     * A thread counts when any frame of its current stack belongs to SecondHandLoop; each call is
     * a single snapshot, which is why the caller polls.
     */
    private static Set<Thread> clockThreads() {
        Set<Thread> found = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().equals(ClockFragment.SecondHandLoop.class.getName())) found.add(e.getKey());
            }
        }
        return found;
    }

    private static void assertRow(ListView list, int position, String time, String repeat) {
        // Asks the adapter for a row with no view to reuse, as a list would on first display.
        View row = list.getAdapter().getView(position, null, list);
        assertTrue(((TextView) row.findViewById(R.id.tvTime)).getText().toString().endsWith(time));
        assertEquals(repeat, ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        // Seeded alarms are disabled, so each row's switch is unchecked.
        assertFalse(((SwitchCompat) row.findViewById(R.id.toggleEnable)).isChecked());
    }
}
