/*
 * A click on this button takes no action, and the fragment argument is not stored.
 */
package selmevia.alarm;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    NoOpDialogListener(AppPreferenceActivity.SettingsFragment fragment) {
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
