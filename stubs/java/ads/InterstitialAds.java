// Stand-in for the ad-splash library's ads package (not served here): no interstitial is shown, so onError runs.
package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAds {
    public static boolean skipped = false;

    /** No ad comes: onError is posted on the main looper; onSuccess never runs. */
    public static void show(Activity activity, Runnable onSuccess, Runnable onError) {
        if (onError != null) new Handler(Looper.getMainLooper()).post(onError);
    }
}
