/*
 * Dialog button handler for the rate prompt: it saves the answer first, then sends the user to the
 * store page for this app's own package.
 */
package selmevia.alarm;

import android.content.DialogInterface;

/**
 * "Yes" of the rate prompt: stops asking and opens the app's Play Store page.
 */
class MarketOnClickListener implements DialogInterface.OnClickListener {
    final StartupActivity activity;

    MarketOnClickListener(StartupActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        AppPrefs.getInstance(this.activity).setAskRate(false);
        // Both the context for the store helper and the package name shown on the store page come
        // from the hosting StartupActivity.
        GooglePlayConfirmListener.openStorePage(this.activity, this.activity.getPackageName());
    }
}
