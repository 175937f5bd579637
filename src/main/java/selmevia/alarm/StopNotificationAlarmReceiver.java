/*
 * Dismisses one alarm from its notification, taking the id from the intent's "id" extra and
 * logging it. After the database step, BGService dismisses the alarm, all notifications are
 * cancelled, and the main activity is recreated if it is showing.
 */
package selmevia.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StopNotificationAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {

        try {
            // Without the extra the id is 0, and that 0 is still passed to dismissAlarm.
            int alarmId = intent.getIntExtra("id", 0);
            Log.d("alarm", "*** StopNotificationAlarmReceiver: " + alarmId);
            // With a null context the database is not touched, but the calls after this block
            // still get that null.
            if (context != null) {
                try {
                    AlarmDbHelper dbHelper = new AlarmDbHelper(context);
                    Alarm alarm = dbHelper.getAlarm(alarmId);
                    if (alarm != null) {
                        // An alarm with repeatModeNum 1 is turned off before dismissing, and others
                        // stay enabled. Database errors are logged and the dismissal still goes
                        // ahead.
                        if (alarm.repeatModeNum == AlarmConfigActivity.ALARM_TYPE_ONE_TIME) {
                            alarm.enableNum = 0;
                            dbHelper.updateAlarm(alarm);
                        }
                    }
                    dbHelper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The alert screen of this alarm closes with it.
            if (App.getAlertActivity() != null) {
                App.getAlertActivity().finish();
            }
            BGService.dismissAlarm(context, alarmId);
            AlarmReceiver.cancelNotifications(context);
            // Only a resumed main activity is recreated, so a main screen in the background is
            // left as it is.
            if (MainActivity.resumed) {
                Activity mainActivity = App.getMainActivity();
                if (mainActivity != null) {
                    mainActivity.recreate();
                }
            }
        } catch (Exception e) {
            // A null intent or any other exception is printed here, and the broadcast ends without
            // rethrowing.
            e.printStackTrace();
        }
    }
}
