// Stand-in for the AppLovin MAX mediation SDK (not served here): an ad; none is ever made.
package com.applovin.mediation;

/**
 * Declares none of the SDK's getters, such as getAdUnitId.
 */
public interface MaxAd {
}
