package selmevia.alarm;

import android.content.DialogInterface;

/**
 * Yes button of the date dialog: calls saveHoliday with true for the captured alarm and date, then
 * refreshes the widgets.
 */
class PositiveDateDialogListener implements DialogInterface.OnClickListener {

    final EightDayFragment owner;
    final long alarmId;
    final String dateText;
    final int year;
    final int month;
    final int day;

    PositiveDateDialogListener(EightDayFragment owner, long alarmId, String dateText, int year, int month, int day) {
        this.owner = owner;
        this.alarmId = alarmId;
        this.dateText = dateText;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Yes button get clicked:
        EightDayFragment.saveHoliday(this.owner, this.alarmId, this.dateText, this.year, this.month, this.day, true);
        EightDayFragment.refreshWidgets(this.owner);
    }
}
