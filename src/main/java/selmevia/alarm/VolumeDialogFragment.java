/*
 * Shows a dialog with a seek bar for the alarm volume and prepares a looping player on the default
 * alarm sound. onCreateDialog reads the saved volume from AppPrefs, sets the bar's range to the
 * alarm stream's maximum, brings the stream volume to the saved value and prepares the player with
 * alarm audio attributes. VolumeSeekListener is handed the fragment to react to bar changes.
 * onDismiss stops and releases the player, so each dialog prepares and frees its own player.
 */
package selmevia.alarm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.IOException;

public class VolumeDialogFragment extends DialogFragment
{
    MediaPlayer player;

    @SuppressLint("NewApi")
    private void configureAudioAttributes()
    {
        AlarmUtils.isOptionEnabled();

        try {
            // USAGE_ALARM routes playback to the alarm stream, which is the stream the bar's range
            // and the saved volume refer to.
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.volume_change_dialog, null);
        SeekBar bar = (SeekBar)view.findViewById(R.id.seekbar);

        AppPrefs.getInstance(getActivity()).getGlobalAlarmVolNum();
        // The range 0 to 7 stays in place only when no AudioManager is available; otherwise the
        // alarm stream's maximum replaces it below.
        bar.setMax(7);
        bar.setProgress(AppPrefs.globalAlarmVolNum);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        try {
            player = new MediaPlayer();

            player.setDataSource(getActivity(), notification);
            player.setLooping(true);

            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                bar.setMax(maxVol);
            }

            // Make sure the current alarm stream volume matches the saved alarm volume.
            AlarmUtils.isOptionEnabled();
            int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            // The stream is written only when it differs from the saved value, and flags 0 keeps
            // the system volume panel from showing.
            if(currentVol != AppPrefs.globalAlarmVolNum) {
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, AppPrefs.globalAlarmVolNum, 0);
            }

            configureAudioAttributes();

            // prepare runs synchronously and must follow setDataSource and the attributes. Any of
            // the caught failures is only printed, and the dialog is still built.
            player.prepare();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        bar.setOnSeekBarChangeListener(new VolumeSeekListener(this));

        // The OK listener does nothing itself; the dialog closes on the positive button, and
        // onDismiss then frees the player.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getString(R.string.alarm_volume))
                .setView(view)
                .setPositiveButton(R.string.ok, new VolumeDialogOkListener(this))
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        try {
            // The player is null if onCreateDialog never ran. Stopping is skipped unless it is
            // playing; the player is released either way, and the next dialog prepares its own.
            if(player != null) {
                if(player.isPlaying()) player.stop();
                player.release();
                player = null;
            }
        }

        catch(IllegalStateException ex) {
            ex.printStackTrace();
        }
    }
}
