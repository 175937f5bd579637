/*
 * Holds the startup activity but reacts to nothing, so dismissing the upgrade prompt leaves every
 * preference unchanged.
 */
package selmevia.alarm;

import android.content.DialogInterface;

/**
 * Dismiss handler of the upgrade prompt that does nothing: the buttons' own listeners act.
 */
class DismissListener implements DialogInterface.OnDismissListener {
    final StartupActivity activity;

    DismissListener(StartupActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog) {
    }
}
