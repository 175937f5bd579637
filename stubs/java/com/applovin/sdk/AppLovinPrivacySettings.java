// Stand-in for the AppLovin SDK (not served here): the privacy flags are only logged.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    private static final String TAG = "AppLovinStandIn";

    /**
     * No flag is stored, so the SDK's getters are absent.
     */
    public static void setDoNotSell(boolean doNotSell, Context context) {
        Log.d(TAG, "doNotSell=" + doNotSell);
    }

    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
        Log.d(TAG, "ageRestricted=" + restricted);
    }

    public static void setHasUserConsent(boolean consent, Context context) {
        Log.d(TAG, "hasUserConsent=" + consent);
    }
}
