/*
 * Click handler that wraps one fixed URL in a VIEW intent and starts it from the given activity.
 * The system chooses which app opens the link.
 */
package selmevia.alarm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the URL it is given (the intro's privacy-policy link) with ACTION_VIEW.
 */
class OpenUrlClickListener implements View.OnClickListener {
    final String url;
    final Activity activity;

    OpenUrlClickListener(String url, Activity activity) {
        this.url = url;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.url)));
    }
}
