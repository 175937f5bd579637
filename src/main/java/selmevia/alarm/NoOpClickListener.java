/*
 * Two dialog button listeners whose onClick does nothing, so a button using either one just closes
 * its dialog through default AlertDialog handling.
 */
package selmevia.alarm;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    NoOpClickListener(IndexFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}

// Dialog click listener that does nothing when clicked
class NoopClickListener implements DialogInterface.OnClickListener {
    final AlarmConfigActivity activity;

    NoopClickListener(AlarmConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
