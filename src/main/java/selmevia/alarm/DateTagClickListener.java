package selmevia.alarm;

import android.view.View;

class DateTagClickListener implements View.OnClickListener {

    final EightDayFragment owner;

    DateTagClickListener(final EightDayFragment owner) {
        this.owner = owner;
    }

    /**
     * Expects a tag of three dash-separated integers (day-month-year). A missing part or
     * non-number throws and is caught, so the click then does nothing.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getTag() != null) {
                final String dateStr = view.getTag().toString();
                final String[] parts = dateStr.split("-");
                final int day = Integer.parseInt(parts[0]);
                final int month = Integer.parseInt(parts[1]);
                final int year = Integer.parseInt(parts[2]);
                EightDayFragment.showHolidayDialog(this.owner, day, month, year);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
