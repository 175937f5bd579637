/*
 * Static helpers called once the AppLovin SDK has initialized. They record the country code
 * reported by the SDK in a shared static field, turn off location collection and mute ads, and
 * register test advertising IDs. Both settings helpers do nothing when given a null context.
 */
package selmevia.alarm;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.ArrayList;

public class AppLovinManager {

    public static String countryCode = "";

    public static void configureSdkSettings(Context context) {
        if (context != null) {
            AppLovinSdk sdk = AppLovinSdk.getInstance(context);

            // Call these methods when initializing the SDK and BEFORE loading an ad.
            sdk.getSettings().setLocationCollectionEnabled(false);
            sdk.getSettings().setMuted(true);
        }
    }

    public static void storeCountryCode(final AppLovinSdkConfiguration configuration) {

        try {
            // Any exception from reading the configuration is printed and leaves countryCode
            // unchanged.
            countryCode = configuration.getCountryCode();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setTestDevices(Context context){
        if(context!=null){
            ArrayList devices = new ArrayList();
            devices.add("TEST_DEVICE_ADVERTISING_ID_1");
            devices.add("TEST_DEVICE_ADVERTISING_ID_2");
            devices.add("TEST_DEVICE_ADVERTISING_ID_3");
            AppLovinSdk.getInstance(context).getSettings().setTestDeviceAdvertisingIds(devices);
        }
    }
}
