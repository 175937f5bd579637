/*
 * SDK initialization listener that showAd uses for banners when no consent has been given. Once
 * the SDK is ready it stores the country code, reports no user consent, and creates a banner
 * AppLovinAdView. It stores the banner in the activity's appLovinAdView, so the activity's
 * lifecycle methods manage it, then starts loading and adds it to the layout.
 */
package selmevia.alarm;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

class BannerInitListener implements AppLovinSdk.SdkInitializationListener
{
    /**
     * The activity receives the banner and is checked for finishing; the layout must be non-null
     * because the view is added to it.
     */
    final AdActivity activity;
    final Context context;
    final RelativeLayout layout;

    BannerInitListener(AdActivity activity, Context context, RelativeLayout layout)
    {
        this.activity = activity;
        this.context = context;
        this.layout = layout;
    }

    @Override
    public void onSdkInitialized(AppLovinSdkConfiguration configuration)
    {
        AppLovinManager.setTestDevices(context);
        AppLovinManager.storeCountryCode(configuration);

        // Stops here if the activity started closing before the SDK finished initialising.
        if (activity.isFinishing()) return;

        /* Create a BANNER */
        AppLovinManager.configureSdkSettings(context);
        // No consent is reported again after the settings are configured.
        AppLovinPrivacySettings.setHasUserConsent(false, context);
        activity.appLovinAdView = new AppLovinAdView(AppLovinAdSize.BANNER, activity);

        activity.appLovinAdView.setAdLoadListener(new AppLovinAdLoadListener()
        {
            @Override
            public void adReceived(AppLovinAd appLovinAd)
            {
                // Hides the placeholder text once an ad arrives; a failed load leaves the text in
                // place.
                AdActivity.hideAdText(activity);
            }

            @Override
            public void failedToReceiveAd(int errorCode)
            {
            }
        });
        // The generated id lets the view take part in RelativeLayout positioning rules.
        activity.appLovinAdView.setId(ViewCompat.generateViewId());

        // Load ad!
        activity.appLovinAdView.loadNextAd();

        // Add the ad view to the view hierarchy so that it is visible!
        layout.addView(activity.appLovinAdView);
    }
}
