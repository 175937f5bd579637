/*
 * Dialog button handler that, on the positive button, asks the system for the stored permissions
 * for the stored activity.
 */
package selmevia.alarm;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class PermissionDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final String[] permissions;
    /**
     * Passed back unchanged to the activity's permission result callback, so it can tell this
     * request apart.
     */
    final int requestCode;

    PermissionDialogListener(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the positive button requests the permissions, and any other button does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE)
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
