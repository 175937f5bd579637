// Stand-in for the AppLovin MAX mediation SDK (not served here): every load reports onAdLoadFailed.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    /**
     * The activity is not kept or used here.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        LoadFailure.post(listener, adUnitId);
    }

    /** No ad is ever loaded here, so there is nothing to show. */
    public void showAd() {
    }

    public void destroy() {
        listener = null;
    }
}
