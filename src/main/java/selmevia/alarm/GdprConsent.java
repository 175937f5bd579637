/*
 * Acts on the consent state returned by the GDPR dialog library: it records whether the user is
 * outside the EEA, tells AppLovin whether consent was given, sets the shared consentAnswered and
 * restrictedMode flags, and then continues with the caller's runAfterAll. checkConsent is the
 * entry point; it picks a path by the ordinal of the consent value and hands off to grantConsent,
 * denyConsent or proceedAfterConsent. The deny and restricted paths reload AppPrefs and, when no
 * birthdate is stored, show the age gate dialog with runAfterAll passed to it instead of running
 * it. createGdprSetup builds the setup handed to the library's dialog.
 */
package selmevia.alarm;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRDefinitions;
import com.michaelflisar.gdprdialog.GDPRLocation;
import com.michaelflisar.gdprdialog.GDPRLocationCheck;
import com.michaelflisar.gdprdialog.GDPRSetup;

public class GdprConsent {
    /**
     * Set by checkConsent on entry; consentAnswered and restrictedMode are rewritten for every
     * consent value that has a case.
     */
    public static boolean gdprStarted = false;

    public static boolean consentAnswered = false;
    public static boolean restrictedMode = true;

    /**
     * For users outside the EEA. Without a restriction it behaves like an explicit allow; with
     * one, it reloads preferences so ageCheckBirthdate is current and then either shows the age
     * gate or runs runAfterAll directly.
     */
    private static void proceedAfterConsent(Context context, boolean hasRestriction, Runnable runAfterAll) {
        if (hasRestriction) {
            AppPrefs appPrefs = AppPrefs.getInstance(context);

            appPrefs.loadPreferences();

            if (!AppPrefs.hasBirthdate()) {
                //show the age gate dialog
                AppUtils.showAgeGateDialog(context, runAfterAll, true);
            }  
            else {
                if (runAfterAll != null) {
                    runAfterAll.run();
                }
            }
        }
        else {

            //allow
            consentAnswered = true;
            restrictedMode = false;

            grantConsent(context, runAfterAll);
        }
    }

    /**
     * With a null context nothing happens, so runAfterAll is not run either.
     */
    private static void grantConsent(Context context, Runnable runAfterAll) {
        if (context != null) {
            //store regulations state and consent
            AppLovinPrivacySettings.setHasUserConsent(true, context);

            if (runAfterAll != null) {
                runAfterAll.run();
            }
        }
    }

    /**
     * Records no consent, then applies the same birthdate check as the restricted path, but only
     * when there is a runAfterAll to continue with; isRestricted is handed to the dialog.
     */
    private static void denyConsent(Context context, Runnable runAfterAll, boolean isRestricted) {
        //store regulations state and consent
        AppLovinPrivacySettings.setHasUserConsent(false, context);

        if (runAfterAll != null) {
            AppPrefs appPrefs = AppPrefs.getInstance(context);

            appPrefs.loadPreferences();

            if (!AppPrefs.hasAgeCheckDate()) {
                //show the age gate dialog
                AppUtils.showAgeGateDialog(context, runAfterAll, isRestricted);
            }
            else {
                runAfterAll.run();
            }
        }
    }


    /**
     * Covers the AppLovin and AdMob networks, allows going on without consent and forces a
     * selection in a bottom sheet; the location check uses the library's default method with
     * fallbacks.
     */
    public static GDPRSetup createGdprSetup(String privacyPolicyUrl) {
        return new GDPRSetup(GDPRDefinitions.APPLOVIN, GDPRDefinitions.ADMOB)
                .withPrivacyPolicy(privacyPolicyUrl)
                .withAllowNoConsent(true)
                .withPaidVersion(true)
                .withCustomDialogTheme(R.style.AppThemeForGdprBottomSheet)
                .withExplicitAgeConfirmation(false)
                .withExplicitNonPersonalisedConfirmation(true)
                .withCheckRequestLocation(GDPRLocationCheck.DEFAULT_WITH_FALLBACKS)
                .withBottomSheet(true)
                .withForceSelection(true)
                .withShortQuestion(true)
                .withNoToolbarTheme(false)
                .withShowPaidOrFreeInfoText(false)
                ;
    }
    
