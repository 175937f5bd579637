package selmevia.alarm;

import android.content.DialogInterface;

/**
 * Button handler that does nothing, so the dialog simply closes; the fragment argument is ignored.
 */
class NoOpClickListener implements DialogInterface.OnClickListener {
    NoOpClickListener(IndexFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
