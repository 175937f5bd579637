/*
 * An intro screen that also runs a GDPR consent check through the GDPR dialog library.
 * checkConsent stores the continuations and flags in fields, initializes the library and asks it
 * whether consent must be requested. The library then calls onConsentNeedsToBeRequested, which
 * shows the consent dialog, or onConsentInfoUpdate, which passes the state and the stored values
 * to GdprConsent.checkConsent. checkConsent must therefore run before either callback, or the
 * callbacks see the default field values.
 */
package selmevia.alarm;

import android.content.Context;
import android.util.Log;

import com.github.paolorotolo.appintro.AppIntro2;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRSetup;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

public class GdprIntroActivity extends AppIntro2 implements GDPR.IGDPRCallback
{
    /**
     * The continuations, showDialogIfNeeded and hasRestriction are stored for onConsentInfoUpdate. Any
     * exception here is only logged.
     */
    protected void checkConsent(Context context, Runnable afterOnGranted, Runnable afterOnDeclined, boolean showDialogIfNeeded, boolean hasRestriction)
    {
        try {
            Log.d("alarm", "*** STATE check...");

            onGranted = afterOnGranted;
            onDeclined = afterOnDeclined;

            this.showDialogIfNeeded = showDialogIfNeeded;
            this.hasRestriction = hasRestriction;

            // init must come before checkIfNeedsToBeShown, which reports back through this
            // activity's callback methods.
            GDPR.getInstance().init(this);

            gdprSetup = GdprConsent.createGdprSetup(context.getString(R.string.privacy_policy_url));

            // Check if the consent dialog needs to be shown
            GDPR.getInstance().checkIfNeedsToBeShown(this, gdprSetup);
        }

        catch(Exception ex) {
            ex.printStackTrace();
            Log.e("alarm", "*** ERR: " + ex.getMessage());
        }
    }

    /**
     * These are the values a callback sees if it arrives before checkConsent has stored its own.
     */
    private boolean showDialogIfNeeded = true;
    private boolean hasRestriction = false;
    private Runnable onGranted = null;
    private Runnable onDeclined = null;
    private GDPRSetup gdprSetup = null;

    @Override
    public void onConsentInfoUpdate(GDPRConsentState consentState, boolean dialogWasShown) {
        GdprConsent.checkConsent(consentState, dialogWasShown, this, gdprSetup, this, onGranted, onDeclined, showDialogIfNeeded, hasRestriction);
    }

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData gdprPreperationData) {
        // A finishing activity gets no dialog, and App.isAppActive is then left unchanged.
        if (!isFinishing()) {

            App.isAppActive = true;
            GDPR.getInstance().showDialog(this, gdprSetup, gdprPreperationData.getLocation());
        }
    }
}
