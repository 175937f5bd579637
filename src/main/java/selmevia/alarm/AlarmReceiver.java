/*
 * Fires a scheduled alarm. onReceive holds a wake lock and loads the alarm named by the ALARM_ID
 * extra. For an enabled alarm it first ends any alarm in progress with dismissAlarm, then starts
 * the sound and posts a full-screen notification with stop and snooze actions.
 * BGService.scheduleMainAlarms runs afterwards even when loading or posting fails.
 * cancelNotifications removes two notification ids, one of them the 2234 that onReceive posts.
 */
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

public class AlarmReceiver extends BroadcastReceiver {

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
     * Stops the countdown and playback, cancels the three BGService notifications and removes the
     * sub-alarms of alarmId. It also finishes the activity App holds as the alert activity and
     * clears that reference; a failure in that last step is only printed.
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
        PowerManager.WakeLock wakeLock = null;

        try {
            BGService.cancelSnoozeNotification(context);

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // The wake lock keeps the device awake while the database is read and the sound
            // starts; the finally block releases it whenever it was created.
            wakeLock = powerManager.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
            wakeLock.acquire();

            // A missing extra gives id 0. An id with no row, or a disabled alarm, posts nothing
            // but still leads to rescheduling.
            int id = intent.getIntExtra("ALARM_ID", 0);

            try {
                // Failures in this block are printed and do not skip the rescheduling below.
                AlarmDbHelper db = new AlarmDbHelper(context);
                Alarm alarm = db.getAlarm(id);
                db.close();

                if (alarm != null && alarm.enableNum == 1) {
                    // dismiss all alarms first.
                    dismissAlarm(context, id);

                    Intent alertIntent = new Intent(context, AlertActivity.class);
                    // Keeps the incoming flags and adds NO_HISTORY and NEW_TASK. A receiver has no
                    // activity task, so NEW_TASK is needed to start an activity from it.
                    alertIntent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    alertIntent.setFlags(alertIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                    alertIntent.setClass(context, AlertActivity.class);
                    alertIntent.putExtra("type", "main");
                    alertIntent.putExtra("id", id);
                    alertIntent.putExtra("count", 1);
                    alertIntent.putExtra("expiry", System.currentTimeMillis());

                    // Request codes 0, 1 and 2 keep the three PendingIntents apart. Stop and
                    // snooze use CANCEL_CURRENT, so each firing replaces the earlier ones with its
                    // own id extra.
                    PendingIntent fullScreenIntent = PendingIntentFactory.createActivity(context, 0, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Intent stopIntent = new Intent();
                    stopIntent.putExtra("id", id);
                    stopIntent.setClass(context, StopNotificationAlarmReceiver.class);

                    PendingIntent stopPendingIntent = PendingIntentFactory.createBroadcast(context, 1, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    Intent snoozeIntent = new Intent();
                    snoozeIntent.putExtra("id", id);
                    snoozeIntent.setClass(context, SnoozeNotificationAlarmReceiver.class);

                    PendingIntent snoozePendingIntent = PendingIntentFactory.createBroadcast(context, 2, snoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    // The stop intent is also the delete intent, so swiping the notification away
                    // acts like pressing stop.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AlarmUtils.getAlarmNotificationChannelId())
                            .setSmallIcon(R.drawable.ic_action_alarm)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getString(R.string.alarm))
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setAutoCancel(true)
                            .setDeleteIntent(stopPendingIntent)
                            .setCategory(Notification.CATEGORY_ALARM)
                            .addAction(R.drawable.ic_notify_stop_alarm, context.getString(R.string.stop), stopPendingIntent)
                            .addAction(R.drawable.ic_notify_snooze_alarm, context.getString(R.string.snooze), snoozePendingIntent)
                            .setFullScreenIntent(fullScreenIntent, true);

                    // The sound starts before the notification is built and posted.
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

            BGService.scheduleMainAlarms(context);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (wakeLock != null) {
                try {
                    wakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
