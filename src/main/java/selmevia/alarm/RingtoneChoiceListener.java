/*
 * Saves the region picked in a single-choice dialog as the weather location name, but only when it
 * differs from the entry checked when the dialog opened, and then shows a confirmation dialog.
 */
package selmevia.alarm;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

class RingtoneChoiceListener implements DialogInterface.OnClickListener
{
    final String[] items;
    final AlertActivity activity;
    final int checkedIndex;

    RingtoneChoiceListener(AlertActivity activity, int checkedIndex, String[] items) {
        this.activity = activity;
        this.checkedIndex = checkedIndex;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        AlertDialog dlg = (AlertDialog)dialog;
        ListView lv = dlg.getListView();
        // The list's checked position is read instead of which, so confirming the original entry
        // saves nothing.
        int checkedIdx = lv.getCheckedItemPosition();

        if(checkedIdx != checkedIndex) {
            String newRegion = items[checkedIdx];
            AppPrefs prefs = AppPrefs.getInstance(activity);
            prefs.setWeatherLocationName(newRegion);
            AlertActivity.showRegionSavedDialog(activity);
        }
    }
}
