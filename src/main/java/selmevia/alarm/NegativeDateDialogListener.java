package selmevia.alarm;

import android.content.DialogInterface;

/**
 * No button of the date dialog: calls saveHoliday with false for the captured date, then
 * refreshes the widgets.
 */
class NegativeDateDialogListener implements DialogInterface.OnClickListener {

    final EightDayFragment owner;
    final long dateKey;
    final String dateText;
    final int month;
    final int day;
    final int year;

    NegativeDateDialogListener(EightDayFragment owner, long dateKey, String dateText, int month, int day, int year) {
        this.owner = owner;
        this.dateKey = dateKey;
        this.dateText = dateText;
        this.month = month;
        this.day = day;
        this.year = year;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //No button get clicked:
        EightDayFragment.saveHoliday(this.owner, this.dateKey, this.dateText, this.month, this.day, this.year, false);
        EightDayFragment.refreshWidgets(this.owner);
    }
}