    /**
     * The first-time and later branches handle ordinals 2, 3 and 4 identically and differ only for
     * ordinal 1, where the first time opens the upgrade screen and later checks can show the
     * consent dialog again. An ordinal with no case, such as 0, changes nothing except
     * gdprStarted.
     */
    public static<T extends AppCompatActivity & GDPR.IGDPRCallback> void  checkConsent(
            GDPRConsentState state, boolean isFirstTime, 
            Context context, GDPRSetup setup,
            T activity,
            Runnable runAfterAll, Runnable runAfterNegative,

            boolean showDialogIfNeeded, boolean hasRestriction
            )
    {
        gdprStarted = true;
        if (isFirstTime)
        {
            // Branches on the enum ordinal, so the case numbers depend on the declaration order of
            // the library's GDPRConsent constants.
            switch (state.getConsent().ordinal())
            {
                // Declined: the outside-EEA flag is cleared, the user is not restricted, and
                // denyConsent records no consent before continuing.
                case 2:
                {
                    setOutsideEea(activity, false);

                    consentAnswered = false;

                    restrictedMode = false;

                    denyConsent(context, runAfterAll, false);
                    break;
                }
                case 3:
                {
                    /*this means "allow"*/

                    setOutsideEea(activity, false);

                    consentAnswered = true;

                    restrictedMode = false;

                    grantConsent(context, runAfterAll);
                    break;
                }
                case 4:
                {
                    /*this means "outside EEA"*/

                    setOutsideEea(activity, true);

                    consentAnswered = true;

                    restrictedMode = false;

                    proceedAfterConsent(context, hasRestriction, runAfterAll);
                    break;
                }
                // Restricted mode: AppLovin is told there is no consent, the negative callback
                // runs, then the upgrade screen opens; runAfterAll is not run on this path.
                case 1:
                {
                    /*no consent*/

                    setOutsideEea(activity, false);

                    consentAnswered = false;

                    restrictedMode = true;

                    AppLovinPrivacySettings.setHasUserConsent(false, context);

                    if (runAfterNegative != null)
                    {
                        runAfterNegative.run();
                    }

                    AlarmUtils.startUpgradeActivity(context);
                    break;
                }
            }

        }
        else
        {
            switch (state.getConsent().ordinal())
            {
                case 2:
                {
                    setOutsideEea(activity, false);

                    consentAnswered = false;

                    restrictedMode = false;

                    denyConsent(context, runAfterAll, false);
                    break;
                }
                case 3:
                {
                    /*this means "allow"*/

                    setOutsideEea(activity, false);

                    consentAnswered = true;

                    restrictedMode = false;

                    grantConsent(context, runAfterAll);
                    break;
                }
                case 4:
                {
                    /*this means "outside EEA"*/

                    setOutsideEea(activity, true);

                    consentAnswered = true;

                    restrictedMode = false;

                    proceedAfterConsent(context, hasRestriction, runAfterAll);

                    break;
                }
                case 1:
                {
                    /*no consent*/

                    setOutsideEea(activity, false);

                    consentAnswered = false;

                    restrictedMode = true;

                    AppLovinPrivacySettings.setHasUserConsent(false, context);

                    if (runAfterNegative != null)
                    {
                        runAfterNegative.run();
                    }

                    try
                    {
                        // isFirstTime is always false in this branch; the dialog is shown only
                        // when the caller asks for it and the activity is not finishing, so it has
                        // a live window to attach to.
                        if (showDialogIfNeeded &&
                                !isFirstTime &&
                                state.getConsent() == GDPRConsent.NO_CONSENT &&
                                !activity.isFinishing())
                            {
                                App.isAppActive = true;

                                //present the gdpr consent dialog
                                GDPR.getInstance().showDialog(activity, setup, GDPRLocation.IN_EAA_OR_UNKNOWN);
                            }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    break;
                }
            }
        }
    }

    /**
     * Goes through AppPrefs so both the stored value and AppPrefs.outsideEea change together.
     */
    private static <T extends AppCompatActivity & GDPR.IGDPRCallback> void setOutsideEea(T activity, boolean outsideEea)
    {
        AppPrefs prefs = AppPrefs.getInstance(activity);
        prefs.setOutsideEeaFlag(outsideEea);
    }
}
