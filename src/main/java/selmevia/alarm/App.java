/*
 * Application subclass that the platform creates before any activity, used as a process-wide
 * holder for the current main activity, alert activity and background service, and as the place
 * where startup setup runs. attachBaseContext installs MultiDex before onCreate runs. onCreate
 * then configures and starts the AppLovin SDK, picks the storage mode that MainActivity reads from
 * its static field, and installs a StrictMode VM policy. Other components share the three
 * references through the static getters and setters.
 */
package selmevia.alarm;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

/** App载入时会自动呼叫的Class */
public class App extends Application {

    /**
     * Static, so one value is shared by every component in the process for as long as the process
     * lives.
     */
    private static BGService backgroundService;

    private static MainActivity currentMainActivity;

    public static boolean isAppActive= false;

    private static AlertActivity alertActivity;

    /******* ----------------------公有分割线---------------------- *******/

    public static void finishMainActivity() {
        try {
            // The reference is cleared only when this call finishes the activity; if it is already
            // finishing, the field keeps pointing at it.
            if(currentMainActivity != null && !currentMainActivity.isFinishing()) {
                currentMainActivity.finish();
                currentMainActivity = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AlertActivity getAlertActivity() {
        return alertActivity;
    }

    public static BGService getBackgroundService() {
        return backgroundService;
    }

    public static MainActivity getMainActivity() {
        return currentMainActivity;
    }

    public static void setAlertActivity(AlertActivity activity) {
        alertActivity = activity;
    }

    public static void setBackgroundService(BGService service) {
        backgroundService = service;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so that classes in secondary dex files can be loaded by
        // the setup below.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Mediation provider, the do-not-sell flag and test devices are set before initializeSdk
        // so that the SDK starts with them; AppLovinInitListener receives the completion callback.
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinPrivacySettings.setDoNotSell(true, this);
        AppLovinManager.setTestDevices(this);
        AppLovinSdk.initializeSdk(this, new AppLovinInitListener(this));  // AppLovin SDK

        // Decided once per process and written into MainActivity's static field, so MainActivity
        // depends on this having run first.
        if (AlarmUtils.isScopedStorage(getApplicationContext())) { MainActivity.storageMode = MainActivity.scopedStorageMode; }
        else { MainActivity.storageMode = MainActivity.legacyStorageMode; }

        // The builder gets no detections or penalties before build, so the installed VM policy is
        // an empty one.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    public void setMainActivity(MainActivity activity) {
        currentMainActivity = activity;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
