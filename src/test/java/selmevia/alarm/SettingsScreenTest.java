/*
 * Drives the settings screen under Robolectric and checks what two of its preferences store: the
 * holiday region picked from a list dialog, and the alarm volume dragged on a bar in its own
 * dialog. Each test builds AppPreferenceActivity, clicks a preference on its settingsFragment and
 * idles the main looper so the dialog shows. It then acts on that dialog and reads back the
 * default SharedPreferences and, after finish, the result code. setUp resets the app's statics
 * before each test, so no value set by one test reaches the next within the same Robolectric run.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 1: the settings screen (menu settings → AppPreferenceActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Resets statics such as AppPrefs' singleton and HolidayData, so it must run before any
        // activity is built; the prefs object fetched above stays valid, since only statics are
        // reset.
        TestSupport.freshProcess();
    }

    @Test
    public void choosingARegionStoresItAndReturnsOk() {
        HolidayData.loadRegionData(app); // as BGService does at start
        AppPreferenceActivity activity = Robolectric.buildActivity(AppPreferenceActivity.class).setup().get();
        // The key is the stored preference name; the same key is read back from SharedPreferences
        // below, so a rename must change both.
        ListPreference region = activity.settingsFragment.findPreference("sp_public_holiday_index");

        // performClick opens the ListPreference's dialog, but it only shows after the main looper
        // runs, which is why idle comes before getLatestDialog.
        region.performClick();
        TestSupport.idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position and id 2 pick the third row. The test assumes the rows follow
        // HolidayData.holidays in order, because it checks the result against holidays.get(2).
        list.performItemClick(null, 2, 2);
        TestSupport.idle();

        HolidayRegion chosen = HolidayData.holidays.get(2);
        // The preference holds the region's id as a string, which need not equal the row index 2;
        // a test that compared with "2" would pass only by chance.
        assertEquals(String.valueOf(chosen.id), prefs.getString("sp_public_holiday_index", null));
        assertEquals(chosen.name, region.getTitle().toString());
        // The result code is read after finish, so whatever setResult the activity called while it
        // was open, or on its way out, is what gets counted.
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void movingTheVolumeBarStoresItAndSetsTheAlarmStream() {
        // Starting from 7 means the later value 3 can only come from the bar moving, not from a
        // default or a leftover.
        AppPrefs.globalAlarmVolNum = 7;
        // the device's default alarm sound, which the dialog plays while the bar moves
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppPreferenceActivity activity = Robolectric.buildActivity(AppPreferenceActivity.class).setup().get();
        activity.settingsFragment.findPreference("sp_set_alarm_volume").performClick();
        TestSupport.idle();
        // The volume dialog is found under the fragment tag "timePicker", the tag the preference
        // click shows it with; a different tag would make this null.
        DialogFragment volume = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timePicker");
        SeekBar bar = volume.getDialog().findViewById(R.id.seekbar);

        // Calling the listener directly with fromUser true acts like a drag without touch events;
        // the bar's own progress is left as it was.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true); // the user drags to 3

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Both the stored preference and the system alarm stream must already read 3 before OK is
        // pressed, so the listener has to write both while the bar moves.
        assertEquals(3, prefs.getInt("sp_global_alarm_vol_num", -1));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // OK closes the dialog, and its player is given back.
        MediaPlayer player = ((VolumeDialogFragment) volume).player;
        ((AlertDialog) volume.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // END is the state MediaPlayer enters after release(), so the player is taken from the
        // fragment before OK, while the fragment still holds it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
