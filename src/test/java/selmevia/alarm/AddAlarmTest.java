package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 3 of issue 5: menu add, the time picker, then AlarmConfigActivity saves the new alarm. */
@RunWith(RobolectricTestRunner.class)
public class AddAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void firstStart() throws Exception {
        TestSupport.freshProcess();
        Robolectric.setupContentProvider(DefaultAlarmSoundProvider.class, "media");
    }

    @Test
    public void addFromTheMenuThroughThePickerCreatesAThirdAlarm() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        shadowOf(home.get()).clickMenuItem(R.id.action_add);
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmConfigActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(6, add.getIntExtra("hour", 0));
        assertEquals(30, add.getIntExtra("minute", 0));
        assertFalse(add.getBooleanExtra("edit", true));
        assertEquals(-1, add.getIntExtra("id", 0));

        home.pause().stop();
        ActivityController<AlarmConfigActivity> config = Robolectric.buildActivity(AlarmConfigActivity.class, add).setup();
        shadowOf(config.get()).clickMenuItem(android.R.id.home);
        config.pause().stop().destroy();
        home.restart().resume();
        idle();

        List<Alarm> alarms = new AlarmDbHelper(app).getAllAlarms();
        assertEquals(3, alarms.size());
        Alarm added = alarms.get(2);
        assertEquals(6, added.hourNum);
        assertEquals(30, added.minNum);
        assertEquals(1, added.enableNum);
        assertEquals(String.valueOf(DefaultAlarmSoundProvider.ID), added.soundUri);
        assertEquals(3, ((ListView) home.get().findViewById(R.id.lvAlarm)).getAdapter().getCount());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
