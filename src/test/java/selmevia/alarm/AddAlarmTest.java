/*
 * Drives the add-alarm flow end to end. The menu item opens a time picker, and confirming it
 * starts AlarmConfigActivity. The test rebuilds that screen from the captured intent and leaves it
 * with the home button. It then resumes the home screen to check both the database and the list.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
        // Registers the default-sound provider under the "media" authority. The new alarm then
        // gets DefaultAlarmSoundProvider.ID as its soundUri, which the last checks expect.
        Robolectric.setupContentProvider(DefaultAlarmSoundProvider.class, "media");
    }

    @Test
    public void addFromTheMenuThroughThePickerCreatesAThirdAlarm() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        shadowOf(home.get()).clickMenuItem(R.id.action_add);
        TestSupport.idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 6:30 is set on the picker, so the saved row has to show hourNum 6 and minNum 30.
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        Intent add = shadowOf(app).getNextStartedActivity();
        // Its extras are checked by what the screen saves below: the time, and a third row (not an edit).
        assertEquals(AlarmConfigActivity.class.getName(), add.getComponent().getClassName());

        // Home is paused and stopped before the config screen is built, as when one screen
        // replaces another. It is restarted only after the config screen is destroyed, so the list
        // reloads afterwards.
        home.pause().stop();
        ActivityController<AlarmConfigActivity> config = Robolectric.buildActivity(AlarmConfigActivity.class, add).setup();
        // Only the up button is pressed. The three rows found afterwards show that leaving the
        // screen this way saves the alarm.
        shadowOf(config.get()).clickMenuItem(android.R.id.home);
        config.pause().stop().destroy();
        home.restart().resume();
        TestSupport.idle();

        List<Alarm> alarms = new AlarmDbHelper(app).getAllAlarms();
        // Two alarms exist after freshProcess, so the new one is the third, at index 2.
        assertEquals(3, alarms.size());
        Alarm added = alarms.get(2);
        assertEquals(6, added.hourNum);
        assertEquals(30, added.minNum);
        assertEquals(1, added.enableNum);
        // The string form of the provider's ID, which is the default sound given to the new alarm
        // here.
        assertEquals(String.valueOf(DefaultAlarmSoundProvider.ID), added.soundUri);
        assertEquals(3, ((ListView) home.get().findViewById(R.id.lvAlarm)).getAdapter().getCount());
    }
}
