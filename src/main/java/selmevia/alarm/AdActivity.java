/*
 * Base activity that decides whether and how to show ads, based on GDPR consent, network state and
 * an age check, then sets up the AppLovin SDK and either attaches a banner or MREC view to a
 * layout or loads and shows an interstitial. checkConsent stores its callbacks and flags, then
 * starts the GDPR library, which answers through onConsentInfoUpdate or
 * onConsentNeedsToBeRequested. showAd reads static consent and region flags from GdprConsent and
 * AppPrefs, sets the SDK privacy flags, and then calls initAds or hands a banner to
 * BannerInitListener. onPause, onResume and onDestroy stop, restart or release whichever ad views
 * have been created.
 */
package selmevia.alarm;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRLocation;
import com.michaelflisar.gdprdialog.GDPRSetup;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

public class AdActivity extends AppCompatActivity implements GDPR.IGDPRCallback
{
    /**
     * Stored by checkConsent and passed on to GdprConsent.checkConsent in onConsentInfoUpdate;
     * these defaults apply until checkConsent has run.
     */
    private Runnable deniedCallback;
    private Runnable grantedCallback;
    private boolean showDialogIfNeeded = true;
    private boolean hasRestriction = false;

    /**
     * Picks the ad unit and listener that initAds sets up; BANNER and MREC need a layout to hold
     * the view, INTER does not.
     */
    enum AdType
    {
        BANNER,
        MREC,
        INTER
    }

    /**
     * Built in checkConsent and read by both GDPR callbacks; it stays null until checkConsent has
     * run.
     */
    private GDPRSetup consentSetup;

    /**
     * Package-private so BannerInitListener can assign the banner it creates; the lifecycle
     * methods pause, resume and destroy it.
     */
    AppLovinAdView appLovinAdView = null;
    private MaxAdView bannerAdView = null;
    private MaxInterstitialAd interstitialAd = null;
    /**
     * Set by showAd and run by notifyAdHidden when an interstitial is closed.
     */
    private Runnable onAdHiddenCallback = null;

    /**
     * Set to true by onCreateOptionsMenu when the menu holds the item and never cleared; these
     * flags gate onOptionsItemSelected and onPrepareOptionsMenu.
     */
    private boolean debugMenuFound = false;
    private boolean consentMenuFound = false;

