/*
 * Shared helpers for the screen tests. freshProcess resets the app's statics to their start-up
 * values and must be called before any activity is built. chooseRegion and storedAlarm then put
 * data where the app reads it. The finding helpers walk only shown views and showing dialogs, and
 * answer presses a button and idles the main looper so the press's effects have run before the
 * test reads them.
 */
package selmevia.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Test plumbing: a fresh process's statics, a stored alarm, finding views and dialogs, the looper. */
final class TestSupport {
    /**
     * No instances: every helper is static.
     */
    private TestSupport() {
    }

    /** Robolectric keeps statics between tests: put back what a freshly started process has. */
    static Application freshProcess() throws Exception {
        // AppPrefs keeps its singleton in a private static field named instance, reached here by
        // reflection; nulling it drops the object left by the previous test.
        ReflectionHelpers.setStaticField(AppPrefs.class, "instance", null);
        AppPrefs.firstLaunch = true;
        AppPrefs.buyRemoveAd = false;
        AppPrefs.outsideEea = true;
        AppPrefs.ageCheckBirthdate = Long.MAX_VALUE;
        AppPrefs.autoSnooze = true;
        GdprConsent.gdprStarted = false;
        GdprConsent.consentAnswered = false;
        GdprConsent.restrictedMode = true;
        MainActivity.resumed = false;
        ReflectionHelpers.setStaticField(App.class, "currentMainActivity", null);
        App.setAlertActivity(null);
        BGService.appContext = null;
        AppPrefs.askLocationChinese = true;
        AppPrefs.askLocationSpecial = false;
        AppPrefs.publicHolidayIndex = 0;
        AppPrefs.weekStartIndex = 0;
        BGService.seasonNames = null;
        HolidayData.reset();
        EightDayFragment.lunarCache.clear();
        MiniMonthView.clearCaches();
        // Robolectric's alarm shadow also keeps the exact-alarm permission across tests; true lets
        // the app schedule exact alarms.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Returns the application so a caller can chain, as in chooseRegion(freshProcess(), 1).
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the holiday region as the settings list does. */
    static void chooseRegion(Application app, int id) {
        // Goes through the same AppPrefs setter the settings list uses, so statics and stored
        // preferences agree.
        AppPrefs.getInstance(app).setPublicHolidayIndex(id);
    }

    /** Stores an alarm at hour:00 with these repeat days, on (1) or off (0); returns its id. */
    static int storedAlarm(int hour, String days, int enabled) {
        // Minutes and other fields keep Alarm's defaults; the promised hour:00 depends on those
        // defaults.
        Alarm alarm = new Alarm();
        alarm.hourNum = hour;
        alarm.repeatDetail = days;
        alarm.enableNum = enabled;
        AlarmDbHelper db = new AlarmDbHelper(RuntimeEnvironment.getApplication());
        // insertAlarm's long row id is narrowed to int; ids in a fresh test database stay small.
        int id = (int) db.insertAlarm(alarm);
        db.close();
        return id;
    }

    static void idle() {
        // Runs only tasks that are due now; delayed tasks keep waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view whose text is exactly this, or null. */
    static View byText(View v, String text) {
        if (!v.isShown()) return null;
        // contentEquals compares against any CharSequence, so styled text matches on its
        // characters; the match is exact and case-sensitive.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The showing AlertDialog with this title, or null. */
    static AlertDialog dialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only the platform AlertDialog class counts, not the androidx one. String.valueOf
            // turns a missing title into "null", so an untitled dialog does not match an empty
            // title.
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A latest dialog that has been dismissed counts as none.
        return d != null && d.isShowing() ? d : null;
    }

    /** Presses the button of the latest shown dialog that reads this. */
    static void answer(String button) {
        Dialog d = latestDialog();
        if (d == null) throw new AssertionError("no dialog is showing");
        // The first shown view in depth-first order with exactly this text is pressed, whether or
        // not it is a Button.
        View b = byText(d.getWindow().getDecorView(), button);
        if (b == null) throw new AssertionError("no button '" + button + "' in the dialog");
        b.performClick();
        // Idling lets the click's posted work and the dialog's dismissal run before the caller
        // checks.
        idle();
    }
}
