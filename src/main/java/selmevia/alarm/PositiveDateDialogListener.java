package selmevia.alarm;

import android.content.DialogInterface;

/**
 * Yes button of the date dialog: calls saveHoliday with true for the captured date, then
 * refreshes the widgets.
 */
class PositiveDateDialogListener implements DialogInterface.OnClickListener {

    final EightDayFragment owner;
    final long dateKey;
    final String dateText;
    final int month;
    final int day;
    final int year;

    PositiveDateDialogListener(EightDayFragment owner, long dateKey, String dateText, int month, int day, int year) {
        this.owner = owner;
        this.dateKey = dateKey;
        this.dateText = dateText;
        this.month = month;
        this.day = day;
        this.year = year;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Yes button get clicked:
        EightDayFragment.saveHoliday(this.owner, this.dateKey, this.dateText, this.month, this.day, this.year, true);
        EightDayFragment.refreshWidgets(this.owner);
    }
}
