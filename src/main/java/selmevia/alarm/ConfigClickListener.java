/*
 * A click handler that stops the bound activity's preview on any click of the view it is attached
 * to.
 */
package selmevia.alarm;

import android.view.View;

class ConfigClickListener implements View.OnClickListener {
    final AlarmConfigActivity activity;
    ConfigClickListener(AlarmConfigActivity in) {activity = in;}

    @Override
    public void onClick(View view) {
        activity.stopPreview();
    }
}
