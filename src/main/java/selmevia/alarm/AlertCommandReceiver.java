/*
 * Carries out stop and snooze for an alarm, either from the notification actions' broadcasts or
 * called directly through runFor by the alert screen. Stop halts the countdown and sound, clears
 * notifications, turns a one-time alarm off, deletes and cancels its sub alarms, reschedules the
 * main alarms, closes the alert screen and shows a toast. Snooze closes the screen and hands the
 * id to BGService. Every call, known action or not, ends by closing system dialogs.
 */
package selmevia.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.List;

public class AlertCommandReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {

		AppPrefs appPrefs = AppPrefs.getInstance(context);
		appPrefs.loadPreferences();

		String action = intent.getAction();

		if ("STOP_ACTION".equals(action)) {

			BGService.cancelCountDown();
			BGService.stopPlayback();

			BGService.cancelMainNotification(context);
			BGService.cancelSnoozeNotification(context);

			// Must delete all remaining subitems
			try {

				int id = intent.getIntExtra("id", -1); // get id

				// Without an id, the sub alarm cleanup is skipped, but the sound, the
				// notifications and the rescheduling are still handled.
				if (id != -1) {

					// A one-time alarm that has rung and been stopped is turned off.
					AlertActivity.turnOffOneTimeAlarm(App.getAlertActivity(), context, id);

					SubAlarmDbHelper dbHelper = new SubAlarmDbHelper(context);

					List<SubAlarm> list = dbHelper.getSubAlarmsByAlarmId(id);

					for(int i = 0; i != list.size(); i++) {

						SubAlarm rec = list.get(i);

						int itemId = rec.idpk;

						// Each row is deleted, and its scheduled alarm is cancelled under the
						// row's idpk, which is read before the delete.
						dbHelper.deleteSubAlarm(rec);

						AlarmUtils.cancelSubAlarm(context, itemId);
					}

					dbHelper.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// End Must delete all remaining subitems

			BGService.scheduleMainAlarms(context);

			// Finish AlertActivity
			try {
				Activity alertActivity = App.getAlertActivity();
				if (alertActivity != null) {
					alertActivity.finish();
				}

				// Cleared even when no screen was held, so later lookups through App find no alert
				// screen.
				App.setAlertActivity(null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// End Finish AlertActivity

			if (context != null) {
				try {
					Toast toast = Toast.makeText(context.getApplicationContext(),
							context.getString(R.string.alarm_stopped),
							Toast.LENGTH_LONG);

					ToastHelper.showToast(toast);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	    else if ("SNOOZE_ACTION".equals(action)) {

			int id = intent.getIntExtra("id", -1); // get id

			// Finish AlertActivity
			try {
				Activity alertActivity = App.getAlertActivity();
				if (alertActivity != null) {
					alertActivity.finish();
				}

				App.setAlertActivity(null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// End Finish AlertActivity

			if(id != -1) {
				// Without an id, the screen still closes but nothing is snoozed.
				BGService.snoozeAlarm(context, id);
			}
		}

		AlarmUtils.sendCloseSystemDialogs(context);
    }


	/** The alert screen's own snooze and stop controls: the same action for the screen's alarm. */
	static void runFor(AlertActivity activity, String action) {
		Intent intent = new Intent(activity, AlertCommandReceiver.class);
		intent.setAction(action);
		intent.putExtra("id", activity.alarmId);
		// onReceive runs synchronously on the caller's thread instead of through a broadcast, with
		// the activity as the context.
		new AlertCommandReceiver().onReceive(activity, intent);
	}
}
