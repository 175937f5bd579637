/*
 * Click handler that toggles a preview of the ringtone chosen for the alarm being edited: a click
 * while a preview plays stops it, otherwise the preview starts. It reads the shared static
 * AlarmConfigActivity.currentAlarm and does nothing when that is null or its soundUri is null or
 * empty.
 */
package selmevia.alarm;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

class AlarmRingtoneClickListener implements View.OnClickListener {

    final AlarmConfigActivity activity;

    AlarmRingtoneClickListener(final AlarmConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AlarmConfigActivity.currentAlarm != null) {
            if (!TextUtils.isEmpty(AlarmConfigActivity.currentAlarm.soundUri)) {
                // Under scoped storage the stored string is resolved through RingtoneHelper into a
                // Uri; otherwise it is parsed directly with Uri.parse.
                if (AlarmUtils.isScopedStorage(this.activity.activityContext)) {
                    Uri ringtoneUri =
                            RingtoneHelper.getRingtoneUri(this.activity.activityContext,
                                    AlarmConfigActivity.currentAlarm.soundUri);
                    if (this.activity.isPreviewPlaying()) {
                        this.activity.stopPreview();
                    } else {
                        this.activity.playPreviewRingtone(this.activity.activityContext,
                                ringtoneUri);
                    }
                } else {
                    Uri uriRingtone = Uri.parse(AlarmConfigActivity.currentAlarm.soundUri);

                    if (this.activity.isPreviewPlaying()) {
                        this.activity.stopPreview();
                    } else {
                        this.activity.playPreviewRingtone(this.activity.activityContext,
                                uriRingtone);
                    }
                }
            }
        } //if (currentAlarm != null) {
    }//end of onClick
}
