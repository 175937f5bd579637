/*
 * A click does nothing; the given activity is kept but never read.
 */
package selmevia.alarm;

import android.content.DialogInterface;

class NoOpMainDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoOpMainDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
