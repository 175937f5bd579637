/*
 * Stops any alert that is already running. It then reads the SubAlarm record named by the
 * SUB_ALARM_ID extra, which gives a parent alarm id and a count. These are shown either as an
 * alert notification or by starting AlertActivity. A partial wake lock covers the work and is
 * released in finally, and failures are logged, not thrown.
 */
package selmevia.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.safedk.android.utils.Logger;

public class SubAlarmReceiver extends BroadcastReceiver {
    public SubAlarmReceiver() {
    }

    /**
     * Stops the countdown and playback and cancels the auto-stop, main and snooze notifications.
     * Only then is the open alert screen finished and its stored reference cleared.
     */
    private void stopAlarmServices(Context context) {

        BGService.cancelCountDown();
        BGService.stopPlayback();
        BGService.cancelAutoStopNotification(context);
        BGService.cancelMainNotification(context);
        BGService.cancelSnoozeNotification(context);

        try {
            Activity activity = App.getAlertActivity();
            if (activity != null) {
                activity.finish();
            }
            App.setAlertActivity(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseWakeLock(PowerManager.WakeLock wakeLock) {

        try {
            if (wakeLock != null) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager.WakeLock wakeLock = null;

        try {
            stopAlarmServices(context);

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // acquire has no timeout, so the finally block is what ends the hold when onReceive
            // returns.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            wakeLock.acquire();

            // A missing extra gives 0. A lookup that finds no record shows nothing, though the
            // earlier stop has already run.
            int subAlarmId = intent.getIntExtra("SUB_ALARM_ID", 0);
            int alarmId = 0;
            int count = 0;
            try {
                SubAlarmDbHelper dbHelper = new SubAlarmDbHelper(context);
                SubAlarm alarmRecord2 = dbHelper.getSubAlarm(subAlarmId);
                dbHelper.close();

                if (alarmRecord2 != null) {
                    alarmId = (int) alarmRecord2.alarmIdfk;
                    // count is stored as text: "3" gives 3, and a non-numeric value throws
                    // NumberFormatException into the catch below, so no alert appears.
                    count = Integer.parseInt(alarmRecord2.count);
                    // From Android Q on, apps in the background are generally barred from starting
                    // activities, so there the alert goes out as a notification.
                    if (AlarmUtils.isAndroidQOrLater()) {

                        BGService.showAlertNotification(context, intent, alarmId, count);

                    } else {
                        Intent intentAlert = new Intent();
                        intentAlert.setFlags(intentAlert.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        // NEW_TASK is needed to start an activity from a receiver's context, and
                        // NO_HISTORY keeps the alert off the back stack once the user leaves it.
                        intentAlert.setFlags(intentAlert.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentAlert.setClass(context, AlertActivity.class);
                        intentAlert.putExtra("id", alarmId);
                        intentAlert.putExtra("type", "sub");
                        intentAlert.putExtra("count", count);

                        intentAlert.putExtra("expiry", System.currentTimeMillis());
                        SubAlarmReceiver.startContextActivityWithLog(context, intentAlert);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseWakeLock(wakeLock);
        }

    }
    public static void startContextActivityWithLog(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }

}
