package selmevia.alarm;

import android.view.View;

/**
 * Stop image button of the alert screen: runs AlertCommandReceiver's STOP_ACTION for the
 * screen's alarm, as the notification's Stop does.
 */
class DismissOnClickListener implements View.OnClickListener {
    final AlertActivity activity;

    DismissOnClickListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertCommandReceiver.runFor(this.activity, "STOP_ACTION");
    }
}
