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

    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        AppPrefs.getInstance(this.activity).setAskUpgrade(false);
    }
}
