package selmevia.alarm;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

class AppLovinInitListener implements AppLovinSdk.SdkInitializationListener {

    final Context context;

    AppLovinInitListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {

        // These calls run only once the SDK reports initialization, which the SDK calls below
        // require.
        AppLovinManager.storeCountryCode(configuration);
        AppLovinManager.configureSdkSettings(this.context);
        AppLovinManager.setTestDevices(this.context); // Important: Make sure that all AppLovin method calls are done after the SDK is initialized.

        // Check the state of the consent dialog
        final AppLovinSdkConfiguration.ConsentDialogState consentDialogState = configuration.getConsentDialogState();
        // No consent state changes behaviour yet; every branch does nothing.
        switch ( consentDialogState )
        {
            case APPLIES:
                break;
            case DOES_NOT_APPLY:
                break;
            case UNKNOWN:
            default:
        }
    }
}
