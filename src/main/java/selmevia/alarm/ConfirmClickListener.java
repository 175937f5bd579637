/*
 * A dialog button handler that deletes the activity's current alarm whatever button id is
 * reported.
 */
package selmevia.alarm;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final AlarmConfigActivity activity;
    ConfirmClickListener(AlarmConfigActivity in) {activity = in;}

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.deleteCurrentAlarm();
    }
}
