/*
 * Static helpers for an Android alarm app. They build dialogs, register three notification
 * channels, and schedule or cancel alarm-clock broadcasts through AlarmManager. They also format
 * dates, countdowns and cache keys, and answer region and locale questions from the SIM, the
 * default Locale and the static fields of AppPrefs. The class keeps a little shared state: the
 * channel objects and ids, a lazily loaded theme color array and the last PackageManager seen by
 * getDeviceInfo. Most region checks read AppPrefs.publicHolidayIndex as it already stands, so
 * AppPrefs must be loaded first; only isHolidayRegionSupported reloads it. The id getters name
 * usable channels only after createNotificationChannels has run on API 26 or later.
 */
package selmevia.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LruCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

import common.chinese.convert.LocaleTextHelper;
import common.intents.compat.pending.PendingIntentFactory;
import common.strings.builder.concat.StringFormatter;
import selmevia.alarm.Base64Decoder;
import selmevia.alarm.billing.Base64DecoderException;

public class AlarmUtils {

    /**
     * Capacity passed to the LruCache built in the static block below.
     */
    private static int maxCacheSize = 16384;

    /**
     * Channel id registered with the IMPORTANCE_LOW channel held in defaultNotificationChannel.
     */
    private static String defaultChannelId = "default";
    private static NotificationChannel defaultNotificationChannel = null;
    /**
     * The id "alarm" goes with the IMPORTANCE_DEFAULT channel stored in alarmNotificationChannel,
     * while alarmNotificationChannelId goes with the IMPORTANCE_HIGH channel in
     * alarmHighPriorityChannel. The field names cross over, so pair them by the ids passed in
     * createNotificationChannels.
     */
    private static String alarmChannelId = "alarm";
    private static NotificationChannel alarmNotificationChannel = null;
    private static String alarmNotificationChannelId = "alarm_notification";
    private static NotificationChannel alarmHighPriorityChannel = null;

    /**
     * Overwritten on each getDeviceInfo call with the context's PackageManager.
     */
    private static PackageManager cachedPackageManager;

    /**
     * Filled once from R.array.themeBgColorArray by applyThemeToActivity and then kept for the
     * life of the process. Each entry must be a string that Color.parseColor accepts, such as
     * "#RRGGBB".
     */
    public static String[] themeBgColors;

