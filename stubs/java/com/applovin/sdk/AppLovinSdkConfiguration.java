// Stand-in for the AppLovin SDK (not served here): the configuration of an SDK that serves no ad.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentDialogState { UNKNOWN, APPLIES, DOES_NOT_APPLY }

    AppLovinSdkConfiguration() {
    }

    /** No country is looked up. */
    public String getCountryCode() {
        return "";
    }

    /**
     * Always UNKNOWN here.
     */
    public ConsentDialogState getConsentDialogState() {
        return ConsentDialogState.UNKNOWN;
    }
}
