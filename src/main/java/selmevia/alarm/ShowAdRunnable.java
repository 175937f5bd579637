/*
 * Wraps a banner request as a Runnable so it can be run later; when run, it logs and asks the held
 * activity to show a banner in the stored slot.
 */
package selmevia.alarm;

import android.util.Log;

/**
 * Shows a banner in the given slot.
 */
class ShowAdRunnable implements Runnable {
    final AlarmConfigActivity activity;
    final int slot;
    ShowAdRunnable(AlarmConfigActivity activity, int slot) {
        this.activity = activity;
        this.slot = slot;
    }
    @Override
    public void run() {
        Log.d("alarm", "*** Ads prepareConsent2022 showAdRunnable");
        activity.showAd(activity, slot, AdActivity.AdType.BANNER, null);
    }
}
