/*
 * Wires the alert screen's snooze button to the shared command path: each click passes the owning
 * activity and the action name to AlertCommandReceiver.runFor.
 */
package selmevia.alarm;

import android.view.View;

/**
 * Snooze image button of the alert screen: runs AlertCommandReceiver's SNOOZE_ACTION for the
 * screen's alarm, as the notification's Snooze does.
 */
class AlertButtonListener implements View.OnClickListener {
    final AlertActivity activity;

    AlertButtonListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertCommandReceiver.runFor(this.activity, "SNOOZE_ACTION");
    }
}
