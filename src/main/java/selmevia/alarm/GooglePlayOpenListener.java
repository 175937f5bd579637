/*
 * Shows a confirmation dialog for one app when its preference is clicked. The dialog's custom view
 * holds the app name and, when a URL is given, an icon that Picasso loads into it. OK passes the
 * package name to GooglePlayConfirmListener, and cancel goes to a listener that does nothing.
 */
package selmevia.alarm;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;

import com.squareup.picasso.Picasso;

class GooglePlayOpenListener implements Preference.OnPreferenceClickListener {
    final AppPreferenceActivity.SettingsFragment fragment;
    final String packageName;
    final String appName;
    final String iconUrl;

    GooglePlayOpenListener(AppPreferenceActivity.SettingsFragment fragment, String packageName, String appName, String iconUrl) {
        this.fragment = fragment;
        this.packageName = packageName;
        this.appName = appName;
        this.iconUrl = iconUrl;
    }

    public boolean onPreferenceClick(Preference preference) {
        Context context = AppPreferenceActivity.appContext;
        // The static application context may be null, and then the click shows nothing.
        if (context != null) {
            context.getString(R.string.google_play_store);
            String strOk = context.getString(R.string.ok);
            String strCancel = context.getString(R.string.cancel);
            View view = LayoutInflater.from(context).inflate(R.layout.google_play_open_dialog, null);
            ((TextView) view.findViewById(R.id.tvAppName)).setText(this.appName);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            // An empty or null URL leaves the layout's own image in place.
            if (!TextUtils.isEmpty(this.iconUrl)) {
                Picasso.get().load(this.iconUrl).into(ivIcon, null);
            }
            AlarmUtils.showCustomViewDialog(context, strOk, strCancel,
                    new GooglePlayConfirmListener(this.fragment, this.packageName),
                    new NoOpDialogListener(this.fragment), view);
        }
        // Returning false tells the preference framework that the click was not handled here.
        return false;
    }
}
