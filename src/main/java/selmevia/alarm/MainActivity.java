/*
 * Runs the app's main screen. On first launch it seeds two disabled default alarms, then puts an
 * IndexFragment in the content frame and may ask for a holiday region, runtime permissions and
 * exact-alarm access. Picking a holiday region resets and reloads HolidayData, then rewrites
 * stored repeat codes into their suffixed form through updateAlarmRecords. Options-menu choices
 * open other activities or post EventBus messages through AlarmUtils.postMessageEvent. The
 * settings screen is started with request code 0, and its result reloads holiday data and
 * reschedules alarms through BGService. Lifecycle callbacks keep the static resumed flag, the
 * EventBus registration and the menu item state in step.
 */
package selmevia.alarm;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends StartupActivity {
    /**
     * Public static alias that holds the same value as Context.ALARM_SERVICE.
     */
    public static String alarmServiceName = Context.ALARM_SERVICE;
    /**
     * This activity kept as a Context. It is assigned at construction and not reassigned in this
     * class, yet several methods still check it for null.
     */
    private Context activityContext = this;
    /**
     * Anchor view for the snackbars made in checkAlarmsEnabled and onResume. It is looked up in
     * onCreate, after the final setContentView.
     */
    private RelativeLayout mainHolder;
    /**
     * Holds only the indefinite notification-permission snackbar from onResume. It stays null
     * until one is shown, and dismissSnackbar and onResume dismiss it.
     */
    private Snackbar snackbar = null;

    /**
     * Assigned in onCreate when the fragment is created and committed.
     */
    private IndexFragment indexFragment;
    /**
     * These three menu items stay null until the options menu is created or prepared, so
     * updateMenuItems checks each one before use.
     */
    private MenuItem storeItem;
    private MenuItem adjustHolidayItem;
    private MenuItem exactAlarmItem;
    /**
     * True from onResume until onPause, and reset to false in onCreate.
     */
    public static boolean resumed=false;
    public static boolean statusFlag;
    /** Set once per process by App.onCreate: scopedStorageMode or legacyStorageMode. */
    public static int storageMode;
    public static final int legacyStorageMode = 0, scopedStorageMode = 1;

    /**
     * Builds a single-choice dialog of every region in HolidayData.holidays. It keeps two parallel
     * arrays: labels in the chosen language, and region ids as strings. Row i of the dialog maps
     * back to ids[i] when OK is pressed. A null context shows nothing.
     */
    private void showHolidayDialog(Context context) {
        if (context == null) {
            return;
        }

        String title = context.getString(R.string.set_public_holiday);
        String okText = context.getString(R.string.ok);
        String noText = context.getString(R.string.cancel);

        // At most one language flag becomes true, checked in this order: "zh-cn" for simplified
        // names, then "zh-hk" for traditional names, then AppPrefs.jaLocale for Japanese. Any
        // other case falls back to region.name.
        boolean zh = false;
        boolean zhHant = false;
        boolean ja = false;
        if (context.getString(R.string.lang).equals("zh-cn")) {
            zh = true;
        } else if (context.getString(R.string.lang).equals("zh-hk")) {
            zhHant = true;
        } else if (AppPrefs.jaLocale) {
            ja = true;
        }

        String[] displays = new String[HolidayData.holidays.size()];
        // Declared final so the OK listener below can capture it; it stays index-aligned with
        // displays.
        final String[] ids = new String[HolidayData.holidays.size()];
        for (int i=0; i!=HolidayData.holidays.size(); i++) {
            HolidayRegion region = HolidayData.holidays.get(i);

            if (zh) {
                displays[i] = region.nameSimplifiedChinese;
            } else if (zhHant) {
                displays[i] = region.nameTraditionalChinese;
            } else if (ja) {
                displays[i] = region.nameJapanese;
            } else {
                displays[i] = region.name;
            }

            ids[i] = String.valueOf(region.id);
        }

        DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog dlg = (AlertDialog) dialog;
                ListView listView = dlg.getListView();
                // The checked row position is turned back into a region id. If the third row is
                // checked, position 2 selects ids[2], which is parsed to an int and saved as the
                // public holiday index.
                int selectedId = listView.getCheckedItemPosition();

                int holidayIndex = Integer.parseInt(ids[selectedId]);
                AppPrefs.getInstance(context).setPublicHolidayIndex(holidayIndex);

                // The order matters here. Cached holidays are cleared, load progress is zeroed,
                // the current year is loaded and the data is marked loaded. Only after that are
                // the alarm codes rewritten and "update_holiday" posted, so the event follows the
                // reload for the new region.
                HolidayData.reset();
                HolidayData.loadProgress = 0;
                HolidayData.loadYear(Calendar.getInstance().get(Calendar.YEAR));
                HolidayData.setLoaded(true);
                updateAlarmRecords(MainActivity.this);
                AlarmUtils.postMessageEvent("update_holiday");
            }
        };

        DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        // An index of 0 counts as no region chosen, so the first row is preselected. Otherwise a
        // linear search finds the row whose region id matches the saved index; if none matches,
        // row 0 stays preselected.
        int selectedId = 0;
        if (AppPrefs.publicHolidayIndex == 0) {
            AlarmUtils.showSingleChoiceDialog(context, title, okText, noText, onOkListener, onCancelListener, displays, 0);
        } else {
            int holidayIndex = AppPrefs.publicHolidayIndex;
            for (int i=0; i!=HolidayData.holidays.size(); i++) {
                HolidayRegion region = HolidayData.holidays.get(i);
                if (region.id == holidayIndex) {
                    selectedId = i;
                    break;
                }
            }
            AlarmUtils.showSingleChoiceDialog(context, title, okText, noText, onOkListener, onCancelListener, displays, selectedId);
        }
    }

    /**
     * Static helper that receives the activity; it does nothing when no snackbar has been shown.
     */
    static void dismissSnackbar(MainActivity mainActivity) {
        if (mainActivity.snackbar != null) {
            mainActivity.snackbar.dismiss();
        }
    }

    /**
     * Runs only for a supported holiday region. Any failure is printed and ignored.
     */
    static void updateAlarmRecords(MainActivity mainActivity) {
        try {
            if (AlarmUtils.isHolidayRegionSupported(mainActivity.activityContext) == false) {
                return;
            }

            AlarmDbHelper alarmDb = new AlarmDbHelper(mainActivity.activityContext);
            List<Alarm> alarms = alarmDb.getAllAlarms();
            // Each alarm is written back, whether or not its code changed. Only an exact "12345"
            // becomes "12345n" and only an exact "67" becomes "67p". Every other code, including
            // codes that already have a suffix, is left alone, so a second run changes nothing.
            for (int i=0; i!=alarms.size(); i++) {
                Alarm alarm = alarms.get(i);

                if (alarm.repeatDetail.equals("12345")) {
                    alarm.repeatDetail = "12345n";
                } else if (alarm.repeatDetail.equals("67")) {
                    alarm.repeatDetail = "67p";
                }

                alarmDb.updateAlarm(alarm);
            }
            alarmDb.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The array that onCreate checks and requests, and that onRequestPermissionsResult re-checks,
     * is permissions below. It starts empty.
     */
    public static final String[] basePermissions = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static String permissions[] = new String[] {};
    public static final String[] phonePermissions = new String[] {
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Called from onPrepareOptionsMenu, onResume and onConfigurationChanged, so item placement and
     * visibility follow screen size, orientation and alarm state.
     */
    private void updateMenuItems() {
        if (storeItem != null) {
            try {
                // On a large screen or in landscape, the store item goes in the action bar when
                // there is room. In portrait on a normal screen it is kept in the overflow menu.
                if (AlarmUtils.isLargeScreen(activityContext) || false == AlarmUtils.isPortraitOrientation(activityContext)) {
                    storeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                } else {
                    storeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (adjustHolidayItem != null) {
            if (AlarmUtils.isHolidayRegionSupported(activityContext)) {
                adjustHolidayItem.setVisible(true);

                // Adjusting holidays is only offered for a supported holiday region, and it stays
                // disabled while no alarm is enabled.
                if (ClockFragment.hasNoEnabledAlarm(activityContext)) {
                    adjustHolidayItem.setEnabled(false);
                } else {
                    adjustHolidayItem.setEnabled(true);
                }
            } else {
                adjustHolidayItem.setVisible(false);
            }
        }

        // The exact-alarm item is hidden on every SDK level. On S and later, exact-alarm access is
        // requested through the dialog in onCreate instead.
        if (exactAlarmItem != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                exactAlarmItem.setVisible(false);
            } else {
                exactAlarmItem.setVisible(false);
            }
        }
    }

    /**
     * Shows a long snackbar only when at least one alarm is stored and none has enableNum equal to
     * 1. An empty alarm list shows nothing, and the check is skipped entirely under jaLocale.
     */
    private void checkAlarmsEnabled() {
        try {
            if (AppPrefs.jaLocale) {
                return;
            }

            AlarmDbHelper alarmDb = new AlarmDbHelper(activityContext);
            List<Alarm> alarms = alarmDb.getAllAlarms();

            boolean anyEnabled = false;

            // The loop does not stop early. Values of enableNum other than 1 count as disabled, so
            // three alarms that all have enableNum 0 trigger the snackbar.
            for (int i=0; i!=alarms.size(); i++) {
                Alarm alarm = alarms.get(i);
                if (alarm.enableNum == 1) {
                    anyEnabled = true;
                }
            }
            alarmDb.close();

            if (alarms.size() > 0) {
                if (anyEnabled == false) {
                    Snackbar.make(mainHolder, getString(R.string.no_alarm_enabled), Snackbar.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the settings screen opened from action_settings. On RESULT_OK the
        // current year Y is reloaded. The cache is then created if missing, emptied, and refilled
        // for years Y-1, Y and Y+1 before the mini month caches are dropped.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            HolidayData.loadProgress = 0;
            HolidayData.loadYear(currentYear);

            if (HolidayData.cache == null) {
                HolidayData.cache = new Hashtable<>();
            }
            Hashtable<String, String> cache = HolidayData.cache;
            if (cache != null) {
                cache.clear();
                HolidayData.fetchYear(currentYear-1);
                HolidayData.fetchYear(currentYear);
                HolidayData.fetchYear(currentYear+1);
            }
            MiniMonthView.clearCaches();
        }

        // This runs for every result, whatever its code. Main alarms are rescheduled, and 500 ms
        // later "update_alarm_list" is posted on the UI thread.
        BGService.scheduleMainAlarms(activityContext);
        AlarmUtils.runDelayedOnUiThread(this, 500, new Runnable() {
            @Override
            public void run() {
                AlarmUtils.postMessageEvent("update_alarm_list");
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Store item placement depends on orientation and screen size, so the menu is refreshed
        // after each configuration change.
        updateMenuItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        resumed=false;

        // The theme and navigation bar are applied after the first setContentView.
        AlarmUtils.applyThemeToActivity(activityContext, this, true);
        AlarmUtils.setNavigationBarBlack(this);

        if (AppPrefs.firstLaunch) {
            // The first-launch flag is cleared before seeding, so if seeding throws, the defaults
            // are not attempted again on a later launch.
            AppPrefs.getInstance(activityContext).setFirstLaunch(false);

            boolean supportedCountry = AlarmUtils.isSupportedCountry(activityContext);
            boolean holidayRegionSupported = AlarmUtils.isHolidayRegionSupported(activityContext);
            // The default alarm ringtone URI is read once and shared by both seeded alarms. It is
            // used only when scoped storage is off.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

            AlarmDbHelper alarmDb = new AlarmDbHelper(activityContext);
            {
                // The seeded alarm is disabled, rings at minute 0, repeats by code. Its code takes
                // the suffixed form unless the holiday region is unsupported and the country is unsupported
                // too.
                Alarm alarm = new Alarm();
                alarm.enableNum = 0;
                alarm.minNum = 0;
                if (holidayRegionSupported) {
                    alarm.repeatDetail = "12345n";
                } else if (supportedCountry == false) {
                    alarm.repeatDetail = "12345";
                } else {
                    alarm.repeatDetail = "12345n";
                }
                // Together with minNum 0 this seeds a 07:00 alarm.
                alarm.hourNum = 7;
                alarm.repeatModeNum = AlarmConfigActivity.ALARM_TYPE_REGULAR;
                // Under scoped storage the ringtone comes from RingtoneHelper, stored as its
                // MediaStore id as the sound picker stores it. Otherwise the system default alarm
                // URI is used. An empty string is stored when neither gives
                // one.
                if (AlarmUtils.isScopedStorage(activityContext)) {
                    RingtoneInfo defaultRt = RingtoneHelper.getDefaultRingtone(activityContext);
                    if (defaultRt != null) {
                        alarm.soundUri = String.valueOf(defaultRt.id);
                    } else {
                        alarm.soundUri = "";
                    }
                } else if (uri == null) {
                    alarm.soundUri = "";
                } else {
                    alarm.soundUri = uri.toString();
                }
                alarmDb.insertAlarm(alarm);
            }

            {
                // Same seeding rules as the alarm above, with the other code pair and hour.
                Alarm alarm = new Alarm();
                alarm.enableNum = 0;
                alarm.minNum = 0;
                if (holidayRegionSupported) {
                    alarm.repeatDetail = "67p";
                } else if (supportedCountry == false) {
                    alarm.repeatDetail = "67";
                } else {
                    alarm.repeatDetail = "67p";
                }
                // Together with minNum 0 this seeds an 08:00 alarm.
                alarm.hourNum = 8;
                alarm.repeatModeNum = AlarmConfigActivity.ALARM_TYPE_REGULAR;
                if (AlarmUtils.isScopedStorage(activityContext)) {
                    RingtoneInfo defaultRt = RingtoneHelper.getDefaultRingtone(activityContext);
                    if (defaultRt != null) {
                        alarm.soundUri = String.valueOf(defaultRt.id);
                    } else {
                        alarm.soundUri = "";
                    }
                } else if (uri == null) {
                    alarm.soundUri = "";
                } else {
                    alarm.soundUri = uri.toString();
                }
                alarmDb.insertAlarm(alarm);
            }

            // Closed after both inserts; it is opened once for the whole seeding block.
            alarmDb.close();
        }
        // The layout is set again after seeding. All view lookups below come after this call.
        setContentView(R.layout.activity_main);

        mainHolder = (RelativeLayout) findViewById(R.id.mainHolderRelativeLayout);

        // The fragment gets an empty argument bundle and replaces whatever is in contentFrame.
        // commitAllowingStateLoss lets the commit go ahead even after the state has been saved.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new IndexFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        indexFragment = (IndexFragment) fragment;
        ft.replace(R.id.contentFrame, fragment);
        ft.commitAllowingStateLoss();

        ((App) getApplicationContext()).setMainActivity(this);

        // The region prompt appears when the locale is Chinese, the Chinese ask flag is set and no
        // region is chosen. It also appears when the special ask flag is set. The first branch
        // clears both flags before showing the dialog. The second branch clears them after it, so
        // if showing throws there, the prompt comes back on the next create.
        if (AppPrefs.zhLocale && AppPrefs.askLocationChinese && AppPrefs.publicHolidayIndex == 0) {
            try {
                if (activityContext != null) {
                    AppPrefs.getInstance(activityContext).setAskLocationChinese(false);
                    AppPrefs.getInstance(activityContext).setAskLocationSpecial(false);

                    showHolidayDialog(activityContext);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (AppPrefs.askLocationSpecial) {
            try {
                showHolidayDialog(activityContext);

                AppPrefs.getInstance(activityContext).setAskLocationChinese(false);
                AppPrefs.getInstance(activityContext).setAskLocationSpecial(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The background service is started only when its static appContext is still null.
        if (BGService.appContext == null && activityContext != null) {
            Intent intent = new Intent();
            intent.setClass(activityContext, BGService.class);
            activityContext.startService(intent);
        }

        // If the permissions are already held, the background service is told and consent is
        // checked. Otherwise they are requested with code 10000, which onRequestPermissionsResult
        // handles.
        if (AppUtils.hasPermissions(activityContext, permissions)) {
            if (App.getBackgroundService() != null) {
                App.getBackgroundService().onPermissionsGranted();
            }
            checkConsent(this, null, null, true, true);
        } else {
            ActivityCompat.requestPermissions(this, permissions, 10000);
        }

        // Despite its name, this holds whether exact alarms may be scheduled. It starts true, so
        // below S no dialog appears. A null AlarmManager counts as not allowed, and an exception
        // leaves the value unchanged.
        boolean canWriteSettings = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (alarmMgr != null) {
                    canWriteSettings = alarmMgr.canScheduleExactAlarms();
                } else {
                    canWriteSettings = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The exact-alarm dialog is shown only on S and later, and only when scheduling exact
        // alarms is not allowed.
        if (canWriteSettings == false && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlertDialog.OnClickListener onOkListener = new MainDialogOkListener(this);
            AlertDialog.OnClickListener onCancelListener = new NoOpMainDialogListener(this);
            AlarmUtils.showAlertDialog(this,
                    getString(R.string.exact_alarm_permission),
                    getString(R.string.require_exact_alarm_permission),
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    onOkListener,
                    onCancelListener
            );
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // These items are fetched again in onPrepareOptionsMenu, which also applies their
        // visibility.
        storeItem = menu.findItem(R.id.action_store);
        adjustHolidayItem = menu.findItem(R.id.action_adjust_holiday);
        exactAlarmItem = menu.findItem(R.id.action_exact_alarm_permission);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every handled item returns true. Settings is started for a result with request code 0,
        // which onActivityResult matches.
        if (id == R.id.action_settings) {
            Intent intent = new Intent();
            intent.setClass(activityContext, AppPreferenceActivity.class);
            startActivityForResult(intent, 0);
            return true;
        } else if (id == R.id.action_store) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, UpgradeActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_exit) {
            minimizeApp();
            return true;
        } else if (id == R.id.action_about) {
            Intent intent = new Intent();
            intent.setClass(activityContext, AboutActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_log) {
            Intent intent = new Intent();
            intent.setClass(activityContext, LogActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_clear_log) {
            // Clears the log and confirms with a short "OK" toast.
            LogActivity.clearLogs(activityContext);

            String msg = "OK";
            Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();

            return true;
        } else if (id == R.id.action_add) {
            // Adding an alarm is not done here; a message is posted for EventBus subscribers.
            AlarmUtils.postMessageEvent("add_alarm_click");
            return true;
        } else if (id == R.id.action_adjust_holiday) {
            if (activityContext != null) {
                Intent intent = new Intent();
                intent.setClass(activityContext, EightdayActivity.class);
                startActivity(intent);

                Toast.makeText(activityContext, getString(R.string.loading), Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == R.id.action_exact_alarm_permission) {
            // Does nothing below S; see openExactAlarmSettings.
            openExactAlarmSettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Alarms are rescheduled and any ringtone preview is stopped before the activity leaves
        // the foreground. resumed is cleared before super.onPause.
        BGService.scheduleMainAlarms(MainActivity.this);
        RingtoneHelper.stopPreview();

        resumed=false;

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The items are re-read on every prepare, so the cached fields always point at the current
        // menu's items.
        storeItem = menu.findItem(R.id.action_store);
        adjustHolidayItem = menu.findItem(R.id.action_adjust_holiday);
        exactAlarmItem = menu.findItem(R.id.action_exact_alarm_permission);

        updateMenuItems();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 10000 from onCreate is handled. The message is picked by storage mode,
        // and on Android 13 or later it is replaced by the Android 13 text whatever the storage
        // mode.
        if (requestCode == 10000) {
            String msg = null;
            if (AlarmUtils.isScopedStorage(this) == false) {
                msg = getString(R.string.global_permission_required);
            } else {
                msg = getString(R.string.global_permission_required_scoped);
            }
            if (AlarmUtils.isAndroid13OrLater()) {
                msg = getString(R.string.global_permission_required_33);
            }

            Spanned requiredPermissionSpanned = Html.fromHtml(msg);

            Runnable doAfterPermissionsAcquired = new Runnable() {
                @Override
                public void run() {
                    MainActivity.dismissSnackbar(MainActivity.this);
                    if (App.getBackgroundService() != null) {
                        App.getBackgroundService().onPermissionsGranted();
                    }
                    checkConsent(MainActivity.this, null, null, true, true);
                }
            };

            // The granted path repeats what onCreate does when permissions are already held, and
            // it also dismisses the notification snackbar first.
            boolean allPermissionsGranted = AppUtils.hasPermissions(MainActivity.this, MainActivity.permissions);
            if (allPermissionsGranted) {
                doAfterPermissionsAcquired.run();
                return;
            } else {
                Boolean[] shouldShowRequestPermissionRationale = new Boolean[MainActivity.permissions.length];
                // An empty permission array returns here, before any rationale is checked.
                if (MainActivity.permissions.length == 0) {
                    return;
                }
                for (int i = 0; i != MainActivity.permissions.length; i++) {
                    shouldShowRequestPermissionRationale[i] = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, MainActivity.permissions[i]);
                }
                boolean alternativeNeeded = false;
                // The explanation dialog is shown only if at least one permission reports that a
                // rationale should be shown. For example, flags [false, true] show the dialog,
                // while all-false flags return silently.
                for (int i = 0; i != shouldShowRequestPermissionRationale.length; i++) {
                    if (shouldShowRequestPermissionRationale[i]) {
                        alternativeNeeded = true;
                        break;
                    }
                }
                if (alternativeNeeded == false) {
                    return;
                }

                try {
                    // The Grant button receives the same permission array and request code, so it
                    // can request again.
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(requiredPermissionSpanned)
                            .setPositiveButton(getString(R.string.grant), new PermissionDialogListener(MainActivity.this, MainActivity.permissions, requestCode))
                            .setNegativeButton(getString(R.string.cancel), new DismissDialogListener())
                            .create()
                            .show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed=true;

        updateMenuItems();

        // On Android 13 and later, notification permission is checked first. If it is missing, an
        // indefinite snackbar with a Grant action is shown and the no-enabled-alarm check is
        // skipped. Otherwise, and below 13, checkAlarmsEnabled runs. "on_resume" is posted in
        // every case.
        boolean needRuntimeNotificationsPermission = AlarmUtils.isAndroid13OrLater();
        if (needRuntimeNotificationsPermission) {
            // Starts true, so an exception during the check counts as granted and no snackbar is
            // shown.
            boolean permissionAcquired = true;
            try {
                if (AlarmUtils.isAndroid13OrLater()) {
                    permissionAcquired = AppUtils.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (permissionAcquired == false) {
                // Any earlier snackbar is dismissed before the field is replaced, so only one
                // notification snackbar is held at a time.
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                snackbar = Snackbar.make(mainHolder, getString(R.string.post_notification_permission_required), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.grant), new GrantPermissionListener(this));
                snackbar.show();
            } else {
                checkAlarmsEnabled();
            }
        } else {
            checkAlarmsEnabled();
        }

        AlarmUtils.postMessageEvent("on_resume");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events are received only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * On S and later, opens the system page for exact-alarm access for this package, addressed
     * with a "package:" URI. Below S nothing happens.
     */
    public void openExactAlarmSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String packageName = getPackageName();
            Uri uri = Uri.parse("package:" + packageName);
            startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri));
        }
    }

    public void minimizeApp() {
        try {
            // Sends the whole task to the background without finishing the activity; any failure
            // is printed.
            moveTaskToBack(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {

    }
}
