package selmevia.alarm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import common.intents.compat.pending.PendingIntentFactory;

/**
 * Handles the broadcast of a main alarm. A partial wake lock that also wakes the device is held
 * for the whole method and released in finally, even after an error.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * 2234 is the id onReceive posts the alarm notification under.
     */
    public static void cancelNotifications(Context context) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (nm != null) {
                nm.cancel(2234);
                nm.cancel(1237);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops whatever alarm is still sounding or counting down and closes its alert screen, so a
     * new alarm never plays over an old one.
     */
    private void dismissAlarm(Context context, int alarmId) {
        BGService.cancelCountDown();
        BGService.stopPlayback();

        BGService.cancelAutoStopNotification(context);
        BGService.cancelMainNotification(context);
        BGService.cancelSnoozeNotification(context);

        BGService.removeSubAlarms(context, alarmId);

        try {
            Activity alertActivity = App.getAlertActivity();

            if (alertActivity != null) {
                alertActivity.finish();
            }

            App.setAlertActivity(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager.WakeLock wl = null;

        try {
            BGService.cancelSnoozeNotification(context);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            wl = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
            wl.acquire();

            // A missing extra reads as id 0.
            int id = intent.getIntExtra("ALARM_ID", 0);

            try {
                AlarmDbHelper db = new AlarmDbHelper(context);
                Alarm alarm = db.getAlarm(id);
                db.close();

                // A deleted or disabled alarm posts nothing, but the schedule below is still
                // rebuilt.
                if (alarm != null && alarm.enableNum == 1) {
                    // dismiss all alarms first.
                    dismissAlarm(context, id);

                    Intent main_alarm = new Intent(context, AlertActivity.class);
                    main_alarm.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    main_alarm.setFlags(main_alarm.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                    main_alarm.setClass(context, AlertActivity.class);
                    main_alarm.putExtra("type", "main");
                    main_alarm.putExtra("id", id);
                    main_alarm.putExtra("count", 1);
                    main_alarm.putExtra("expiry", System.currentTimeMillis());

                    // Request codes 0, 1 and 2 keep the three pending intents apart.
                    // FLAG_CANCEL_CURRENT replaces the extras of an earlier stop or snooze intent.
                    PendingIntent main_intent = PendingIntentFactory.createActivity(context, 0, main_alarm, PendingIntent.FLAG_UPDATE_CURRENT);

                    Intent intent2 = new Intent();
                    intent2.putExtra("id", id);
                    intent2.setClass(context, StopNotificationAlarmReceiver.class);

                    PendingIntent pendingIntent2 = PendingIntentFactory.createBroadcast(context, 1, intent2, PendingIntent.FLAG_CANCEL_CURRENT);

                    Intent intent3 = new Intent();
                    intent3.putExtra("id", id);
                    intent3.setClass(context, SnoozeNotificationAlarmReceiver.class);

                    PendingIntent pendingIntent3 = PendingIntentFactory.createBroadcast(context, 2, intent3, PendingIntent.FLAG_CANCEL_CURRENT);

                    // Swiping the notification away fires the same broadcast as the stop action.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AlarmUtils.getAlarmNotificationChannelId())
                            .setSmallIcon(R.drawable.ic_action_alarm)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getString(R.string.alarm))
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setAutoCancel(true)
                            .setDeleteIntent(pendingIntent2)
                            .setCategory(Notification.CATEGORY_ALARM)
                            .addAction(R.drawable.ic_notify_stop_alarm, context.getString(R.string.stop), pendingIntent2)
                            .addAction(R.drawable.ic_notify_snooze_alarm, context.getString(R.string.snooze), pendingIntent3)
                            .setFullScreenIntent(main_intent, true);

                    BGService.playAlarmSound(alarm, context);

                    Notification notification = builder.build();

                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    if (nm != null) {
                        nm.notify(2234, notification);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs whether or not the alarm fired, so every broadcast reschedules the main alarms.
            BGService.scheduleMainAlarms(context);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (wl != null) {
                try {
                    wl.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
