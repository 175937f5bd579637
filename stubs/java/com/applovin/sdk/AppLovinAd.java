// Stand-in for the AppLovin SDK (not served here): an ad; none is ever made.
package com.applovin.sdk;

public interface AppLovinAd {
}
