// Stand-in for the AppLovin MAX mediation SDK (not served here): banner/MREC events.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
