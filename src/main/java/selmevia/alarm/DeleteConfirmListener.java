/*
 * Dialog button handler that deletes the holiday stored under the captured date key, using the
 * fragment's context, and then refreshes the widgets, in that order.
 */
package selmevia.alarm;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final EightDayFragment owner;
    final long dateKey;

    DeleteConfirmListener(EightDayFragment owner, long dateKey) {
        this.owner = owner;
        this.dateKey = dateKey;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EightDayFragment.deleteHoliday(this.owner, this.dateKey, this.owner.context);
        EightDayFragment.refreshWidgets(this.owner);
    }
}
