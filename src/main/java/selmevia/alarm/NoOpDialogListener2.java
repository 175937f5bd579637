/*
 * Dialog button listener whose click does nothing; the fragment passed to its constructor is not
 * kept.
 */
package selmevia.alarm;

import android.content.DialogInterface;

class NoOpDialogListener2 implements DialogInterface.OnClickListener {

    NoOpDialogListener2(final AlarmListFragment fragment) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // do nothing
    }
}
