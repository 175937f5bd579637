package selmevia.alarm;

import android.content.DialogInterface;

/**
 * Forwards a click on any button of the dialog to openExactAlarmSettings.
 */
class MainDialogOkListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDialogOkListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.openExactAlarmSettings();
    }
}
