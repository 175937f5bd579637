// Stand-in for the ad-splash library's ads package (not served here): a loader that never loads an ad.
package ads;

public class AdLoader {
    AdLoader() {
    }
}
