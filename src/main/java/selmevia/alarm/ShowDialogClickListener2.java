/*
 * On click, stops the activity's preview first, then opens a new MessageDialogFragment under the
 * tag "dialog". DialogFragment.show(FragmentTransaction, String) adds the fragment and commits the
 * transaction begun here.
 */
package selmevia.alarm;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

class ShowDialogClickListener2 implements View.OnClickListener {
    final AlarmConfigActivity activity;
    ShowDialogClickListener2(AlarmConfigActivity in) {activity = in;}

    @Override
    public void onClick(View view) {
        activity.stopPreview();
        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        final MessageDialogFragment dialog =
            new MessageDialogFragment();
        dialog.show(ft, "dialog");
    }
}