    static {
        // tables and cache created at class load; not referenced afterwards
        new Hashtable<>();
        new Hashtable<>();
        new Hashtable<>();
        new Hashtable<>();
        new Hashtable<>();
        new LruCache<>(maxCacheSize);
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    public static boolean isOptionEnabled() {
        return true;
    }

    /**
     * Only this dialog helper returns quietly on a null context; the others pass the context
     * straight to AlertDialog.Builder. A button given a null listener still closes the dialog when
     * tapped.
     */
    public static void showMessageDialog(Context context, String title, String message, String posName, String negName,
            DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener, DialogInterface.OnDismissListener dismissListener) {
        if (context == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(negName, negListener);
        builder.setPositiveButton(posName, posListener);
        builder.setOnDismissListener(dismissListener);
        builder.show();
    }

    /**
     * Returns the shown dialog so the caller can read the embedded view's fields or dismiss it
     * later.
     */
    public static AlertDialog showViewDialog(Context context, String title, String posName, String negName,
            DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener, DialogInterface.OnDismissListener dismissListener, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(view);
        builder.setNegativeButton(negName, negListener);
        builder.setPositiveButton(posName, posListener);
        builder.setOnDismissListener(dismissListener);
        return builder.show();
    }

    /**
     * Without a title or message, the custom view fills the dialog above the two buttons.
     */
    public static AlertDialog showCustomViewDialog(Context context, String posName, String negName,
            DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setNegativeButton(negName, negListener);
        builder.setPositiveButton(posName, posListener);
        return builder.show();
    }

    /**
     * The item list has a null listener, so tapping an item only moves the check mark. The
     * positive listener has to read the checked position from the dialog's list view. A
     * defaultIndex of -1 leaves no item checked.
     */
    public static void showSingleChoiceDialog(Context context, String title, String posName, String negName,
            DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener, String[] items, int defaultIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setNegativeButton(negName, negListener);
        builder.setPositiveButton(posName, posListener);
        builder.setSingleChoiceItems(items, defaultIndex, null);
        builder.show();
    }

    /**
     * Same as showSingleChoiceDialog, but built with the AndroidX AppCompat builder so it takes
     * the AppCompat dialog styling.
     */
    public static void showSingleChoiceDialogCompat(Context context, String title, String posName
            , String negName, DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener, String[] items, int defaultIndex) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setNegativeButton(negName, negListener);
        builder.setPositiveButton(posName, posListener);
        builder.setSingleChoiceItems(items, defaultIndex, null);
        builder.show();
    }

    /**
     * With setCancelable(false), neither the back key nor a tap outside closes the dialog, so the
     * positive button is the only way out.
     */
    public static void showNonCancelableDialog(Context context, String title, String message, String positiveText,
            DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setCancelable(false);
        builder.show();
    }

    public static void createNotificationChannels(Context context) {
        // NotificationChannel exists only from API 26, so older devices skip this and post
        // notifications without channels. Once the platform has a channel id, it keeps that
        // channel's importance, sound, lights and vibration, so later changes to these settings
        // reach only fresh installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = context.getString(R.string.app_name);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // default app notification channel
            int importance = NotificationManager.IMPORTANCE_LOW;
            // Quiet channel: low importance, no sound, lights or vibration, shown on the lock
            // screen and asking to bypass Do Not Disturb.
            defaultNotificationChannel = new NotificationChannel(defaultChannelId, context.getString(R.string.notification_channel_default_name), importance);
            defaultNotificationChannel.setDescription(appName);
            defaultNotificationChannel.setSound(null, null);
            defaultNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            defaultNotificationChannel.enableLights(false);
            defaultNotificationChannel.enableVibration(false);
            defaultNotificationChannel.setBypassDnd(true);

            // alarm notification channel
            importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Normal-importance alarm channel. Sound is set to null, so any audio must come from
            // elsewhere, while lights and vibration are on.
            alarmNotificationChannel = new NotificationChannel(alarmChannelId, context.getString(R.string.notification_channel_alarm_name), importance);
            alarmNotificationChannel.setDescription(appName);
            alarmNotificationChannel.setSound(null, null);
            alarmNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            alarmNotificationChannel.enableLights(true);
            alarmNotificationChannel.enableVibration(true);
            alarmNotificationChannel.setBypassDnd(false);

            // high-priority alarm notification channel
            importance = NotificationManager.IMPORTANCE_HIGH;
            // High-importance channel that reuses the alarm channel's display name, so system
            // settings list two entries with the same label.
            alarmHighPriorityChannel = new NotificationChannel(alarmNotificationChannelId, context.getString(R.string.notification_channel_alarm_name), importance);
            alarmHighPriorityChannel.setDescription(appName);
            alarmHighPriorityChannel.setSound(null, null);
            alarmHighPriorityChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            alarmHighPriorityChannel.enableLights(true);
            alarmHighPriorityChannel.enableVibration(true);
            alarmHighPriorityChannel.setBypassDnd(false);

            // A failure here is printed and stops the remaining registrations; channels created
            // before the failure stay registered.
            try {
                notificationManager.createNotificationChannel(defaultNotificationChannel);
                notificationManager.createNotificationChannel(alarmNotificationChannel);
                notificationManager.createNotificationChannel(alarmHighPriorityChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null context or value returns the value unchanged. Any exception during conversion is
     * printed and the unconverted value is returned.
     */
    public static String localizeText(Context context, String value) {
        if ((context == null) || (value == null)) {
            return value;
        }
        try {
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            if (country != null && language != null) {
                // zh-TW and zh-HK both go to localizeTraditional. Every other locale, including
                // zh-CN and non-Chinese ones, goes to localize. For example, zh with country MO
                // takes the localize branch.
                if (!(language.equals("zh") && country.equals("TW"))) {
                    if (language.equals("zh") && country.equals("HK")) {
                        value = LocaleTextHelper.localizeTraditional(context, value);
                    } else {
                        value = LocaleTextHelper.localize(context, value);
                    }
                } else {
                    value = LocaleTextHelper.localizeTraditional(context, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean isSupportedCountry(Context context) {
        try {
            String code = getSimCountryCode(context);
            // The code comes from getSimCountryCode, which is already upper-case and is "" when
            // there is no SIM. An empty code matches none of the 26 entries below and returns
            // false.
            Log.d("alarm", "CODE:" + code);
            if (code.equals("US")
                    || code.equals("HK")
                    || code.equals("MO")
                    || code.equals("TW")
                    || code.equals("KR")
                    || code.equals("JP")
                    || code.equals( "SG")
                    || code.equals("ZA")
                    || code.equals("CN")
                    || code.equals("DE")
                    || code.equals( "FR")
                    || code.equals( "NL")
                    || code.equals( "RU")
                    || code.equals( "DK")
                    || code.equals( "FI")
                    || code.equals( "NO")
                    || code.equals( "SE")
                    || code.equals( "ES")
                    || code.equals( "BE")
                    || code.equals( "AT")
                    || code.equals( "PH")
                    || code.equals( "GB")
                    || code.equals( "IE")
                    || code.equals( "AU")
                    || code.equals( "NZ")
                    || code.equals( "IT")
            ) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Accepts only non-empty strings made of digits. For example, "042" gives 42. "-5", "+5", ""
     * and null all give defaultVal. A digit string too long for an int, such as "99999999999",
     * throws NumberFormatException, which is caught, so defaultVal is returned.
     */
    public static int parseIntOrDefault(String value, int defaultVal) {
        try {
            if ((!TextUtils.isEmpty(value))
                    && TextUtils.isDigitsOnly(value)) {
                return Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

    public static long getFirstInstallTime(Context context) {
        // Stays -1 when the package lookup fails, which daysSinceInstall passes on as a timestamp.
        long timestamp = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            timestamp = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Starts a new WeatherFetchTask on every call, but only when the holiday index is 1 and the
     * hongKong preference is set.
     */
    public static void runHkWeatherTaskIfEnabled(Context context, AlertActivity alertActivity) {
        if (AppPrefs.publicHolidayIndex == 1 && AppPrefs.hongKong) {
            new WeatherFetchTask(context, alertActivity).execute();
        }
    }

    /**
     * With sp_weather_base_url set (e.g. "http://127.0.0.1:8080"), it replaces the scheme, host
     * and port of a weather service URL; the path and query stay. Unset keeps the URL.
     */
    public static String weatherUrl(String url) {
        String base = AppPrefs.weatherBaseUrl;
        // An empty or null base leaves the URL untouched. A trailing slash on the base is dropped
        // so it does not double the path's leading slash.
        if (TextUtils.isEmpty(base)) return url;
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return base + url.substring(pathStart);
    }

    /** Reads a weather service's answer (UTF-8) from the URL, after weatherUrl. */
    static String fetchWeatherText(String url) throws IOException {
        // readLine drops line terminators, so a multi-line body comes back joined without
        // newlines. Connection and read failures propagate as IOException, and try-with-resources
        // closes the reader and stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL(weatherUrl(url)).openConnection().getInputStream(), "UTF-8"))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        }
    }

    /**
     * Scales by the physical horizontal dpi and then rounds. For example, xdpi 320 and 10 dp give
     * round(320 / 160 × 10) = 20 px. On screens where xdpi differs from the density bucket, this
     * can differ from floatDpToPx.
     */
    public static int intDpToPx(Context context, int dp) {
        float dpi = context.getResources().getDisplayMetrics().xdpi;
        return Math.round(dpi / 160.0f * dp);
    }

    /**
     * Uses the logical density factor and does not round. For example, density 2.0 and 10 dp give
     * 20.0 px.
     */
    public static float floatDpToPx(Context context, float dp) {
        return context.getResources().getDisplayMetrics().density * dp;
    }

    public static void startBackgroundService(Context context) {
        BGService.initialize(context);
    }

    /**
     * Broadcasts the system action that asks open system dialogs, such as the notification shade,
     * to close. A failure to send is printed and otherwise ignored.
     */
    public static void sendCloseSystemDialogs(Context context) {
        if (context != null) {
            try {
                Intent intent = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * toggleSoftInput shows the keyboard if hidden and hides it if shown; HIDE_NOT_ALWAYS stops it
     * hiding a keyboard that was forced open.
     */
    public static void toggleSoftKeyboard(Context context) {
        if (context != null) {
            try {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Values below 10 get a "0" in front through StringFormatter, so 7 becomes "07". That branch
     * also takes negative numbers. Values of 10 and above are plain decimal strings.
     */
    public static String formatTwoDigits(int i) {
        if (i < 10) {
            return StringFormatter.concatValue("0", i);
        }
        return String.valueOf(i);
    }

    /**
     * Same split as formatTwoDigits, but both branches go through StringFormatter.concatValue,
     * using an empty prefix for values of 10 and above.
     */
    public static String formatTwoDigitsWithPrefix(int i) {
        return i < 10 ? StringFormatter.concatValue("0", i) : StringFormatter.concatValue("", i);
    }

    /**
     * Long variant of formatTwoDigitsWithPrefix, using StringFormatter.concatLong.
     */
    public static String formatTwoDigitsLong(long j) {
        return j < 10 ? StringFormatter.concatLong("0", j) : StringFormatter.concatLong("", j);
    }

    /**
     * True only for times strictly in the future and less than 24 hours ahead. For example, now +
     * 23h59m gives true, while now + 24h exactly, now itself or any past time gives false.
     */
    public static boolean isWithin24Hours(long millis) {
        Calendar now = Calendar.getInstance();
        if (now.getTimeInMillis() < millis) {
            long diff = millis - now.getTimeInMillis();
            if (diff < 24 * 60 * 60 * 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Integer division truncates to whole seconds before taking the absolute value, so a 1999 ms
     * gap counts as 1 second. The strict less-than means seconds = 0 always gives false.
     */
    public static boolean isTimeWithinSeconds(long time1, long time2, int seconds) {
        long diff = Math.abs((time1 - time2) / 1000);
        return diff < seconds;
    }

    /**
     * Same rule as isTimeWithinSeconds on Date values; a null Date throws.
     */
    public static boolean isDateWithinSeconds(Date time1, Date time2, int seconds) {
        long diff = Math.abs((time1.getTime() - time2.getTime()) / 1000);
        return diff < seconds;
    }

    /**
     * Returns the SIM's ISO country code upper-cased with Locale.US, so the result does not depend
     * on the device locale. A null context, no TelephonyManager, or any exception (including a
     * null code reaching toUpperCase) gives "".
     */
    public static String getSimCountryCode(Context context) {
        String cc = "";
        if (context != null) {
            try {
                TelephonyManager service = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (service != null) {
                    cc = service.getSimCountryIso().toUpperCase(Locale.US);
                    if (cc != null) {
                        return cc;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Same logic and result as getSimCountryCode.
     */
    public static String getSimCountryIso(Context context) {
        String cc = "";
        if (context != null) {
            try {
                TelephonyManager service = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (service != null) {
                    cc = service.getSimCountryIso().toUpperCase(Locale.US);
                    if (cc != null) {
                        return cc;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns "" only if reading the default time zone throws.
     */
    public static String getTimeZoneId() {
        String id = "";
        try {
            TimeZone timeZone = TimeZone.getDefault();
            id = timeZone.getID();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * True when the active network is connected or still connecting. No ConnectivityManager, no
     * active network, or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) return false;
            if (connectivityManager.getActiveNetworkInfo() != null) {
                return connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
            } else {
                return false;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isHolidayRegionSupported(Context context) {
        // Reloads the holiday index into the static AppPrefs.publicHolidayIndex before it is read
        // on the next line; the other index checks in this class skip this step.
        AppPrefs.getInstance(context).getPublicHolidayIndex();
        int index = AppPrefs.publicHolidayIndex;
        // && binds tighter than ||, so the result is false for any index of 0 or below and for any
        // index outside 1–5, 7, 8, 12–14, 16–19 and 21–42. For example, 6, 20 and 43 give false,
        // while 30 gives true.
        if ((index <= 0) || ((index != 1) && (index != 2) && (index != 3)
                && (index != 4) && (index != 5) && (index != 7)
                && (index != 8) && (index != 12) && (index != 13)
                && (index != 14) && (index != 18) && (index != 19)
                && (index != 21) && (index != 22) && (index != 23)
                && (index != 24) && (index != 25) && (index != 26)
                && (index != 27) && (index != 28) && (index != 16) && (index != 17)
                && (index != 29)) && (index != 30) && (index != 31) && (index != 32) && (index != 33)
                && (index != 34) && (index != 35) && (index != 36) && (index != 37) && (index != 38)
                && (index != 39) && (index != 40) && (index != 41) && (index != 42)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True for holiday indexes 12, 13, 14 and 18. It reads the stored static without reloading
     * AppPrefs.
     */
    public static boolean isSpecialRomGroup() {
        switch (AppPrefs.publicHolidayIndex) {
            case 12:
            case 13:
            case 14:
            case 18:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for holiday index 19 and for 21 through 28; every other index gives false.
     */
    public static boolean isSpecialRomType() {
        if(AppPrefs.publicHolidayIndex == 19) return true;
        if (AppPrefs.publicHolidayIndex != 21
                && AppPrefs.publicHolidayIndex != 22
                && AppPrefs.publicHolidayIndex != 23
                && AppPrefs.publicHolidayIndex != 24
                && AppPrefs.publicHolidayIndex != 25
                && AppPrefs.publicHolidayIndex != 26
                && AppPrefs.publicHolidayIndex != 27
                && AppPrefs.publicHolidayIndex != 28) {
            return false;
        }
        return true;
    }

    public static boolean isRomType29() {
        if(AppPrefs.publicHolidayIndex == 29) return true;
        return false;
    }

    public static boolean isRomType20() {
        if(AppPrefs.publicHolidayIndex == 20) return true;
        return false;
    }

    /**
     * Both conditions are needed: holiday index 2 and the taipei preference flag.
     */
    public static boolean isTaiwanInTaipeiTime() {
        if (AppPrefs.publicHolidayIndex == 2 && AppPrefs.taipei) return true;
        return false;
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context must be an Activity; starting from a
     * non-Activity context needs that flag.
     */
    public static void startUpgradeActivity(Context context) {
        Intent myIntent = new Intent();
        myIntent.setClass(context, UpgradeActivity.class);
        context.startActivity(myIntent);
    }

    public static void openPermissionSettings(Context context) {
        try {
            // Returns unless the vendor ROM check in AppUtils passes; an exception from that check
            // also ends the method.
            if (!AppUtils.isMiuiRom()) return;
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        // Tries the vendor permission editor by explicit class name; if that activity cannot be
        // started, the catch tries the next target.
        try {
            Intent miuiPermIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            miuiPermIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            miuiPermIntent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(miuiPermIntent);
        } catch (Exception e) {
            // Second attempt: same action and package extra, with a different activity class in
            // the same package.
            try {
                Intent miuiPermIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                miuiPermIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                miuiPermIntent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(miuiPermIntent);
            } catch (Exception ee) {
                // Last fallback: the standard App Info page for this package. A failure here is
                // only printed.
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch(Exception eee) {
                    eee.printStackTrace();
                }
            }
        }
    }

    public static void setTextSizeDp(Context context, TextView tv, float dp) {
        // The context is not used for sizing; a null context returns early just like a null
        // TextView.
        if ((context == null) || (tv == null)) return;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    /**
     * Looks up a drawable named "pic" plus the number; for example, pic 3 looks for pic3. Both -1
     * and a name with no drawable give -1, since getIdentifier returns 0 when nothing matches.
     */
    public static int getDrawableIdForPic(Context context, int pic) {
        if (pic == -1) return -1;
        String pkg = context.getPackageName();
        int id = context.getResources().getIdentifier("pic" + pic, "drawable", pkg);
        if (id == 0) {
            return -1;
        }
        return id;
    }

    /**
     * Codes 1–32 map to named drawables with an "sg_" prefix; for example, 26 looks for
     * sg_26_sunny. Any other code looks for the bare name "sg_", and -1 is returned when no such
     * drawable exists.
     */
    public static int getWeatherIconId(Context context, int iconCode) {
        if (iconCode == -1) return -1;
        String pkg = context.getPackageName();
        String iconName;
        switch (iconCode) {
            case 1: iconName = "1_cloudy"; break;
            case 2: iconName = "2_drizzle"; break;
            case 3: iconName = "3_fair_day"; break;
            case 4: iconName = "4_fair_night"; break;
            case 5: iconName = "5_fair_warm"; break;
            case 6: iconName = "6_fog"; break;
            case 7: iconName = "7_hazy"; break;
            case 8: iconName = "8_heavy_rain"; break;
            case 9: iconName = "9_heavy_showers"; break;
            case 10: iconName = "10_heavy_thundery_showers_with_gusty_winds"; break;
            case 11: iconName = "11_heavy_thundery_showers"; break;
            case 12: iconName = "12_light_rain"; break;
            case 13: iconName = "13_light_shower"; break;
            case 14: iconName = "14_mist"; break;
            case 15: iconName = "15_moderate_rain"; break;
            case 16: iconName = "16_overcast"; break;
            case 17: iconName = "17_partly_cloudy_day"; break;
            case 18: iconName = "18_partly_cloudy_night"; break;
            case 19: iconName = "19_partly_cloudy"; break;
            case 20: iconName = "20_passing_shower"; break;
            case 21: iconName = "21_rainy"; break;
            case 22: iconName = "22_shower"; break;
            case 23: iconName = "23_slightly_hazy"; break;
            case 24: iconName = "24_snow_showers"; break;
            case 25: iconName = "25_snow"; break;
            case 26: iconName = "26_sunny"; break;
            case 27: iconName = "27_thundery_showers"; break;
            case 28: iconName = "28_windy_cloudy"; break;
            case 29: iconName = "29_windy_fair"; break;
            case 30: iconName = "30_windy_rain"; break;
            case 31: iconName = "31_windy_showers"; break;
            case 32: iconName = "32_windy"; break;
            default: iconName = ""; break;
        }
        int id = context.getResources().getIdentifier(
                StringFormatter.startBuilder("sg_").append(iconName).toString(), "drawable", pkg);
        if (id == 0) {
            return -1;
        }
        return id;
    }

    /**
     * Builds a yyyyMMdd number from a zero-based month, as Calendar uses. For example, day 5,
     * month 0, year 2024 give "2024" + "01" + "05", which is 20240105. For years from 1000 on,
     * larger keys are later dates.
     */
    public static long dateToLongKey(int day, int month, int year) {
        String strDay = "";
        if (day < 10) {
            strDay = AlarmUtils.formatTwoDigits(day);
        } else {
            strDay = String.valueOf(day);
        }
        // Converts the Calendar-style zero-based month to the one-based month stored in the key.
        month = month + 1;
        String strMonth = "";
        if (month < 10) {
            strMonth = AlarmUtils.formatTwoDigits(month);
        } else {
            strMonth = String.valueOf(month);
        }
        String strYear = "";
        // A year below 1000 gets a single "0" in front. Long.parseLong drops leading zeros anyway,
        // so the number is the same either way.
        if (year < 1000) {
            strYear = StringFormatter.concatValue("0", year);
        } else {
            strYear = String.valueOf(year);
        }
        return Long.parseLong(strYear + strMonth + strDay);
    }

    /**
     * Pads only strings of exactly one character, so "7" becomes "07". "" and "12" come back
     * unchanged, and null throws.
     */
    public static final String padLeadingZero(String word) {
        if (word.length() == 1) {
            return StringFormatter.concatStrings("0", word);
        }
        return word;
    }

    /**
     * Takes a zero-based month like Calendar. A null cache or any exception during the lookup
     * gives false.
     */
    public static boolean hasCachedDate(int day, int month, int year) {
        try {
            if (HolidayData.cache != null) {
                // The key is year/month/day with a one-based month and no zero padding, e.g.
                // "2024/1/5". It must match the keys in HolidayData.cache exactly.
                String key = AlarmUtils.formatDate(year, (month + 1), day);
                if (HolidayData.cache.containsKey(key)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a new TextHolder wrapping the cached value, or null when the cache is missing, the
     * key is absent or the lookup throws.
     */
    public static TextHolder getCachedDateEntry(int day, int month, int year) {
        try {
            if (HolidayData.cache != null) {
                String key = AlarmUtils.formatDate(year, (month + 1), day);
                if (HolidayData.cache.containsKey(key)) {
                    TextHolder holder = new TextHolder();
                    holder.value = HolidayData.cache.get(key);
                    return holder;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The caller's stream is consumed and closed here, so it cannot be reused afterwards.
     */
    public static JSONArray readJsonArray(InputStream inputStream) throws IOException, JSONException {
        InputStream is = null;
        BufferedReader bufferedReader = null;
        try {
            is = inputStream;
            bufferedReader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();

            int cp;
            // Reads UTF-8 characters one at a time into memory. JSONArray throws JSONException if
            // the text is not a JSON array.
            while ((cp = bufferedReader.read()) != -1) {
                sb.append((char) cp);
            }

            String jsonText = sb.toString();

            return new JSONArray(jsonText);
        } finally {
            // Close failures are printed and swallowed, so they never hide the parse result or the
            // exception already being thrown.
            try {
                if (is != null) {
                    is.close();
                }

                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No zero padding; for example, 2024, 1, 5 gives "2024/1/5". This is the key form that
     * hasCachedDate and getCachedDateEntry look up.
     */
    public static String formatDate(int year, int month, int day) {
        return year + "/" + month + "/" + day;
    }

    /**
     * Splits the time left into whole days, hours and minutes and drops the seconds. A time 90
     * minutes ahead gives totalHours 1, minutes 30, days 0 and hours 1.
     */
    public static String formatCountdown(Context context, long exactAlarmTimeInMillis) {
        long timeDiff = exactAlarmTimeInMillis - System.currentTimeMillis();
        long totalHours = timeDiff / (1000 * 60 * 60);
        long minutes = (timeDiff / (1000 * 60)) % 60;

        // calculate eta days, hours and minutes
        long days = (totalHours/24);
        // Hours left over after whole days. For example, 50 total hours give days 2 and hours 2.
        long hours = (totalHours%24);

        String dayText = "";
        String hourText = "";
        String minuteText = "";

        if (days == 0) {
            dayText = "";
        } else if (days == 1) {
            dayText = context.getString(R.string.day);
        } else {
            dayText = context.getString(R.string.days, Long.toString(days));
        }

        if (minutes == 0) {
            minuteText = "";
        } else if (minutes == 1) {
            minuteText = context.getString(R.string.minute);
        } else {
            minuteText = context.getString(R.string.minutes, Long.toString(minutes));
        }

        if (hours == 0) {
            hourText = "";
        } else if (hours == 1) {
            hourText = context.getString(R.string.hour);
        } else {
            hourText = context.getString(R.string.hours, Long.toString(hours));
        }

        int decisionNumber = 0;
        boolean day = false;
        boolean hour = false;
        boolean minute = false;

        if (days > 0) {
            day = true;
        } else {
            day = false;
        }
        if (hours > 0) {
            hour = true;
        } else {
            hour = false;
        }
        if (minutes > 0) {
            minute = true;
        } else {
            minute = false;
        }

        // Builds a 0–7 index from three bits: day 1, hour 2, minute 4. For example, 1 day 2 hours
        // 0 minutes gives 1 + 2 = 3, and 1h30m gives 2 + 4 = 6. A past time makes every count zero
        // or negative, giving 0.
        if (hour) {
            decisionNumber += 2;
        }
        if (day) {
            decisionNumber += 1;
        }
        if (minute) {
            decisionNumber += 4;
        }

        String[] alarmSet = context.getResources().getStringArray(R.array.alarm_set);
        // R.array.alarm_set needs eight entries. Each is a format taking the day, hour and minute
        // texts in that order; parts that are zero come in as "".
        return String.format(alarmSet[decisionNumber], dayText, hourText, minuteText);
    }

    /**
     * Like showMessageDialog but without the null-context guard or a dismiss listener.
     */
    public static void showAlertDialog(Context context, String title, String message, String posName, String negName,
            DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(negName, negListener);
        builder.setPositiveButton(posName, posListener);
        builder.show();
    }

    /**
     * The month is zero-based and the time is set to midnight in the default time zone. Calendar
     * is lenient by default, so out-of-range values roll over: day 31 with month 1 (February)
     * lands in early March.
     */
    public static Calendar createCalendar(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * A fixed +8 hour offset with no daylight saving, independent of the device's time zone.
     */
    public static Calendar getGmt8Calendar() {
        TimeZone gmt8TimeZone = TimeZone.getTimeZone("GMT+8:00");
        return Calendar.getInstance(gmt8TimeZone);
    }

    /**
     * Same as createCalendar, but with fields taken as midnight at GMT+8 rather than in the
     * default zone.
     */
    public static Calendar createGmt8Calendar(int day, int month, int year) {
        Calendar calendar = getGmt8Calendar();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Uses a separate Calendar so the caller's calendar keeps its own week settings. The first-day
     * preference comes from EightDayFragment; any value other than Sunday or Monday is treated as
     * Sunday.
     */
    public static int getWeekOfYear(Calendar cal) {
        Calendar c = Calendar.getInstance();

        // a partial week at the start of the year counts as the first week
        c.setMinimalDaysInFirstWeek(1);

        if (EightDayFragment.getFirstDayOfWeek() == Calendar.SUNDAY) {
            c.setFirstDayOfWeek(Calendar.SUNDAY);
        } else if (EightDayFragment.getFirstDayOfWeek() == Calendar.MONDAY) {
            c.setFirstDayOfWeek(Calendar.MONDAY);
        } else {
            c.setFirstDayOfWeek(Calendar.SUNDAY);
        }

        // With minimal days set to 1, the week holding 1 January is week 1. Late-December days
        // that fall in that week also report week 1.
        c.setTimeInMillis(cal.getTimeInMillis());

        return c.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Labels each week as long or short, alternating from a reference week. The reference starts
     * Sunday 1 April 2001 (month 3 is zero-based April), or Monday 2 April when weeks start on
     * Monday.
     */
    public static String getWeekLabel(Context context, Calendar day) {
        Calendar firstDayCal = Calendar.getInstance();
        firstDayCal.set(Calendar.YEAR, 2001);
        firstDayCal.set(Calendar.MONTH, 3);
        if(MiniMonthView.getFirstDayOfWeek() == Calendar.SUNDAY) {
            // reference week starts on Sunday
            firstDayCal.set(Calendar.DAY_OF_MONTH, 1);
        } else if(MiniMonthView.getFirstDayOfWeek() == Calendar.MONDAY) {
            // reference week starts on Monday
            firstDayCal.set(Calendar.DAY_OF_MONTH, 2);
        } else {
            // default: reference week starts on Sunday
            firstDayCal.set(Calendar.DAY_OF_MONTH, 1);
        }
        // Both calendars are set to noon so a 23- or 25-hour daylight-saving day cannot push the
        // day count off by one.
        firstDayCal.set(Calendar.HOUR_OF_DAY, 12);
        firstDayCal.set(Calendar.MINUTE, 0);
        firstDayCal.set(Calendar.SECOND, 0);
        firstDayCal.set(Calendar.MILLISECOND, 0);

        Calendar dayCal1 = Calendar.getInstance();
        dayCal1.setTimeInMillis(day.getTimeInMillis());
        dayCal1.set(Calendar.HOUR_OF_DAY, 12);
        dayCal1.set(Calendar.MINUTE, 0);
        dayCal1.set(Calendar.SECOND, 0);
        dayCal1.set(Calendar.MILLISECOND, 0);

        long diff = dayCal1.getTimeInMillis() - firstDayCal.getTimeInMillis();

        // Whole days from the reference. For example, 15 April 2001 with a Sunday start gives 14
        // days.
        int daysBetween = (int) (diff / (24 * 60 * 60 * 1000));

        // Rounds down to a multiple of 7 and then divides, giving the number of whole weeks; 14
        // days gives 2 weeks.
        int numOfWeeks = daysBetween - (daysBetween % 7);
        numOfWeeks = numOfWeeks / 7;

        // The preference flag picks which parity is long. When set, even week counts such as 2 are
        // long; when not set, odd counts are long.
        if(AppPrefs.is2000FirstWeekLong) {
            if(numOfWeeks % 2 == 0) {
                return context.getString(R.string.long_week_shortform);
            } else {
                return context.getString(R.string.short_week_shortform);
            }
        } else {
            if(numOfWeeks % 2 == 1) {
                return context.getString(R.string.long_week_shortform);
            } else {
                return context.getString(R.string.short_week_shortform);
            }
        }
    }

    /**
     * Calls BGService.initialize on every use, then styles the action bar and, if asked, the
     * status bar.
     */
    public static void applyThemeToActivity(Context context, AppCompatActivity actionBarActivity, boolean changeStatusBar) {
        // initialize background service
        BGService.initialize(context);

        // starts theme setup
        // parse theme background colors
        if(themeBgColors == null) {
            themeBgColors = context.getResources().getStringArray(R.array.themeBgColorArray);
        }

        // read index
        int themeIndex = AppPrefs.themeIndex;
        // check index
        if(themeIndex == -1) {
            // An unset index of -1 falls back to the first entry. Any other index must lie within
            // themeBgColors and point to a valid color string, or the lookup that follows throws.
            themeIndex = 0;
        }
        // get target color
        int bgColor = Color.parseColor(themeBgColors[themeIndex]);
        // The action bar gets this fixed color whatever the theme entry parsed just above.
        bgColor =  Color.parseColor("#263238");
        // apply color
        ActionBar actionBar = actionBarActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(bgColor));
        }
        // ends theme setup

        // setting Window
        if(changeStatusBar) {
            int statusBarColor = Color.parseColor("#14171A");
            Window window = actionBarActivity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the translucent-status flag
            // cleared, or setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusBarColor);
        }
    }

    /**
     * The localized R.string.lang resource chooses the code: "zh-cn" gives "sc", "en-us" gives
     * "en", and anything else, including a null context, gives "tc".
     */
    public static String getLanguageCode(Context context) {
        String langCode = "tc";
        if(context == null) return langCode;
        if (context.getString(R.string.lang).equals("zh-cn")) {
            langCode = "sc";
        } else if (context.getString(R.string.lang).equals("en-us")) {
            langCode = "en";
        }
        return langCode;
    }

    public static String getDefaultChannelId() {
        return defaultChannelId;
    }

    public static String getAlarmChannelId() {
        return alarmChannelId;
    }

    public static String getAlarmNotificationChannelId() {
        return alarmNotificationChannelId;
    }

    /**
     * Returns three lines: the storage model, the device SDK level and the app's target SDK. The
     * target line is "" when the application info lookup fails.
     */
    public static String getDeviceInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        cachedPackageManager = packageManager;
        String targetInfo;
        if (packageManager != null) {
            try {
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (applicationInfo != null) {
                    targetInfo = "Target: " + applicationInfo.targetSdkVersion;
                } else {
                    targetInfo = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                targetInfo = "";
            }
        } else {
            targetInfo = "";
        }
        String deviceInfo = StringFormatter.startBuilder("Device: ").append(Build.VERSION.SDK_INT).toString();
        // Scoped means API 29 or later without legacy external storage; anything else is reported
        // as the legacy model.
        String storageModel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()
                ? "Storage Model = SCOPED" : "Storage Model = Lagacy";
        return StringFormatter.concatAll(storageModel, "\n", deviceInfo, "\n", targetInfo);
    }

    // get region code from language setting
    public static int getRegionCode(Context context) {
        // Only a lang_code resource of "tw" or "hk" gives 1. "cn", any other value and a null
        // context all give 0.
        int regionCode = 0;
        if(context == null) return regionCode;
        String regionStr = context.getString(R.string.lang_code);

        if(regionStr.equals("cn")) {
            regionCode = 0;
        } else if (regionStr.equals("tw") || regionStr.equals("hk")) {
            regionCode = 1;
        }

        return regionCode;
    }

    public static int getScreenHeightDp(Context context) {
        return context.getResources().getConfiguration().screenHeightDp;
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /**
     * Divides the longer side by the shorter one in whichever orientation the screen is in, so the
     * result is usually 1 or more. For example, 800 dp by 400 dp gives 2.0. A null context gives
     * -1.
     */
    public static float getScreenAspectRatio(Context context) {
        float ratio = -1;
        if(context == null) return ratio;
        if(isPortrait(context)) {
            ratio = (float) context.getResources().getConfiguration().screenHeightDp /
                    (float) context.getResources().getConfiguration().screenWidthDp;
        } else {
            ratio = (float) context.getResources().getConfiguration().screenWidthDp /
                    (float) context.getResources().getConfiguration().screenHeightDp;
        }
        return ratio;
    }

    /**
     * Unlike isPortraitOrientation, this one returns false for a null context instead of throwing.
     */
    public static boolean isPortrait(Context context) {
        return (context != null) &&
                (context.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * True when either screen dimension is 320 dp or less.
     */
    public static boolean isSmallScreen(Context context) {
        return context.getResources().getConfiguration().screenWidthDp <= 320
                || context.getResources().getConfiguration().screenHeightDp <= 320;
    }

    public static boolean isPortraitOrientation(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Posts a MessageEvent on the default EventBus, reaching subscribers registered for that type.
     * Errors from posting are printed rather than thrown.
     */
    public static void postMessageEvent(String msg) {
        try {
            EventBus.getDefault().post(new MessageEvent(msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the package name given when the package is not installed or has no label.
     */
    public static String getAppLabel(String pkg, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, 0);
            CharSequence label = applicationInfo.loadLabel(packageManager);
            if (label != null) {
                pkg = label.toString();
            }
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return pkg;
    }

    public static void readMainActivityFlag(String value) {
        boolean initialized = MainActivity.statusFlag;
    }

    /**
     * Verifies that the data was signed with the given signature.
     * An empty signature is rejected.
     *
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData      the signed JSON string (signed, not encrypted)
     * @param signature       the signature for the data, signed with the private key
     */
    public static boolean verifyPurchaseSignature(String base64PublicKey, String signedData, String signature) {
        // A null data string or an empty signature returns false at once. A key that is not valid
        // Base64 or not an X.509 RSA key throws IllegalArgumentException instead of returning
        // false.
        if (signedData == null) {
            Log.e("moneybb", "data is null");
            return false;
        }
        if (TextUtils.isEmpty(signature)) {
            Log.w("moneybb", "Signature is empty.");
            return false;
        }
        {
            boolean verified = false;
            PublicKey key;
            try {
                // The key must decode to an X.509 SubjectPublicKeyInfo, the form KeyFactory
                // expects for X509EncodedKeySpec.
                byte[] decodedKey = Base64Decoder.decode(base64PublicKey);
                key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                Log.e("IABUtil/Security", "Invalid key specification.");
                throw new IllegalArgumentException(e);
            } catch (Base64DecoderException e) {
                Log.e("IABUtil/Security", "Base64 decoding failed.");
                throw new IllegalArgumentException(e);
            }

            try {
                // Every error from here on is logged and leaves verified false, so it shows up as
                // a false result rather than an exception.
                Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initVerify(key);
                // The data bytes come from the platform default charset, which is UTF-8 on
                // Android; the signer must have signed those same bytes.
                sig.update(signedData.getBytes());
                if (sig.verify(Base64Decoder.decode(signature))) {
                    verified = true;
                } else {
                    Log.e("IABUtil/Security", "Signature verification failed.");
                }
            } catch (NoSuchAlgorithmException e) {
                Log.e("IABUtil/Security", "NoSuchAlgorithmException.");
            } catch (InvalidKeyException e) {
                Log.e("IABUtil/Security", "Invalid key specification.");
            } catch (SignatureException e) {
                Log.e("IABUtil/Security", "Signature exception.");
            } catch (Base64DecoderException e) {
                Log.e("IABUtil/Security", "Base64 decoding failed.");
            }
            if (!verified) {
                Log.w("moneybb", "Signature verification failed.");
                return false;
            }
        }
        return true;
    }

    /**
     * Starts a new thread for each call, which sleeps for the delay and then posts the runnable to
     * the UI thread. An interrupt cuts the sleep short and the post goes ahead.
     */
    public static void runDelayedOnUiThread(final Activity activity, final int delayMillis, final Runnable runnable) {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked after the delay, so an activity that started finishing during the
                    // wait never runs the runnable. A null activity means it never runs.
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(runnable);
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The CODENAME test also catches preview builds, whose SDK_INT still reports the level before
     * Q.
     */
    public static boolean isAndroidQOrLater() {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    || "Q".equals(Build.VERSION.CODENAME);
        } catch (Exception e) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        }
    }

    public static boolean isAndroid13OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isAndroid9OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Same idea as isAndroidQOrLater for N: a preview build with codename "N" counts as N.
     */
    public static boolean isAndroid7OrLater() {
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) || "N".equals(Build.VERSION.CODENAME));
    }

    public static boolean isAndroidOOrLater() {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    || "O".equals(Build.VERSION.CODENAME);
        } catch (Exception e) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        }
    }

    /**
     * Context is only checked for null; the answer depends on the API level and the legacy-storage
     * flag.
     */
    public static boolean isScopedStorage(Context context) {
        if(context==null) return false;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }

    public static void scheduleSubAlarm(Context context, Calendar cal, int id) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        final Intent intent = new Intent(context, SubAlarmReceiver.class);
        intent.putExtra("SUB_ALARM_ID", id);
        // Request code id + 10000 keeps sub-alarm PendingIntents apart by number. They also target
        // SubAlarmReceiver rather than AlarmReceiver, so they stay distinct from main alarms,
        // which use the bare id. Extras take no part in PendingIntent matching, so cancelSubAlarm
        // must use the same receiver and request code.
        final PendingIntent sender = PendingIntentFactory.createBroadcast(context, id + 10000, intent, 0);

        Intent mainIntent = new Intent(context, MainActivity.class);
        // This activity intent is what the system opens from its alarm-clock display; it is not
        // the one that fires the alarm.
        PendingIntent mainPendingIntent = PendingIntentFactory.createActivity(context, 0, mainIntent, 0);
        if(alarmManager != null) {
            // From API 31, the alarm is set only when exact alarms are allowed. Otherwise nothing
            // is scheduled and nothing is reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if(alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), mainPendingIntent), sender);
                }
            } else {
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), mainPendingIntent), sender);
            }
        }
    }

    public static void cancelSubAlarm(Context context, int id) {
        if(context == null) return;
        final Intent intent = new Intent(context, SubAlarmReceiver.class);
        intent.putExtra("SUB_ALARM_ID", id);
        // Rebuilds the PendingIntent with the same receiver and request code used when scheduling,
        // so AlarmManager can match and cancel it.
        final PendingIntent sender = PendingIntentFactory.createBroadcast(context, id + 10000, intent, 0);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        Log.d("alarm", "*** Cancel sub alarm: " + id);
    }

    public static void cancelAlarm(Context context, int id) {
        if(context == null) return;
        final Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ALARM_ID", id);
        // Main alarms use the bare id as request code with AlarmReceiver, matching how they must
        // have been created for cancel to find them.
        final PendingIntent sender = PendingIntentFactory.createBroadcast(context, id, intent, 0);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        Log.d("alarm", "*** Cancel alarm: " + id);
    }

    public static void cancelAllSubAlarms(Context context, int alarmId) {
        try {
            SubAlarmDbHelper mSubAlarmDbHelper = new SubAlarmDbHelper(context);
            // Cancels each stored sub-alarm by its idpk, the same id scheduleSubAlarm took. Any
            // exception is printed and ends the loop.
            List<SubAlarm> results = mSubAlarmDbHelper.getSubAlarmsByAlarmId(alarmId);
            for (int i = 0; i != results.size(); i++) {
                cancelSubAlarm(context, results.get(i).idpk);
            }
            mSubAlarmDbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the navigation bar to black; a null activity or window error is printed and ignored.
     */
    public static void setNavigationBarBlack(Activity activity) {
        Window window;
        try {
            window = activity.getWindow();
            if (window != null) {
                window.setNavigationBarColor(Color.BLACK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, "-12.5" and "7" match, while "+3", ".5", "1." and "" do not. A null string
     * throws.
     */
    public static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

    /**
     * The masked size is compared with ≥, so both large and xlarge screens count.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void openNotificationSettings(Activity activity) {
        if(activity == null) return;
        // Open the app's notification settings, or its App Info page on older versions
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            // On API 26 and later, this opens the app's own notification settings page. Exceptions
            // are not caught in this branch.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(intent);
        } else {
            String packageName = activity.getPackageName();
            try {
                // Anything after a ':' is dropped before building the package URI; for example,
                // "a.b:svc" becomes "a.b".
                if (packageName.contains(":")) {
                    String[] parts = packageName.split(":");
                    packageName = parts[0];
                }
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", packageName, null);
                intent.setData(uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Retry with the last dot segment removed; for example, "a.b.c" becomes "a.b".
                    // A name with no dot makes substring throw, which the inner catch prints.
                    String extraStr = packageName.substring(0, packageName.lastIndexOf("."));
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", extraStr, null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    public static int daysSinceInstall(Context context) {
        long installTime;
        int days = 0;
        if (context == null)
            return days;
        installTime = AlarmUtils.getFirstInstallTime(context);
        Calendar cal = Calendar.getInstance();
        Calendar installCal = Calendar.getInstance();
        installCal.setTimeInMillis(installTime);
        Date date = cal.getTime();
        Date installDate = installCal.getTime();
        long diff = installDate.getTime() - date.getTime();
        // Whole days between now and the install time, truncated. For example, an install 36 hours
        // ago gives 1. The order of subtraction does not matter because of abs.
        days = (int) (Math.abs(diff / (24 * 60 * 60 * 1000)));
        return days;
    }

    /**
     * ORs in the underline flag so the other paint flags stay as they are.
     */
    public static void setUnderline(TextView tv) {
        if(tv == null) return;
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public static DateFormat getDateFormatWithoutYear(Locale currentLocale) {
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, currentLocale);
        String dPattern = df.toPattern();
        // remove the year
        dPattern = dPattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
        // The regex removes each run of y together with the non-letter separators around it. For
        // example, "M/d/yy" becomes "M/d", "dd.MM.yy" becomes "dd.MM" and "y/M/d" becomes "M/d".
        df.applyPattern(dPattern);

        return df;
    }

    public static String formatDuration(long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        // Seconds left over after whole minutes. Minutes are not capped at 59, so 3 725 000 ms
        // gives 62 minutes and 5 seconds, formatted as "62:05".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * XOR the message with the key (its last byte unused) and return it Base64-encoded
     */
    public static String xorEncode(String decoded, String key)
    {
        final byte[] revKey = key.getBytes();
        final byte[] original = decoded.getBytes();
        final byte[] encoded = new byte[original.length];
        // The key cycles over all but its last byte. For example, key "abc" repeats the bytes of
        // "a" and "b". The key needs at least two bytes, or the modulus is zero and the loop
        // throws ArithmeticException.
        final int revKeyLen = revKey.length - 1;
        final int origLen = original.length;
        for (int i = 0; i < origLen; i++) {
            encoded[i] = (byte) (original[i] ^ revKey[i % revKeyLen]);
        }
        // Base64 flag 0 is DEFAULT, which wraps output lines and ends with a newline. Strings and
        // keys use the platform default charset.
        return new String(Base64.encode(encoded, 0));
    }

    /**
     * return original message from encrypted string
     */
    public static String xorDecode(String encoded, String secret)
    {
        final byte[] revKey = secret.getBytes();
        final byte[] decode = Base64.decode(encoded, 0);
        final int encodedLen = decode.length;
        final byte[] decoded = new byte[encodedLen];
        // The same key rule as xorEncode, so XOR with the same key string gives back the original
        // bytes.
        final int keyLen = revKey.length - 1;
        for (int i = 0; i < encodedLen; i++) {
            decoded[i] = (byte) (decode[i] ^ revKey[i % keyLen]);
        }
        // The bytes are turned back into text with the platform default charset, which must match
        // the one xorEncode used.
        return new String(decoded);
    }

}
