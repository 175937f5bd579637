/*
 * A positive-button listener for the volume dialog that keeps no reference and does nothing on
 * click.
 */
package selmevia.alarm;

import android.content.DialogInterface;

class VolumeDialogOkListener implements DialogInterface.OnClickListener
{
    VolumeDialogOkListener(VolumeDialogFragment fragment)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
