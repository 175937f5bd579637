// Stand-in for the AppLovin SDK (not served here): the settings are kept and change nothing.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkSettings {
    private boolean locationCollectionEnabled;
    private boolean muted;
    private List<String> testDeviceAdvertisingIds = new ArrayList<>();

    public void setLocationCollectionEnabled(boolean enabled) {
        locationCollectionEnabled = enabled;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
        testDeviceAdvertisingIds = ids;
    }
}
