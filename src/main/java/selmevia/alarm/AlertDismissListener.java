/*
 * A dialog click listener that keeps an AlertActivity reference but does nothing when clicked.
 */
package selmevia.alarm;

import android.content.DialogInterface;

class AlertDismissListener implements DialogInterface.OnClickListener
{
    final AlertActivity activity;

    AlertDismissListener(AlertActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
