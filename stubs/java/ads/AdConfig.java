// Stand-in for the ad-splash library's ads package (not served here): no remote config; no ad is ever served.
package ads;

public class AdConfig {
    public static boolean useAdLoader = false;
    public static boolean consentRequired = false;

    /** There is no remote config to fetch: the values above stay as they are. */
    public static void refresh() {
    }
}
