/*
 * Refreshes a preference's title from the integer it is being set to. The title is set on the
 * preference given at construction, not on the one passed to the callback.
 */
package selmevia.alarm;

import android.content.Context;

import androidx.preference.Preference;

class IntPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final AppPreferenceActivity.SettingsFragment fragment;
    final Context context;
    final Preference preference;

    IntPreferenceChangeListener(AppPreferenceActivity.SettingsFragment fragment, Context context, Preference preference) {
        this.fragment = fragment;
        this.context = context;
        this.preference = preference;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            int num = Integer.parseInt(newValue.toString());
            this.fragment.setLocalizedTitle(this.context, this.preference, num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The new value is accepted even when it is not an integer, such as "abc", which only logs
        // the parse error.
        return true;
    }
}
