package selmevia.alarm;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final EightDayFragment owner;
    final long alarmId;

    DeleteConfirmListener(EightDayFragment owner, long alarmId) {
        this.owner = owner;
        this.alarmId = alarmId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EightDayFragment.deleteHoliday(this.owner, this.alarmId, this.owner.context);
        EightDayFragment.refreshWidgets(this.owner);
    }
}
