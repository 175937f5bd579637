/*
 * Sets the owning preference activity's resultOk flag to true on every shared-preference change,
 * whatever the key.
 */
package selmevia.alarm;

import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final AppPreferenceActivity activity;

    PreferenceChangeListener(AppPreferenceActivity appPreferenceActivity) {
        this.activity = appPreferenceActivity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        activity.resultOk = true;

        if(key.equals("sp_public_holiday_index")){
        }
    }
}
