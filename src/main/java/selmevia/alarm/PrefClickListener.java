/*
 * When the chosen name is the localized long-week label, this dialog handler flips the stored
 * first-week-long setting. It then asks the settings fragment, if there is one, to refresh its
 * week preference.
 */
package selmevia.alarm;

import android.content.DialogInterface;

class PrefClickListener implements DialogInterface.OnClickListener {
    final AppPreferenceActivity activity;
    final String name;

    PrefClickListener(AppPreferenceActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    public void onClick(DialogInterface dialog, int which) {
        String strShortForm = AppPreferenceActivity.appContext.getString(R.string.short_week_shortform);
        String strLongForm = AppPreferenceActivity.appContext.getString(R.string.long_week_shortform);
        // The test passes only when name equals the long label and that label differs from the
        // short one; any other name only triggers the refresh.
        if (!this.name.equals(strShortForm) && this.name.equals(strLongForm)) {
            boolean firstWeekLong = AppPrefs.is2000FirstWeekLong;
            AppPrefs.getInstance(AppPreferenceActivity.appContext).setIs2000FirstWeekLong(!firstWeekLong);
        }
        if (this.activity.settingsFragment != null)
            this.activity.settingsFragment.updateWeekPreference();
    }
}
