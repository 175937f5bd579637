package selmevia.alarm;

import android.view.View;

/**
 * Stop text button of the alert screen: runs AlertCommandReceiver's STOP_ACTION for the screen's
 * alarm, as the notification's Stop does.
 */
class CloseOnClickListener implements View.OnClickListener {
    final AlertActivity activity;

    CloseOnClickListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertCommandReceiver.runFor(this.activity, "STOP_ACTION");
    }
}
