/*
 * Handles the rate prompt's negative button by storing askRate as false through the AppPrefs
 * singleton, so the prompt is not offered again.
 */
package selmevia.alarm;

import android.content.DialogInterface;

/**
 * "No" of the rate prompt: stops asking.
 */
class CancelOnClickListener implements DialogInterface.OnClickListener {
    final StartupActivity activity;

    CancelOnClickListener(StartupActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        AppPrefs.getInstance(this.activity).setAskRate(false);
    }
}
