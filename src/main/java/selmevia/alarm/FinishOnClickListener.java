/*
 * Closes the alert activity when the dialog's button is pressed, using the activity reference
 * captured at construction.
 */
package selmevia.alarm;

import android.content.DialogInterface;

/**
 * OK of the "region saved" dialog: closes the alert screen.
 */
class FinishOnClickListener implements DialogInterface.OnClickListener
{
    final AlertActivity activity;

    FinishOnClickListener(AlertActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }
}
