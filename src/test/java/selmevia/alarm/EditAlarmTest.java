/*
 * Drives AlarmConfigActivity in edit mode under Robolectric. Tests store an alarm with
 * TestSupport.storedAlarm, open it through openForEdit with the "edit" and "id" extras, click rows
 * found by their title and the dialogs they open, and read the outcome back through AlarmDbHelper
 * or the shadow AlarmManager. Tests that read the database run pause, stop and destroy first,
 * because the screen also saves on pause. The repeat-text test calls the static formatRepeatDays
 * directly, and the preview test registers DefaultAlarmSoundProvider plus a media info so the
 * player can reach its end.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 4 of issue 5: AlarmConfigActivity edits, removes and describes an alarm's repeat days. */
@RunWith(RobolectricTestRunner.class)
public class EditAlarmTest {
    /**
     * The Robolectric application, shared by the database helpers, preference access and the edit
     * intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void prefsOfThisApp() throws Exception {
        // Runs before every test so each starts from the state TestSupport.freshProcess sets up;
        // its return value is not needed here.
        TestSupport.freshProcess();
    }

    @Test
    public void editingTimeAndRepeatDaysIsSaved() {
        int id = TestSupport.storedAlarm(7, "12345", 0);
        ActivityController<AlarmConfigActivity> config = openForEdit(id);

        // Every click is followed by TestSupport.idle so posted work, such as showing the dialog,
        // has run before the latest dialog is fetched.
        row(config.get(), R.string.time).performClick();
        TestSupport.idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is moved to 9:15 and only the positive button applies it, which the saved
        // hourNum and minNum check below.
        picker.updateTime(9, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        row(config.get(), R.string.repeat).performClick();
        TestSupport.idle();
        // Clearing chk1 and setting chk6 turns the stored code "12345" into "23456", which the
        // summary lists as Tue through Sat.
        AlertDialog repeat = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) repeat.findViewById(R.id.chk1)).setChecked(false);
        ((CheckBox) repeat.findViewById(R.id.chk6)).setChecked(true);
        repeat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Tue, Wed, Thu, Fri, Sat",
                ((TextView) row(config.get(), R.string.repeat).findViewById(R.id.tvSummary)).getText().toString());

        // Save from the menu, then run the rest of the lifecycle so the save on pause has also
        // finished before the row is read.
        shadowOf(config.get()).clickMenuItem(R.id.action_save);
        config.pause().stop().destroy();

        // A new helper reads the row from the database, not from the activity's own Alarm object.
        Alarm saved = new AlarmDbHelper(app).getAlarm(id);
        assertEquals(9, saved.hourNum);
        assertEquals(15, saved.minNum);
        assertEquals("23456", saved.repeatDetail);
        // Picking a time switches the alarm on.
        assertEquals(1, saved.enableNum);
    }

    @Test
    public void removeFromTheMenuAfterConfirmDeletesTheRowAndCancelsItsAlarm() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        int id = TestSupport.storedAlarm(7, "12345", 1);
        // Scheduling gives the enabled alarm one AlarmManager entry, so the count of zero at the
        // end shows that removal cancelled it.
        BGService.scheduleMainAlarms(app);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        ActivityController<AlarmConfigActivity> config = openForEdit(id);

        // Remove only asks; the row is deleted after the confirm dialog's positive button.
        shadowOf(config.get()).clickMenuItem(R.id.action_remove);
        TestSupport.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Leaving the screen saves on pause; a removed alarm must not come back.
        config.pause().stop().destroy();

        assertEquals(0, new AlarmDbHelper(app).getAllAlarms().size());
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    @Test
    public void repeatDaysTextForWeekdayWeekendAndHolidayCodes() {
        // Digits 1 to 7 are Monday to Sunday, "n" skips public holidays and "p" adds them; with
        // holiday index 0 the letters add nothing to the text, an empty code reads as every day,
        // and repeat mode 1 reads as one time whatever the days.
        assertEquals("Mon to Fri", repeatText("12345n", 0));
        assertEquals("Sat, Sun", repeatText("67p", 0));
        assertEquals("Every day", repeatText("", 0));
        assertEquals("One time", repeatText("12345", 1));

        // With a holiday region chosen the holiday codes are described too.
        AppPrefs.getInstance(app).setPublicHolidayIndex(1);
        try {
            assertEquals("Mon to Fri, except public holidays", repeatText("12345n", 0));
            assertEquals("Sat, Sun, Public holidays", repeatText("67p", 0));
            // A day list that is not a named group takes the holiday exception in parentheses
            // rather than after a comma.
            assertEquals("Mon, Wed, Fri (except public holidays)", repeatText("135n", 0));
            assertEquals("Every day, except public holidays", repeatText("n", 0));
        } finally {
            // Resets the index to 0 even when an assertion fails, so the setting does not stay at
            // 1.
            AppPrefs.getInstance(app).setPublicHolidayIndex(0);
        }
    }

    @Test
    public void aPreviewThatPlaysToItsEndGivesItsPlayerBack() {
        // Lets RingtoneHelper resolve sound id 42 through the provider.
        Robolectric.setupContentProvider(DefaultAlarmSoundProvider.class, "media");
        String soundId = String.valueOf(DefaultAlarmSoundProvider.ID);
        // MediaInfo(1000, 0) declares a 1000 ms clip with no preparation delay for that URI, so
        // playback can finish inside the 2 seconds idled below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneHelper.getRingtoneUri(app, soundId)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Alarm alarm = new AlarmDbHelper(app).getAlarm(TestSupport.storedAlarm(7, "12345", 1));
        alarm.soundUri = soundId;
        new AlarmDbHelper(app).updateAlarm(alarm);
        ActivityController<AlarmConfigActivity> config = openForEdit(alarm.idpk);
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so the preview's player can be
        // inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        config.get().findViewById(R.id.btnPreview).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // END means the player was released after completion, not merely stopped at the end of the
        // clip.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    /**
     * An unsaved Alarm with only the two repeat fields set, enough for formatRepeatDays.
     */
    private String repeatText(String days, int repeatMode) {
        Alarm alarm = new Alarm();
        alarm.repeatDetail = days;
        alarm.repeatModeNum = repeatMode;
        return AlarmConfigActivity.formatRepeatDays(app, alarm);
    }

    private ActivityController<AlarmConfigActivity> openForEdit(int id) {
        Intent edit = new Intent(app, AlarmConfigActivity.class).putExtra("edit", true).putExtra("id", id);
        // setup takes the activity through create, start and resume, and the idle then runs
        // anything those steps posted.
        ActivityController<AlarmConfigActivity> config = Robolectric.buildActivity(AlarmConfigActivity.class, edit).setup();
        TestSupport.idle();
        return config;
    }

    /** The settings row whose title is the given string. */
    private static View row(AlarmConfigActivity activity, int titleRes) {
        ViewGroup rows = activity.findViewById(R.id.holderLayout);
        // Searches only holderLayout's direct children; a child without tvTitle is skipped, and
        // when no title matches the test fails with the missing title in the message.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null && title.getText().toString().equals(activity.getString(titleRes))) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + activity.getString(titleRes));
    }
}
