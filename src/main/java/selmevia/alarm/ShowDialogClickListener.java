/*
 * Handles a click by stopping the config screen's preview and then showing a new
 * RepeatDialogFragment through a transaction from that activity's support fragment manager, under
 * the tag "dialog".
 */
package selmevia.alarm;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

class ShowDialogClickListener implements View.OnClickListener {
    final AlarmConfigActivity configActivity;

    ShowDialogClickListener(AlarmConfigActivity activity) {
        configActivity = activity;
    }

    @Override
    public void onClick(View v) {
        configActivity.stopPreview();
        
        FragmentTransaction ft
                = this.configActivity
                .getSupportFragmentManager()
                .beginTransaction();

        RepeatDialogFragment dialog
                = new RepeatDialogFragment();

        dialog.show(ft, "dialog");
    }
}
