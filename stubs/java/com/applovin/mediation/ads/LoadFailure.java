// Stand-in for the AppLovin MAX mediation SDK (not served here): the failed load that MaxAdView and
// MaxInterstitialAd both report.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

final class LoadFailure {
    private LoadFailure() {
    }

    /** Posts onAdLoadFailed to the main thread; nothing without a listener. */
    static void post(final MaxAdListener listener, final String adUnitId) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The error carries no code or message to read.
                listener.onAdLoadFailed(adUnitId, new MaxError() { });
            }
        });
    }
}
