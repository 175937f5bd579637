/*
 * Dialog button handler that ignores which dialog and button it got and hands the startup activity
 * to AlarmUtils to start the upgrade screen.
 */
package selmevia.alarm;

import android.content.DialogInterface;

/**
 * "Yes" of the upgrade prompt: opens the store screen (UpgradeActivity).
 */
class UpgradeConfirmListener implements DialogInterface.OnClickListener {
    final StartupActivity activity;

    UpgradeConfirmListener(StartupActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        AlarmUtils.startUpgradeActivity(this.activity);
    }
}
