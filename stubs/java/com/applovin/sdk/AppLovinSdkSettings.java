// Stand-in for the AppLovin SDK (not served here): the settings change nothing, so none is kept.
package com.applovin.sdk;

import java.util.List;

public class AppLovinSdkSettings {
    public void setLocationCollectionEnabled(boolean enabled) {
    }

    public void setMuted(boolean muted) {
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
    }
}
