/*
 * Dialog button handler whose click does nothing itself.
 */
package selmevia.alarm;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
