package selmevia.alarm;

import android.content.Intent;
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
        Intent intent = new Intent(this.activity, AlertCommandReceiver.class);
        intent.setAction("STOP_ACTION");
        intent.putExtra("id", this.activity.alarmId);
        new AlertCommandReceiver().onReceive(this.activity, intent);
    }
}
