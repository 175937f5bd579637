/*
 * Handles the upgrade prompt's negative button by storing askUpgrade as false through AppPrefs, so
 * the startup screen stops offering the upgrade.
 */
package selmevia.alarm;

import android.content.DialogInterface;

/**
 * "No" of the upgrade prompt: stops asking.
 */
class DialogOnClickListener implements DialogInterface.OnClickListener {
    final StartupActivity activity;

    DialogOnClickListener(StartupActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        AppPrefs.getInstance(this.activity).setAskUpgrade(false);
    }
}
