/*
 * Handles a week-type dialog choice for a preference key. The short-week key toggles
 * is2000FirstWeekLong, and the long-week key changes nothing. In every case the settings fragment
 * refreshes its week preference if the fragment exists.
 */
package selmevia.alarm;

import android.content.DialogInterface;

class WeekDayClickListener implements DialogInterface.OnClickListener {

    final AppPreferenceActivity activity;
    final String key;

    WeekDayClickListener(AppPreferenceActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if(key.equals(AppPreferenceActivity.appContext.getString(R.string.long_week_shortform))){

        }else if(key.equals(AppPreferenceActivity.appContext.getString(R.string.short_week_shortform))){
            // Reads the current static flag and writes its inverse through AppPrefs, so each click
            // flips the value.
            boolean first2000Long = AppPrefs.is2000FirstWeekLong;
            AppPrefs.getInstance(AppPreferenceActivity.appContext).setIs2000FirstWeekLong(!first2000Long);
        }

        if (activity.settingsFragment != null) {
            activity.settingsFragment.updateWeekPreference();
        }
    }

}
