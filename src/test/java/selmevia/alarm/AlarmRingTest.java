/*
 * Exercises the whole ringing path through the app's own receivers. Alarms are inserted into the
 * database and scheduled by BGService. They are fired by sending the PendingIntent the shadow
 * AlarmManager recorded, and the alert screen is built from the full-screen intent of the
 * notification that was posted. Helpers find scheduled entries by receiver class and id extra, so
 * each test can check the database, notifications and scheduled alarms after every step. The
 * default time zone is UTC for each test and restored afterwards.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Issue 6, jobs 1-8: an alarm is scheduled, rings, shows its alert screen, and is stopped,
 * snoozed, re-alerted and auto-stopped through the app's own receivers, service and screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {
    private Application app;
    private AlarmManager am;
    private NotificationManager nm;
    private TimeZone savedZone;
    /**
     * Set by the tests and read by alarm(), so every helper refers to the same row.
     */
    private int id; // the alarm under test

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        savedZone = TimeZone.getDefault();
        // UTC makes trigger times independent of the machine's zone. The previous default is saved
        // first so tearDown can restore it.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        am = app.getSystemService(AlarmManager.class);
        nm = app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        // cancelCountDown is static, so it is called after every test, whether or not that test
        // started a countdown.
        BGService.cancelCountDown();
        TimeZone.setDefault(savedZone);
    }

    /** An enabled alarm at 7:30; repeat mode 1 = one time. */
    private int addAlarm(long repeatMode) {
        // Only the fields below are set; the rest keep Alarm's defaults. Repeat mode 0 is used
        // where the alarm should stay enabled after stop or snooze, and 1 where it should end
        // disabled.
        Alarm alarm = new Alarm();
        alarm.hourNum = 7;
        alarm.minNum = 30;
        alarm.repeatModeNum = repeatMode;
        alarm.enableNum = 1;
        alarm.message = "Wake up";
        // insertAlarm's long result is narrowed to int, the type the id extras are compared with.
        return (int) new AlarmDbHelper(app).insertAlarm(alarm);
    }

    private Alarm alarm() {
        // Reads a fresh copy from the database each time, so assertions see changes made by
        // receivers.
        return new AlarmDbHelper(app).getAlarm(id);
    }

    private ScheduledAlarm scheduled(Class<?> receiver, String extra, int value) {
        // Scans every recorded alarm and returns the first whose saved intent targets the given
        // receiver and carries the given id. Null means nothing matching is scheduled, which
        // several tests assert.
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent().getClassName().equals(receiver.getName()) && i.getIntExtra(extra, -1) == value) {
                return a;
            }
        }
        return null;
    }

    private Intent savedIntent(PendingIntent pi) {
        return shadowOf(pi).getSavedIntent();
    }

    /** Fires what the AlarmManager would deliver for this alarm: its own PendingIntent. */
    private void fire(ScheduledAlarm a) throws Exception {
        // Sends the PendingIntent directly, so there is no wait for the trigger time. The idle
        // afterwards lets the receiver and anything it posts run.
        a.operation.send();
        TestSupport.idle();
    }

    private ActivityController<AlertActivity> openAlert(Notification n) {
        Intent i = savedIntent(n.fullScreenIntent);
        // Built from the notification's own full-screen intent, so the screen gets exactly the
        // extras the receiver chose.
        ActivityController<AlertActivity> c = Robolectric.buildActivity(AlertActivity.class, i).setup();
        TestSupport.idle();
        return c;
    }

    /** Adds the alarm (into `id`), schedules it, fires it and opens the alert screen its notification names. */
    private ActivityController<AlertActivity> ringing(long repeatMode) throws Exception {
        id = addAlarm(repeatMode);
        // Scheduling goes through BGService, then the recorded AlarmReceiver entry is fired. 2234
        // is the notification that this broadcast posts.
        BGService.scheduleMainAlarms(app);
        fire(scheduled(AlarmReceiver.class, "ALARM_ID", id));
        return openAlert(shadowOf(nm).getNotification(2234));
    }

    // Job 1
    @Test
    public void enabledAlarmIsScheduledAtItsNextTriggerTime() {
        id = addAlarm(0);
        BGService.scheduleMainAlarms(app);

        ScheduledAlarm a = scheduled(AlarmReceiver.class, "ALARM_ID", id);
        assertNotNull(a);
        // The trigger has to equal ClockFragment.nextTriggerTime for the same row, so the
        // scheduler and the clock agree on the next ring.
        assertEquals(ClockFragment.nextTriggerTime(alarm(), app), a.triggerAtTime);
        // Android 12+ refuses a PendingIntent that names neither mutability flag.
        assertTrue(shadowOf(a.operation).isImmutable());
    }

    // Job 2, and a disabled alarm does not ring
    @Test
    public void alarmBroadcastPostsTheFullScreenNotificationOnlyForAnEnabledAlarm() throws Exception {
        id = addAlarm(0);
        BGService.scheduleMainAlarms(app);
        ScheduledAlarm a = scheduled(AlarmReceiver.class, "ALARM_ID", id);
        fire(a);

        Notification n = shadowOf(nm).getNotification(2234);
        assertNotNull(n);
        Intent alert = savedIntent(n.fullScreenIntent);
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        // The alert intent carries the alarm id, type "main" and NO_HISTORY, so the screen is not
        // kept in the back stack.
        assertEquals(id, alert.getIntExtra("id", -1));
        assertEquals("main", alert.getStringExtra("type"));
        assertTrue((alert.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertEquals(2, n.actions.length);
        // With repeat mode 0, an entry for this alarm is still scheduled after it rings.
        assertNotNull(scheduled(AlarmReceiver.class, "ALARM_ID", id));

        // Second half: the same PendingIntent is fired again after the row has been disabled in
        // the database.
        nm.cancelAll();
        Alarm off = alarm();
        off.enableNum = 0;
        new AlarmDbHelper(app).updateAlarm(off);
        fire(a);
        // A disabled alarm posts nothing, and its scheduled entry is gone after the fire.
        assertNull(shadowOf(nm).getNotification(2234));
        assertNull(scheduled(AlarmReceiver.class, "ALARM_ID", id));
    }

    // Job 3: the alert screen, its classic snooze button
    @Test
    public void alertScreenShowsTheAlarmAndItsSnoozeButtonSnoozes() throws Exception {
        AlertActivity screen = ringing(0).get();

        assertEquals("Wake up", ((TextView) screen.findViewById(R.id.tvMessageView)).getText().toString());
        assertFalse(((TextView) screen.findViewById(R.id.tvDateView)).getText().toString().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.traditionalButtonLayout).getVisibility());
        // While the alert screen is open, notification 1234 is posted with two actions.
        assertEquals(2, shadowOf(nm).getNotification(1234).actions.length);

        screen.findViewById(R.id.ivSnooze).performClick();
        TestSupport.idle();
        // One snooze row for this alarm shows the click went through the snooze path.
        assertEquals(1, new SubAlarmDbHelper(app).getSubAlarmsByAlarmId(id).size());
    }

    // Job 3: the swipe buttons (sp_use_swipe_button), a completed swipe on stop of a snoozed alarm
    @Test
    public void swipeStopClosesTheAlertScreenAndDropsTheSnooze() throws Exception {
        // commit rather than apply, so the preference is written before the alert screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sp_use_swipe_button", true).commit();
        id = addAlarm(0);
        // Snoozing directly creates the sub-alarm row and its schedule without a first ring.
        // Firing that entry posts notification 1237.
        BGService.snoozeAlarm(app, id);
        int subId = new SubAlarmDbHelper(app).getSubAlarmsByAlarmId(id).get(0).idpk;
        fire(scheduled(SubAlarmReceiver.class, "SUB_ALARM_ID", subId));
        AlertActivity screen = openAlert(shadowOf(nm).getNotification(1237)).get();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.swipeButtonLayout).getVisibility());
        assertEquals(screen.getString(R.string.lb_swipe_to_stop), screen.swipeStopButton.textView.getText().toString());
        // Progress 95 followed by ACTION_UP completes the swipe, which reaches onActivate and
        // sends the stop command.
        screen.swipeStopButton.controller.setProgress(95);
        screen.swipeStopButton.controller.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestSupport.idle();

        assertTrue(screen.isFinishing());
        assertNull(shadowOf(nm).getNotification(1234));
        assertNull(shadowOf(nm).getNotification(1237));
        // Stop removes the snooze row and its schedule. With repeat mode 0, the main alarm stays
        // enabled and scheduled.
        assertEquals(0, new SubAlarmDbHelper(app).getSubAlarmsByAlarmId(id).size());
        assertNull(scheduled(SubAlarmReceiver.class, "SUB_ALARM_ID", subId));
        assertNotNull(scheduled(AlarmReceiver.class, "ALARM_ID", id));
        assertEquals(1, alarm().enableNum);
    }

    // Job 3: an alert screen opened more than 30 s after its notification was posted closes and shows nothing
    @Test
    public void staleAlertScreenClosesWithoutItsNotification() throws Exception {
        id = addAlarm(0);
        BGService.scheduleMainAlarms(app);
        fire(scheduled(AlarmReceiver.class, "ALARM_ID", id));
        // A copy of the real alert intent with expiry set 31 s in the past, one second beyond the
        // 30 s limit.
        Intent late = new Intent(savedIntent(shadowOf(nm).getNotification(2234).fullScreenIntent))
                .putExtra("expiry", System.currentTimeMillis() - 31000);

        AlertActivity screen = Robolectric.buildActivity(AlertActivity.class, late).setup().get();
        TestSupport.idle();
        assertTrue(screen.isFinishing());
        // The stale screen finishes without posting notification 1234.
        assertNull(shadowOf(nm).getNotification(1234));
    }

    // Job 4, and a one-time alarm is disabled after stop
    @Test
    public void stopFromTheAlertNotificationClosesEverythingAndDisablesAOneTimeAlarm() throws Exception {
        ActivityController<AlertActivity> screen = ringing(1);

        Notification ongoing = shadowOf(nm).getNotification(1234);
        // The last action of the ongoing notification is used as the stop action.
        ongoing.actions[ongoing.actions.length - 1].actionIntent.send();
        TestSupport.idle();

        assertTrue(screen.get().isFinishing());
        assertNull(shadowOf(nm).getNotification(1234));
        assertNull(shadowOf(nm).getNotification(2234));
        // With repeat mode 1, stopping disables the alarm and removes its schedule.
        assertEquals(0, alarm().enableNum);
        assertNull(scheduled(AlarmReceiver.class, "ALARM_ID", id));
    }

    // Job 5
    @Test
    public void snoozeStoresASubAlarmAndSchedulesItAfterTheSnoozeMinutes() throws Exception {
        ActivityController<AlertActivity> screen = ringing(0);

        long before = System.currentTimeMillis();
        // Action 1 of the ring notification is snooze. before and after bracket the send, so the
        // trigger check allows for the time the send takes.
        shadowOf(nm).getNotification(2234).actions[1].actionIntent.send();
        TestSupport.idle();
        long after = System.currentTimeMillis();

        List<SubAlarm> subs = new SubAlarmDbHelper(app).getSubAlarmsByAlarmId(id);
        assertEquals(1, subs.size());
        // The first snooze stores count "2".
        assertEquals("2", subs.get(0).count);
        ScheduledAlarm a = scheduled(SubAlarmReceiver.class, "SUB_ALARM_ID", subs.get(0).idpk);
        assertNotNull(a);
        // Expects a 10-minute snooze: the trigger must lie between before and after, each plus
        // 600000 ms.
        assertTrue(a.triggerAtTime >= before + 10 * 60000 && a.triggerAtTime <= after + 10 * 60000);
        assertNotNull(shadowOf(nm).getNotification(1235));
        // Snoozing swaps notification 2234 for 1235 and finishes the screen, while the alarm stays
        // enabled.
        assertNull(shadowOf(nm).getNotification(2234));
        assertTrue(screen.get().isFinishing());
        assertEquals(1, alarm().enableNum);
    }

    // Job 6
    @Test
    public void snoozeBroadcastShowsTheAlertAgain() throws Exception {
        id = addAlarm(0);
        BGService.snoozeAlarm(app, id);
        SubAlarm sub = new SubAlarmDbHelper(app).getSubAlarmsByAlarmId(id).get(0);
        fire(scheduled(SubAlarmReceiver.class, "SUB_ALARM_ID", sub.idpk));

        Notification n = shadowOf(nm).getNotification(1237);
        assertNotNull(n);
        Intent alert = savedIntent(n.fullScreenIntent);
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("sub", alert.getStringExtra("type"));
        // count arrives as the int 2, matching the stored text "2".
        assertEquals(2, alert.getIntExtra("count", -1));
        assertEquals(2, n.actions.length);
        // The snooze notification 1235 is gone once the snoozed alarm rings again.
        assertNull(shadowOf(nm).getNotification(1235));
    }

    // Job 7
    @Test
    public void unansweredAlertIsSnoozedAfterTheAutoStopMinutes() throws Exception {
        ActivityController<AlertActivity> screen = ringing(0);

        // Advances the main looper by three minutes and one second, past the auto-stop time, so
        // the timeout runs without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3).plusSeconds(1));

        assertTrue(screen.get().isFinishing());
        // Left unanswered, the alarm is snoozed: one snooze row exists and notification 1235 is
        // posted.
        assertEquals(1, new SubAlarmDbHelper(app).getSubAlarmsByAlarmId(id).size());
        assertNotNull(shadowOf(nm).getNotification(1235));
    }

    // Job 8: the service's channels and receivers; the call-state listener only with its permission
    @Test
    public void serviceStartsAndListensToCallsOnlyOnceThePhonePermissionIsGranted() {
        id = addAlarm(0);
        // create() runs only onCreate; no start command is sent.
        BGService service = Robolectric.buildService(BGService.class).create().get();

        // After onCreate there are three notification channels, a receiver for screen-off, and the
        // enabled alarm is scheduled.
        assertEquals(3, nm.getNotificationChannels().size());
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        assertNotNull(scheduled(AlarmReceiver.class, "ALARM_ID", id));
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // No phone-state listener is registered before READ_PHONE_STATE is granted.
        assertNull(shadowOf(tm).getListener());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // After the grant, onPermissionsGranted is called and the listener is registered.
        service.onPermissionsGranted();
        assertNotNull(shadowOf(tm).getListener());
    }

    // The last snooze round stops at timeout, with auto-snooze on and off
    @Test
    public void lastSnoozeRoundStopsAtTimeoutWithAutoSnooze() throws Exception {
        lastSnoozeRoundStopsAtTimeout(true);
    }

    @Test
    public void lastSnoozeRoundStopsAtTimeoutWithoutAutoSnooze() throws Exception {
        lastSnoozeRoundStopsAtTimeout(false);
    }

    private void lastSnoozeRoundStopsAtTimeout(boolean autoSnooze) throws Exception {
        // Written before the alert screen exists. The value the screen loaded is checked through
        // the static AppPrefs.autoSnooze.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sp_auto_snooze", autoSnooze).commit();
        id = addAlarm(1);
        // Three snoozes on one alarm keep a single row whose count climbs to "4", the last round
        // here.
        for (int round = 0; round < 3; round++) {
            BGService.snoozeAlarm(app, id);
        }
        SubAlarm sub = new SubAlarmDbHelper(app).getSubAlarmsByAlarmId(id).get(0);
        assertEquals("4", sub.count);
        fire(scheduled(SubAlarmReceiver.class, "SUB_ALARM_ID", sub.idpk));
        Notification n = shadowOf(nm).getNotification(1237);
        // The last round's notification offers a single action instead of two.
        assertEquals(1, n.actions.length);
        ActivityController<AlertActivity> screen = openAlert(n);
        assertEquals(autoSnooze, AppPrefs.autoSnooze);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3).plusSeconds(1));

        assertTrue(screen.get().isFinishing());
        // At timeout the last round stops instead of snoozing, whatever auto-snooze says. No
        // snooze row remains, notification 1236 is posted and the one-time alarm is disabled.
        assertEquals(0, new SubAlarmDbHelper(app).getSubAlarmsByAlarmId(id).size());
        assertNotNull(shadowOf(nm).getNotification(1236));
        assertEquals(0, alarm().enableNum);
    }
}
