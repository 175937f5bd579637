package selmevia.alarm;

import android.widget.CompoundButton;

// on checked listener for compound button click event
class AlarmCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AlarmConfigActivity configActivity;

    AlarmCheckedListener(AlarmConfigActivity activity) {
        configActivity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Exceptions are printed and swallowed, so a failed toggle leaves the alarm unchanged.
        try {
            configActivity.stopPreview();

            // With no current alarm, only the preview stops. The switch maps to repeatModeNum 1 or
            // 0.
            if (AlarmConfigActivity.currentAlarm != null) {
                if (isChecked) {
                    AlarmConfigActivity.currentAlarm.repeatModeNum = AlarmConfigActivity.ALARM_TYPE_ONE_TIME;
                } else {
                    AlarmConfigActivity.currentAlarm.repeatModeNum = AlarmConfigActivity.ALARM_TYPE_REGULAR;
                }

                configActivity.refreshSummaries();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
