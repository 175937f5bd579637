/*
 * Confirmation handler that removes the alarm at the row position captured when the dialog was
 * built; the dialog and which arguments are ignored.
 */
package selmevia.alarm;

import android.content.DialogInterface;

class RemoveConfirmListener implements DialogInterface.OnClickListener {

    final AlarmListFragment fragment;
    final int position;

    RemoveConfirmListener(final AlarmListFragment fragment, final int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Yes clicked:
        AlarmListFragment.removeAlarm(this.fragment, this.position);
    }
}
