/*
 * Seek bar listener for the volume dialog. When the user touches or drags the bar it starts the
 * fragment's preview player if it is not playing, so the level can be heard. A drag sets the alarm
 * stream volume to the bar's progress and saves that value in AppPrefs.
 */
package selmevia.alarm;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final VolumeDialogFragment fragment;

    VolumeSeekListener(VolumeDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser)
        {
            // Only changes made by the user play sound and save the level; changes set in code are
            // ignored.
            if (!this.fragment.player.isPlaying())
            {
                this.fragment.player.start();
            }

            AudioManager am = (AudioManager) this.fragment.getActivity().getSystemService(Context.AUDIO_SERVICE);
            // The stream takes the new progress, which is saved on the next line. Flag 0 shows no
            // system volume UI.
            am.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);

            // The saved value is what onStartTrackingTouch applies on the next touch.
            AppPrefs.getInstance(this.fragment.getActivity()).setGlobalAlarmVolNum(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        if (!this.fragment.player.isPlaying())
        {
            this.fragment.player.start();
        }
        AudioManager am = (AudioManager) this.fragment.getActivity().getSystemService(Context.AUDIO_SERVICE);
        // On touch the stream is first set to the saved global volume, so playback starts at the
        // stored level before any drag changes it.
        am.setStreamVolume(AudioManager.STREAM_ALARM, AppPrefs.globalAlarmVolNum, 0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
