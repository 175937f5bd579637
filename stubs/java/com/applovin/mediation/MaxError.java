// Stand-in for the AppLovin MAX mediation SDK (not served here): the error a failed load reports.
package com.applovin.mediation;

/**
 * No getCode or getMessage here, unlike the SDK's MaxError.
 */
public interface MaxError {
}
