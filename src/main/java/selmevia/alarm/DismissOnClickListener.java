/*
 * Routes both stop buttons through AlertCommandReceiver.runFor with STOP_ACTION and the owning
 * activity, so the screen and the notification share one stop path.
 */
package selmevia.alarm;

import android.view.View;

/**
 * Stop image and text buttons of the alert screen: run AlertCommandReceiver's STOP_ACTION for the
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
