/*
 * Opens a Play Store listing for a package. onClick passes the settings screen's application
 * context and the stored package name to openStorePage. That method tries the market scheme first
 * and falls back to the web page when no app handles it.
 */
package selmevia.alarm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK of the related-function dialog: opens the package's Play Store page.
 */
class GooglePlayConfirmListener implements DialogInterface.OnClickListener {
    final AppPreferenceActivity.SettingsFragment fragment;
    final String packageName;

    GooglePlayConfirmListener(AppPreferenceActivity.SettingsFragment fragment, String packageName) {
        this.fragment = fragment;
        this.packageName = packageName;
    }

    public void onClick(DialogInterface dialog, int which) {
        openStorePage(AppPreferenceActivity.appContext, this.packageName);
    }

    /**
     * Opens market://details?id=packageName in the store app, or the https Play page when no
     * store app takes it. Also used by the rate prompt (MarketOnClickListener).
     */
    static void openStorePage(Context context, String packageName) {
        // Without a context nothing can be started, so the call returns without doing anything.
        if (context == null) return;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Reached only when no installed app claims the market scheme, so the same listing
            // opens as a web page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
