// Stand-in for the ad-splash library's ads package (not served here): no ad consent is ever collected.
package ads;

import android.content.Context;

public class ConsentChecker {
    public static boolean hasConsent(Context context) {
        return false;
    }
}
