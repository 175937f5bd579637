// Stand-in for the ad-splash library's adinit package (not served here): there is no ad SDK to start.
package adinit;

import android.content.Context;
import android.util.Log;

public class AdsInitializer {
    public static void initialize(Context context) {
        Log.d("AdsInitializer", "no ad SDK to initialize");
    }
}
