/*
 * Dialog button listener that keeps a reference to an AlertActivity and ignores every click.
 */
package selmevia.alarm;

import android.content.DialogInterface;

class AlertClickListener implements DialogInterface.OnClickListener {
    final AlertActivity alertActivity;

    AlertClickListener(final AlertActivity alertActivity) {
        this.alertActivity = alertActivity;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
