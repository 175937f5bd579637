package selmevia.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import org.robolectric.shadows.ShadowDialog;

/** Test plumbing: a fresh process's statics, finding views by text, the looper. */
final class TestSupport {
    private TestSupport() {
    }

    /** Robolectric keeps statics between tests: put back what a freshly started process has. */
    static Application freshProcess() throws Exception {
        ReflectionHelpers.setStaticField(AppPrefs.class, "instance", null);
        AppPrefs.firstLaunch = true;
        AppPrefs.buyRemoveAd = false;
        AppPrefs.outsideEea = true;
        AppPrefs.ageCheckBirthdate = Long.MAX_VALUE;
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
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the holiday region as the settings list does. */
    static void chooseRegion(Application app, int id) {
        AppPrefs.getInstance(app).setPublicHolidayIndex(id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view whose text is exactly this, or null. */
    static View byText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Presses the button of the latest shown dialog that reads this. */
    static void answer(String button) {
        Dialog d = latestDialog();
        if (d == null) throw new AssertionError("no dialog is showing");
        View b = byText(d.getWindow().getDecorView(), button);
        if (b == null) throw new AssertionError("no button '" + button + "' in the dialog");
        b.performClick();
        idle();
    }
}
