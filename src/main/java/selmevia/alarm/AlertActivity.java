/*
 * Shows the full-screen alert for a ringing alarm and lets the user stop or snooze it. onCreate
 * reads the id, ring count, type and expiry from the launching intent. It finishes early when the
 * expiry is not within 30 seconds of now, the id is missing or the alarm row is gone. Otherwise it
 * wakes the screen, starts the sound if none is playing, posts an ongoing notification, wires the
 * controls, fills the date labels, starts the clock and countdown, and launches the weather
 * fetches. The static helpers take the activity as an argument and use its context and alarmId,
 * while each public show...Weather method fills the one shared weather panel from a single payload
 * string.
 */
package selmevia.alarm;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import common.intents.compat.pending.PendingIntentFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlertActivity extends AppCompatActivity {

    /**
     * Holds the activity itself as a Context. The static helpers below read it as
     * activity.context.
     */
    Context context = this;

    /**
     * Stays null when the intent is absent, the id is -1 or the row lookup returns null. The null
     * check before the window setup is what keeps every later step from running in those cases.
     */
    private Alarm alarm = null;

    /**
     * Set to -1 when the intent has no "id" extra. It is read again by the notification intents,
     * by the static helpers and by AlertCommandReceiver.runFor.
     */
    int alarmId;
    /**
     * Which ring of this alarm the screen is showing, 1 when the extra is absent. It is compared
     * with snoozeCount + 1 to decide whether snooze is offered on screen.
     */
    private int alertCount = 0;
    /**
     * Defaults to "main" when the extra is absent, and only the "main" type clears the alarm's sub
     * alarm rows.
     */
    private String alarmType;

    // A Handler allows you to send and process Runnable objects
    Handler handler = new Handler();

    private long launchTimeMillis = System.currentTimeMillis();

    private View decorView;

    private TextView dateView;
    private TextView holidayView;
    private TextView specialView;
    private TextView messageView;

    private LinearLayout middleDummyLayout;
    private LinearLayout snoozeHolderLayout;

    private LinearLayout centerLayout;
    private LinearLayout traditionalButtonLayout;
    private LinearLayout swipeButtonLayout;

    private Button snoozeButton;
    private Button stopButton;
    ImageButton snoozeImageButton;
    ImageButton stopImageButton;

    SwipeButtonView_custom swipeSnoozeButton;
    SwipeButtonView_custom swipeStopButton;

    private RelativeLayout weatherLayout;
    private ImageView weatherIcon;
    private TextView temperatureView;
    private TextView weatherDescriptionView;
    private TextView sourceView;
    private TextView locationView;
    private TextView debugView;

    /**
     * Fills debugView from the layout, so it only finds the view after setContentView has run in
     * onCreate.
     */
    static void initDebugView(AlertActivity activity) { // static
        activity.debugView = activity.findViewById(R.id.tvDebug);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any of the checks below, so App points at this screen even when it
        // goes on to finish early.
        App.setAlertActivity(this);

        // Started before the intent is checked, so the service runs even for a screen that
        // finishes at once.
        AlarmUtils.startBackgroundService(context);

        Intent intent = getIntent();

        if (intent != null) {

            alarmId = intent.getIntExtra("id", -1); // get id
            alertCount = intent.getIntExtra("count", 1); // current repeat count

            alarmType = intent.getStringExtra("type");

            // A missing expiry reads as 0. The alert time must fall within 30 seconds of now,
            // otherwise the screen finishes at once, with no sound, notification or countdown.
            long alertTime = intent.getLongExtra("expiry", 0);
            boolean isAlertTimeWithinRange = AlarmUtils.isTimeWithinSeconds(alertTime, System.currentTimeMillis(), 30);
            if (!isAlertTimeWithinRange) {
                finish();
                return;
            }

            if (alarmType == null) {
                alarmType = "main";
            }

            // finish() does not end onCreate. With the id at -1, alarm stays null and the later
            // null check skips the rest.
            if (alarmId == -1) {
                finish();
            }
            else {

                AlarmDbHelper alarmDbHelper = new AlarmDbHelper(context);
                // The helper is closed right after the read, and alarm may be null here if the row
                // was deleted.
                alarm = alarmDbHelper.getAlarm(alarmId); // get alarm
                alarmDbHelper.close();

                // Runs before the null check below, so a main alarm's sub alarm rows are cleared
                // even when its own row is missing. deleteSubAlarm is called once per row, and an
                // empty list deletes nothing.
                if (alarmType.equals("main")) { // delete all current sub alarms if it is the main alarm
                    SubAlarmDbHelper dbHelper = new SubAlarmDbHelper(context);

                    List<SubAlarm> items = dbHelper.getSubAlarmsByAlarmId(alarmId);
                    for(int i = 0; i != items.size(); i++) {
                        SubAlarm item = items.get(i);
                        dbHelper.deleteSubAlarm(item);
                    }

                    dbHelper.close();
                }

                if (alarm == null) {
                    finish(); // the alarm record has been deleted
                }

            }

        }
        else {
            finish();
        }


        // Finish activity if there is no alarm
        if (alarm == null) {
            finish();
        }
        else { // with alarm


            // These three flags let the alert appear over the lock screen and switch the display
            // on. They are added before setContentView.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

            setContentView(R.layout.activity_alert);

            decorView = getWindow().getDecorView();

            // Hides the status and navigation bars and lays the content out beneath them. With
            // IMMERSIVE rather than IMMERSIVE_STICKY, a swipe from the edge brings the bars back
            // and they stay until the flags are set again.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);

            // Skips playAlarmSound when BGService already reports playback, so a second launch of
            // the screen does not start the sound over.
            if (!BGService.isPlaying()) {

                BGService.playAlarmSound(alarm, context);

            }

            // Show the ongoing alarm notification with snooze and stop actions
            if (context != null) {

                // Tapping the notification body sends the same STOP_ACTION as the stop action. The
                // differing request codes 5, 1 and 0 keep this intent and the stop intent apart
                // even though both carry the same action and id. With FLAG_CANCEL_CURRENT, each
                // post replaces the earlier pending intent of the same code.
                Intent contentIntent = new Intent(context, AlertCommandReceiver.class);
                contentIntent.setAction("STOP_ACTION");
                contentIntent.putExtra("id", alarmId);
                PendingIntent contentPendingIntent = PendingIntentFactory.createBroadcast(context, 5, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Resources resources = context.getResources();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                // Reloads the static AppPrefs fields. snoozeCount, useSwipeButton and the locale
                // flags read further down in onCreate all come from this load.
                AppPrefs.getInstance(context).loadPreferences();
                int maxSnoozeCount = AppPrefs.snoozeCount;

                // find the highest snooze index among the remaining sub alarms
                int currentSnoozeIndex = 1;
                // The snooze index is the largest count among the alarm's sub alarm rows, and
                // never below 1. With a snoozeCount of 3 and rows counting "2" and "4", the index
                // is 4 and the snooze action is left out. With no rows, as after the deletion
                // above for a main alarm, the index is 1 and snooze is offered whenever
                // snoozeCount is at least 1. A count that is not a decimal integer makes parseInt
                // throw out of onCreate.
                SubAlarmDbHelper subAlarmDbHelper = new SubAlarmDbHelper(context);
                List<SubAlarm> subAlarms = subAlarmDbHelper.getSubAlarmsByAlarmId(alarmId);
                for (int i = 0; i != subAlarms.size(); i++) {
                    int snoozeIndex = Integer.parseInt(subAlarms.get(i).count);
                    if (snoozeIndex > currentSnoozeIndex) {
                        currentSnoozeIndex = snoozeIndex;
                    }
                }
                subAlarmDbHelper.close();

                boolean canSnooze = currentSnoozeIndex <= maxSnoozeCount;

                Intent snoozeIntent = new Intent(context, AlertCommandReceiver.class);
                snoozeIntent.setAction("SNOOZE_ACTION");
                snoozeIntent.putExtra("id", alarmId);
                PendingIntent snoozePendingIntent = PendingIntentFactory.createBroadcast(context, 1, snoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Action snoozeAction = new NotificationCompat.Action.Builder(0,
                        context.getString(R.string.snooze), snoozePendingIntent).build();

                Intent stopIntent = new Intent(context, AlertCommandReceiver.class);
                stopIntent.setAction("STOP_ACTION");
                stopIntent.putExtra("id", alarmId);
                PendingIntent stopPendingIntent = PendingIntentFactory.createBroadcast(context, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Action stopAction = new NotificationCompat.Action.Builder(0,
                        context.getString(R.string.stop), stopPendingIntent).build();

                // Actions appear in the order they are added, so snooze, when present, sits before
                // stop.
                if (canSnooze) {
                    builder.addAction(snoozeAction);
                }
                builder.addAction(stopAction);

                // setOngoing keeps the notification from being swiped away, and setAutoCancel
                // removes it when its body is tapped. setLights and setPriority only take effect
                // below Android 8; from Android 8 the channel set below decides lights and
                // importance.
                builder.setContentIntent(contentPendingIntent).setSmallIcon(R.drawable.ic_notify)
                        .setWhen(System.currentTimeMillis()).setAutoCancel(true).setColor(Color.RED)
                        .setLights(Color.RED, 1000, 1000).setPriority(NotificationCompat.PRIORITY_MAX).setOngoing(true);

                // The two branches differ only in the title: below Android 7 the alarm string is
                // set as the title, and from 7 on no title is set. In both, a non-empty message
                // replaces the default text after trimming, so a message made only of spaces shows
                // as empty text.
                if (AlarmUtils.isAndroid7OrLater()) {
                    builder.setContentText(resources.getString(R.string.press_to_stop_alarm));
                    if (alarm.message != null && !alarm.message.equals("")) {
                        builder.setContentText(alarm.message.trim());
                    }
                }
                else {
                    builder.setContentTitle(resources.getString(R.string.alarm));
                    builder.setContentText(resources.getString(R.string.press_to_stop_alarm));
                    if (alarm.message != null && !alarm.message.equals("")) {
                        builder.setContentText(alarm.message.trim());
                    }
                }

                if (AlarmUtils.isAndroidOOrLater()) {
                    builder.setChannelId(AlarmUtils.getAlarmNotificationChannelId());
                }

                // Posted under id 1234, so a later notify with the same id replaces this one.
                notificationManager.notify(1234, builder.build());
            }

            centerLayout = findViewById(R.id.centerLayout);

            traditionalButtonLayout = findViewById(R.id.traditionalButtonLayout);
            swipeButtonLayout = findViewById(R.id.swipeButtonLayout);

            // The snooze and stop image buttons get different listeners. The text buttons below
            // are hidden in every case, so the traditional layout works through the image buttons.
            snoozeImageButton = findViewById(R.id.ivSnooze);
            snoozeImageButton.setOnClickListener(new AlertButtonListener(AlertActivity.this));
            stopImageButton = findViewById(R.id.ivStop);
            stopImageButton.setOnClickListener(new DismissOnClickListener(AlertActivity.this));

            snoozeButton = findViewById(R.id.btnSnooze);
            stopButton = findViewById(R.id.btnStop);
            stopButton.setOnClickListener(new DismissOnClickListener(AlertActivity.this));
            stopButton.setVisibility(View.GONE);
            snoozeButton.setVisibility(View.GONE);

            swipeSnoozeButton = findViewById(R.id.btnSwipeSnooze);
            swipeStopButton = findViewById(R.id.btnSwipeStop);

            // The swipe buttons report through their controller to the snooze and stop swipe
            // listeners, not through click listeners.
            swipeSnoozeButton.controller.setSwipeListener(new SnoozeSwipeListener(AlertActivity.this), swipeSnoozeButton);
            swipeStopButton.controller.setSwipeListener(new StopSwipeListener(AlertActivity.this), swipeStopButton);

            snoozeHolderLayout = findViewById(R.id.snoozeHolderLayout);
            middleDummyLayout = findViewById(R.id.middleDummyLayout);

            // Snooze is hidden only on the ring whose count is exactly snoozeCount + 1; with
            // snoozeCount 3, the fourth ring shows stop alone. This check uses the intent's count,
            // while the notification's snooze action above depends on the sub alarm rows, so the
            // two are decided separately.
            if (alertCount == AppPrefs.snoozeCount + 1) {
                snoozeHolderLayout.setVisibility(View.GONE);
                middleDummyLayout.setVisibility(View.GONE);

                swipeSnoozeButton.setVisibility(View.GONE);
            }
            else {
                snoozeHolderLayout.setVisibility(View.VISIBLE);
                middleDummyLayout.setVisibility(View.VISIBLE);

                swipeSnoozeButton.setVisibility(View.VISIBLE);
            }

            dateView = findViewById(R.id.tvDateView);
            holidayView = findViewById(R.id.tvHolidayView);
            specialView = findViewById(R.id.tvSpecialView);
            messageView = findViewById(R.id.tvMessageView);

            // The swipe layout takes 95% of the screen width: a screen 400 dp wide gives (int)(400
            // × 0.95) = 380 dp, which is then converted to pixels. The traditional layout gets a
            // fixed minimum of 240 dp.
            if (AppPrefs.useSwipeButton) {
                traditionalButtonLayout.setVisibility(View.GONE);
                swipeButtonLayout.setVisibility(View.VISIBLE);

                int screenWidth = AlarmUtils.getScreenWidthDp(context);
                centerLayout.setMinimumWidth(AlarmUtils.intDpToPx(context,
                        (int)(screenWidth * 0.95f)));
            }
            else {
                traditionalButtonLayout.setVisibility(View.VISIBLE);
                swipeButtonLayout.setVisibility(View.GONE);

                centerLayout.setMinimumWidth(AlarmUtils.intDpToPx(context, 240));
            }

            // start clock first
            AlertClockTask clockTask = new AlertClockTask(AlertActivity.this);
            // Posted with no delay on a handler built on the main thread, so the first tick runs
            // after onCreate returns, not inside it.
            handler.postDelayed(clockTask, 0);

            // solar term and festival
            Calendar cal2 = Calendar.getInstance();
            // The locale flags are tested in the order zh, ja, kor, and the first true one picks
            // the format. With none set, the short date is followed by the long weekday name.
            String dateStr = AppPrefs.zhLocale ?
                    BGService.monthDayFormat.format(cal2.getTime()) + " " + BGService.weekdayLongFormat.format(cal2.getTime()) :
                    AppPrefs.jaLocale ?
                            BGService.yearMonthDayWeekFormat.format(cal2.getTime()) :
                                AppPrefs.korLocale ?
                                    BGService.koreanDateFormat.format(cal2.getTime()) :
                            BGService.shortDateFormat.format(cal2.getTime()) + " " + BGService.weekdayLongFormat.format(cal2.getTime());

            dateView.setText(dateStr);

            // Set before the visibility check, so a null or empty message leaves the view empty
            // and then hides it.
            messageView.setText(alarm.message);

            if (AlarmUtils.isLargeScreen(context)) {
                messageView.setMaxLines(3);
            }
            else {
                messageView.setMaxLines(2);
            }

            if (alarm.message != null && !alarm.message.equals("")) {
                messageView.setVisibility(View.VISIBLE);
            }
            else {
                messageView.setVisibility(View.GONE);
            }

            // Calendar.MONTH is zero-based, so January reaches getFestival as 0. cal2 is a
            // separate instance, read earlier for the date string and used again for the holiday
            // label.
            Calendar cal = Calendar.getInstance();
            DateInfo dateInfo = new DateInfo(cal);

            String festival = dateInfo.getFestival(
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));

            if (AppPrefs.jaLocale) {
                festival = "";
            }

            String holiday = ClockFragment.getHolidayLabel(cal2);

            // A festival that overlaps the holiday label is dropped, so the day is not named
            // twice: a holiday "Christmas Day" and a festival "Christmas" leave only holidayView
            // showing. Both strings must be non-null here, since equals and contains are called on
            // them.
            if (!holiday.equals("") &&
                    (holiday.contains(festival) || festival.contains(holiday))) {
                festival = "";
            }

            if (festival.equals("")) {
                specialView.setVisibility(View.GONE);
            }
            else {
                specialView.setVisibility(View.VISIBLE);
                specialView.setText(festival);
            }

            if (holiday.equals("")) {
                holidayView.setVisibility(View.GONE);
            }
            else {
                holidayView.setVisibility(View.VISIBLE);
                holidayView.setText(holiday);
            }

            // register alarm service here
            BGService.startCountDown(context, alarmId,
                    (int) alarm.vibrateNum, alertCount);

            // Removes any snooze or auto-stop notification, while the alert notification posted
            // above remains.
            BGService.cancelSnoozeNotification(context);
            BGService.cancelAutoStopNotification(context);

            // Without a network, the weather fetch starts once after 3000 ms, whether or not a
            // network has appeared by then. The isFinishing check keeps it from starting for a
            // screen that is already closing.
            if (!AlarmUtils.isNetworkAvailable(context)) {
                AlarmUtils.runDelayedOnUiThread(AlertActivity.this, 3000, new Runnable() {
                    @Override
                    public void run() {
                        if (!AlertActivity.this.isFinishing()) {
                            startWeatherTasks();
                        }
                    }
                });
            }
            else {
                startWeatherTasks();
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the clock task, which reposts itself every second.
        handler.removeCallbacksAndMessages(null);
        // A null token makes removeCallbacksAndMessages clear everything queued on this handler
        // before the activity is torn down.
        super.onDestroy();
    }


    /**
     * runHkWeatherTaskIfEnabled is called first on every path. The other three tasks depend on
     * publicHolidayIndex, and the singapore and taipei flags also gate two of them.
     */
    private void startWeatherTasks() {

        try {
            AlarmUtils.runHkWeatherTaskIfEnabled(context, AlertActivity.this);

            // Since 4, 5 and 2 are distinct values, at most one of these three flags can be true
            // for a given publicHolidayIndex.
            boolean showWeather = AppPrefs.publicHolidayIndex == 4;
            boolean showSg = AppPrefs.publicHolidayIndex == 5 && AppPrefs.singapore;
            boolean showTw = AppPrefs.publicHolidayIndex == 2 && AppPrefs.taipei;

            if (showWeather) {
                ForecastFetchTask forecastFetchTask = new ForecastFetchTask(AlertActivity.this, this);
                forecastFetchTask.execute();
            }

            if (showSg) {
                SgWeatherTask sgWeatherTask = new SgWeatherTask(AlertActivity.this, this);
                sgWeatherTask.execute();
            }

            if (showTw) {
                TwWeatherTask twWeatherTask = new TwWeatherTask(AlertActivity.this,
                        this, AppPrefs.weatherLocationName);
                twWeatherTask.execute();
            }
        }
        catch (Exception e) {
            // Any exception while starting the tasks is printed, and the screen carries on without
            // weather.
            e.printStackTrace();
        }
    }


    /**
     * Only acts where isTaiwanInTaipeiTime holds. It stops the ringing alarm as the other
     * stop paths do (a one-time alarm is turned off) and cancels its notifications before asking for
     * a region. With no network it shows a toast and no dialog.
     */
    static void showRegionDialog(final AlertActivity activity) { // static

        // Checking for taiwan version
        if (AlarmUtils.isTaiwanInTaipeiTime()) {

            // These three calls run before the network check, so the alarm is stopped even when no
            // dialog follows.
            turnOffOneTimeAlarm(activity, activity.context, activity.alarmId);
            BGService.dismissAlarm(activity.context, activity.alarmId);

            AlarmReceiver.cancelNotifications(activity.context);

            boolean networkAvailable = AlarmUtils.isNetworkAvailable(activity);

            if (!networkAvailable) {

                Toast.makeText(activity,
                        activity.getString(R.string.no_network_connection),
                        Toast.LENGTH_SHORT).show();

            }
            else { // with network

                // Outside zh and ja, the dialog lists the names from enItems and dismisses through
                // AlertDismissListener. The other branch uses AlertClickListener instead.
                if (!AppPrefs.zhLocale && !AppPrefs.jaLocale) {
                    String title = activity.getString(R.string.select_region);
                    String btnOk = activity.getString(R.string.ok);
                    String btnCancel = activity.getString(R.string.cancel);

                    int newSelectedIndex = 0;
                    // Names are shown from enItems, but the index is found and stored through
                    // locationNames, so both arrays must keep the same order and length.
                    String[] locationNames = activity.getResources()
                            .getStringArray(R.array.weatherTwLocationNameTextArray);

                    String[] enItems = activity.getResources()
                            .getStringArray(R.array.weatherTwLocationEnNameTextArray);

                    // Preselects the entry equal to the stored location name. With no match, the
                    // first entry, index 0, is preselected.
                    for (int i = 0; i != locationNames.length; i++) {

                        String locationName = locationNames[i];
                        if (locationName.equals(AppPrefs.weatherLocationName)) {
                            newSelectedIndex = i;
                            break;
                        }
                    }

                    // The choice listener receives the starting index and locationNames, not the
                    // array that is displayed.
                    RingtoneChoiceListener regionChoiceListener
                            = new RingtoneChoiceListener(
                            activity, newSelectedIndex, locationNames);

                    AlertDismissListener alertDismissListener =
                            new AlertDismissListener(activity);

                    AlarmUtils.showSingleChoiceDialogCompat(activity,
                            title, btnOk, btnCancel,
                            regionChoiceListener, alertDismissListener, enItems, newSelectedIndex);
                } else {

                    String title = activity.getString(R.string.select_region);
                    String btnOk = activity.getString(R.string.ok);
                    String btnCancel = activity.getString(R.string.cancel);

                    int newSelectedIndex = 0;
                    String[] locationNames = activity.getResources()
                            .getStringArray(R.array.weatherTwLocationNameTextArray);

                    // Only displayNames is localized for display. locationNames keeps the unconverted
                    // names that match weatherLocationName and go to the listener.
                    String[] displayNames = activity.getResources()
                            .getStringArray(R.array.weatherTwLocationNameTextArray);

                    // Only a lang_code of "cn" converts the display names. Other zh or ja setups
                    // list locationNames unchanged.
                    boolean isSimpleChinese = activity.getString(R.string.lang_code).equals("cn");
                    if (isSimpleChinese) {
                        for (int i = 0; i != displayNames.length; i++) {
                            displayNames[i] = AlarmUtils.localizeText(activity, displayNames[i]);
                        }
                    }

                    for (int i = 0; i != locationNames.length; i++) {

                        String locationName = locationNames[i];
                        if (locationName.equals(AppPrefs.weatherLocationName)) {
                            newSelectedIndex = i;
                            break;
                        }
                    }

                    RingtoneChoiceListener localRegionChoiceListener
                            = new RingtoneChoiceListener(
                            activity, newSelectedIndex, locationNames);

                    AlertClickListener localRegionDismissListener =
                            new AlertClickListener(activity);

                    // Both calls pass the same listeners and index, and differ only in which array
                    // is shown.
                    if (!isSimpleChinese) {
                        AlarmUtils.showSingleChoiceDialogCompat(activity,
                                title, btnOk, btnCancel,
                                localRegionChoiceListener, localRegionDismissListener, locationNames, newSelectedIndex);
                    } else {
                        AlarmUtils.showSingleChoiceDialogCompat(activity,
                                title, btnOk,
                                btnCancel, localRegionChoiceListener, localRegionDismissListener, displayNames, newSelectedIndex);
                    }
                }
            }
        }
    }

    /**
     * Confirms the saved region in a dialog that the back key or an outside tap cannot close. Its
     * OK button runs FinishOnClickListener.
     */
    static void showRegionSavedDialog(final AlertActivity activity) { // static

        String title = activity.context.getString(R.string.select_region);
        String msg = activity.context.getString(R.string.ok_set_successfully);
        String btnOk = activity.context.getString(R.string.ok);

        FinishOnClickListener listener = new FinishOnClickListener(activity);

        AlarmUtils.showNonCancelableDialog(activity.context, title, msg, btnOk, listener);
    }


    // turns the alarm off in the DB if it is a one-time alarm (repeatModeNum 1)
    static void turnOffOneTimeAlarm(AlertActivity alertActivity, Context context, int currentAlarmId) { // static

        // Any exception from the DB work is printed and swallowed, so callers go on with their own
        // stop steps.
        try {
            if (context != null) {

                AlarmDbHelper alarmDbHelper = new AlarmDbHelper(context);
                Alarm alarm = alarmDbHelper.getAlarm(currentAlarmId);

                // A missing row or a repeating alarm leaves the row untouched.
                if (alarm != null && alarm.repeatModeNum == AlarmConfigActivity.ALARM_TYPE_ONE_TIME) {
                    alarm.enableNum = 0;
                    alarmDbHelper.updateAlarm(alarm);
                }

                alarmDbHelper.close();
            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Calls recreate() on the main activity when App holds one, so its views are built again.
     * Nothing happens when App holds none.
     */
    static void recreateMainActivity(AlertActivity alertActivity) { // static
        Activity mainActivity = App.getMainActivity();
        if (mainActivity != null) {
            mainActivity.recreate();
        }
    }


    /**
     * Tries the day's forecast first and falls back to current conditions. The views are looked up
     * again on each call rather than in onCreate.
     */
    public void showHkWeather(String weatherHKForecastJson, String weatherHKJson) {

        try {

            // Show weather section
            weatherLayout = findViewById(R.id.weatherLayout);
            weatherIcon = findViewById(R.id.weatherIcon);
            temperatureView = findViewById(R.id.tvTemperature);
            weatherDescriptionView = findViewById(R.id.tvWeatherDescription);
            sourceView = findViewById(R.id.tvSource);

            int picCode;

            sourceView.setText(getString(R.string.weatherhk_source_short));

            Calendar cal = Calendar.getInstance();

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int date = cal.get(Calendar.DAY_OF_MONTH);

            // The day key is the year followed by the month and the day, with no separators,
            // unlike the dashed key in showMoWeather. The month is shifted by one because
            // Calendar.MONTH is zero-based.
            String dateStr = Integer.toString(year) +
                    AlarmUtils.formatTwoDigits(month) +
                    AlarmUtils.formatTwoDigits(date);

            HkWeather hkWeather = AppUtils.parseDayForecast(weatherHKForecastJson, dateStr);

            String desc = hkWeather.generalSituation;

            // The forecast is used only when neither temperature is -999. Otherwise the
            // current-conditions parse below takes over.
            if (hkWeather.maxTemp != -999 &&
                    hkWeather.minTemp != -999) {

                picCode = hkWeather.iconCode;

                // Shown as min - max here and in showSgWeather, but as max - min in showTwWeather
                // and showMoWeather.
                String temperature = hkWeather.minTemp + " - "
                        + hkWeather.maxTemp + getString(R.string.degree_c_unit);

                temperatureView.setText(temperature);

                String description = hkWeather.forecastWeather;

                weatherDescriptionView.setText(description);

                int iconId = AlarmUtils.getDrawableIdForPic(this, picCode);

                // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift
                // when no drawable matches.
                if (iconId > 0) {
                    weatherIcon.setImageResource(iconId);
                    weatherIcon.setVisibility(View.VISIBLE);
                }
                else {
                    weatherIcon.setVisibility(View.INVISIBLE);
                }

                weatherLayout.setVisibility(View.VISIBLE);
            }
            else { // use current weather data for temperature

                // Fallback to current conditions. The temperature is shown, and the warning
                // codes are joined with a trailing space. If this parse also yields
                // nothing, the whole section is hidden.
                HkCurrentWeather currentWeather = AppUtils.parseCurrentWeather(AlertActivity.this, weatherHKJson);

                if (currentWeather != null) {

                    String temperatureStr = currentWeather.temperature + getString(R.string.degree_c_unit);
                    temperatureView.setText(temperatureStr);

                    if (currentWeather.warnings.size() > 0) {

                        String warnings = "";
                        for (String warningCode : currentWeather.warnings) {
                            warnings += warningCode + " ";
                        }

                        weatherDescriptionView.setText(warnings);

                    }
                    else {
                        // desc is the forecast's general situation, read before the temperature
                        // check. isEmpty also treats null as empty.
                        if (!TextUtils.isEmpty(desc)) { // NA or empty
                            weatherDescriptionView.setText(desc);

                            weatherDescriptionView.setVisibility(View.VISIBLE);
                        }
                        else {
                            weatherDescriptionView.setVisibility(View.INVISIBLE);
                        }
                    }

                    picCode = currentWeather.iconCode;
                    int iconId = AlarmUtils.getDrawableIdForPic(this, picCode);

                    if (iconId > 0) {
                        weatherIcon.setImageResource(iconId);
                        weatherIcon.setVisibility(View.VISIBLE);
                    }
                    else {
                        weatherIcon.setVisibility(View.INVISIBLE);
                    }

                    weatherLayout.setVisibility(View.VISIBLE);
                }
                else {
                    // With neither forecast temperatures nor current data, the whole panel is
                    // hidden.
                    weatherLayout.setVisibility(View.GONE);
                }
            }

        }
        catch (Exception e) {

            // Any exception, including one from the parsers, is printed and leaves the views
            // filled only as far as the code got.
            e.printStackTrace();

        }
    }

    /**
     * The rain chance is read from the forecast's weatherDescription. The text is split on "。" and
     * the first part starting with "降雨機率 " supplies its second space-separated token. "降雨機率 30%。…"
     * appends a new line with "降雨機率 30%". A part with nothing after the space throws, is caught,
     * and leaves the plain description.
     */
    private String formatTwDescription(TwForecast forecast) { // for tw

        try {

            String desc = forecast.description;

            // 降雨機率 30%
            String pop = forecast.weatherDescription;

            String popValue = "";

            try {

                String[] items = pop.split("。");

                // Only the first matching part counts, and only its second token: "降雨機率 30% 以上"
                // gives "30%".
                for (int i = 0; i != items.length; i++) {

                    String item = items[i];
                    if (item.startsWith("降雨機率 ")) {

                        String[] tokens = item.split(" ");

                        popValue = tokens[1];
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                popValue = "";
            }

            // When no part starts with the prefix, popValue stays empty and the description is
            // returned alone.
            if (!TextUtils.isEmpty(popValue)) {

                return desc +
                        "\n降雨機率 " + popValue;
            } else {
                return desc;
            }
        }
        catch (Exception e) {
            // Any other failure while building the text also falls back to the plain description.
            return forecast.description;
        }
    }

    public void showTwWeather(String weatherTwJson) { // for Chinese Taiwan

        try {

            // Show weather section
            weatherLayout = findViewById(R.id.weatherLayout);
            weatherIcon = findViewById(R.id.weatherIcon);
            temperatureView = findViewById(R.id.tvTemperature);
            weatherDescriptionView = findViewById(R.id.tvWeatherDescription);
            locationView = findViewById(R.id.tvLocation);
            sourceView = findViewById(R.id.tvSource);

            int picCode;

            sourceView.setText(getString(R.string.weathertw_source_short));
            locationView.setVisibility(View.VISIBLE);

            AlarmUtils.setUnderline(locationView);

            // In zh or ja, the stored name is shown as it is. Otherwise each entry of
            // weatherLocationTwTc2EnArray is a comma-separated pair, and the first entry starting
            // with the stored name supplies its second field. With no matching entry, or a missing
            // array, the stored name is shown.
            if (AppPrefs.zhLocale || AppPrefs.jaLocale) {
                locationView.setText(AppPrefs.weatherLocationName);
            }
            else {
                String locationText = AppPrefs.weatherLocationName;
                try {
                    String[] fullName = getResources().getStringArray(
                            R.array.weatherLocationTwTc2EnArray);

                    for (String item : fullName) {

                        if (item.startsWith(locationText)) {
                            String[] itemList = item.split(",");
                            // An entry without a comma makes this index throw, which the outer
                            // catch handles, leaving the rest of the panel unfilled.
                            locationText = itemList[1];
                            break;
                        }

                    }

                }
                catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

                locationView.setText(locationText);
            }

            // Tapping the location or the icon both go to showRegionDialog, which first stops the
            // ringing alarm when isTaiwanInTaipeiTime holds.
            locationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRegionDialog(AlertActivity.this);
                }
            });

            weatherIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRegionDialog(AlertActivity.this);
                }
            });

            ArrayList<TwForecast> weatherList
                    = AppUtils.parseHourlyForecast(AlertActivity.this, weatherTwJson);

            if (weatherList.size() > 0) {
                // Only the first hourly entry is used, and an empty list hides the panel.
                TwForecast forecast = weatherList.get(0);
                picCode = forecast.iconCode;

                String temperature = forecast.maxTemp + " - "
                        + forecast.minTemp + getString(R.string.degree_c_unit);

                temperatureView.setText(temperature);

                String description = formatTwDescription(forecast);

                weatherDescriptionView.setText(description);

                int iconId = -1;

                // The icon is looked up by name as "tw_day_" plus the formatted code.
                // getIdentifier returns 0 when no such drawable exists, so both that case and a
                // code of -1 end in a hidden icon.
                if (picCode != -1) {
                    String pkgName = this.getPackageName();
                    iconId = this.getResources().getIdentifier(
                            "tw_day_" + AlarmUtils.formatTwoDigitsLong(picCode), "drawable", pkgName);
                }

                if (iconId > 0) {
                    weatherIcon.setImageResource(iconId);
                    weatherIcon.setVisibility(View.VISIBLE);
                }
                else {
                    weatherIcon.setVisibility(View.INVISIBLE);
                }

                weatherLayout.setVisibility(View.VISIBLE);
            }
            else {
                weatherLayout.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {

            e.printStackTrace();

        }
    }



    public void showSgWeather(String weatherSgJson) { // For Singapore Weather

        try {

            // Show weather section
            weatherLayout = findViewById(R.id.weatherLayout);
            weatherIcon = findViewById(R.id.weatherIcon);
            temperatureView = findViewById(R.id.tvTemperature);
            weatherDescriptionView = findViewById(R.id.tvWeatherDescription);
            sourceView = findViewById(R.id.tvSource);

            int picCode;

            sourceView.setText(getString(R.string.weathersg_source_short));

            WeatherIconMapper weather
                    = AppUtils.parseTemperatureForecast(this, weatherSgJson);

            // A null result from parseTemperatureForecast hides the whole panel.
            if (weather != null) {
                picCode = weather.iconCode;

                String temperature = weather.minTemp + " - "
                        + weather.maxTemp + getString(R.string.degree_c_unit);

                temperatureView.setText(temperature);

                String description = weather.description;

                weatherDescriptionView.setText(description);

                int iconId = AlarmUtils.getWeatherIconId(this, picCode);
                if (iconId > 0) {
                    weatherIcon.setImageResource(iconId);
                    weatherIcon.setVisibility(View.VISIBLE);
                }
                else {
                    weatherIcon.setVisibility(View.INVISIBLE);
                }

                weatherLayout.setVisibility(View.VISIBLE);
            }
            else {
                weatherLayout.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {

            e.printStackTrace();

        }
    }


    public void showMoWeather(String weatherMoXml) { // for Macau

        try {

            // Show weather section
            weatherLayout = findViewById(R.id.weatherLayout);
            weatherIcon = findViewById(R.id.weatherIcon);
            temperatureView = findViewById(R.id.tvTemperature);
            weatherDescriptionView = findViewById(R.id.tvWeatherDescription);
            sourceView = findViewById(R.id.tvSource);

            int picCode;

            sourceView.setText(getString(R.string.weathermo_source_short));

            Calendar cal = Calendar.getInstance();

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int date = cal.get(Calendar.DAY_OF_MONTH);

            // The day key here is dashed, year-month-day, unlike the undivided key in
            // showHkWeather. The month is again shifted by one from Calendar's zero-based value.
            String dateStr = Integer.toString(year) + "-" +
                    AlarmUtils.formatTwoDigits(month) + "-" +
                    AlarmUtils.formatTwoDigits(date);

            WeatherInfo weather = AppUtils.parseXmlForecast(dateStr, weatherMoXml);

            if (weather != null) {

                picCode = weather.iconCode;

                String temperature = weather.maxTemp + " - "
                        + weather.minTemp + getString(R.string.degree_c_unit);

                temperatureView.setText(temperature);

                String description = weather.formatForecast(false);

                weatherDescriptionView.setText(description);

                int iconId = -1;

                // Uses the same name lookup as the Taiwan icon, with the "mo_" prefix, and also
                // skips the lookup for a code of -1.
                if (picCode != -1) {
                    String pkgName = this.getPackageName();
                    iconId = this.getResources().getIdentifier(
                            "mo_" + AlarmUtils.formatTwoDigitsLong(picCode), "drawable", pkgName);
                }

                if (iconId > 0) {
                    weatherIcon.setImageResource(iconId);
                    weatherIcon.setVisibility(View.VISIBLE);
                }
                else {
                    weatherIcon.setVisibility(View.INVISIBLE);
                }

                weatherLayout.setVisibility(View.VISIBLE);
            }
            else {
                weatherLayout.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {

            e.printStackTrace();

        }
    }

}
