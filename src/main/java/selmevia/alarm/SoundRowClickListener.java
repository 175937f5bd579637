/*
 * Click handler for the sound row. The alarm being edited is not held here; it is read from the
 * static AlarmConfigActivity.currentAlarm at tap time, so the row works on whichever alarm the
 * screen has loaded.
 */
package selmevia.alarm;

import android.content.Intent;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Sound row of the alarm screen: stops the preview, then opens the sound choice. Under scoped
 * storage that is RingtoneHelper's MediaStore dialog, which runs refreshRunnable after a choice;
 * otherwise the system ringtone picker, whose result (request code 10001) onActivityResult reads.
 */
class SoundRowClickListener implements View.OnClickListener {
    final AlarmConfigActivity activity;
    final LinearLayout row;
    final Runnable refreshRunnable;

    SoundRowClickListener(AlarmConfigActivity activity, LinearLayout row, Runnable refreshRunnable) {
        this.activity = activity;
        this.row = row;
        this.refreshRunnable = refreshRunnable;
    }

    @Override
    public void onClick(View v) {
        // The preview is stopped before the null check, so a tap silences it even when no alarm is
        // loaded.
        this.activity.stopPreview();

        if (AlarmConfigActivity.currentAlarm == null) {
            return;
        }

        // The row view is only handed to the MediaStore dialog route. The system picker path never
        // uses it.
        if (AlarmUtils.isScopedStorage(this.activity.activityContext)) {
            RingtoneHelper.showRingtonePicker(this.activity, this.row,
                    AlarmConfigActivity.currentAlarm, this.refreshRunnable);
        } else {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // EXTRA_RINGTONE_TYPE with TYPE_ALARM limits the system list to alarm sounds.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
            String soundUri = AlarmConfigActivity.currentAlarm.soundUri;
            // An empty or null soundUri opens the picker with nothing preselected. Otherwise the
            // stored string is parsed into the Uri the picker starts on.
            if (!TextUtils.isEmpty(soundUri)) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, android.net.Uri.parse(soundUri));
            }
            this.activity.startActivityForResult(intent, 10001);
        }
    }
}
