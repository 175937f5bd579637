/*
 * Tests the home list against two seeded alarms, the first at 7:00 and the second at 8:00, both
 * starting disabled. One test turns the first row's switch on and checks the saved row and the
 * single AlarmManager entry. The other removes the first row through its long-press popup and
 * confirmation, then checks that both its row and its scheduled broadcast are gone.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2 of issue 5: the alarm list's switch, and removing a row through its long-press popup. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by both tests to read Robolectric's record of scheduled alarms.
     */
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private MainActivity main;
    private ListView list;

    @Before
    public void homeWithSeededAlarms() throws Exception {
        TestSupport.freshProcess();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        // Taken after idle, so the rows already exist as child views for getChildAt.
        list = main.findViewById(R.id.lvAlarm);
    }

    @Test
    public void switchingAnAlarmOnSavesAndSchedulesIt() throws Exception {
        // The list ignores switch changes within a second of its creation (wall-clock time).
        Thread.sleep(1100);
        ((SwitchCompat) list.getChildAt(0).findViewById(R.id.toggleEnable)).performClick();
        TestSupport.idle();

        Alarm seven = new AlarmDbHelper(app).getAllAlarms().get(0);
        assertEquals(7, seven.hourNum);
        assertEquals(1, seven.enableNum);

        List<ScheduledAlarm> scheduled = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The pending intent's ALARM_ID extra links the scheduled entry back to the row's idpk.
        assertEquals(seven.idpk, shadowOf(scheduled.get(0).operation).getSavedIntent().getIntExtra("ALARM_ID", -1));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).triggerAtTime);
        // The trigger has to lie in the future and at 7:00 local time, on whichever day that
        // falls.
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
    }

    @Test
    public void removeFromThePopupAfterConfirmDeletesTheRowAndCancelsItsAlarm() {
        // The alarm is enabled straight in the database and scheduled through BGService. Removal
        // then starts from one live entry without using the switch or its one-second delay.
        AlarmDbHelper db = new AlarmDbHelper(app);
        Alarm seven = db.getAllAlarms().get(0);
        seven.enableNum = 1;
        db.updateAlarm(seven);
        db.close();
        BGService.scheduleMainAlarms(app);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        // The long-press is sent to the list's listener directly, with position 0 and id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        TestSupport.idle();
        ListView popup = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The label is checked before the click, so a change in item order fails here and not at
        // the click.
        assertEquals(main.getString(R.string.remove), popup.getAdapter().getItem(1).toString());
        popup.performItemClick(popup.getChildAt(1), 1, popup.getItemIdAtPosition(1));
        TestSupport.idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The removal goes through a confirmation dialog, answered with its positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        List<Alarm> left = new AlarmDbHelper(app).getAllAlarms();
        assertEquals(1, left.size());
        assertEquals(8, left.get(0).hourNum);
        assertEquals(1, list.getAdapter().getCount());
        // Removing the row also cancels its AlarmManager entry. None remain, because the 8:00
        // alarm was never scheduled.
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
    }
}
