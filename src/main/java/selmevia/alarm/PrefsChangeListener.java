/*
 * The callback of this preference listener does nothing, and the fragment passed in is discarded.
 */
package selmevia.alarm;

import android.content.SharedPreferences;

class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    PrefsChangeListener(AppPreferenceActivity.SettingsFragment fragment) {
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
