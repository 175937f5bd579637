package selmevia.alarm;

import android.content.DialogInterface;

/**
 * No button of the date dialog: calls saveHoliday with false for the captured alarm and date, then
 * refreshes the widgets.
 */
class NegativeDateDialogListener implements DialogInterface.OnClickListener {

    final EightDayFragment owner;
    final long alarmId;
    final String dateText;
    final int year;
    final int month;
    final int day;

    NegativeDateDialogListener(EightDayFragment owner, long alarmId, String dateText, int year, int month, int day) {
        this.owner = owner;
        this.alarmId = alarmId;
        this.dateText = dateText;
        this.year = year;
        this.month = month;
        this.day = day;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //No button get clicked:
        EightDayFragment.saveHoliday(this.owner, this.alarmId, this.dateText, this.year, this.month, this.day, false);
        EightDayFragment.refreshWidgets(this.owner);
    }
}
