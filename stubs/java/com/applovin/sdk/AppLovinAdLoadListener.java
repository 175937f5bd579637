// Stand-in for the AppLovin SDK (not served here): told of each ad load; every load fails.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