    /**
     * Sets the privacy flags, then starts the SDK; only in the init callback does it build the ad
     * for adType and begin loading. Each call creates a new view or interstitial and overwrites
     * the field, and only the newest one is released in onDestroy.
     */
    private void initAds(Context context, RelativeLayout adLayout, final AdType adType)
    {
        /* Privacy settings before initializing AppLovin */
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        // Do-not-sell and test devices are set before init and set again inside the callback.
        AppLovinPrivacySettings.setDoNotSell(true, context);
        AppLovinManager.setTestDevices(context);

        /* Setup SDK Initialization Listener */
        AppLovinSdk.initializeSdk(context, configuration ->
        {
            // AppLovin SDK is initialized, start loading ads
            AppLovinManager.storeCountryCode(configuration);

            // The init callback can arrive after the activity has begun closing; returning here
            // keeps a view from being added to a finishing activity.
            if (isFinishing()) return;

            AppLovinManager.configureSdkSettings(context);
            AppLovinPrivacySettings.setDoNotSell(true, context);
            AppLovinManager.setTestDevices(context);

            /* Ad view setup by type */
            if (adType == AdType.MREC)
            {
                bannerAdView = new MaxAdView("YOUR_MREC_AD_UNIT_ID", context);
                // 300 x 250 dp is turned into pixels; at a density of 2.0 this gives 600 x 500 px.
                int width = AppLovinSdkUtils.dpToPx(context, 300);
                int height = AppLovinSdkUtils.dpToPx(context, 250);
                bannerAdView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            }
            else if (adType == AdType.BANNER)
            {
                /* Banner Ad Load */
                bannerAdView = new MaxAdView("YOUR_BANNER_AD_UNIT_ID", context);
                // Full width, 50 dp tall; at a density of 3.0 the height is 150 px.
                int heightPx = AppLovinSdkUtils.dpToPx(context, 50);
                bannerAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
                /* AppLovin Adaptive Banner SIZE feature */
                if (AlarmUtils.isAndroid9OrLater())
                {
                    // The adaptive banner parameter is only set on Android 9 or later.
                    bannerAdView.setExtraParameter("adaptive_banner", "true");
                }
            }
            else if (adType == AdType.INTER)
            {
                interstitialAd = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID", AdActivity.this);
            }

            // The null check also covers a call where no branch above created a view.
            if ((adType == AdType.MREC || adType == AdType.BANNER) && bannerAdView != null)
            {
                // Transparent background for the banner view
                bannerAdView.setBackgroundColor(Color.parseColor("#00ffffff"));
                // Of these events only onAdDisplayed acts: it hides the placeholder text shown
                // where the ad goes.
                bannerAdView.setListener(new MaxAdViewAdListener()
                {
                    @Override
                    public void onAdLoaded(@NonNull MaxAd maxAd) { }

                    @Override
                    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError maxError) { }

                    @Override
                    public void onAdDisplayed(@NonNull MaxAd maxAd)
                    {
                        hideAdText(AdActivity.this);
                    }

                    @Override
                    public void onAdHidden(@NonNull MaxAd maxAd) { }

                    @Override
                    public void onAdClicked(@NonNull MaxAd maxAd) { }

                    @Override
                    public void onAdExpanded(@NonNull MaxAd maxAd) { }

                    @Override
                    public void onAdCollapsed(@NonNull MaxAd maxAd) { }

                    @Override
                    public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) { }
                });

                // Load the ad
                bannerAdView.loadAd();
                // Add the ad view to the layout
                adLayout.addView(bannerAdView);
            }
            else if (adType == AdType.INTER && interstitialAd != null)
            {
                // A loaded interstitial is shown at once; closing it runs notifyAdHidden. Other
                // events are ignored.
                interstitialAd.setListener(new MaxAdListener()
                {
                    @Override
                    public void onAdLoaded(@NonNull MaxAd maxAd)
                    {
                        // The interstitial is shown as soon as it loads; if the load fails nothing
                        // happens, so onAdHiddenCallback is not run.
                        interstitialAd.showAd();
                    }

                    @Override
                    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError maxError) { }

                    @Override
                    public void onAdDisplayed(@NonNull MaxAd maxAd) { }

                    @Override
                    public void onAdHidden(@NonNull MaxAd maxAd)
                    {
                        notifyAdHidden();
                    }

                    @Override
                    public void onAdClicked(@NonNull MaxAd maxAd) { }

                    @Override
                    public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) { }
                });
                interstitialAd.loadAd();
            }
        });
    }

    /**
     * Static so BannerInitListener can call it as well; a missing view or any exception leaves the
     * layout as it is.
     */
    static void hideAdText(AdActivity activity)
    {
        try
        {
            TextView tvAdText = activity.findViewById(R.id.tvAdText);
            if (tvAdText != null)
            {
                tvAdText.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns 16 when the stored country code is "US" or "CA" and 18 otherwise, including when the
     * code is null or empty; for example "CA" gives 16 and "DE" gives 18.
     */
    private int getAgeLimit()
    {
        int ageLimit = 18;
        try
        {
            if (!TextUtils.isEmpty(AppLovinManager.countryCode))
            {
                if (AppLovinManager.countryCode.equals("US") || AppLovinManager.countryCode.equals("CA"))
                {
                    ageLimit = 16;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ageLimit;
    }

    /**
     * Runs the callback stored by the most recent showAd call; with no callback it does nothing,
     * and an exception from the callback is only printed.
     */
    public void notifyAdHidden()
    {
        try
        {
            if (onAdHiddenCallback != null)
            {
                onAdHiddenCallback.run();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /***********************  GDPR  ***********************/
    protected void checkConsent(Context context, Runnable grantedCallback, Runnable deniedCallback, boolean showDialogIfNeeded, boolean hasRestriction)
    {
        // The callbacks and flags must be stored before the check starts, because the GDPR library
        // answers later through onConsentInfoUpdate, which reads them.
        try
        {
            Log.d("alarm", "*** STATE check...");
            this.grantedCallback = grantedCallback;
            this.deniedCallback = deniedCallback;
            this.showDialogIfNeeded = showDialogIfNeeded;
            this.hasRestriction = hasRestriction;

            // The library is initialised before the check; its result comes back through one of
            // the two IGDPRCallback methods below.
            GDPR.getInstance().init(this);
            consentSetup = GdprConsent.createGdprSetup(context.getString(R.string.privacy_policy_url));
            GDPR.getInstance().checkIfNeedsToBeShown(this, consentSetup);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("alarm", "*** ERR: " + e.getMessage());
        }
    }

    /**
     * In portrait the ad layout is removed from layout with GONE. In landscape it stays INVISIBLE,
     * keeping its space, while the network is up, and becomes GONE when it is not.
     */
    public void hideBannerLayout(int layoutId)
    {
        try
        {
            RelativeLayout adLayout = findViewById(layoutId);
            if (adLayout != null)
            {
                if (AlarmUtils.isPortrait(this))
                {
                    adLayout.setVisibility(View.GONE);
                }
                else
                {
                    if (AlarmUtils.isNetworkAvailable(this))
                    {
                        adLayout.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        adLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns early on a null context, a finishing activity or a missing banner layout. Otherwise
     * it stores the hidden-ad callback, checks consent and network, sets the age and consent
     * privacy flags, and picks the SDK path.
     */
    public void showAd(final Context context, final int layoutId, final AdType adType, final Runnable onAdHiddenCallback)
    {
        if (context == null) return;
        if (isFinishing()) return;
        this.onAdHiddenCallback = onAdHiddenCallback;

        ///////////// refresh layout before loading ad ///////////////////////////////////////////
        final RelativeLayout adLayout = findViewById(layoutId);

        // Only banner types need the layout. For INTER, adLayout may be null; initAds gets it but does
        // not use it for interstitials.
        if ((adType == AdType.BANNER || adType == AdType.MREC) && adLayout == null) return;
        // The layout is made visible first; hideBannerLayout hides it again if loading is not
        // allowed.
        if (adType == AdType.BANNER || adType == AdType.MREC)
        {
            adLayout.setVisibility(View.VISIBLE);
        }

        // Loading needs the GDPR check to have started, no restricted mode and a network
        // connection; if any one is missing, banners are hidden and no ad is requested.
        boolean allowLoad = GdprConsent.gdprStarted && !GdprConsent.restrictedMode;
        if (!AlarmUtils.isNetworkAvailable(context))
        {
            allowLoad = false;
        }

        if (!allowLoad)
        {
            if (adType == AdType.BANNER || adType == AdType.MREC)
            {
                hideBannerLayout(layoutId);
            }
            return;
        }

        // Outside the EEA, with a stored birthdate, the user is flagged as age-restricted when
        // younger than getAgeLimit, and consentAnswered is cleared so that consent is reported as
        // false below.
        if (AppPrefs.outsideEea && AppPrefs.hasBirthdate())
        {
            if (AppUtils.isOlderThanYears(getAgeLimit()))
            {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
            }
            else
            {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
                GdprConsent.consentAnswered = false;
            }
        }
        // Inside the EEA with no consent answer but a stored age-check date, the same age rule
        // decides the age-restricted flag.
        if (!AppPrefs.outsideEea && !GdprConsent.consentAnswered && AppPrefs.hasAgeCheckDate())
        {
            if (AppUtils.isOlderThanYears(getAgeLimit()))
            {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
            }
            else
            {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
                GdprConsent.consentAnswered = false;
            }
        }

        // The consent flag is set from consentAnswered as it stands after the age checks above.
        if (GdprConsent.consentAnswered)
        {
            AppLovinPrivacySettings.setHasUserConsent(true, context);
        }
        else
        {
            AppLovinPrivacySettings.setHasUserConsent(false, context);
        }

        // Outside the EEA ads always go through initAds. Inside it, a consent answer or an
        // interstitial also uses initAds, while a banner without consent is created by
        // BannerInitListener, which reports no consent to the SDK.
        if (AppPrefs.outsideEea)
        {
            initAds(context, adLayout, adType);
        }
        else
        {
            if (GdprConsent.consentAnswered)
            {
                initAds(context, adLayout, adType);
            }
            else if (!GdprConsent.restrictedMode)
            {
                if (adType == AdType.INTER)
                {
                    initAds(context, adLayout, adType);
                }
                else
                {
                    if (isFinishing()) return;
                    AppLovinManager.setTestDevices(context);
                    AppLovinPrivacySettings.setHasUserConsent(false, context);
                    // BannerInitListener creates the banner, stores it in appLovinAdView and adds
                    // it to adLayout once the SDK is ready.
                    AppLovinSdk.initializeSdk(context, new BannerInitListener(this, context, adLayout));
                }
            }
        }
    }

    /**
     * Hands the new state, together with the callbacks and flags stored by checkConsent, to
     * GdprConsent.checkConsent.
     */
    @Override
    public void onConsentInfoUpdate(GDPRConsentState consentState, boolean dialogWasShown)
    {
        GdprConsent.checkConsent(consentState, dialogWasShown, this, consentSetup, this, grantedCallback, deniedCallback, showDialogIfNeeded, hasRestriction);
    }

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData data)
    {
        // App.isAppActive is set before the dialog opens; the dialog uses the location the library
        // reported in data.
        if (isFinishing()) return;
        App.isAppActive = true;
        GDPR.getInstance().showDialog(AdActivity.this, consentSetup, data.getLocation());
    }

    /*************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The flags are set only if the items are already in the menu when this runs, so a
        // subclass has to inflate its menu before calling this.
        if (menu != null)
        {
            MenuItem miDebugger = menu.findItem(R.id.action_debugger);
            MenuItem miConsentUpdate = menu.findItem(R.id.update_consent);
            if (miDebugger != null)
            {
                debugMenuFound = true;
            }
            if (miConsentUpdate != null)
            {
                consentMenuFound = true;
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // destroy ads
        super.onDestroy();
        try
        {
            // Auto-refresh is stopped before the view is destroyed; any exception during release
            // is ignored.
            if (bannerAdView != null)
            {
                bannerAdView.stopAutoRefresh();
                bannerAdView.destroy();
            }
            if (appLovinAdView != null)
            {
                appLovinAdView.destroy();
            }
            if (interstitialAd != null)
            {
                interstitialAd.destroy();
            }
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // resets consent & show consent dialog again
        if (debugMenuFound || consentMenuFound)
        {
            int id = item.getItemId();
            // If "Update consent" pressed, update consent.
            if (id == R.id.update_consent)
            {
                // The stored consent is cleared, then the check runs again with no callbacks, the
                // dialog allowed and no restriction.
                GDPR.getInstance().resetConsent();
                checkConsent(this, null, null, true, false);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // pause ads
        try
        {
            // Banner refresh is stopped while paused and restarted in onResume.
            if (bannerAdView != null)
            {
                bannerAdView.stopAutoRefresh();
            }
            if (appLovinAdView != null)
            {
                appLovinAdView.pause();
            }
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu inputMenu)
    {
        try
        {
            // The consent item is made visible only when the GDPR location is in the EEA, unknown
            // or undefined; it is never hidden here, so in other cases its visibility comes from
            // the menu resource.
            if (consentMenuFound && GdprConsent.gdprStarted && inputMenu != null)
            {
                GDPRConsentState consentState = GDPR.getInstance().getConsentState();
                if (consentState != null)
                {
                    GDPRLocation location = consentState.getLocation();
                    if (location != null)
                    {
                        if (location == GDPRLocation.IN_EAA_OR_UNKNOWN || location == GDPRLocation.UNDEFINED)
                        {
                            MenuItem miConsentDialog = inputMenu.findItem(R.id.update_consent);
                            if (miConsentDialog != null)
                            {
                                miConsentDialog.setVisible(true);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return super.onPrepareOptionsMenu(inputMenu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // resume ads
        try
        {
            if (bannerAdView != null)
            {
                bannerAdView.startAutoRefresh();
            }
            if (appLovinAdView != null)
            {
                appLovinAdView.resume();
            }
        }
        catch (Exception ignored)
        {
        }
    }
}
