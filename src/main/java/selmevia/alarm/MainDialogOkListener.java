package selmevia.alarm;

import android.content.DialogInterface;

/**
 * Forwards a click on any button of the dialog to openExactAlarmSettings.
 */
class MainDialogOkListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDialogOkListener(MainActivity pActivity) {
        this.activity = pActivity;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.activity.openExactAlarmSettings();
    }
}
