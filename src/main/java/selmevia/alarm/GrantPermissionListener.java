/*
 * Sends the user from the snackbar action to the system notification settings, with the main
 * activity as the context for that call.
 */
package selmevia.alarm;

import android.view.View;

/**
 * "Grant" action of the snackbar shown for a missing notification permission: opens the app's
 * notification settings.
 */
class GrantPermissionListener implements View.OnClickListener {
    final MainActivity activity;

    GrantPermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlarmUtils.openNotificationSettings(this.activity);
    }
}
